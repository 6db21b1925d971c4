package com.dorvevik.mind.widget.OverrideViewPager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that cannot be swiped: pages change only through setCurrentItem (driven by tabs),
 * and touches go to the pages themselves.
 */
public class NoTouchViewPager extends ViewPager {

	public NoTouchViewPager(Context context) {
		super(context);
	}

	public NoTouchViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}

	/** Jumps without the sliding animation, as a tab switch should. */
	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item, false);
	}
}
