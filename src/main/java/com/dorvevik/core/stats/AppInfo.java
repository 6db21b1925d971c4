package com.dorvevik.core.stats;

import android.content.Context;

/**
 * Channel and version of the app, for the statistics core.
 */
public class AppInfo {

    public static String getChannel(Context context) {
        return com.dorvevik.sdk.util.AppInfo.getChannel(context);
    }

    public static String getVersionName(Context context) {
        return com.dorvevik.sdk.util.AppInfo.getVersionName(context);
    }
}
