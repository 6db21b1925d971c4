package com.dorvevik.mind.utils;

/**
 * Matching of phone numbers written in different ways.
 */
public class PhoneUtils {

    /** The last 11 digits (or all, when fewer) of the normalized number: one key per phone. */
    public static String toPhoneKey(String phone) {
        String digits = StringUtils.normalizePhone(phone);
        if (digits == null) {
            return "";
        }
        return digits.length() > 11 ? digits.substring(digits.length() - 11) : digits;
    }
}
