// Stand-in for IRecyclerView (com.aspsine.irecyclerview): told when a refresh starts; end it with
// setRefreshing(false).
package com.aspsine.irecyclerview;

public interface OnRefreshListener {
    void onRefresh();
}
