package com.dorvevik.mind.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * A showing shop's goods as a compact list: a small picture beside name and price, without the
 * words; a tap opens the goods (see {@link FilterGoodsAdapter}).
 */
public class ShopBannerAdapter extends FilterGoodsAdapter {

    public ShopBannerAdapter(ArrayList items, Context context, int userId, String referrer) {
        super(0, items, context, userId, false, referrer);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout cell = (LinearLayout) super.getView(position, convertView, parent);
        ((LinearLayout) cell.getChildAt(1)).getChildAt(1).setVisibility(View.GONE);
        return cell;
    }

    @Override
    LinearLayout buildCell() {
        LinearLayout cell = super.buildCell();
        cell.getChildAt(0).setLayoutParams(new LinearLayout.LayoutParams(dp(56), dp(56)));
        return cell;
    }
}
