package com.dorvevik.mind.view;

/** States of the load-more footer: hidden, loading, failed, or no more pages. */
public enum LoadMoreStatus {
    GONE, LOADING, ERROR, THE_END
}
