package com.dorvevik.mind.dao;

import android.content.Context;

import org.json.JSONObject;

/**
 * Applies a server reply to the signed-in user: status 400 logs the user out, and a token that a
 * 200 reply carries in data.token replaces the stored one (see AuthUtil).
 */
public class ResponseHelper {

    private ResponseHelper() {}

    public static void handleResponse(Context context, JSONObject response) {
        AuthUtil.logoutIfExpired(context, response);
    }

    public static void handleUserResponse(Context context, JSONObject response, DBUser user) {
        AuthUtil.saveTokenFromResponse(context, response, user);
    }
}
