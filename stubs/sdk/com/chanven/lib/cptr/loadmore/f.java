// Stand-in for the obfuscated name com.chanven.lib.cptr.loadmore.f of CommonPullToRefresh = OnLoadMoreListener:
// a() = loadMore().
package com.chanven.lib.cptr.loadmore;

public interface f {
    void a();
}
