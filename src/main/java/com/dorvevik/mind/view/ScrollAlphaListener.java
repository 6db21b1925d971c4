package com.dorvevik.mind.view;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.AbsListView;

/**
 * List scroll listener that turns the list's scroll events into pixel steps for a ScrollCallback
 * (title bars fade with them). It remembers each row's height as rows pass, so the content offset
 * is known across row changes.
 */
public class ScrollAlphaListener implements AbsListView.OnScrollListener {

    private ScrollCallback callback;
    private final SparseIntArray rowHeights = new SparseIntArray();
    private int lastOffset = -1;

    public ScrollAlphaListener() {
    }

    public void setCallback(ScrollCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view.getChildCount() == 0) {
            return;
        }
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            rowHeights.put(firstVisibleItem + i, child.getHeight());
        }
        int offset = -view.getChildAt(0).getTop();
        for (int i = 0; i < firstVisibleItem; i++) {
            offset += rowHeights.get(i, 0);
        }
        if (lastOffset >= 0 && offset != lastOffset && callback != null) {
            callback.onScrolled(lastOffset - offset, 0);
        }
        lastOffset = offset;
    }
}
