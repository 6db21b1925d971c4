package com.dorvevik.mind.model;

import org.json.JSONObject;

/**
 * One component of a home or strategy page: the view type that shows it (which the list's
 * recycled view pool is sized by) and the component's data.
 */
public class HomeItem {

    private final int viewType;

    private final JSONObject data;

    public HomeItem(int viewType, JSONObject data) {
        this.viewType = viewType;
        this.data = data;
    }

    public int getViewType() {
        return viewType;
    }

    public JSONObject getData() {
        return data;
    }
}
