package com.dorvevik.mind.view.cart;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.dorvevik.mind.entity.CartItem3;

/** The unit's colour ("颜色" in its spec); absent when the spec names none. */
public class ColorItemView extends CartItemView {

    public ColorItemView(CartItem3 item, Context context, CartChangeListener listener) {
        super(item, context, listener);
    }

    @Override
    protected View createView() {
        String color = specPart("颜色");
        if (color == null) {
            return null;
        }
        LinearLayout row = newRow("颜色");
        row.addView(newText(color));
        return row;
    }
}
