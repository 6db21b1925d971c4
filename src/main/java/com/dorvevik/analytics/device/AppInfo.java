package com.dorvevik.analytics.device;

import android.content.Context;

/**
 * The installed version code.
 */
public class AppInfo {

    public static int getVersion(Context context) {
        return com.dorvevik.sdk.util.AppInfo.getVersionCode(context);
    }
}
