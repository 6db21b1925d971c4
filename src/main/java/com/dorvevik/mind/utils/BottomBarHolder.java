package com.dorvevik.mind.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevik.mind.entity.GoodsUnit;

/**
 * The buy bar under a goods page for the chosen unit: its price, "加入购物车" and "立即购买"
 * (both off when the unit is out of stock). The callback hears which button was pressed.
 */
public class BottomBarHolder {

    /** Told which action the user chose for the unit. */
    public interface Callback {
        void onAddToCart(GoodsUnit unit);

        void onBuyNow(GoodsUnit unit);
    }

    private final Activity activity;
    private final View rootView;
    private final GoodsUnit unit;
    private final Callback callback;
    private LinearLayout bar;

    public BottomBarHolder(Activity activity, View rootView, GoodsUnit unit, Callback callback) {
        this.activity = activity;
        this.rootView = rootView;
        this.unit = unit;
        this.callback = callback;
    }

    /** The bar's view, built on first use. */
    public View getView() {
        if (bar == null) {
            build();
        }
        return bar;
    }

    private void build() {
        int pad = AppUtils.dip2px(activity, 8);
        bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(pad, pad, pad, pad);
        TextView price = new TextView(activity);
        price.setText("¥" + StringUtils.formatMoney(unit.getPrice()));
        price.setTextColor(Color.RED);
        bar.addView(price, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        boolean inStock = unit.getStock() > 0;
        Button cart = new Button(activity);
        cart.setText(inStock ? "加入购物车" : "已售罄");
        cart.setEnabled(inStock);
        cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onAddToCart(unit);
                }
            }
        });
        bar.addView(cart);
        Button buy = new Button(activity);
        buy.setText("立即购买");
        buy.setEnabled(inStock);
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onBuyNow(unit);
                }
            }
        });
        bar.addView(buy);
    }

    public void show() {
        getView().setVisibility(View.VISIBLE);
    }

    /** Hides the bar and takes it out of its parent. */
    public void dismiss() {
        if (bar == null) {
            return;
        }
        bar.setVisibility(View.GONE);
        if (bar.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) bar.getParent()).removeView(bar);
        }
    }
}
