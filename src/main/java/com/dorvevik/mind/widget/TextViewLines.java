/*
 * A TextView that, whenever its size changes, sets its line count to the number of whole lines
 * that fit its measured height.
 */
package com.dorvevik.mind.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 动态控制TextView的Lines,最终效果就是保证最后一行可以完整显示,不显示半行
 */
public class TextViewLines extends TextView {

	public TextViewLines(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TextViewLines(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewLines(Context context) {
		super(context);
	}
	
	private void adjustLines()
	{
		int measureHeight = this.getMeasuredHeight();
		
		int lineHeight = this.getLineHeight();
		
		// Integer division drops a partial line: a height of 100 px with 36 px lines gives 2
		// lines.
		this.setLines(measureHeight/lineHeight);
	}
	
	protected void onFinishInflate()
	{
		super.onFinishInflate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		adjustLines();
	}
	
	
	
}
