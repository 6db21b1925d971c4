package com.dorvevik.mind.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvevik.mind.entity.AlbumEntry;

import java.io.File;
import java.util.List;

/**
 * The photo albums: cover picture, folder name and how many pictures it holds (a count of -1 is
 * the recent-photos row, shown without a count).
 */
public class AlbumListAdapter extends BaseAdapter {
    private final Context context;
    private final List<AlbumEntry> albums;

    public AlbumListAdapter(Context context, List<AlbumEntry> albums) {
        this.context = context;
        this.albums = albums;
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        if (convertView instanceof LinearLayout) {
            row = (LinearLayout) convertView;
        } else {
            int size = (int) (64 * context.getResources().getDisplayMetrics().density);
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(size / 8, size / 8, size / 8, size / 8);
            ImageView cover = new ImageView(context);
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(cover, new LinearLayout.LayoutParams(size, size));
            TextView name = new TextView(context);
            name.setPadding(size / 4, 0, 0, 0);
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        AlbumEntry album = albums.get(position);
        ImageView cover = (ImageView) row.getChildAt(0);
        if (!TextUtils.isEmpty(album.getCoverPath())) {
            Glide.with(context).load(new File(album.getCoverPath())).into(cover);
        } else {
            cover.setImageDrawable(null);
        }
        String name = album.getPath() == null ? "" : new File(album.getPath()).getName();
        ((TextView) row.getChildAt(1)).setText(album.getCount() < 0 ? name : name + "（" + album.getCount() + "）");
        return row;
    }
}
