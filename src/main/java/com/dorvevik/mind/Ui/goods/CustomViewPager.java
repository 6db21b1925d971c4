package com.dorvevik.mind.Ui.goods;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The tab pager that layouts declare by this class name (moretab_viewPager, viewPager). It pages
 * like a plain ViewPager; IndicatorViewPager drives it from its tab indicator.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
