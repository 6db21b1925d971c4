package com.dorvevik.mind.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Remembers version A's main screen, so code without an activity at hand can reach it.
 */
public class ActivityUtils {

    private static WeakReference<Activity> mainActivity;

    /** Called by the main screen when it sets itself up. */
    public static void init(Activity activity) {
        mainActivity = new WeakReference<>(activity);
    }

    /** The main screen while it is alive and not finishing, else null. */
    public static Activity getMainActivity() {
        Activity activity = mainActivity == null ? null : mainActivity.get();
        return activity == null || activity.isFinishing() ? null : activity;
    }
}
