package com.dorvevik.mind.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * A showing shop's goods in its default look: one per row, the picture across the row above
 * name, words and price; a tap opens the goods (see {@link FilterGoodsAdapter}).
 */
public class ShopListAdapter extends FilterGoodsAdapter {

    public ShopListAdapter(ArrayList items, Context context, int userId, String referrer) {
        super(0, items, context, userId, true, referrer);
    }
}
