package com.dorvevik.mind.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dorvevik.mind.sns.api.FriendList;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * Sign-in with a social network (0 Sina Weibo, 1 QQ, 2 Renren) and its friend list. QQ goes
 * through the Tencent SDK; a network whose SDK is not part of the app answers with an error.
 */
public class ShareHelper extends SnsHelper {

    public static final int PLATFORM_WEIBO = 0;
    public static final int PLATFORM_QQ = 1;
    public static final int PLATFORM_RENREN = 2;

    static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    /** Told how the sign-in ended. */
    public interface AuthListener {
        void onComplete(ShareHelper helper);

        void onError(String message);

        void onCancel();
    }

    /** Told when friends were loaded. */
    public interface FriendsListener {
        void onLoaded(FriendList friends);

        void onError(String message);
    }

    private final Context context;
    private final int platform;
    private String token;
    private String uid;
    private IUiListener qqListener;

    ShareHelper(Context context, int platform) {
        this.context = context.getApplicationContext();
        this.platform = platform;
    }

    public int getPlatform() {
        return platform;
    }

    /** The access token of the last successful sign-in. */
    public String getToken() {
        return token;
    }

    /** The user's id on the network after a successful sign-in. */
    public String getUid() {
        return uid;
    }

    public boolean isAuthorized() {
        return token != null && uid != null;
    }

    public void authorize(Context activityContext, final AuthListener listener) {
        if (platform == PLATFORM_QQ && activityContext instanceof Activity) {
            Tencent tencent = Tencent.createInstance(QQ_APP_ID, context);
            qqListener = new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    if (response instanceof JSONObject) {
                        JSONObject o = (JSONObject) response;
                        token = o.optString("access_token", null);
                        uid = o.optString("openid", null);
                    }
                    if (listener != null) {
                        if (isAuthorized()) {
                            listener.onComplete(ShareHelper.this);
                        } else {
                            listener.onError("登录信息不完整");
                        }
                    }
                }

                @Override
                public void onError(UiError error) {
                    if (listener != null) {
                        listener.onError(error == null ? "登录失败" : error.errorMessage);
                    }
                }

                @Override
                public void onCancel() {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            };
            tencent.login((Activity) activityContext, "all", qqListener);
            return;
        }
        if (listener != null) {
            listener.onError(platform == PLATFORM_WEIBO ? "暂不支持新浪微博登录" : "暂不支持人人网登录");
        }
    }

    /** Loads the friend list; it needs a sign-in that can list friends. */
    public void loadFriends(Context activityContext, FriendsListener listener) {
        if (listener == null) {
            return;
        }
        if (!isAuthorized()) {
            listener.onError("请先授权登录");
            return;
        }
        listener.onError("暂不支持获取好友列表");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (platform == PLATFORM_QQ && qqListener != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }
}
