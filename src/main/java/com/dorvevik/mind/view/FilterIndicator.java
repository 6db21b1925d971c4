package com.dorvevik.mind.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Sort bar of the goods filter screen: "综合", "销量", "价格" and "筛选". A tap on a sort item
 * marks it and tells the listener its position (0-2); a tap on "筛选" tells position 3. The
 * "筛选" item is drawn highlighted while setIndicatorSelected(true) says filters are in use.
 */
public class FilterIndicator extends LinearLayout {

    /** Told the position of the tapped item; FILTER_POSITION is the filter item. */
    public interface OnItemClickLitener {
        void onItemClick(int position);
    }

    public static final int FILTER_POSITION = 3;
    private static final String[] ITEMS = {"综合", "销量", "价格", "筛选"};
    private static final int SELECTED_COLOR = Color.rgb(180, 42, 42);
    private static final int NORMAL_COLOR = Color.parseColor("#666666");

    private final TextView[] itemViews = new TextView[ITEMS.length];
    private OnItemClickLitener onItemClickLitener;
    private int sortIndex = 0;
    private boolean filterSelected;

    public FilterIndicator(Context context) {
        this(context, null);
    }

    public FilterIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                getResources().getDisplayMetrics());
        for (int i = 0; i < ITEMS.length; i++) {
            final int position = i;
            TextView item = new TextView(context);
            item.setText(ITEMS[i]);
            item.setGravity(Gravity.CENTER);
            item.setTextSize(14);
            item.setPadding(0, pad, 0, pad);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position != FILTER_POSITION) {
                        sortIndex = position;
                        refresh();
                    }
                    if (onItemClickLitener != null) {
                        onItemClickLitener.onItemClick(position);
                    }
                }
            });
            itemViews[i] = item;
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        refresh();
    }

    public void setOnItemClickLitener(OnItemClickLitener listener) {
        this.onItemClickLitener = listener;
    }

    public void setIndicatorSelected(boolean selected) {
        this.filterSelected = selected;
        refresh();
    }

    private void refresh() {
        for (int i = 0; i < FILTER_POSITION; i++) {
            itemViews[i].setTextColor(i == sortIndex ? SELECTED_COLOR : NORMAL_COLOR);
        }
        itemViews[FILTER_POSITION].setTextColor(filterSelected ? SELECTED_COLOR : NORMAL_COLOR);
    }
}
