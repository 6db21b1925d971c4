package com.dorvevik.mind;

/**
 * Full URLs of API paths, from the base URL in ApiConfig.
 */
public class UrlHelper {

    private UrlHelper() {}

    public static String buildUrl(String path) {
        return ApiConfig.buildUrl(path);
    }
}
