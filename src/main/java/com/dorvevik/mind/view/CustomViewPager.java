package com.dorvevik.mind.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off. setCanTouch turns off paging by touch (pages then
 * change only through setCurrentItem); setCanScroll does the same for edit modes. Swiping works
 * only while both are on.
 */
public class CustomViewPager extends ViewPager {

    private boolean canTouch = true;
    private boolean canScroll = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    private boolean swipeEnabled() {
        return canTouch && canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipeEnabled() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipeEnabled() && super.onTouchEvent(ev);
    }
}
