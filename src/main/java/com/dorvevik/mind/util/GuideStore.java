package com.dorvevik.mind.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Texts the app keeps between starts under a key, in the prefs file "guide_store": for example
 * the last choose-gift filter items ("CHOOSEGIFTITEMS"), shown while a new copy loads.
 */
public class GuideStore {

    private static final String PREFS = "guide_store";

    private static GuideStore instance;

    private final SharedPreferences prefs;

    private GuideStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized GuideStore getInstance(Context context) {
        if (instance == null) {
            instance = new GuideStore(context);
        }
        return instance;
    }

    public void put(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void set(String key, String value) {
        put(key, value);
    }

    /** The text stored under key, or null. */
    public String get(String key) {
        return prefs.getString(key, null);
    }

    public String getString(String key) {
        return get(key);
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
