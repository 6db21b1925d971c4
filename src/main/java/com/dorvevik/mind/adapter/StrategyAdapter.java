package com.dorvevik.mind.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvevik.mind.WebBrowserActivity;
import com.dorvevik.mind.entity.Strategy;

import java.util.ArrayList;

/**
 * Gift strategies found by a search: cover, title and description; a tap opens the strategy's
 * page (web pages in the app's browser, the app's own links through the activity that declares
 * them), told the search's trace.
 */
public class StrategyAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<Strategy> items = new ArrayList<Strategy>();
    private final String trace;

    public StrategyAdapter(Context context, ArrayList<Strategy> items, String trace) {
        this.context = context;
        this.trace = trace;
        if (items != null) {
            this.items.addAll(items);
        }
    }

    /** Appends a page; with clear it replaces the list. */
    public void addItems(ArrayList<Strategy> more, boolean clear) {
        if (clear) {
            items.clear();
        }
        if (more != null) {
            items.addAll(more);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Strategy getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout card;
        if (convertView instanceof LinearLayout) {
            card = (LinearLayout) convertView;
        } else {
            card = new LinearLayout(context);
            card.setOrientation(LinearLayout.VERTICAL);
            card.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            int padding = dp(10);
            card.setPadding(padding, padding, padding, padding);
            ImageView cover = new ImageView(context);
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            card.addView(cover, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(160)));
            TextView title = new TextView(context);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            title.setPadding(0, dp(6), 0, 0);
            card.addView(title);
            TextView desc = new TextView(context);
            desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            card.addView(desc);
        }
        final Strategy strategy = items.get(position);
        ImageView cover = (ImageView) card.getChildAt(0);
        if (!TextUtils.isEmpty(strategy.getLogo())) {
            cover.setVisibility(View.VISIBLE);
            Glide.with(context).load(strategy.getLogo()).into(cover);
        } else {
            cover.setVisibility(View.GONE);
        }
        ((TextView) card.getChildAt(1)).setText(strategy.getTitle());
        ((TextView) card.getChildAt(2)).setText(strategy.getDescription());
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(strategy.getUri());
            }
        });
        return card;
    }

    void open(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        Intent intent;
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            intent = new Intent(context, WebBrowserActivity.class);
            intent.putExtra("url", uri);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        }
        intent.putExtra("r", trace);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
