package com.dorvevik.stats;

import android.content.Context;

import com.dorvevik.analytics.device.StatDeviceInfo;

/**
 * Access to the device facts the statistics report.
 */
public class Analytics2 {

    private static Analytics2 instance;

    public static synchronized Analytics2 getInstance() {
        if (instance == null) {
            instance = new Analytics2();
        }
        return instance;
    }

    public StatDeviceInfo getDevice(Context context) {
        return StatDeviceInfo.of(context);
    }
}
