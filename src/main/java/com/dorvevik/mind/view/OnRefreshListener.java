package com.dorvevik.mind.view;

/** Told when the user pulls a PullRefreshListView down far enough to reload it. */
public interface OnRefreshListener {
    void onRefresh();
}
