package com.dorvevik.mind.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Lets a screen draw under a translucent status bar, keeping its content below the bar.
 */
public class StatusBarUtil {

    private StatusBarUtil() {}

    public static void apply(Activity activity, ViewGroup root) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (root != null) {
            ViewGroup content = (ViewGroup) root.findViewById(android.R.id.content);
            View first = content != null && content.getChildCount() > 0 ? content.getChildAt(0) : null;
            if (first != null) {
                first.setFitsSystemWindows(true);
            }
        }
    }
}
