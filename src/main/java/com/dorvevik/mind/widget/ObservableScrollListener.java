/*
 * Callback that receives the scrolled view along with its new and old scroll offsets.
 */
package com.dorvevik.mind.widget;

public interface ObservableScrollListener {
	public void onScroll(final ObservableScrollView x, int l, int t, int oldl,
			int oldt);
}
