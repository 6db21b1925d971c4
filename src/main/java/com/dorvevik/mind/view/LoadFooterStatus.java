package com.dorvevik.mind.view;

/** The footer states as the recommend list names them; each maps to the LoadMoreStatus of the same name. */
public enum LoadFooterStatus {
    GONE, LOADING, ERROR, THE_END;

    LoadMoreStatus toLoadMoreStatus() {
        return LoadMoreStatus.valueOf(name());
    }
}
