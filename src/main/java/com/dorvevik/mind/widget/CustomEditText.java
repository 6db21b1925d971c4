package com.dorvevik.mind.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText whose right compound drawable clears the text when tapped. Callers show and hide
 * that drawable themselves (with setCompoundDrawablesWithIntrinsicBounds) as the text changes;
 * while none is set, the edit text behaves as a plain one.
 */
public class CustomEditText extends EditText {

	public CustomEditText(Context context) {
		super(context);
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Drawable right = getCompoundDrawables()[2];
		if (right != null && event.getAction() == MotionEvent.ACTION_UP) {
			int left = getWidth() - getPaddingRight() - right.getIntrinsicWidth();
			if (event.getX() >= left && event.getX() <= getWidth()) {
				setText("");
				return true;
			}
		}
		return super.onTouchEvent(event);
	}
}
