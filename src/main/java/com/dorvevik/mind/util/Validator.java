package com.dorvevik.mind.util;

import android.text.TextUtils;

/**
 * Checks of what the user typed on the login and phone screens.
 */
public class Validator {

    private Validator() {}

    /** Some text other than white space. */
    public static boolean isNotBlank(String text) {
        return !TextUtils.isEmpty(text) && text.trim().length() > 0;
    }

    /** A mobile number (see AppUtils.isMobileNumber). */
    public static boolean isPhoneNumber(String phone) {
        return AppUtils.isValidPhone(phone);
    }
}
