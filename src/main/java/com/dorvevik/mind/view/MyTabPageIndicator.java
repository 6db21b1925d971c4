package com.dorvevik.mind.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.viewpagerindicator.TabPageIndicator;

/**
 * Tab strip over a ViewPager, one tab per page title. The tabs are (re)built from the pager's
 * adapter by initTabs/refreshTabs/refresh. While setForbidResponse(true) is on (edit modes),
 * taps on the tabs are swallowed and the page stays.
 */
public class MyTabPageIndicator extends TabPageIndicator {

    private boolean forbidResponse;

    public MyTabPageIndicator(Context context) {
        super(context);
    }

    public MyTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initTabs() {
        notifyDataSetChanged();
    }

    public void refreshTabs() {
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * With no pager bound there are no tabs, and a strip stretched to its parent (as its layouts give it) would
     * re-centre on its selected tab when first measured and so ask for the pager ("ViewPager has not been
     * bound"): until a pager is bound (a guest's my orders, while it asks for the log in) it measures as wrapping.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (((ViewGroup) getChildAt(0)).getChildCount() == 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setForbidResponse(boolean forbidResponse) {
        this.forbidResponse = forbidResponse;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return forbidResponse || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return forbidResponse || super.onTouchEvent(ev);
    }
}
