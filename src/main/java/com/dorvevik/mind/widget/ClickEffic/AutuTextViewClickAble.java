package com.dorvevik.mind.widget.ClickEffic;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView whose background darkens while pressed (see ClickEffectDrawable).
 */
public class AutuTextViewClickAble extends TextView {

	public AutuTextViewClickAble(Context context) {
		super(context);
		setBackgroundDrawable(getBackground());
	}

	public AutuTextViewClickAble(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundDrawable(getBackground());
	}

	public AutuTextViewClickAble(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setBackgroundDrawable(getBackground());
	}

	/** The background is wrapped, so it darkens while pressed and fades while disabled. */
	@Override
	@SuppressWarnings("deprecation")
	public void setBackgroundDrawable(Drawable background) {
		super.setBackgroundDrawable(wrap(background));
	}

	private static Drawable wrap(Drawable drawable) {
		if (drawable == null || drawable instanceof ClickEffectDrawable) {
			return drawable;
		}
		return new ClickEffectDrawable(drawable);
	}
}
