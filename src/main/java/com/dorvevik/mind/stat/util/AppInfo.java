package com.dorvevik.mind.stat.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.util.DeviceIdManager;

import java.util.List;
import java.util.Locale;

/**
 * Facts about the app and the device for the statistics records and the API headers. Every
 * lookup that the device refuses (a missing permission, no SIM card) gives "" (or 0).
 */
public class AppInfo {

    /** Application meta-data key of the app key sent as the OI-APPKEY header. */
    public static final String META_APP_KEY = "OI_APPKEY";

    private AppInfo() {}

    /** The app key from the manifest's meta-data OI_APPKEY; the package name when there is none. */
    public static String getAppKey(Context context) {
        String key = getMetaData(context, META_APP_KEY);
        return TextUtils.isEmpty(key) ? context.getPackageName() : key;
    }

    /** The product the statistics are filed under: the app key. */
    public static String getProductKey(Context context) {
        return getAppKey(context);
    }

    /** The distribution channel (meta-data UMENG_CHANNEL). */
    public static String getChannelId(Context context) {
        return AppUtils.getUmengChannel(context);
    }

    /** The device's id for the statistics (see DeviceIdManager). */
    public static String getUdid(Context context) {
        return DeviceIdManager.getInstance().getUdid(context);
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** The class name of the activity at the top of this app's task, or "". */
    @SuppressWarnings("deprecation")
    public static String getActivityName(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
                return tasks.get(0).topActivity.getClassName();
            }
        } catch (Exception e) {
            StatLog.error("activity name: " + e);
        }
        return "";
    }

    /** e.g. "Xiaomi MI 6" */
    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getModelName() {
        return Build.MODEL;
    }

    /** e.g. "zh_CN" */
    public static String getLanguage() {
        return Locale.getDefault().toString();
    }

    /** e.g. "Android 7.1.1" */
    public static String getOsVersion(Context context) {
        return "Android " + Build.VERSION.RELEASE;
    }

    /** Width x height of the display in pixels, e.g. "1080x1920". */
    public static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    @SuppressWarnings({"MissingPermission", "HardwareIds", "deprecation"})
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressWarnings({"MissingPermission", "HardwareIds"})
    public static String getImsi(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm == null ? null : tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    /** Mobile country and network code of the SIM's operator, e.g. "46000". */
    public static String getMccmnc(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = tm == null ? null : tm.getSimOperator();
            return operator == null ? "" : operator;
        } catch (Exception e) {
            return "";
        }
    }

    /** "WIFI", "MOBILE" (the type name of the active network), or "" when offline. */
    @SuppressWarnings("deprecation")
    public static String getNetwork(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        String type = info == null || !info.isConnected() ? null : info.getTypeName();
        return type == null ? "" : type.toUpperCase(Locale.US);
    }

    /** 1 when the device is online, 0 when not. */
    public static int getStatus(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() ? 1 : 0;
    }

    @SuppressWarnings("deprecation")
    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    @SuppressWarnings({"MissingPermission", "HardwareIds"})
    public static String getWifiMac(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressWarnings("MissingPermission")
    private static NetworkInfo getActiveNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    private static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null) {
                return null;
            }
            Object value = info.metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (Exception e) {
            return null;
        }
    }
}
