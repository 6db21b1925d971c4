package com.dorvevik.mind.Ui.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One-time hint flags of the reminder screens (import hint, login hint, dad/mom presets), kept in
 * the "user_guide" preferences beside the other guide flags.
 */
public class PrefStore {

    public static final String PREFS_NAME = "user_guide";

    protected final SharedPreferences preferences;

    public PrefStore(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
