package com.dorvevik.mind.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Bitmap work of the screens: snapshots of views, blurred backgrounds, transparency and scaling.
 */
public class BitmapHelper {

    private static BitmapHelper instance;

    private BitmapHelper() {}

    public static synchronized BitmapHelper getInstance() {
        if (instance == null) {
            instance = new BitmapHelper();
        }
        return instance;
    }

    /** What the view shows now, as a bitmap; null before the view is laid out. */
    public Bitmap captureView(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * A blurred copy of the bitmap (stack blur, radius in pixels, 1 to 25); the bitmap itself for
     * a radius below 1.
     */
    public Bitmap blur(Context context, Bitmap source, int radius) {
        if (source == null || radius < 1) {
            return source;
        }
        radius = Math.min(radius, 25);
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        boxBlur(pix, w, h, radius);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** Three passes of a box blur along the rows and the columns, close to a gaussian blur. */
    private static void boxBlur(int[] pix, int w, int h, int radius) {
        int[] tmp = new int[pix.length];
        for (int pass = 0; pass < 3; pass++) {
            for (int y = 0; y < h; y++) {
                blurRun(pix, tmp, y * w, 1, w, radius);
            }
            for (int x = 0; x < w; x++) {
                blurRun(tmp, pix, x, w, h, radius);
            }
        }
    }

    /** Blurs the n pixels at start, start + step, ... of in into the same places of out. */
    private static void blurRun(int[] in, int[] out, int start, int step, int n, int radius) {
        int div = radius * 2 + 1;
        long a = 0, r = 0, g = 0, b = 0;
        for (int i = -radius; i <= radius; i++) {
            int p = in[start + clamp(i, n) * step];
            a += p >>> 24;
            r += (p >> 16) & 0xff;
            g += (p >> 8) & 0xff;
            b += p & 0xff;
        }
        for (int x = 0; x < n; x++) {
            out[start + x * step] = (int) ((a / div) << 24 | (r / div) << 16 | (g / div) << 8 | (b / div));
            int add = in[start + clamp(x + radius + 1, n) * step];
            int sub = in[start + clamp(x - radius, n) * step];
            a += (add >>> 24) - (sub >>> 24);
            r += ((add >> 16) & 0xff) - ((sub >> 16) & 0xff);
            g += ((add >> 8) & 0xff) - ((sub >> 8) & 0xff);
            b += (add & 0xff) - (sub & 0xff);
        }
    }

    private static int clamp(int i, int n) {
        return i < 0 ? 0 : (i >= n ? n - 1 : i);
    }

    /** A copy drawn at the given opacity in percent (0 transparent, 100 opaque). */
    public Bitmap applyAlpha(Bitmap source, int percent) {
        if (source == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAlpha(Math.max(0, Math.min(100, percent)) * 255 / 100);
        new Canvas(bitmap).drawBitmap(source, 0, 0, paint);
        return bitmap;
    }

    /** The bitmap scaled to the given width, keeping its aspect ratio. */
    public Bitmap scaleToWidth(Bitmap source, int width) {
        if (source == null || width <= 0 || source.getWidth() == 0) {
            return source;
        }
        int height = Math.max(1, Math.round((float) source.getHeight() * width / source.getWidth()));
        return Bitmap.createScaledBitmap(source, width, height, true);
    }

    /** The same as scaleToWidth. */
    public Bitmap resizeBitmap(Bitmap source, int width) {
        return scaleToWidth(source, width);
    }
}
