package com.dorvevik.mind.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dorvevik.mind.model.HomeItem;

import org.json.JSONObject;

/**
 * Turns one component of a page layout from the server into a HomeItem. The view type is the
 * hash of the component's type followed by its style (a "strategy" component in the "strategy"
 * style has the type "strategystrategy".hashCode()), so components drawn alike share views.
 */
public class HomeItemFactory {

    /** The item, or null for a component without a type. */
    public static HomeItem create(JSONObject json, Context context, int index) {
        if (json == null) {
            return null;
        }
        String type = json.optString("type", "");
        if (TextUtils.isEmpty(type)) {
            return null;
        }
        String style = json.optString("style", "");
        try {
            json.put("position", index);
        } catch (Exception e) {
            return null;
        }
        return new HomeItem((type + style).hashCode(), json);
    }
}
