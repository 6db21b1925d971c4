package com.dorvevik.mind.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that never scrolls on its own: it is laid out at the height of all its rows,
 * so a scrolling parent moves it as one block.
 */
public class GridViewScrollForbid extends GridView {

	public GridViewScrollForbid(Context context) {
		super(context);
	}

	public GridViewScrollForbid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridViewScrollForbid(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * AT_MOST with the largest size a MeasureSpec holds (30 bits) makes the grid as tall as all its
	 * rows, so the enclosing scroll view does the scrolling.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
