package com.dorvevik.mind.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevik.mind.entity.CouponTab;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of sort tabs of equal width under a goods list. The tab whose key (or value) matches the
 * default is marked first; a tap marks the tapped tab and tells the listener.
 */
public class mIndicator extends LinearLayout {

    /** Told which tab was tapped. */
    public interface OnItemClickLitener {
        void onItemClick(CouponTab tab);
    }

    private static final int SELECTED_COLOR = Color.rgb(180, 42, 42);
    private static final int NORMAL_COLOR = Color.parseColor("#666666");

    private final List<CouponTab> tabs = new ArrayList<CouponTab>();
    private final List<TextView> tabViews = new ArrayList<TextView>();
    private OnItemClickLitener onItemClickLitener;
    private int selectedIndex = -1;

    public mIndicator(Context context) {
        this(context, null);
    }

    public mIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnItemClickLitener(OnItemClickLitener listener) {
        this.onItemClickLitener = listener;
    }

    public void setItems(List<CouponTab> items, String defaultTab) {
        tabs.clear();
        tabViews.clear();
        removeAllViews();
        selectedIndex = -1;
        if (items == null) {
            return;
        }
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
        for (int i = 0; i < items.size(); i++) {
            final CouponTab tab = items.get(i);
            final int index = i;
            tabs.add(tab);
            TextView view = new TextView(getContext());
            view.setText(tab.getTitle());
            view.setGravity(Gravity.CENTER);
            view.setPadding(0, padding, 0, padding);
            view.setTextSize(14);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                    if (onItemClickLitener != null) {
                        onItemClickLitener.onItemClick(tab);
                    }
                }
            });
            tabViews.add(view);
            addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            if (selectedIndex < 0 && defaultTab != null
                    && (defaultTab.equals(tab.getKey()) || defaultTab.equals(tab.getValue()))) {
                selectedIndex = i;
            }
        }
        select(selectedIndex < 0 ? 0 : selectedIndex);
        // The default tab counts as chosen: its listener loads the first page.
        if (onItemClickLitener != null && !tabs.isEmpty()) {
            onItemClickLitener.onItemClick(tabs.get(selectedIndex));
        }
    }

    public CouponTab getSelectedTab() {
        return selectedIndex >= 0 && selectedIndex < tabs.size() ? tabs.get(selectedIndex) : null;
    }

    void select(int index) {
        selectedIndex = index;
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setTextColor(i == index ? SELECTED_COLOR : NORMAL_COLOR);
        }
    }
}
