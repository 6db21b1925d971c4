package com.dorvevik.stats.common;

import android.content.Context;

/**
 * The id this installation reports itself with.
 */
public class AppInfo {

    public static String getClientId(Context context) {
        return com.dorvevik.sdk.util.AppInfo.getUdid(context);
    }
}
