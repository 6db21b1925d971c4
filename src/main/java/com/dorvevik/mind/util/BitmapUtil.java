package com.dorvevik.mind.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves photos taken for an after-sale request as JPEG files in PATH.
 */
public class BitmapUtil {

    /** The folder of the saved photos. */
    public static final String PATH = Environment.getExternalStorageDirectory() + "/Mind_android/photo";

    private BitmapUtil() {}

    /** Writes the bitmap to PATH/name.JPEG (quality 90); failures are only logged. */
    public static void save(Bitmap bitmap, String name) {
        if (bitmap == null) {
            return;
        }
        File dir = new File(PATH);
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.log("BitmapUtil", "cannot create " + PATH);
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, name + ".JPEG"));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            Logger.log("BitmapUtil", "save failed: " + e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
