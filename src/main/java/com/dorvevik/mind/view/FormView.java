package com.dorvevik.mind.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The size chart of a goods page: its table may be wider than the screen, so it scrolls
 * sideways. The page's touch listener keeps the outer scroll view from taking its swipes.
 */
public class FormView extends HorizontalScrollView {

    public FormView(Context context) {
        super(context);
    }

    public FormView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
