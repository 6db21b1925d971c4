package com.dorvevik.mind.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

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
