package com.dorvevik.mind.view;

import android.content.Context;
import android.util.AttributeSet;

import me.maxwin.view.XListView;

/**
 * The app's pull list: XListView's pull-down refresh and pull-up load-more, declared under the
 * app's own name so layouts and screens use one type.
 */
public class PullListView extends XListView {

    public PullListView(Context context) {
        super(context);
    }

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
