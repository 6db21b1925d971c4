package com.dorvevik.mind.view.cart;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.dorvevik.mind.entity.CartItem3;

/** The unit itself: one piece at the goods' unit price, which is what it adds to the total. */
public class CountItemView extends CartItemView {

    public CountItemView(CartItem3 item, Context context, CartChangeListener listener) {
        super(item, context, listener);
    }

    @Override
    protected View createView() {
        LinearLayout row = newRow("数量");
        row.addView(newText("1 × ￥" + String.format("%.2f", item.getPrice())));
        return row;
    }

    @Override
    public double getPrice() {
        return item.getPrice();
    }
}
