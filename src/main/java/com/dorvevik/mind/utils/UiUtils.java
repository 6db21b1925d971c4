package com.dorvevik.mind.utils;

import android.content.Context;

/**
 * Sizes and screen transitions of the web browser screen.
 */
public class UiUtils {

    public static int dip2px(Context context, float dp) {
        return AppUtils.dip2px(context, dp);
    }

    public static int getEnterAnim(Context context) {
        return AppUtils.getEnterAnim(context);
    }

    public static int getExitAnim(Context context) {
        return AppUtils.getExitAnim(context);
    }
}
