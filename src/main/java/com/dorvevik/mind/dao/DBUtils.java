/*
 * Helpers that act on server JSON replies. A status of 200 with a new token saves that token to
 * the stored user. A status of 400 clears stored users and sends the app back to the Launch
 * screen.
 */
package com.dorvevik.mind.dao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.Launch;
import com.dorvevik.mind.model.DatabaseManager;
import com.dorvevik.mind.util.Tools;

import org.json.JSONObject;

public class DBUtils {

    /**
     * Returns quietly on any null argument; exceptions are printed, not thrown.
     */
    public static void updateUserToken(Context context, JSONObject jsonObject, DBUser dbUser){

        try {
            if (jsonObject == null
                    || dbUser == null
                    || context == null) {
                return;
            }
            // optInt gives 0 when "status" is missing or not a number, so such replies change
            // nothing.
            if(200 == jsonObject.optInt("status")) {
                JSONObject object = jsonObject.optJSONObject("data");
                if (object != null) {
                    String token = object.optString("token");
                    // Writes to the database only for a non-empty token that differs from the
                    // stored one, so repeated identical replies cause no writes.
                    if (!TextUtils.isEmpty(token) && !token.equals(dbUser.getToken())) {
                        dbUser.setToken(token);
                        DatabaseManager.getInstance(context).updateUser(dbUser);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void checkLoginStatus(Activity act, JSONObject json) {

        // Any status other than 400, or a null reply, leaves everything as it is.
        if(json!=null && 400==json.optInt("status")){
            try {
                DatabaseManager.getInstance(act).deleteUsers();
                Tools.showToast("登录过期,请重新登录!");
                Intent intent = new Intent();
                // NEW_TASK with CLEAR_TASK drops the existing back stack, so Back cannot return to
                // a logged-in screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.setClass(act, Launch.class);
                ((BaseFragmentActivity)act).startAnimatedActivity(intent, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
