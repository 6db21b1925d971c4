package com.dorvevik.mind.widget.NewFlowlayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same wrapping row layout as widget.Flowlayout.FlowLayout, under the name the layouts of
 * this part of the app use. Its LayoutParams is that class's LayoutParams.
 */
public class FlowLayout extends com.dorvevik.mind.widget.Flowlayout.FlowLayout {

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
