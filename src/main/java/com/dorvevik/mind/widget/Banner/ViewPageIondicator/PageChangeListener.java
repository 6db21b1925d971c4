/*
 * Extends ViewPager's page change callbacks under this package without adding any methods.
 */
package com.dorvevik.mind.widget.Banner.ViewPageIondicator;

import android.support.v4.view.ViewPager;

public interface PageChangeListener extends ViewPager.OnPageChangeListener {
}
