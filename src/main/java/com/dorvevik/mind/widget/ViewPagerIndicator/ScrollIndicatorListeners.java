package com.dorvevik.mind.widget.ViewPagerIndicator;

import android.view.View;

/**
 * Listener types of ScrollIndicatorView.
 */
public final class ScrollIndicatorListeners {

	private ScrollIndicatorListeners() {
	}

	/**
	 * Told when a tab is tapped: the tab view, its position and the position selected before.
	 * Both methods are called; override the one you need. A listener set on the indicator replaces
	 * the one IndicatorViewPager installs, so it must turn the pager itself (setCurrentItem).
	 */
	public static abstract class OnItemSelectListener {
		public void onItemSelect(View selectItemView, int select, int preSelect) {
		}

		public void onItemSelected(View selectItemView, int select, int preSelect) {
		}
	}
}
