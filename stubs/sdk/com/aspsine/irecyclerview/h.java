// Stand-in for the obfuscated name com.aspsine.irecyclerview.h of IRecyclerView = OnRefreshListener:
// b() = onRefresh().
package com.aspsine.irecyclerview;

public interface h {
    void b();
}
