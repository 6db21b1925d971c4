package com.dorvevik.mind.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevik.mind.entity.CouponTab;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of text tabs of equal width with a line under the chosen one; a tab may carry a red dot
 * with a count. The tab marked selected/checked starts chosen (else the first); a tap chooses the
 * tapped tab and tells the listener its position and tab.
 */
public class FontTab extends LinearLayout {

    /** Told the position and the tab that was tapped. */
    public interface OnItemClickLitener {
        void onItemClick(int position, CouponTab tab);
    }

    private static final int SELECTED_COLOR = Color.rgb(180, 42, 42);
    private static final int NORMAL_COLOR = Color.parseColor("#666666");

    private final List<CouponTab> tabs = new ArrayList<CouponTab>();
    private final List<TextView> titleViews = new ArrayList<TextView>();
    private final List<View> underlines = new ArrayList<View>();
    private OnItemClickLitener onItemClickLitener;

    public FontTab(Context context) {
        this(context, null);
    }

    public FontTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnItemClickLitener(OnItemClickLitener listener) {
        this.onItemClickLitener = listener;
    }

    /** Same as setTabs. */
    public void setItems(List<CouponTab> items, Context context) {
        setTabs(items, context);
    }

    public void setTabs(List<CouponTab> items, Context context) {
        tabs.clear();
        titleViews.clear();
        underlines.clear();
        removeAllViews();
        if (items == null) {
            return;
        }
        int chosen = 0;
        int pad = dp(10);
        for (int i = 0; i < items.size(); i++) {
            final CouponTab tab = items.get(i);
            final int position = i;
            tabs.add(tab);
            if (tab.isSelected() || tab.isChecked()) {
                chosen = i;
            }
            FrameLayout cell = new FrameLayout(context);
            TextView title = new TextView(context);
            title.setText(tab.getTitle());
            title.setTextSize(15);
            title.setGravity(Gravity.CENTER);
            title.setPadding(0, pad, 0, pad);
            cell.addView(title, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            if (tab.isShowDot()) {
                TextView dot = new TextView(context);
                dot.setTextSize(9);
                dot.setTextColor(Color.WHITE);
                dot.setGravity(Gravity.CENTER);
                dot.setBackgroundColor(SELECTED_COLOR);
                dot.setText(tab.getDotCount() > 0 ? String.valueOf(tab.getDotCount()) : "");
                FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams(
                        tab.getDotCount() > 0 ? FrameLayout.LayoutParams.WRAP_CONTENT : dp(6),
                        tab.getDotCount() > 0 ? FrameLayout.LayoutParams.WRAP_CONTENT : dp(6),
                        Gravity.TOP | Gravity.RIGHT);
                dotParams.topMargin = dp(6);
                dotParams.rightMargin = dp(12);
                cell.addView(dot, dotParams);
            }
            View line = new View(context);
            line.setBackgroundColor(SELECTED_COLOR);
            cell.addView(line, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dp(2),
                    Gravity.BOTTOM));
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                    if (onItemClickLitener != null) {
                        onItemClickLitener.onItemClick(position, tab);
                    }
                }
            });
            titleViews.add(title);
            underlines.add(line);
            addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        select(chosen);
    }

    /** Marks the tab at position as chosen, without telling the listener. */
    public void select(int position) {
        for (int i = 0; i < titleViews.size(); i++) {
            titleViews.get(i).setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
            underlines.get(i).setVisibility(i == position ? VISIBLE : INVISIBLE);
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
