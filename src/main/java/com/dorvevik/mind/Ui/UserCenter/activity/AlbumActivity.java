package com.dorvevik.mind.Ui.UserCenter.activity;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.model.updataImage.ImageBucket;
import com.dorvevik.mind.widget.updataImage.SelectedImage;
import com.dorvevik.mind.widget.updataImage.SelectedImages;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册: picks pictures from the phone's albums for the after-sale request. The folders are kept in
 * the static contentList (the folder list adapter reads it). Picked pictures are appended to
 * SelectedImages.selectedList, up to OrderServiceActivity.num in all; the caller rereads that list
 * when it comes back.
 */
public class AlbumActivity extends BaseFragmentActivity {

    /** The picture folders of the phone, in the order MediaStore first lists them. */
    public static List<ImageBucket> contentList = new ArrayList<ImageBucket>();

    private ListView folderList;
    private GridView imageGrid;
    private TextView titleText;
    private TextView doneText;
    private ImageBucket currentBucket;
    private final List<ImageBucket.ImageItem> picked = new ArrayList<ImageBucket.ImageItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(buildContentView());
        loadBuckets();
        showFolders();
    }

    @Override
    public void onBackPressed() {
        if (currentBucket != null) {
            showFolders();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /** How many more pictures may be picked. */
    private int remaining() {
        return OrderServiceActivity.num - SelectedImages.selectedList.size() - picked.size();
    }

    private void loadBuckets() {
        Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                            MediaStore.Images.Media.BUCKET_DISPLAY_NAME},
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(1);
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                String name = cursor.getString(2);
                if (TextUtils.isEmpty(name)) {
                    name = "其他";
                }
                ImageBucket bucket = buckets.get(name);
                if (bucket == null) {
                    bucket = new ImageBucket();
                    bucket.bucketName = name;
                    bucket.imageList = new ArrayList<ImageBucket.ImageItem>();
                    buckets.put(name, bucket);
                }
                ImageBucket.ImageItem item = new ImageBucket.ImageItem();
                item.imageId = cursor.getString(0);
                item.imagePath = path;
                item.thumbnailPath = path;
                bucket.imageList.add(item);
                bucket.count++;
            }
        } catch (Exception e) {
            // No permission to read the pictures: the folder list stays empty.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        contentList = new ArrayList<ImageBucket>(buckets.values());
    }

    private void showFolders() {
        currentBucket = null;
        titleText.setText("相册");
        folderList.setVisibility(View.VISIBLE);
        imageGrid.setVisibility(View.GONE);
        folderList.setAdapter(new FolderAdapter());
    }

    private void showImages(ImageBucket bucket) {
        currentBucket = bucket;
        titleText.setText(bucket.bucketName);
        folderList.setVisibility(View.GONE);
        imageGrid.setVisibility(View.VISIBLE);
        imageGrid.setAdapter(new ImageAdapter(bucket.imageList));
    }

    private void updateDone() {
        doneText.setText("完成(" + picked.size() + ")");
    }

    /** Appends the picked pictures to the shared selection, each with a small bitmap for the grid. */
    private void done() {
        for (ImageBucket.ImageItem item : picked) {
            SelectedImage image = new SelectedImage();
            image.setPath(item.imagePath);
            image.setBitmap(decodeSampled(item.imagePath, 400));
            SelectedImages.selectedList.add(image);
            item.isSelected = false;
        }
        picked.clear();
        setResult(RESULT_OK);
        finish();
    }

    private static Bitmap decodeSampled(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / sample > maxSide || options.outHeight / sample > maxSide) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private View buildContentView() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xffffffff);

        FrameLayout bar = new FrameLayout(this);
        root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(48)));
        TextView back = new TextView(this);
        back.setText("返回");
        back.setGravity(Gravity.CENTER);
        back.setPadding(dp(12), 0, dp(12), 0);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        bar.addView(back, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.START));
        titleText = new TextView(this);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        bar.addView(titleText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        doneText = new TextView(this);
        doneText.setGravity(Gravity.CENTER);
        doneText.setPadding(dp(12), 0, dp(12), 0);
        doneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        bar.addView(doneText, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.END));
        updateDone();

        FrameLayout content = new FrameLayout(this);
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        folderList = new ListView(this);
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showImages(contentList.get(position));
            }
        });
        content.addView(folderList);
        imageGrid = new GridView(this);
        imageGrid.setNumColumns(3);
        imageGrid.setHorizontalSpacing(dp(2));
        imageGrid.setVerticalSpacing(dp(2));
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageBucket.ImageItem item = currentBucket.imageList.get(position);
                if (item.isSelected) {
                    item.isSelected = false;
                    picked.remove(item);
                } else if (remaining() > 0) {
                    item.isSelected = true;
                    picked.add(item);
                } else {
                    showToast("最多选择" + OrderServiceActivity.num + "张图片");
                }
                ((BaseAdapter) imageGrid.getAdapter()).notifyDataSetChanged();
                updateDone();
            }
        });
        content.addView(imageGrid);
        return root;
    }

    private class FolderAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return contentList.size();
        }

        @Override
        public Object getItem(int position) {
            return contentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(AlbumActivity.this);
            text.setPadding(dp(16), dp(14), dp(16), dp(14));
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            ImageBucket bucket = contentList.get(position);
            text.setText(bucket.bucketName + " (" + bucket.count + ")");
            return text;
        }
    }

    private class ImageAdapter extends BaseAdapter {
        private final List<ImageBucket.ImageItem> items;

        ImageAdapter(List<ImageBucket.ImageItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(AlbumActivity.this);
            int size = parent.getWidth() > 0 ? parent.getWidth() / 3 : dp(110);
            image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageBucket.ImageItem item = items.get(position);
            Glide.with(AlbumActivity.this).load(new File(item.thumbnailPath)).centerCrop().into(image);
            // A picked picture is dimmed.
            image.setAlpha(item.isSelected ? 0.5f : 1f);
            return image;
        }
    }
}
