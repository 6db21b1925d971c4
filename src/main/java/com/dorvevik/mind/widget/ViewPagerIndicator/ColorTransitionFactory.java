package com.dorvevik.mind.widget.ViewPagerIndicator;

import android.content.Context;

/**
 * Makes the tab-text colouring for a ScrollIndicatorView from two colour resource ids (selected,
 * not selected). The three methods are the same under different names.
 */
public class ColorTransitionFactory {

	public OnTransitionTextListener create(Context context, int selectColorId, int unSelectColorId) {
		return new OnTransitionTextListener().setColorId(context, selectColorId, unSelectColorId);
	}

	public OnTransitionTextListener createColorTransition(Context context, int selectColorId, int unSelectColorId) {
		return create(context, selectColorId, unSelectColorId);
	}

	public OnTransitionTextListener setColorId(Context context, int selectColorId, int unSelectColorId) {
		return create(context, selectColorId, unSelectColorId);
	}
}
