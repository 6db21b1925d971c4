package com.dorvevik.mind.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dorvevik.mind.MyApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONObject;

/**
 * The icons of the main screen's bottom tabs. The server may send a set of its own (per tab name
 * an image for the normal and the selected state, and the link of the activity tab); without it
 * each tab keeps the icon of its layout and only shows whether it is selected.
 */
public class TabIconHelper {

    static final String PREFS = "tab_icons";
    static final String KEY_CONFIG = "config";

    private static TabIconHelper instance;

    private JSONObject config;

    public static synchronized TabIconHelper getInstance() {
        if (instance == null) {
            instance = new TabIconHelper();
        }
        return instance;
    }

    private TabIconHelper() {
        String json = prefs().getString(KEY_CONFIG, null);
        if (!TextUtils.isEmpty(json)) {
            try {
                config = new JSONObject(json);
            } catch (Exception e) {
                config = null;
            }
        }
    }

    private static SharedPreferences prefs() {
        return MyApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Keeps the server's icon set: {"activity_url": "...", "home": {"normal": url, "selected": url},
     * ...}; null removes it.
     */
    public synchronized void saveConfig(JSONObject newConfig) {
        config = newConfig;
        prefs().edit().putString(KEY_CONFIG, newConfig == null ? null : newConfig.toString()).apply();
    }

    /** The link the activity tab opens, or "" when the server gave none. */
    public synchronized String getActivityUrl() {
        return config == null ? "" : config.optString("activity_url", "");
    }

    /** Shows the tab's icon for its state: the server's image when there is one, else the layout's. */
    public synchronized void setTabIcon(ImageView view, boolean selected, String name) {
        if (view == null) {
            return;
        }
        view.setSelected(selected);
        JSONObject icons = config == null ? null : config.optJSONObject(name);
        if (icons == null) {
            return;
        }
        String url = icons.optString(selected ? "selected" : "normal", "");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(view.getContext().getApplicationContext()));
        }
        loader.displayImage(url, view);
    }
}
