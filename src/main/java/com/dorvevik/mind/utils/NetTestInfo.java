package com.dorvevik.mind.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.dorvevik.mind.MyApplication;

/**
 * Facts for the network test report.
 */
public class NetTestInfo {

    /** Package, version and system of the app, for example "com.dorvevik.mind 5.2 (52) Android 14". */
    public static String getAppInfo() {
        Context context = MyApplication.getInstance();
        if (context == null) {
            return "Android " + Build.VERSION.RELEASE;
        }
        return context.getPackageName() + " " + com.dorvevik.sdk.util.AppInfo.getVersionName(context)
                + " (" + com.dorvevik.sdk.util.AppInfo.getVersionCode(context) + ") Android "
                + Build.VERSION.RELEASE;
    }

    /** WIFI, MOBILE (with its subtype), another network's name, or NONE. */
    public static String getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "MOBILE " + info.getSubtypeName();
        }
        return info.getTypeName();
    }
}
