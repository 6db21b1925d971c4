package com.dorvevik.analytics;

import android.content.Context;

import com.dorvevik.analytics.event.AnalyticsEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Tracks the events that web pages and pushes describe.
 */
public class Analytics2 {

    private static Analytics2 instance;

    public static synchronized Analytics2 getInstance() {
        if (instance == null) {
            instance = new Analytics2();
        }
        return instance;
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
