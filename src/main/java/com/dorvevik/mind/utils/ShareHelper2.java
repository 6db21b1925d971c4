package com.dorvevik.mind.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.request.JsonRequest;

import org.json.JSONObject;

/**
 * Signs in with a social network account (the network's token and user id) at the server, which
 * keeps the session. When the sign-in was started from the app's start, the main screen opens.
 */
public class ShareHelper2 {

    private final Context context;

    public ShareHelper2(Context context) {
        this.context = context;
    }

    public void login(int type, String token, String uid, final boolean fromStart) {
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(uid)) {
            Toast.makeText(context, "授权失败，请重试", Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("type", type);
            body.put("token", token);
            body.put("uid", uid);
        } catch (Exception e) {
            return;
        }
        ApiClient.snsLogin(new JsonRequest(body.toString()), new ApiCallback() {
            @Override
            public void success(Object obj) {
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    return;
                }
                if (fromStart) {
                    Intent intent = new Intent().setClassName(context, "com.dorvevik.mind.MainFrameActivity");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
                if (context instanceof Activity) {
                    ((Activity) context).setResult(Activity.RESULT_OK);
                    ((Activity) context).finish();
                }
            }

            @Override
            public void failure(int errorCode, String msg) {
                Toast.makeText(context, TextUtils.isEmpty(msg) ? "登录失败" : msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
