package com.dorvevik.mind.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvevik.mind.ShopItemDetailActivity;
import com.dorvevik.mind.WebBrowserActivity;
import com.dorvevik.mind.model.HomeItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The components of the shop home and the strategy pages (see HomeItemFactory). Each component
 * shows its "title" and its "items" (a component without items is one entry itself), every entry
 * with its picture ("image", "img", "pic", "imageUrl" or "logo"), name ("title" or "name") and
 * price or description; a tap opens the entry's "uri" (or "url": web pages in the app's browser,
 * the app's own links (xydd://) through the activity that declares them), else the goods
 * ("itemId") it shows.
 */
public class HomeLayoutAdapter extends RecyclerView.Adapter<HomeLayoutAdapter.ComponentHolder> {

    private final ArrayList<HomeItem> items = new ArrayList<HomeItem>();
    private final Context context;

    public HomeLayoutAdapter(List<HomeItem> items, Context context) {
        if (items != null) {
            this.items.addAll(items);
        }
        this.context = context;
    }

    /** Appends a page of components (the feed below the layout). */
    public void addItems(List<HomeItem> more) {
        if (more == null || more.size() == 0) {
            return;
        }
        int start = items.size();
        items.addAll(more);
        notifyItemRangeInserted(start, more.size());
    }

    public HomeItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public ComponentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = dp(8);
        layout.setPadding(padding, padding, padding, padding);
        return new ComponentHolder(layout);
    }

    @Override
    public void onBindViewHolder(ComponentHolder holder, int position) {
        LinearLayout layout = holder.layout;
        layout.removeAllViews();
        JSONObject data = items.get(position).getData();
        if (data == null) {
            return;
        }
        JSONArray entries = data.optJSONArray("items");
        if (entries == null) {
            // a component that is itself one entry (a strategy, a banner)
            layout.addView(entryView(data));
            return;
        }
        String title = data.optString("title");
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            titleView.setPadding(0, 0, 0, dp(6));
            layout.addView(titleView);
            bindLink(titleView, data);
        }
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            if (entry != null) {
                layout.addView(entryView(entry));
            }
        }
    }

    private View entryView(JSONObject entry) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(0, dp(4), 0, dp(4));
        String image = firstOf(entry, "image", "img", "pic", "imageUrl", "logo");
        if (!TextUtils.isEmpty(image)) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(imageView, new LinearLayout.LayoutParams(dp(72), dp(72)));
            Glide.with(context).load(image).into(imageView);
        }
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(dp(8), 0, 0, 0);
        TextView name = new TextView(context);
        name.setText(firstOf(entry, "title", "name"));
        texts.addView(name);
        String detail = entry.has("price") ? "¥" + entry.optString("price") : entry.optString("description");
        if (!TextUtils.isEmpty(detail)) {
            TextView detailView = new TextView(context);
            detailView.setText(detail);
            detailView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            texts.addView(detailView);
        }
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bindLink(row, entry);
        return row;
    }

    private void bindLink(View view, final JSONObject json) {
        final String uri = firstOf(json, "uri", "url");
        final int itemId = json.optInt("itemId");
        if (TextUtils.isEmpty(uri) && itemId == 0) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(uri)) {
                    open(uri);
                } else {
                    openGoods(itemId, json.optString("unitId"));
                }
            }
        });
    }

    /** A goods without a link opens its detail. */
    void openGoods(int itemId, String unitId) {
        Intent intent = new Intent(context, ShopItemDetailActivity.class);
        intent.putExtra("itemId", itemId);
        intent.putExtra("unitId", unitId);
        intent.putExtra("r", "home");
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        context.startActivity(intent);
    }

    void open(String uri) {
        Intent intent;
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            intent = new Intent(context, WebBrowserActivity.class);
            intent.putExtra("url", uri);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static String firstOf(JSONObject json, String... names) {
        for (String name : names) {
            String value = json.optString(name);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }
        return "";
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    static class ComponentHolder extends RecyclerView.ViewHolder {
        final LinearLayout layout;

        ComponentHolder(LinearLayout layout) {
            super(layout);
            this.layout = layout;
        }
    }
}
