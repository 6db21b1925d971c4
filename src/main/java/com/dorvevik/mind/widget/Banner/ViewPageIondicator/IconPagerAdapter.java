package com.dorvevik.mind.widget.Banner.ViewPageIondicator;

/**
 * This interface is for ViewPager which use icon titles
 */
public interface IconPagerAdapter {
	/**
	 * Get icon representing the page at {@code index} in the adapter.
	 */
	int getIconResId(int index);

	// From PagerAdapter

	/**
	 * Return the number of views available.
	 */
	int getCount();
}
