package com.dorvevik.mind.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dorvevik.mind.MyApplication;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Loads an image by URL and hands the bitmap to a Universal Image Loader listener (callers pass
 * their own ImageLoadingListener, usually a SimpleImageLoadingListener).
 */
public class ImageLoader2 {

    private static ImageLoader2 instance;

    public static synchronized ImageLoader2 getInstance() {
        if (instance == null) {
            instance = new ImageLoader2();
        }
        return instance;
    }

    /** Decodes a drawable resource; a null context uses the application. */
    public static Bitmap loadBitmap(Context context, int resId) {
        Context ctx = context != null ? context : MyApplication.getInstance();
        return BitmapFactory.decodeResource(ctx.getResources(), resId);
    }

    private com.nostra13.universalimageloader.core.ImageLoader loader() {
        com.nostra13.universalimageloader.core.ImageLoader uil =
                com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        if (!uil.isInited()) {
            uil.init(ImageLoaderConfiguration.createDefault(MyApplication.getInstance()));
        }
        return uil;
    }

    public void loadImage(String url, ImageLoadingListener listener) {
        loader().loadImage(url, listener);
    }
}
