package com.dorvevik.mind.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.dorvevik.mind.entity.ShareContent;

/**
 * Asks friends on a social network for their birthdays: a message that mentions them
 * ("@name,@name,") goes out through the share of the chosen network (4 Sina Weibo, 5 Tencent
 * Weibo). The networks' own SDKs are not part of the app, so the system share sheet carries it.
 */
public class InviteSender {

    public static final int SNS_WEIBO = 4;
    public static final int SNS_TX_WEIBO = 5;

    /** Told whether the invite went out. */
    public interface Callback {
        void onSent();

        void onFailed(String msg);
    }

    private final Activity activity;
    private final String mentions;
    private int snsType = SNS_WEIBO;

    public InviteSender(Activity activity, String mentions) {
        this.activity = activity;
        this.mentions = mentions == null ? "" : mentions;
    }

    public void setSnsType(int snsType) {
        this.snsType = snsType;
    }

    public int getSnsType() {
        return snsType;
    }

    public void send(final Callback callback) {
        if (TextUtils.isEmpty(mentions)) {
            if (callback != null) {
                callback.onFailed("请选择好友");
            }
            return;
        }
        ShareContent content = new ShareContent();
        content.setTitle("告诉我你的生日");
        content.setText(mentions.replace(",", " ") + "告诉我你的生日吧，我想记住它~");
        ShareHelper helper = new ShareHelper();
        helper.setListener(new ShareResultListener() {
            @Override
            public void onShareResult() {
                if (callback != null) {
                    callback.onSent();
                }
            }
        });
        helper.shareToOther(content, activity);
    }
}
