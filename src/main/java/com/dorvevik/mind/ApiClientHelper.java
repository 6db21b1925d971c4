package com.dorvevik.mind;

import com.dorvevik.mind.api.ApiException;

import android.text.TextUtils;

/**
 * Turns a failed {@link com.dorvevik.mind.api.ApiClient} request into the text a toast shows.
 */
public class ApiClientHelper {

    public static String getErrorMessage(Exception ex) {
        if (ex instanceof ApiException) {
            ApiException e = (ApiException) ex;
            if (e.isNetworkError()) {
                return "网络连接失败，请检查网络设置";
            }
            if (!TextUtils.isEmpty(e.getMessage())) {
                return e.getMessage();
            }
        }
        return "操作失败，请稍后再试";
    }
}
