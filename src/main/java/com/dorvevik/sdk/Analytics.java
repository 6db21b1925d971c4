package com.dorvevik.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * The app's own usage statistics: events are kept on the device (SharedPreferences "dorvevik_sdk")
 * until the cache is cleared, together with a snapshot of how many records the user keeps.
 */
public class Analytics {

    private static final String PREFS = "dorvevik_sdk";
    private static final String KEY_EVENTS = "events";
    private static final String KEY_RECORD_COUNT = "record_count";
    private static final String KEY_SNAPSHOT_TIME = "snapshot_time";
    /** Older events are dropped beyond this many. */
    static final int MAX_EVENTS = 200;

    private static final String KEY_SESSION_START = "session_start";
    private static final String KEY_PROFILE = "profile";

    /** The application context of the first call, for callers that have none at hand. */
    private static Context appContext;

    private static SharedPreferences prefs(Context context) {
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
        }
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The context remembered by an earlier call, or null. */
    public static Context getContext() {
        return appContext;
    }

    /** Records an event with parameters (each kept as key=value after the name). */
    public static void event(Context context, String name, java.util.Map<String, String> params) {
        StringBuilder sb = new StringBuilder(name == null ? "" : name);
        if (params != null) {
            for (java.util.Map.Entry<String, String> e : params.entrySet()) {
                sb.append(sb.length() > 0 ? "|" : "").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        recordEvent(context, sb.toString());
    }

    /** A session starts (the app comes to the front). */
    public static void startSession(Context context) {
        if (context == null) {
            return;
        }
        prefs(context).edit().putLong(KEY_SESSION_START, System.currentTimeMillis()).apply();
    }

    /** The session ends: its length in seconds is recorded as the event "session". */
    public static void endSession(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = prefs(context);
        long start = sp.getLong(KEY_SESSION_START, 0);
        if (start > 0) {
            sp.edit().remove(KEY_SESSION_START).apply();
            recordEvent(context, "session:" + (System.currentTimeMillis() - start) / 1000);
        }
    }

    /** Keeps a profile value (level, push token, birthday...) reported with the statistics. */
    public static void setProfile(Context context, String key, String value) {
        if (context == null) {
            return;
        }
        prefs(context).edit().putString(KEY_PROFILE + "." + key, value).apply();
    }

    public static String getProfile(Context context, String key) {
        return context == null ? null : prefs(context).getString(KEY_PROFILE + "." + key, null);
    }

    /** Records an event with its time. */
    public static synchronized void recordEvent(Context context, String event) {
        if (context == null || event == null) {
            return;
        }
        SharedPreferences sp = prefs(context);
        JSONArray events;
        try {
            events = new JSONArray(sp.getString(KEY_EVENTS, "[]"));
        } catch (Exception e) {
            events = new JSONArray();
        }
        try {
            JSONObject o = new JSONObject();
            o.put("name", event);
            o.put("time", System.currentTimeMillis());
            events.put(o);
        } catch (Exception e) {
            return;
        }
        JSONArray kept = events;
        if (events.length() > MAX_EVENTS) {
            kept = new JSONArray();
            for (int i = events.length() - MAX_EVENTS; i < events.length(); i++) {
                kept.put(events.opt(i));
            }
        }
        sp.edit().putString(KEY_EVENTS, kept.toString()).apply();
    }

    /** Keeps how many records the user has, and when that was counted. */
    public static void saveCache(Context context, List<?> records) {
        if (context == null) {
            return;
        }
        prefs(context).edit()
                .putInt(KEY_RECORD_COUNT, records == null ? 0 : records.size())
                .putLong(KEY_SNAPSHOT_TIME, System.currentTimeMillis())
                .apply();
    }

    /** Drops the recorded events. */
    public static void clearCache(Context context) {
        if (context == null) {
            return;
        }
        prefs(context).edit().remove(KEY_EVENTS).apply();
    }

    /** The recorded events as JSON objects {name, time}, oldest first. */
    public static JSONArray getEvents(Context context) {
        try {
            return new JSONArray(prefs(context).getString(KEY_EVENTS, "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }
}
