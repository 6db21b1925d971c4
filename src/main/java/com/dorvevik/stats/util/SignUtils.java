package com.dorvevik.stats.util;

/**
 * Short stable names for texts such as file names: their MD5 digest in hex.
 */
public class SignUtils {

    public static String hash(String text) {
        return com.dorvevik.common.crypto.SignUtils.md5(text);
    }
}
