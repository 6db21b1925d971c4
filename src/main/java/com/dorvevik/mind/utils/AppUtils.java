package com.dorvevik.mind.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvevik.mind.MyApplication;
import com.dorvevik.mind.R;
import com.dorvevik.mind.entity.AccountBinding;
import com.dorvevik.mind.entity.ConsultSession;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Helpers of version A's screens: installed apps, stored strings, image crop sizes, sizes, screen
 * transitions, notifications, image URL styles, usage events (reported through Umeng and kept by
 * the app's own statistics) and the online customer-service session.
 */
public class AppUtils {

    /** Image styles of the image host, appended to an image URL. */
    public static final String THUMB_STYLE = "?imageView2/1/w/200/h/200";
    public static final String GALLERY_STYLE = "?imageView2/2/w/720";
    public static final String IMAGE_STYLE = "?imageView2/1/w/300/h/300";
    public static final int IMAGE_SIZE_THUMB = 200;

    static final String CHANNEL_ID = "mind";

    /** Account bindings and other small objects kept for the running app, by key. */
    private static final HashMap<String, Object> CACHE = new HashMap<>();

    /** The customer-service session in progress and the message waiting to be sent in it. */
    private static ConsultSession session;
    private static ConsultSession pendingMessage;

    /** The version code of an installed package, 0 when it is not installed. */
    public static int getInstalledVersionCode(Context context, String packageName) {
        if (context == null || packageName == null) {
            return 0;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getInstalledVersion(Context context, String packageName) {
        return getInstalledVersionCode(context, packageName);
    }

    public static int getVersionCode(Context context, String packageName) {
        return getInstalledVersionCode(context, packageName);
    }

    /** The first of the given market apps that is installed, or null. */
    public static String resolveMarketPackage(Context context, List<?> packages) {
        if (packages == null) {
            return null;
        }
        for (Object p : packages) {
            String name = String.valueOf(p);
            if (getInstalledVersionCode(context, name) > 0) {
                return name;
            }
        }
        return null;
    }

    /** 1 when an app on the device sends scheduled SMS for us (serves com.octinn.action.SMS_Service), else -1. */
    public static int getScheduleSmsMode(Context context) {
        Intent intent = new Intent("com.octinn.action.SMS_Service");
        List<?> services = context.getPackageManager().queryIntentServices(intent, 0);
        return services != null && !services.isEmpty() ? 1 : -1;
    }

    /** A string kept in version A's settings, or null. */
    public static String getString(String key) {
        return PrefUtils.prefs().getString(key, null);
    }

    /**
     * Crop settings for the picture at path: "scale" (height over width, at least 1, for aspectY
     * with aspectX 1), "outputX" (the width, at most the screen's) and "outputY", as floats.
     */
    public static HashMap<String, Object> getCropParams(Context context, String path) {
        HashMap<String, Object> map = new HashMap<>();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (path != null) {
            BitmapFactory.decodeFile(path, options);
        }
        int screen = context.getResources().getDisplayMetrics().widthPixels;
        int width = options.outWidth > 0 ? Math.min(options.outWidth, screen) : screen;
        int scale = 1;
        if (options.outWidth > 0 && options.outHeight > 0) {
            scale = Math.max(1, Math.round((float) options.outHeight / options.outWidth));
        }
        map.put("scale", Integer.valueOf(scale));
        map.put("outputX", Float.valueOf(width));
        map.put("outputY", Float.valueOf(width * scale));
        return map;
    }

    // ---- sizes ----

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dipToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int spToPx(Context context, int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayWidth(Context context) {
        return getScreenWidth(context);
    }

    // ---- numbers ----

    /** Two decimals, for example 9.5 gives 9.50. */
    public static String formatPrice(double price) {
        return new DecimalFormat("0.00").format(price);
    }

    /** Large counts shortened: 12345 gives 1.2万. */
    public static String formatNumber(int number) {
        if (number < 10000) {
            return String.valueOf(number);
        }
        return new DecimalFormat("0.#").format(number / 10000.0) + "万";
    }

    // ---- screen transitions ----

    public static int getEnterAnim(Context context) {
        return R.anim.push_left_in;
    }

    public static int getExitAnim(Context context) {
        return R.anim.push_left_out;
    }

    public static int getEnterAnimation(Context context) {
        return getEnterAnim(context);
    }

    public static int getExitAnimation(Context context) {
        return getExitAnim(context);
    }

    public static int getBackEnterAnim(Context context) {
        return R.anim.slide_in_left;
    }

    public static int getBackExitAnim(Context context) {
        return R.anim.slide_out_right;
    }

    public static int getReturnEnterAnimation(Context context) {
        return getBackEnterAnim(context);
    }

    public static int getReturnExitAnimation(Context context) {
        return getBackExitAnim(context);
    }

    /** A screen that rises from the bottom. */
    public static int getOpenEnterAnim(Context context) {
        return R.anim.in_bottomtop;
    }

    public static int getOpenExitAnim(Context context) {
        return R.anim.fade_out;
    }

    /** Closing a screen that rose from the bottom. */
    public static int getCloseEnterAnim(Context context) {
        return R.anim.fade_in;
    }

    public static int getCloseExitAnim(Context context) {
        return R.anim.out_topbottom;
    }

    // ---- usage events ----

    /** Reports an event with a label to Umeng and keeps it in the app's own statistics. */
    public static void onEvent(Context context, String event, String label) {
        if (context == null) {
            return;
        }
        MobclickAgent.onEvent(context, event, label);
        com.dorvevik.sdk.Analytics.recordEvent(context.getApplicationContext(), event + ":" + label);
    }

    public static void onEvent(Context context, String event, String key, String value) {
        if (context == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        MobclickAgent.onEvent(context, event, map);
        com.dorvevik.sdk.Analytics.recordEvent(context.getApplicationContext(), event + ":" + key + "=" + value);
    }

    public static void logEvent(Context context, String event, String label) {
        onEvent(context, event, label);
    }

    public static void trackEvent(Context context, String event, String label) {
        onEvent(context, event, label);
    }

    public static void recordEvent(Context context, String event, String label) {
        onEvent(context, event, label);
    }

    public static void reportEvent(Context context, String event, String label) {
        onEvent(context, event, label);
    }

    // ---- notifications ----

    public static Notification.Builder buildNotification(Context context, String title, String text,
                                                         boolean autoCancel, PendingIntent intent) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null && nm.getNotificationChannel(CHANNEL_ID) == null) {
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "心意点点",
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        return builder.setSmallIcon(R.drawable.push)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(text)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(autoCancel)
                .setContentIntent(intent);
    }

    public static Notification.Builder createNotification(Context context, String title, String text,
                                                          boolean autoCancel, PendingIntent intent) {
        return buildNotification(context, title, text, autoCancel, intent);
    }

    // ---- system UI ----

    /** Lets the activity draw under a translucent status bar. */
    public static void initSystemBar(Activity activity) {
        Window window = activity.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static void setSoftInputVisible(EditText editText, boolean visible) {
        if (editText == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (visible) {
            editText.requestFocus();
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public static void showSoftInput(EditText editText, boolean visible) {
        setSoftInputVisible(editText, visible);
    }

    // ---- files and images ----

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isImageFile(String name) {
        if (name == null) {
            return false;
        }
        String lower = name.toLowerCase(Locale.US);
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
                || lower.endsWith(".gif") || lower.endsWith(".bmp") || lower.endsWith(".webp");
    }

    /**
     * Draws the view into a JPEG in the app's cache folder and returns its path, or null when the
     * view has no size or the file cannot be written.
     */
    public static String captureView(View view, String fileName) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        File file = new File(view.getContext().getCacheDir(), fileName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /** The URL with an image style appended, unless it already carries parameters. */
    public static String appendImageStyle(String url, String style) {
        if (TextUtils.isEmpty(url) || url.contains("?")) {
            return url;
        }
        return url + style;
    }

    public static String buildImageUrl(String url, String style) {
        return appendImageStyle(url, style);
    }

    /** The URL asking the image host for a square of size pixels. */
    public static String resizeImageUrl(String url, int size) {
        return appendImageStyle(url, "?imageView2/1/w/" + size + "/h/" + size);
    }

    /** The URL with the query parameter r (where the visit came from) added. */
    public static String addSourceTag(String url, String tag) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(tag)) {
            return url;
        }
        return Uri.parse(url).buildUpon().appendQueryParameter("r", tag).build().toString();
    }

    /** An id of this installation (Android id, or the statistics' own id when there is none). */
    public static String getDeviceId(Context context) {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        return TextUtils.isEmpty(id) ? com.dorvevik.sdk.util.AppInfo.getUdid(context) : id;
    }

    // ---- cached objects ----

    public static AccountBinding getBinding(String key) {
        Object value = CACHE.get(key);
        return value instanceof AccountBinding ? (AccountBinding) value : null;
    }

    public static void putCache(String key, Object value) {
        if (value == null) {
            CACHE.remove(key);
        } else {
            CACHE.put(key, value);
        }
    }

    public static Object getCache(String key) {
        return CACHE.get(key);
    }

    // ---- customer service ----

    public static void setSession(ConsultSession consultSession) {
        session = consultSession;
    }

    public static ConsultSession getSession() {
        return session;
    }

    /** Keeps the product message to send once the chat is open. */
    public static void sendConsultSession(ConsultSession message) {
        pendingMessage = message;
    }

    public static ConsultSession getPendingMessage() {
        return pendingMessage;
    }

    /** Opens the online customer-service chat for the session. */
    public static void startSobotChat(ConsultSession consultSession) {
        setSession(consultSession);
        com.sobot.chat.a_2.a(new com.sobot.chat.a_2.Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(String reason) {
                Context context = MyApplication.getInstance();
                if (context != null) {
                    Toast.makeText(context, "在线客服暂时无法连接", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** The help page about the status-bar notice, on the app's server. */
    public static String getHelpUrl() {
        return com.dorvevik.mind.UrlHelper.buildUrl("h5/help/notify");
    }
}
