package com.dorvevik.mind.widget.ClickEffic;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose image and background darken while pressed (see ClickEffectDrawable).
 */
public class AutoImageView extends ImageView {

	public AutoImageView(Context context) {
		super(context);
		setBackgroundDrawable(getBackground());
	}

	public AutoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundDrawable(getBackground());
	}

	public AutoImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setBackgroundDrawable(getBackground());
	}

	/** The background is wrapped, so it darkens while pressed and fades while disabled. */
	@Override
	@SuppressWarnings("deprecation")
	public void setBackgroundDrawable(Drawable background) {
		super.setBackgroundDrawable(wrap(background));
	}

	/** The image is wrapped as well, so an image without background still shows the press. */
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(wrap(drawable));
	}

	private static Drawable wrap(Drawable drawable) {
		if (drawable == null || drawable instanceof ClickEffectDrawable) {
			return drawable;
		}
		return new ClickEffectDrawable(drawable);
	}
}
