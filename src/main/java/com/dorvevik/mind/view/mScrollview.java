package com.dorvevik.mind.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports each change of its vertical scroll position to one listener (title
 * bars fade in as the page scrolls).
 */
public class mScrollview extends ScrollView {

    /** Told the new and previous vertical scroll offsets, in pixels. */
    public interface OnScrollListener {
        void onScroll(mScrollview view, int scrollY, int oldScrollY);
    }

    private OnScrollListener onScrollListener;

    public mScrollview(Context context) {
        super(context);
    }

    public mScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public mScrollview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.onScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            onScrollListener.onScroll(this, t, oldt);
        }
    }
}
