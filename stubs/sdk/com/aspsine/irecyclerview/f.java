// Stand-in for the obfuscated name com.aspsine.irecyclerview.f of IRecyclerView = OnLoadMoreListener:
// a() = onLoadMore().
package com.aspsine.irecyclerview;

public interface f {
    void a();
}
