package com.dorvevik.mind.utils;

import android.content.Context;

import java.io.File;

/**
 * Files of the greeting cards made on the device: each card's picture is kept in the app's
 * "cards" folder.
 */
public class CardHelper {

    public File getCardDir(Context context) {
        File dir = new File(context.getFilesDir(), "cards");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** The file a card's picture is kept in. */
    public File getCardFile(Context context, String cardName) {
        return new File(getCardDir(context), cardName + ".jpg");
    }
}
