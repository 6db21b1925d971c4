package com.dorvevik.mind.util;

import android.os.Environment;

/**
 * Storage checks before a photo is taken.
 */
public class Utils {

    private Utils() {}

    /** Whether external storage is mounted for writing. */
    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
