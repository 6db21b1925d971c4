package com.dorvevik.sdk.device;

import android.content.Context;

/**
 * The installed version, under the statistics SDK's device package.
 */
public class AppInfo {

    public static String getVersionName(Context context) {
        return com.dorvevik.sdk.util.AppInfo.getVersionName(context);
    }
}
