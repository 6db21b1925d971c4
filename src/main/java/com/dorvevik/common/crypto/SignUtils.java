package com.dorvevik.common.crypto;

import java.security.MessageDigest;

/**
 * Signatures of request texts: the MD5 digest as 32 lower-case hex digits.
 */
public class SignUtils {

    public static String sign(String text) {
        return md5(text);
    }

    public static String md5(String text) {
        if (text == null) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
