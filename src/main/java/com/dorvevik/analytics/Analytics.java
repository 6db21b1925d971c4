package com.dorvevik.analytics;

import android.content.Context;

import com.dorvevik.analytics.event.AnalyticsEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sessions and the user profile of the app's own statistics (kept by com.dorvevik.sdk.Analytics);
 * the instance tracks the events that web pages and pushes describe.
 */
public class Analytics {

    private static Analytics instance;

    public static synchronized Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public static void init(Context context) {
        if (context != null) {
            com.dorvevik.sdk.Analytics.setProfile(context, "channel",
                    com.dorvevik.sdk.util.AppInfo.getChannel(context));
        }
    }

    public static void startSession(Context context) {
        com.dorvevik.sdk.Analytics.startSession(context);
    }

    public static void endSession(Context context) {
        com.dorvevik.sdk.Analytics.endSession(context);
    }

    public static void onResume(Context context) {
        startSession(context);
    }

    public static void onPause(Context context) {
        endSession(context);
    }

    public static void setLevel(Context context, int level) {
        com.dorvevik.sdk.Analytics.setProfile(context, "level", String.valueOf(level));
    }

    /** How many records the user keeps. */
    public static void setOperations(Context context, List<?> records) {
        com.dorvevik.sdk.Analytics.saveCache(context, records);
    }

    public static void setPushToken(Context context, String token) {
        com.dorvevik.sdk.Analytics.setProfile(context, "push_token", token);
    }

    /** The user's birthday (calendarType 1 = lunar) and account id. */
    public static void setUserProfile(Context context, int year, int month, int day, int calendarType, String uid) {
        com.dorvevik.sdk.Analytics.setProfile(context, "birthday",
                (calendarType == 1 ? "L" : "S") + year + "-" + month + "-" + day);
        com.dorvevik.sdk.Analytics.setProfile(context, "uid", uid);
    }

    /** Records the event under "category.name" with its parameters and time. */
    public void track(Context context, AnalyticsEvent event) {
        if (event == null || event.name == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        if (event.params != null) {
            params.putAll(event.params);
        }
        params.put("time", String.valueOf(event.time != 0 ? event.time : System.currentTimeMillis()));
        String name = event.category == null || event.category.length() == 0
                ? event.name : event.category + "." + event.name;
        com.dorvevik.sdk.Analytics.event(context, name, params);
    }

    public void trackEvent(Context context, AnalyticsEvent event) {
        track(context, event);
    }
}
