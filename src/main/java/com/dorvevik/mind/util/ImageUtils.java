package com.dorvevik.mind.util;

import android.graphics.Bitmap;

import com.dorvevik.mind.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Universal Image Loader options of the goods lists.
 */
public class ImageUtils {

    private static DisplayImageOptions displayOptions;

    private ImageUtils() {}

    /** The default picture while loading and on failure, cached in memory and on disk. */
    public static synchronized DisplayImageOptions getDisplayOptions() {
        if (displayOptions == null) {
            displayOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_default_bg)
                    .showImageForEmptyUri(R.drawable.ic_default_bg)
                    .showImageOnFail(R.drawable.ic_default_bg)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        return displayOptions;
    }
}
