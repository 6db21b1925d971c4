package com.dorvevik.mind.util;

/**
 * Short toasts over any screen (see AppUtils.showToast).
 */
public class ToastUtil {

    private ToastUtil() {}

    public static void showToast(String text) {
        AppUtils.showToast(text);
    }
}
