/*
 * An empty tab page inside a scrolling container: it shows a pull-to-refresh list with no items
 * and registers that list with an outer scroller at this tab's position. The view is built once
 * and handed back on later onCreateView calls.
 */
package com.dorvevik.mind.fragement;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.culiu.mhvp.core.InnerListView;
import com.culiu.mhvp.core.OuterScroller;
import com.handmark.pulltorefresh.library.PullToRefreshInnerListView;
import com.dorvevik.mind.R;

public class EnptyTabFragment  extends BaseFragment {

    protected View contentView ;
    protected InnerListView listView;
    protected OuterScroller outerScroller ;
    protected PullToRefreshInnerListView pullToRefresh;
    /**
     * Index of this tab in the outer scroller.
     */
    protected int position ;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        // A view can have only one parent, so the cached view is detached from its old container
        // before being returned; the list is not registered again.
        if(listView!=null && contentView!=null){
            if (contentView.getParent() != null)
                ((ViewGroup)contentView.getParent()).removeView(contentView);
            return contentView;
        }
        contentView = inflater.inflate(R.layout.layout_empty_tab,null);
        pullToRefresh = (PullToRefreshInnerListView) contentView.findViewById(R.id.pull_refresh_list);
        listView = pullToRefresh.getRefreshableView();
        // Transparent selector and zero divider height.
        listView.setSelector(new ColorDrawable(0));
        listView.setDividerHeight(0);
        // outerScroller and position are read here, at first creation; values assigned later never
        // reach the cached view.
        listView.register2Outer(outerScroller, position);
        return contentView;
    }


}
