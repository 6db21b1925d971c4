/*
 * Lists the device's photo folders after a "最近照片" entry and hands a chosen folder to a system
 * image picker. loadAlbums queries MediaStore for JPEG and PNG files and turns each distinct
 * parent directory into an AlbumEntry with its image count and a cover image. A tap on a row
 * starts ACTION_GET_CONTENT with request code 1, and a RESULT_OK answer is passed straight back as
 * this activity's own result. Without an SD card the screen shows a toast and finishes.
 */
package com.dorvevik.mind;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ListView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dorvevik.mind.adapter.AlbumListAdapter;
import com.dorvevik.mind.entity.AlbumEntry;
import com.dorvevik.mind.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import android.view.View;
import android.widget.AdapterView;

public class PhotoAlbumActivity extends BaseActivity {

    /**
     * Upper bound on pictures, overridden by the "maxSize" extra; the picker only learns whether
     * it exceeds 1.
     */
    int maxSelect = 9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.old_selector_photo);
        setTitle("选择相册");
        if (!AppUtils.isSdCardAvailable()) {
            showShortToast("SD卡不可用。");
            finish();
        } else {
            Intent intent = getIntent();
            maxSelect = intent.getIntExtra("maxSize", 9);
            ListView lvAlbum = (ListView) findViewById(R.id.lv_album);
            ArrayList<AlbumEntry> data = new ArrayList<AlbumEntry>();
            // Takes -1 as its count and its cover from the "latest_first_img" extra.
            AlbumEntry albumL = new AlbumEntry("最近照片", -1,
                    intent.getStringExtra("latest_first_img"));
            data.add(albumL);
            data.addAll(loadAlbums());
            AlbumListAdapter adapter = new AlbumListAdapter(this, data);
            lvAlbum.setAdapter(adapter);
            lvAlbum.setOnItemClickListener(new AlbumItemListener(this, data));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker's answer on request 1 is forwarded; a cancel keeps this list open.
        if (resultCode == RESULT_OK && requestCode == 1) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Counts only direct children whose names pass AppUtils.isImageFile; subfolders are not
     * searched, and a null or unlistable folder gives 0.
     */
    private int countImages(File f) {
        int count = 0;
        if (f != null) {
            File[] children = f.listFiles();
            if (children != null) {
                for (File c : children) {
                    if (AppUtils.isImageFile(c.getName())) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Returns "" for a null or unlistable folder and null when the listing holds no image.
     */
    private String findCoverImage(File f) {
        String coverPath = "";
        if (f == null) {
            return coverPath;
        }
        File[] children = f.listFiles();
        if (children != null) {
            // Takes the first image from the end of the listing; listFiles gives no guaranteed
            // order, so which one is last depends on the file system.
            for (int i = children.length - 1; i >= 0; i--) {
                File c = children[i];
                if (AppUtils.isImageFile(c.getName())) {
                    coverPath = c.getAbsolutePath();
                    return coverPath;
                }
            }
        } else {
            return coverPath;
        }
        return null;
    }

    private ArrayList loadAlbums() {
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver mContentResolver = getContentResolver();

        // Sorted ascending by modification date, so the cursor's last row is the newest picture.
        Cursor mCursor = mContentResolver.query(mImageUri, new String[]{
                        MediaStore.Images.Media.DATA},
                MediaStore.Images.Media.MIME_TYPE + "=? or "
                        + MediaStore.Images.Media.MIME_TYPE + "=? or "
                        + MediaStore.Images.Media.MIME_TYPE + "=?",
                new String[]{"image/jpg", "image/jpeg", "image/png"},
                MediaStore.Images.Media.DATE_MODIFIED);
        ArrayList albums = new ArrayList();
        //遍历
        if (mCursor != null) {
            // Walking back from the newest orders folders by their newest picture: rows a/1, b/2,
            // a/3 (oldest first) give folder a, then b.
            if (mCursor.moveToLast()) {
                HashSet tmpDir = new HashSet();
                albums = new ArrayList();
                do {
                    // 获取图片的路径
                    String path = mCursor
                            .getString(mCursor
                                    .getColumnIndex(MediaStore.Images.Media.DATA));
                    File parentFile = new File(path).getParentFile();
                    String dirPath = parentFile
                            .getAbsolutePath();
                    // tmpDir holds folders already added, so each folder appears once however many
                    // pictures it has.
                    if (!tmpDir.contains(dirPath)) {
                        // Count and cover come from the file system, not the query, so they cover
                        // every file the isImageFile check accepts, not only JPEG and PNG.
                        albums.add(new AlbumEntry(dirPath, countImages(parentFile),
                                findCoverImage(parentFile)));
                        tmpDir.add(dirPath);
                    }
                } while (mCursor.moveToPrevious());
            }
            // Closed after iterating; a null cursor yields an empty list.
            mCursor.close();
        }
        return albums;
    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
    }

    /** Picks up to maxSelect pictures; the choice comes back through onActivityResult (request 1). */
    static class AlbumItemListener implements AdapterView.OnItemClickListener {
        final PhotoAlbumActivity a;
        final ArrayList<AlbumEntry> albums;

        AlbumItemListener(PhotoAlbumActivity a, ArrayList<AlbumEntry> albums) {
            this.a = a;
            this.albums = albums;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AlbumEntry album = albums.get(position);
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            // Multiple selection only when more than one picture may be chosen.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, a.maxSelect > 1);
            intent.putExtra("album", album.getPath());
            try {
                a.startActivityForResult(intent, 1);
            } catch (Exception e) {
                a.showShortToast("无法打开相册");
            }
        }
    }
}
