// Stand-in for CommonPullToRefresh (com.chanven.lib.cptr.loadmore): told to load the next page; answer with
// frame.loadMoreComplete(hasMore). The app's listeners implement either loadMore() or its obfuscated name a()
// (both occur); each hands on to the other, so a listener implements exactly one of them.
package com.chanven.lib.cptr.loadmore;

public interface OnLoadMoreListener {
    default void loadMore() {
        a();
    }

    /** Obfuscated name of loadMore(). */
    default void a() {
        loadMore();
    }
}
