/*
 * Wraps one drawable in a single-layer LayerDrawable that reacts to view state. While the view is
 * enabled and pressed, a color filter darkens it; while disabled, it fades through alpha.
 */
package com.dorvevik.mind.widget.ClickEffic;

import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

class ClickEffectDrawable extends LayerDrawable {
	/**
	 * Multiplies each color channel by 0xcc/0xff, roughly 80%, which gives the pressed image its
	 * darker look.
	 */
	private ColorFilter pressedColorFilter = new LightingColorFilter(0xffcccccc, 1);
	protected int disabledAlpha = 100;
	protected int pressedAlpha = 255;

	public ClickEffectDrawable(Drawable drawable) {
		super(new Drawable[] { drawable });
	}

	@Override
	public boolean isStateful() {
		return true;
	}

	/*
	 * 判断两种条件改变颜色和透明度，当两种都符合时改变的是颜色
	 * @see android.graphics.drawable.Drawable#onStateChange(int[])
	 */
	@Override
	protected boolean onStateChange(final int[] state) {
		boolean enabled = false, pressed = false;
		for (int s : state) {
			if (s == android.R.attr.state_enabled) {
				enabled = true;
			} else if (s == android.R.attr.state_pressed) {
				pressed = true;
			}
		}
		// mutate() keeps the filter and alpha changes from spreading to other drawables that share
		// the same constant state.
		mutate();
		// The pressed branch changes only the color filter and leaves alpha as the previous state
		// set it. Disabled fades to 100 of 255, and enabled but not pressed restores 255.
		if (enabled && pressed) {
			setColorFilter(pressedColorFilter);
		} else if (!enabled) {
			setColorFilter(null);
			setAlpha(disabledAlpha);
		} else {
			setColorFilter(null);
			setAlpha(pressedAlpha);
		}

		invalidateSelf();
		return super.onStateChange(state);
	}
}
