package com.dorvevik.mind.view.cart;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevik.mind.entity.CartItem3;

/**
 * One block of a cart unit's settings page. getView() is null when the unit has nothing of this
 * kind to show; getPrice() is what the block adds to the total, isValid() whether the unit may be
 * submitted as it stands.
 */
public abstract class CartItemView {

    protected final CartItem3 item;
    protected final Context context;
    protected final CartChangeListener listener;
    private View view;
    private boolean built;

    protected CartItemView(CartItem3 item, Context context, CartChangeListener listener) {
        this.item = item;
        this.context = context;
        this.listener = listener;
    }

    /** Builds the block's view, or returns null when there is nothing to show. */
    protected abstract View createView();

    public View getView() {
        if (!built) {
            built = true;
            view = createView();
        }
        return view;
    }

    public double getPrice() {
        return 0;
    }

    public boolean isValid() {
        return true;
    }

    protected void notifyChanged() {
        if (listener != null) {
            listener.onCartChanged(item);
        }
    }

    protected int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    /** A padded row with a grey label on the left. */
    protected LinearLayout newRow(String label) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(dp(12), dp(8), dp(12), dp(8));
        row.setBackgroundColor(Color.WHITE);
        if (label != null) {
            TextView labelView = new TextView(context);
            labelView.setText(label);
            labelView.setTextColor(Color.parseColor("#959595"));
            labelView.setPadding(0, 0, dp(12), 0);
            row.addView(labelView);
        }
        return row;
    }

    protected TextView newText(String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.parseColor("#333333"));
        return view;
    }

    /** The value of "key:value" in the unit's spec text ("尺寸:6寸;颜色:红"), or null. */
    protected String specPart(String key) {
        String spec = item.getSpec();
        if (spec == null) {
            return null;
        }
        for (String part : spec.split("[;；,，]")) {
            String[] kv = part.split("[:：]", 2);
            if (kv.length == 2 && kv[0].trim().equals(key) && kv[1].trim().length() > 0) {
                return kv[1].trim();
            }
        }
        return null;
    }
}
