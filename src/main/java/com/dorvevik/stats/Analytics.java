package com.dorvevik.stats;

import android.content.Context;

import com.dorvevik.analytics.device.StatDeviceInfo;
import com.dorvevik.stats.channel.ChannelInfo;
import com.umeng.analytics.MobclickAgent;

/**
 * Usage statistics of version A's screens: each event goes to Umeng and to the app's own record
 * (com.dorvevik.sdk.Analytics). The instance gives access to the device facts the statistics report.
 */
public class Analytics {

    private static Analytics instance;

    public static synchronized Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    public static void onEvent(Context context, String event) {
        if (context == null) {
            return;
        }
        MobclickAgent.onEvent(context, event);
        com.dorvevik.sdk.Analytics.recordEvent(context, event);
    }

    public static void onEvent(Context context, String event, String label) {
        if (context == null) {
            return;
        }
        MobclickAgent.onEvent(context, event, label);
        com.dorvevik.sdk.Analytics.recordEvent(context, event + ":" + label);
    }

    /** An event with one parameter key=value. */
    public static void onEvent(Context context, String event, String key, String value) {
        if (context == null) {
            return;
        }
        java.util.HashMap<String, String> map = new java.util.HashMap<>();
        map.put(key, value);
        MobclickAgent.onEvent(context, event, map);
        com.dorvevik.sdk.Analytics.event(context, event, map);
    }

    public static void logEvent(Context context, String event, String label) {
        if (label == null) {
            onEvent(context, event);
        } else {
            onEvent(context, event, label);
        }
    }

    public static void trackEvent(Context context, String event) {
        onEvent(context, event);
    }

    public static void trackEvent(Context context, String event, String label) {
        onEvent(context, event, label);
    }

    /** The app was opened from one of its notifications. */
    public static void trackNotificationOpen(Context context) {
        onEvent(context, "notification_open");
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

    /** The channel the app came from; a null context uses the one the statistics know. */
    public static ChannelInfo getChannelInfo(Context context) {
        Context ctx = context != null ? context : com.dorvevik.sdk.Analytics.getContext();
        return new ChannelInfo(com.dorvevik.sdk.util.AppInfo.getChannel(ctx));
    }

    public StatDeviceInfo getDevice(Context context) {
        return StatDeviceInfo.of(context);
    }
}
