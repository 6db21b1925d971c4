// Stand-in for PullToRefreshInnerListView, the class that joined Android-PullToRefresh (the real library, built
// from its sources) with MagicHeaderViewPager: a pull-to-refresh list whose refreshable view is an
// InnerListView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import com.culiu.mhvp.core.InnerListView;

public class PullToRefreshInnerListView extends PullToRefreshAdapterViewBase<InnerListView> {

    public PullToRefreshInnerListView(Context context) {
        super(context);
    }

    public PullToRefreshInnerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshInnerListView(Context context, Mode mode) {
        super(context, mode);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected InnerListView createRefreshableView(Context context, AttributeSet attrs) {
        InnerListView list = new InnerListView(context, attrs);
        // as PullToRefreshListView does: the id a ListActivity/ListFragment looks for
        list.setId(android.R.id.list);
        return list;
    }
}
