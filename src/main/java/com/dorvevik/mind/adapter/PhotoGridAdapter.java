package com.dorvevik.mind.adapter;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * The photos picked for an evaluation, four to a row, then a cell that adds one from the gallery
 * (up to MAX_PHOTOS); tapping a photo takes it out. The screen hands its results to handleResult.
 */
public class PhotoGridAdapter extends BaseAdapter {

    public static final int MAX_PHOTOS = 9;
    static final int REQUEST_PICK = 0x5A1;

    private final Activity activity;
    private final int cellSize;
    private final ArrayList<String> paths = new ArrayList<>();

    public PhotoGridAdapter(Activity activity, int screenWidth) {
        this.activity = activity;
        this.cellSize = screenWidth / 4;
    }

    public void reset() {
        paths.clear();
        notifyDataSetChanged();
    }

    public ArrayList<String> getSelectedPaths() {
        return paths;
    }

    /** A picture picked in the gallery joins the photos. */
    public void handleResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String path = pathOf(data.getData());
        if (path != null && !paths.contains(path)) {
            paths.add(path);
            notifyDataSetChanged();
        }
    }

    private String pathOf(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null,
                null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private boolean canAdd() {
        return paths.size() < MAX_PHOTOS;
    }

    @Override
    public int getCount() {
        return paths.size() + (canAdd() ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return position < paths.size() ? paths.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageView image = (ImageView) convertView;
        if (image == null) {
            image = new ImageView(activity);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
        }
        if (position < paths.size()) {
            Glide.with(activity).load(paths.get(position)).into(image);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    paths.remove(position);
                    notifyDataSetChanged();
                }
            });
        } else {
            image.setImageResource(android.R.drawable.ic_input_add);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK);
                }
            });
        }
        return image;
    }
}
