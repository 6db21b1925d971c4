package com.dorvevik.mind;

import com.dorvevik.mind.net.ApiClient;

/**
 * The one setting for the API server's base URL, and the login and registration type values the
 * screens pass around. net.ApiClient, network.RequestManager and UrlHelper all read the base URL
 * from here; setBaseUrl changes it for all of them.
 */
public class ApiConfig {

    /** Placeholder until setBaseUrl is called at start; the reserved .example domain reaches no host. */
    private static String baseUrl = "https://api.mind-app.example/";

    /** Stored user level after an account (phone and password) login. */
    public static final Integer LOGIN_TYPE_ACCOUNT = 0;
    /** QQ login; also the "loginType" extra of a QQ bind. */
    public static final Integer LOGIN_TYPE_QQ = 1;
    /** The open (QQ) login of the login screen. */
    public static final Integer LOGIN_TYPE_OPEN = LOGIN_TYPE_QQ;
    /** WeChat login; also the "loginType" extra of a WeChat bind. */
    public static final Integer LOGIN_TYPE_WX = 3;

    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;

    /** "type" extras of RegAndVerActivity: 2 gets a code and then a new password, 3 binds a phone to an open login. */
    public static final int REG_TYPE_FIND_PASSWORD = 2;
    public static final int REG_TYPE_OPEN_BIND = 3;
    public static final int LEVEL_3 = REG_TYPE_OPEN_BIND;

    private ApiConfig() {}

    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Sets the base URL for every request of the app, e.g. "http://127.0.0.1:8080/". A missing
     * trailing "/" is added, as paths are appended without one.
     */
    public static void setBaseUrl(String url) {
        if (url == null || url.length() == 0) {
            return;
        }
        baseUrl = url.endsWith("/") ? url : url + "/";
        ApiClient.baseUrl = baseUrl;
    }

    /** Full URL of an API path such as "v1/sms/index". */
    public static String buildUrl(String path) {
        return baseUrl + path;
    }

    public static String getRequestUrl(String path) {
        return buildUrl(path);
    }
}
