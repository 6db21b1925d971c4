package com.dorvevik.analytics.device;

import android.content.Context;
import android.os.Build;

/**
 * The device an event was recorded on: installation id, model, system and app version, channel.
 */
public class StatDeviceInfo {

    private String udid;
    private String model;
    private String osVersion;
    private String appVersion;
    private String channel;

    /** The current device; app values are filled once the statistics know a context. */
    public static StatDeviceInfo get() {
        return of(com.dorvevik.sdk.Analytics.getContext());
    }

    public static StatDeviceInfo of(Context context) {
        StatDeviceInfo info = new StatDeviceInfo();
        info.model = Build.MANUFACTURER + " " + Build.MODEL;
        info.osVersion = Build.VERSION.RELEASE;
        if (context != null) {
            info.udid = com.dorvevik.sdk.util.AppInfo.getUdid(context);
            info.appVersion = com.dorvevik.sdk.util.AppInfo.getVersionName(context);
            info.channel = com.dorvevik.sdk.util.AppInfo.getChannel(context);
        }
        return info;
    }

    /** Now, in ms since 1970. */
    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public String getUdid() {
        return udid;
    }

    public String getModel() {
        return model;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getChannel() {
        return channel;
    }
}
