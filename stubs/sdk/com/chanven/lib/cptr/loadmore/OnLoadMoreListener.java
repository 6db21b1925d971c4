// Stand-in for CommonPullToRefresh (com.chanven.lib.cptr.loadmore): told to load the next page; answer with
// frame.loadMoreComplete(hasMore).
package com.chanven.lib.cptr.loadmore;

public interface OnLoadMoreListener {
    void loadMore();
}
