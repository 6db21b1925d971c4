package com.dorvevik.sdk.device;

import android.content.Context;

/**
 * The installed version, under the statistics SDK's device package.
 */
public class AppInfo {

    /** Obfuscated getVersionName. */
    public static String i(Context context) {
        return com.dorvevik.sdk.util.AppInfo.getVersionName(context);
    }
}
