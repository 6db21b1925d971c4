/*
 * Reacts to server replies about the stored login: a status of 400 deletes every stored user and
 * shows a login-expired toast, while a token taken from a 200 reply, or passed in directly, is
 * written into the DBUser's name field and saved through DatabaseManager. The overloads differ
 * only in what they accept: a bare status code, a JSONObject carrying "status" and "data.token",
 * or a token string. The check and process variants forward unchanged to those two paths.
 * Exceptions from the database or the toast are printed and swallowed, so callers never see a
 * failure.
 */
package com.dorvevik.mind.dao;

import android.content.Context;
import android.text.TextUtils;

import com.dorvevik.mind.model.DatabaseManager;
import com.dorvevik.mind.util.AppUtils;

import org.json.JSONObject;

public class AuthUtil {
    /**
     * The caller has already read the status code; any value other than 400 does nothing.
     */
    public static void logoutOnExpired(Context context, int code) {
        if (400 == code) {
            try {
                // Deletion runs before the toast, so if the toast throws, the users are already
                // gone.
                DatabaseManager.getInstance(context).deleteUsers();
                AppUtils.showToast("登录过期,请重新登录!");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void saveToken(Context context, String token, DBUser user) {
        try {
            if (user != null && !TextUtils.isEmpty(token)) {
                // Writes only when the token differs from the stored name, so a repeated token
                // costs no database update; for example, a stored name of abc and a token of abc
                // skip the update.
                if (!token.equals(user.getName())) {
                    user.setName(token);
                    DatabaseManager.getInstance(context).updateUser(user);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logoutIfExpired(Context context, JSONObject response) {
        // A null context or reply means nothing is checked and nothing is deleted.
        if (context != null && response != null) {
            // optInt gives 0 when "status" is absent or cannot be read as a number, so such
            // replies never log the user out.
            int status = response.optInt("status");
            if (400 == status) {
                try {
                    DatabaseManager.getInstance(context).deleteUsers();
                    AppUtils.showToast("登录过期,请重新登录!");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void saveTokenFromResponse(Context context, JSONObject response, DBUser user) {
        try {
            if (response != null && user != null && context != null) {
                int status = response.optInt("status");
                if (200 == status) {
                    JSONObject data = response.optJSONObject("data");
                    if (data != null) {
                        // A missing "token" key gives an empty string, which the isEmpty check
                        // turns into no update.
                        String token = data.optString("token");
                        if (!TextUtils.isEmpty(token)) {
                            if (!token.equals(user.getName())) {
                                user.setName(token);
                                DatabaseManager.getInstance(context).updateUser(user);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The same check as logoutIfExpired: status 400 logs the user out. */
    public static void checkResponse(Context context, JSONObject response) {
        logoutIfExpired(context, response);
    }

    /**
     * Another name for logoutIfExpired.
     */
    public static void processResponse(Context context, JSONObject response) {
        logoutIfExpired(context, response);
    }

    /** The same as saveTokenFromResponse: a 200 reply's data.token is stored for the user. */
    public static void checkUserResponse(Context context, JSONObject response, DBUser user) {
        saveTokenFromResponse(context, response, user);
    }

    /**
     * Another name for saveTokenFromResponse with a JSONObject.
     */
    public static void processUserResponse(Context context, JSONObject response, DBUser user) {
        saveTokenFromResponse(context, response, user);
    }

    /** Stores a token that a reply carried for the user, as saveToken. */
    public static void saveTokenFromResponse(Context context, String token, DBUser user) {
        saveToken(context, token, user);
    }
}
