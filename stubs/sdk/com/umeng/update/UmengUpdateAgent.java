// Stand-in for Umeng auto-update (UmengUpdateAgent). There is no update server: update() answers "no update"
// (status 1) to the listener, and startDownload() ends at once without a file (status 0 = nothing downloaded).
// Ignored versions are kept in SharedPreferences; startInstall() opens the given apk with the system installer.
package com.umeng.update;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class UmengUpdateAgent {

    public static final int STATUS_UPDATE = 0;
    public static final int STATUS_NO_UPDATE = 1;
    public static final int STATUS_TIMEOUT = 3;

    private static final String PREFS = "umeng_update_stand_in";

    private static boolean onlyWifi = true;
    private static boolean checkConfig = true;
    private static boolean autoPopup = true;
    private static UmengUpdateListener updateListener;
    private static UmengDownloadListener downloadListener;

    private UmengUpdateAgent() {
    }

    public static void setUpdateOnlyWifi(boolean wifiOnly) {
        onlyWifi = wifiOnly;
    }

    public static void setUpdateCheckConfig(boolean check) {
        checkConfig = check;
    }

    public static void setUpdateAutoPopup(boolean popup) {
        autoPopup = popup;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void setDownloadListener(UmengDownloadListener listener) {
        downloadListener = listener;
    }

    /** Checks for an update: there is no update server, so the listener hears "no update". */
    public static void update(Context context) {
        final UmengUpdateListener listener = updateListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUpdateReturned(STATUS_NO_UPDATE, null);
            }
        });
    }

    public static boolean isIgnore(Context context, UpdateResponse response) {
        String key = keyOf(response);
        return key != null && prefs(context).getBoolean(key, false);
    }

    public static void ignoreUpdate(Context context, UpdateResponse response) {
        String key = keyOf(response);
        if (key != null) {
            prefs(context).edit().putBoolean(key, true).apply();
        }
    }

    /** Opens the system installer on the apk. */
    public static void startInstall(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** There is nothing to download from: the download listener hears start and an end without a file. */
    public static void startDownload(Context context, UpdateResponse response) {
        final UmengDownloadListener listener = downloadListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.OnDownloadStart();
                listener.OnDownloadEnd(0, null);
            }
        });
    }

    private static String keyOf(UpdateResponse response) {
        if (response == null) {
            return null;
        }
        if (response.new_md5 != null && response.new_md5.length() > 0) {
            return "ignore_" + response.new_md5;
        }
        return response.version == null ? null : "ignore_v_" + response.version;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
