/*
 * Declares an intent extra key for a tab index, plus private tab-index and progress-bar fields.
 */
package com.dorvevik.mind.Ui.goods;

import android.widget.ProgressBar;

public class SlideFragmentViewPager {
    public static final String INTENT_INT_INDEX = "intent_int_index";

    private int tabIndex;
    private ProgressBar progressBar;
}
