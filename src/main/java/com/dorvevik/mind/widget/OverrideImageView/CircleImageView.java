package com.dorvevik.mind.widget.OverrideImageView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A round image with an optional border: the image is drawn clipped to the largest circle that
 * fits the view (centre-crop), the border is a ring of setBorderWidth pixels in setBorderColor.
 * All the drawing is done by de.hdodenhof.circleimageview.CircleImageView; this class only gives
 * it the name the app's layouts use.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
