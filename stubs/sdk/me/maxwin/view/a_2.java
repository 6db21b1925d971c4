// Stand-in for the obfuscated name me.maxwin.view.a_2 of XListView = XListView.IXListViewListener:
// b() = onRefresh(), c() = onLoadMore().
package me.maxwin.view;

public interface a_2 {
    void b();

    void c();
}
