package com.dorvevik.mind.view.cart;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.dorvevik.mind.entity.CartItem3;

/** The extra the unit comes with (its label, for example "送蜡烛"); absent when it has none. */
public class ExtraItemView extends CartItemView {

    public ExtraItemView(CartItem3 item, Context context, CartChangeListener listener) {
        super(item, context, listener);
    }

    @Override
    protected View createView() {
        if (TextUtils.isEmpty(item.getLabel())) {
            return null;
        }
        LinearLayout row = newRow("附赠");
        row.addView(newText(item.getLabel()));
        return row;
    }
}
