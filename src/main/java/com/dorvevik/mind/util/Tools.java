package com.dorvevik.mind.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.dorvevik.mind.Ui.MainActivity;

/**
 * Small helpers of the B screens: fonts, sizes, colours, phone numbers, network state and the
 * jump back to the main screen. Most hand on to AppUtils.
 */
public class Tools {

    private Tools() {}

    /** Gives every text view under group the app's typeface. */
    public static void changeFont(Context context, ViewGroup group) {
        if (group != null) {
            AppUtils.applyTypeface(context, group);
        }
    }

    public static Typeface getTextFont(Context context) {
        return AppUtils.getTypeface(context);
    }

    /** dp in pixels of the device's display. */
    public static int DPtoPX(int dp, Context context) {
        return AppUtils.dpToPx(dp, context);
    }

    public static int getScreemWidth(Context context) {
        return AppUtils.getScreenWidth(context);
    }

    /** A size in bytes as text, e.g. 1536 gives "1.50K". */
    public static String getSizeString(long size) {
        return AppUtils.formatFileSize(size);
    }

    /** The distribution channel (meta-data UMENG_CHANNEL). */
    public static String getChannelName(Context context) {
        return AppUtils.getUmengChannel(context);
    }

    /** A phone number with its middle four digits hidden, e.g. "138****5678". */
    public static String encodePhone(String phone) {
        return AppUtils.maskPhone(phone);
    }

    /** The contact photo stored for a phone number, or null. */
    public static Bitmap getAvatarByNumber(ContentResolver resolver, String phoneNumber) {
        return AppUtils.getContactPhoto(resolver, phoneNumber);
    }

    /** A colour that always comes out the same for the same text, e.g. for a name's placeholder. */
    public static int getRandomColor(String text) {
        return AppUtils.getColorForText(text == null ? "" : text);
    }

    /** "#rrggbb" or "#aarrggbb" as a colour; grey when the text is not a colour. */
    public static int StringToIntForColor(String color) {
        if (!TextUtils.isEmpty(color)) {
            try {
                return Color.parseColor(color.startsWith("#") ? color : "#" + color);
            } catch (IllegalArgumentException e) {
                // falls through to the default
            }
        }
        return Color.GRAY;
    }

    /** The bitmap scaled to width x height pixels. */
    public static Bitmap zoomImage(Bitmap bitmap, double width, double height) {
        return AppUtils.scaleBitmap(bitmap, width, height);
    }

    public static boolean isChinese(char c) {
        return AppUtils.isChineseChar(c);
    }

    /** True for null, "", blank text and the text "null". */
    public static boolean isNull(String text) {
        return text == null || text.trim().length() == 0 || "null".equalsIgnoreCase(text.trim());
    }

    /** A mobile number (see AppUtils.isMobileNumber). */
    public static boolean isPhoneNumber(String phone) {
        return AppUtils.isValidPhone(phone);
    }

    /** A mobile number (spaces and a leading +86 allowed). */
    public static boolean isPhoneNumberValid(String phone) {
        if (phone == null) {
            return false;
        }
        String number = phone.replace(" ", "").replace("-", "");
        if (number.startsWith("+86")) {
            number = number.substring(3);
        }
        return AppUtils.isValidPhone(number);
    }

    public static boolean isConnect(Context context) {
        return AppUtils.isNetworkConnected(context);
    }

    public static boolean isWifi(Context context) {
        return AppUtils.isWifiConnected(context);
    }

    public static void showToast(String text) {
        AppUtils.showToast(text);
    }

    /** Opens the main screen's home tab, over the screens of this task. */
    public static void skipMainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("from", "homefra");
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Leaves the app: every screen is closed (see AppUtils.startQuitActivity). */
    public static void quitApp2(Context context) {
        AppUtils.startQuitActivity(context);
    }
}
