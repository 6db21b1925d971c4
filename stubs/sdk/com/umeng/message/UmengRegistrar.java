// Stand-in for Umeng push registration (UmengRegistrar): the registration id is this device's id
// (Settings.Secure.ANDROID_ID); no messages are ever delivered.
package com.umeng.message;

import android.content.Context;
import android.provider.Settings;

public class UmengRegistrar {

    private UmengRegistrar() {
    }

    /** This device's id, or null when the device has none. */
    public static String getRegistrationId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
