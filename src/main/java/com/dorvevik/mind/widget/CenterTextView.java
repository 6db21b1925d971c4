package com.dorvevik.mind.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A TextView whose text is centred both ways, whatever the layout file says.
 */
public class CenterTextView extends TextView {

	public CenterTextView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
	}

	public CenterTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	public CenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setGravity(Gravity.CENTER);
	}
}
