package com.dorvevik.mind.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.List;

/**
 * Installed apps, stored strings and image crop sizes for version A's screens.
 */
public class AppUtils {

    /** The version code of an installed package, 0 when it is not installed. */
    public static int getInstalledVersionCode(Context context, String packageName) {
        if (context == null || packageName == null) {
            return 0;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getInstalledVersion(Context context, String packageName) {
        return getInstalledVersionCode(context, packageName);
    }

    public static int getVersionCode(Context context, String packageName) {
        return getInstalledVersionCode(context, packageName);
    }

    /** The first of the given market apps that is installed, or null. */
    public static String resolveMarketPackage(Context context, List<?> packages) {
        if (packages == null) {
            return null;
        }
        for (Object p : packages) {
            String name = String.valueOf(p);
            if (getInstalledVersionCode(context, name) > 0) {
                return name;
            }
        }
        return null;
    }

    /** 1 when an app on the device sends scheduled SMS for us (serves com.octinn.action.SMS_Service), else -1. */
    public static int getScheduleSmsMode(Context context) {
        Intent intent = new Intent("com.octinn.action.SMS_Service");
        List<?> services = context.getPackageManager().queryIntentServices(intent, 0);
        return services != null && !services.isEmpty() ? 1 : -1;
    }

    /** A string kept in version A's settings, or null. */
    public static String getString(String key) {
        return PrefUtils.prefs().getString(key, null);
    }

    /**
     * Crop settings for the picture at path: "scale" (height over width, at least 1, for aspectY
     * with aspectX 1), "outputX" (the width, at most the screen's) and "outputY", as floats.
     */
    public static HashMap<String, Object> getCropParams(Context context, String path) {
        HashMap<String, Object> map = new HashMap<>();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (path != null) {
            BitmapFactory.decodeFile(path, options);
        }
        int screen = context.getResources().getDisplayMetrics().widthPixels;
        int width = options.outWidth > 0 ? Math.min(options.outWidth, screen) : screen;
        int scale = 1;
        if (options.outWidth > 0 && options.outHeight > 0) {
            scale = Math.max(1, Math.round((float) options.outHeight / options.outWidth));
        }
        map.put("scale", Integer.valueOf(scale));
        map.put("outputX", Float.valueOf(width));
        map.put("outputY", Float.valueOf(width * scale));
        return map;
    }
}
