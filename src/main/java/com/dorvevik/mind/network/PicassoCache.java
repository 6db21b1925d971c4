package com.dorvevik.mind.network;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dorvevik.mind.MindApplication;
import com.dorvevik.mind.R;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

/**
 * One Picasso for the app with one memory cache, which also holds bitmaps the app puts there
 * itself (for example contact photos keyed "content://contact?phone=...").
 */
public class PicassoCache {

    private static LruCache cache;

    private static Picasso picasso;

    private PicassoCache() {}

    /** The shared memory cache (an eighth of the app's heap, as Picasso's default). */
    public static synchronized LruCache getInstance() {
        if (cache == null) {
            cache = new LruCache((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE));
        }
        return cache;
    }

    public static synchronized Picasso getPicasso() {
        if (picasso == null) {
            picasso = new Picasso.Builder(MindApplication.getInstance().getApplicationContext())
                    .memoryCache(getInstance()).build();
        }
        return picasso;
    }

    /**
     * Loads url into imageView, resized to the view's size and centre-cropped, with the default
     * picture while loading and on failure; an empty url shows the default picture.
     */
    public static void displayViewsizePic(Context context, ImageView imageView, String url) {
        if (imageView == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(R.drawable.ic_default_bg);
            return;
        }
        getPicasso().load(url).placeholder(R.drawable.ic_default_bg).error(R.drawable.ic_default_bg)
                .fit().centerCrop().into(imageView);
    }
}
