// Stand-in for MagicHeaderViewPager's InnerListView (com.culiu.mhvp.core): a ListView inside one page of a
// pager with a shared header. register2Outer(outer, index) registers it with the outer pager (OuterScroller),
// which then hears its scroll position. Scroll listeners set by the app keep working.
package com.culiu.mhvp.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class InnerListView extends ListView {

    private OuterScroller outer;
    private int index;
    private OnScrollListener appScrollListener;

    public InnerListView(Context context) {
        this(context, null);
    }

    public InnerListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public InnerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                if (appScrollListener != null) {
                    appScrollListener.onScrollStateChanged(view, state);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (outer != null) {
                    View top = getChildCount() > 0 ? getChildAt(0) : null;
                    outer.onInnerScroll(index, top == null || first > 0 ? Integer.MAX_VALUE : -top.getTop());
                }
                if (appScrollListener != null) {
                    appScrollListener.onScroll(view, first, visible, total);
                }
            }
        });
    }

    /** Registers this list with the outer pager as its page number index (outer may be null). */
    public void register2Outer(OuterScroller outer, int index) {
        this.outer = outer;
        this.index = index;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        appScrollListener = l;
    }
}
