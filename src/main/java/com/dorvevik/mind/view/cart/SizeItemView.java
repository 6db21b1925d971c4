package com.dorvevik.mind.view.cart;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.dorvevik.mind.entity.CartItem3;

/** The unit's size ("尺寸" in its spec); absent when the spec names none. */
public class SizeItemView extends CartItemView {

    public SizeItemView(CartItem3 item, Context context, CartChangeListener listener) {
        super(item, context, listener);
    }

    @Override
    protected View createView() {
        String size = specPart("尺寸");
        if (size == null) {
            return null;
        }
        LinearLayout row = newRow("尺寸");
        row.addView(newText(size));
        return row;
    }
}
