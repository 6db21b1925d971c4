package com.dorvevik.mind.sns;

import android.content.Context;
import android.content.Intent;

/**
 * Whether the device can share at all.
 */
public class SnsUtils {

    /** True when some installed app accepts shared text. */
    public static boolean isShareAvailable(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        return context != null && !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
