package com.dorvevik.mind.view;

import android.content.Context;
import android.util.AttributeSet;

import com.viewpagerindicator.CirclePageIndicator;

/**
 * Row of page dots under a ViewPager. Touches on the dots do not page: the pager is moved only
 * by swiping the pager itself.
 */
public class MyCirclePageIndicator extends CirclePageIndicator {

    public MyCirclePageIndicator(Context context) {
        super(context);
    }

    public MyCirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent ev) {
        return false;
    }
}
