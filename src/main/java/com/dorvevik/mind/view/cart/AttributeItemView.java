package com.dorvevik.mind.view.cart;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.dorvevik.mind.entity.CartItem3;

/** The unit's specification as chosen on the goods page; absent when it has none. */
public class AttributeItemView extends CartItemView {

    public AttributeItemView(CartItem3 item, Context context, CartChangeListener listener) {
        super(item, context, listener);
    }

    @Override
    protected View createView() {
        if (TextUtils.isEmpty(item.getSpec())) {
            return null;
        }
        LinearLayout row = newRow("规格");
        row.addView(newText(item.getSpec()));
        return row;
    }
}
