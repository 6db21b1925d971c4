package com.dorvevik.mind.widget.Banner.ViewPageIondicator;

import android.support.v4.view.ViewPager;

/**
 * A PageIndicator is responsible to show an visual indicator on the total views
 * number and the current visible view.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
	/**
	 * Bind the indicator to a ViewPager.
	 * 
	 * @param view
	 */
	void setViewPager(ViewPager view);

	/**
	 * Bind the indicator to a ViewPager.
	 * 
	 * @param view
	 * @param initialPosition
	 */
	void setViewPager(ViewPager view, int initialPosition);

	/**
	 * <p>
	 * Set the current page of both the ViewPager and indicator. Set the current
	 * page of the indicator.
	 * </p>
	 * 
	 * <p>
	 * <strong>Note</strong>: If the ViewPager has already been bound to the
	 * indicator, you should call {@link ViewPager#setCurrentItem(int)} on the
	 * bound ViewPager unless you want to change pages without animating the
	 * page transition. If no ViewPager is bound, use this method to change
	 * between pages.
	 * </p>
	 * 
	 * @param item
	 */
	void setCurrentItem(int item);

	/**
	 * Bind a OnPageChangeListener for notify visible view changed
	 * 
	 * @param listener
	 */
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * notify {@code ViewPager} that the number of pages has been changed. The
	 * currently showing item should be in the range [0, new count)
	 */
	void notifyDataSetChanged();
}
