package com.dorvevik.mind.view.cart;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevik.mind.entity.CartItem3;

/** Heading of a cart unit: the goods' name in bold. */
public class TitleItemView extends CartItemView {

    public TitleItemView(CartItem3 item, Context context, CartChangeListener listener) {
        super(item, context, listener);
    }

    @Override
    protected View createView() {
        LinearLayout row = newRow(null);
        row.setPadding(dp(12), dp(16), dp(12), dp(8));
        TextView title = newText(item.getName());
        title.setTextSize(16);
        title.getPaint().setFakeBoldText(true);
        row.addView(title);
        return row;
    }
}
