package com.dorvevik.mind.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The device's id sent to the server (OI-UDID header, web views, statistics): made once from
 * ANDROID_ID (or a random UUID when there is none) and kept in the prefs file "device_id", so it
 * stays the same across starts.
 */
public class DeviceIdManager {

    private static final String PREFS = "device_id";

    private static final String KEY_UDID = "udid";

    private static DeviceIdManager instance;

    private String udid;

    private DeviceIdManager() {}

    public static synchronized DeviceIdManager getInstance() {
        if (instance == null) {
            instance = new DeviceIdManager();
        }
        return instance;
    }

    public synchronized String getUdid(Context context) {
        if (!TextUtils.isEmpty(udid)) {
            return udid;
        }
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        udid = prefs.getString(KEY_UDID, null);
        if (TextUtils.isEmpty(udid)) {
            String androidId = null;
            try {
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                // no id from the system: a random one is made below
            }
            udid = TextUtils.isEmpty(androidId) || "9774d56d682e549c".equals(androidId)
                    ? UUID.randomUUID().toString().replace("-", "")
                    : androidId;
            prefs.edit().putString(KEY_UDID, udid).apply();
        }
        return udid;
    }

    /** The same id as getUdid. */
    public String getDeviceId(Context context) {
        return getUdid(context);
    }
}
