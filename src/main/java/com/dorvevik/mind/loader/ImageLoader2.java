package com.dorvevik.mind.loader;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Loads an image by URL for the style screens and hands the bitmap to the listener.
 */
public class ImageLoader2 {

    private static ImageLoader2 instance;

    public static synchronized ImageLoader2 getInstance() {
        if (instance == null) {
            instance = new ImageLoader2();
        }
        return instance;
    }

    public void load(String url, ImageLoadingListener listener) {
        com.dorvevik.mind.image.ImageLoader2.getInstance().loadImage(url, listener);
    }
}
