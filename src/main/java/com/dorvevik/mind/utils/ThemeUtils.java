package com.dorvevik.mind.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.dorvevik.mind.R;

/**
 * The colour theme the user picked for version A's screens (0 default, 1 pink, 2 blue; setting
 * "theme" in PrefUtils), as a style resource for setTheme, and icons tinted in a colour.
 */
public class ThemeUtils {

    public static final int THEME_DEFAULT = 0;
    public static final int THEME_PINK = 1;
    public static final int THEME_BLUE = 2;

    private static final int[] STYLES = {R.style.Theme_Default, R.style.Theme_Pink, R.style.Theme_Blue};
    private static final int[] COLORS = {R.color.colorPrimary, R.color.css_color, R.color.blue};

    /** Index of the chosen theme, cut to the ones that exist. */
    public static int getThemeIndex(Context context) {
        int index = PrefUtils.getThemeIndex(context);
        return index >= 0 && index < STYLES.length ? index : THEME_DEFAULT;
    }

    /** Style resource of the chosen theme, for setTheme before super.onCreate. */
    public static int getThemeResId(Context context) {
        return STYLES[getThemeIndex(context)];
    }

    public static int getThemeId(Context context) {
        return getThemeResId(context);
    }

    public static int getCurrentTheme(Context context) {
        return getThemeResId(context);
    }

    public static int getThemeRes(Context context) {
        return getThemeResId(context);
    }

    public static int getTheme(Context context) {
        return getThemeResId(context);
    }

    public static int getThemeStyle(Context context) {
        return getThemeResId(context);
    }

    /** The theme's main colour as a colour value. */
    public static int getThemeColor(Context context) {
        return context.getResources().getColor(COLORS[getThemeIndex(context)]);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return context.getResources().getDrawable(resId);
    }

    public static Bitmap getBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /** The drawable scaled to a square of size pixels. */
    public static Bitmap getBitmap(Context context, int resId, int size) {
        Bitmap source = drawableToBitmap(getDrawable(context, resId));
        if (source == null || size <= 0) {
            return source;
        }
        return Bitmap.createScaledBitmap(source, size, size, true);
    }

    /** The drawable with every visible pixel painted in color (alpha kept). */
    public static Bitmap tintBitmap(Context context, int resId, int color) {
        Bitmap source = drawableToBitmap(getDrawable(context, resId));
        if (source == null) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        return result;
    }

    public static Bitmap getTintedBitmap(Context context, int resId, int color) {
        return tintBitmap(context, resId, color);
    }

    public static Bitmap getIconBitmap(Context context, int resId, int color) {
        return tintBitmap(context, resId, color);
    }

    public static Drawable tintDrawable(Context context, int resId, int color) {
        Bitmap bitmap = tintBitmap(context, resId, color);
        return bitmap == null ? getDrawable(context, resId) : new BitmapDrawable(context.getResources(), bitmap);
    }

    public static Drawable getTintedDrawable(Context context, int resId, int color) {
        return tintDrawable(context, resId, color);
    }

    /** A rounded button in the theme colour, darker while pressed. */
    public static Drawable getButtonBackground(Context context) {
        int color = getThemeColor(context);
        float radius = 4 * context.getResources().getDisplayMetrics().density;
        GradientDrawable normal = new GradientDrawable();
        normal.setColor(color);
        normal.setCornerRadius(radius);
        GradientDrawable pressed = new GradientDrawable();
        pressed.setColor(darker(color));
        pressed.setCornerRadius(radius);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        states.addState(new int[]{}, normal);
        return states;
    }

    static int darker(int color) {
        int a = color >>> 24;
        int r = (int) (((color >> 16) & 0xff) * 0.8f);
        int g = (int) (((color >> 8) & 0xff) * 0.8f);
        int b = (int) ((color & 0xff) * 0.8f);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
