package com.dorvevik.mind.utils;

import com.dorvevik.mind.MyApplication;
import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.api.ApiClient;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Screens that want to hear whether the stored sign-in is still valid. Registering checks it at
 * once (the server answers with the user, or refuses an expired session) and tells every
 * registered callback.
 */
public class LoginStateListeners {

    private static final ArrayList<ApiCallback> listeners = new ArrayList<>();

    public static synchronized void register(ApiCallback callback) {
        if (callback != null && !listeners.contains(callback)) {
            listeners.add(callback);
        }
        check();
    }

    public static synchronized void unregister(ApiCallback callback) {
        listeners.remove(callback);
    }

    /** Asks the server for the signed-in user, when there is one. */
    public static void check() {
        MyApplication app = MyApplication.getInstance();
        if (app == null || !PrefUtils.isLoggedIn(app)) {
            return;
        }
        ApiClient.getUserInfo(new ApiCallback() {
            @Override
            public void handleResult(int status, Object data, JSONObject raw, Object parsed) {
                for (ApiCallback cb : snapshot()) {
                    cb.handleResult(status, data, raw, parsed);
                }
            }

            @Override
            public void handleFailure(int status, String msg, boolean network) {
                for (ApiCallback cb : snapshot()) {
                    cb.handleFailure(status, msg, network);
                }
            }
        });
    }

    private static synchronized ArrayList<ApiCallback> snapshot() {
        return new ArrayList<>(listeners);
    }
}
