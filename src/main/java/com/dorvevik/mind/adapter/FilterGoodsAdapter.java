package com.dorvevik.mind.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvevik.mind.R;
import com.dorvevik.mind.ShopItemDetailActivity;
import com.dorvevik.mind.entity.ShopItem;

import java.util.ArrayList;

/**
 * Goods ({@link ShopItem}) of a filtered list or a showing shop: picture, name, words and price,
 * as a row (list) or as a cell with the picture above (grid). A tap opens the goods' detail,
 * told the list's trace and, where the list has one, the city the goods are sold in.
 */
public class FilterGoodsAdapter extends BaseListAdapter {

    /** The list's kind: 0, goods, is the only one the screens use. */
    final int type;
    final boolean grid;
    final String trace;
    /** Goods sent nationwide (every category but cakes) say so under their price. */
    final boolean nationwide;
    int saleCityId;

    /** An empty list of a filter screen, filled page by page ({@link #addData}). */
    public FilterGoodsAdapter(int type, Context context, int saleCityId, boolean grid, String trace,
            boolean nationwide) {
        super(context, null);
        this.type = type;
        this.saleCityId = saleCityId;
        this.grid = grid;
        this.trace = trace;
        this.nationwide = nationwide;
    }

    /** A showing shop's goods; {@code userId} is the signed-in user, whose own shop it is. */
    public FilterGoodsAdapter(int type, ArrayList items, Context context, int userId, boolean grid,
            String referrer) {
        super(context, items);
        this.type = type;
        this.grid = grid;
        this.trace = referrer;
        this.nationwide = false;
    }

    /** The city chosen in the filter menu: the goods' detail opens for it. */
    public void setSaleCityId(int saleCityId) {
        this.saleCityId = saleCityId;
    }

    /** Drops the shown goods (a new filter starts again from its first page). */
    public void clearData() {
        clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout cell = convertView instanceof LinearLayout ? (LinearLayout) convertView : buildCell();
        final ShopItem item = (ShopItem) items.get(position);
        ImageView image = (ImageView) cell.getChildAt(0);
        Glide.with(context).load(item.getImageUrl()).placeholder(R.drawable.default_image).into(image);
        LinearLayout texts = (LinearLayout) cell.getChildAt(1);
        ((TextView) texts.getChildAt(0)).setText(item.getName());
        TextView desc = (TextView) texts.getChildAt(1);
        desc.setText(item.getDesc());
        desc.setVisibility(TextUtils.isEmpty(item.getDesc()) ? View.GONE : View.VISIBLE);
        String price = TextUtils.isEmpty(item.getPrice()) ? "" : "¥" + item.getPrice();
        ((TextView) texts.getChildAt(2)).setText(nationwide ? price + "  全国配送" : price);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail(item);
            }
        });
        return cell;
    }

    void openDetail(ShopItem item) {
        Intent intent = new Intent(context, ShopItemDetailActivity.class);
        intent.putExtra("itemId", item.getItemId());
        intent.putExtra("unitId", String.valueOf(item.getUnitId()));
        intent.putExtra("r", TextUtils.isEmpty(item.getSource()) ? trace : item.getSource());
        if (saleCityId != 0) {
            intent.putExtra("cityId", saleCityId);
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Picture left of the texts (list) or above them (grid); texts: name, words, price. */
    LinearLayout buildCell() {
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(grid ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        int padding = dp(8);
        cell.setPadding(padding, padding, padding, padding);
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(image, grid ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(150))
                : new LinearLayout.LayoutParams(dp(90), dp(90)));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(grid ? 0 : dp(10), grid ? dp(6) : 0, 0, 0);
        TextView name = new TextView(context);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        name.setMaxLines(2);
        texts.addView(name);
        TextView desc = new TextView(context);
        desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        desc.setTextColor(0xFF999999);
        desc.setSingleLine(true);
        texts.addView(desc);
        TextView price = new TextView(context);
        price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        price.setTextColor(0xFFFF5A5F);
        texts.addView(price);
        cell.addView(texts, new LinearLayout.LayoutParams(grid ? ViewGroup.LayoutParams.MATCH_PARENT : 0,
                ViewGroup.LayoutParams.WRAP_CONTENT, grid ? 0 : 1));
        return cell;
    }
}
