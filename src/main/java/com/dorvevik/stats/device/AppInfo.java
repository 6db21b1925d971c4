package com.dorvevik.stats.device;

import android.content.Context;

/**
 * Channel, installation id and version of the app, as the web screens put them in the user agent.
 */
public class AppInfo {

    public static String getChannel(Context context) {
        return com.dorvevik.sdk.util.AppInfo.getChannel(context);
    }

    public static String getUdid(Context context) {
        return com.dorvevik.sdk.util.AppInfo.getUdid(context);
    }

    public static String getVersionName(Context context) {
        return com.dorvevik.sdk.util.AppInfo.getVersionName(context);
    }
}
