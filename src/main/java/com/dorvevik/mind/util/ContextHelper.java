package com.dorvevik.mind.util;

import android.content.Context;

/**
 * Holds the application context of a screen's helper objects (so they do not keep the screen
 * alive) and the display facts they need.
 */
public class ContextHelper {

    private final Context context;

    public ContextHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getContext() {
        return context;
    }

    public int dpToPx(int dp) {
        return AppUtils.dpToPx(dp, context);
    }

    public int getScreenWidth() {
        return AppUtils.getScreenWidth(context);
    }
}
