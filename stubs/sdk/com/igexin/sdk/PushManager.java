// Stand-in for the Getui push SDK (PushManager): no push service; the client id is this device's id
// (Settings.Secure.ANDROID_ID, null if it has none). No messages are ever delivered.
package com.igexin.sdk;

import android.content.Context;
import android.provider.Settings;

public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private boolean initialized;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        initialized = true;
    }

    public String getClientid(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
