package com.dorvevik.mind.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorvevik.mind.entity.ShareContent;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;

/**
 * Shares a ShareContent to WeChat (friends or moments), QQ, Qzone, SMS or any app that takes
 * text. The outcome is broadcast as com.octinn.shareresult (extra "result": 1 shared, 0 not) and
 * told to the result listener.
 */
public class ShareHelper {

    public static final int WEIXIN = 0;
    public static final int WEIXIN_TIMELINE = 1;
    public static final int QQ = 2;
    public static final int QZONE = 3;
    public static final int SMS = 4;
    public static final int WEIBO = 5;
    public static final int TX_WEIBO = 6;
    public static final int RENREN = 7;
    public static final int OTHER = 8;

    /** Platform names as share types and web pages give them, by platform code. */
    static final String[] NAMES = {"weixin", "weixin_timeline", "qq", "qzone", "sms", "weibo", "txweibo", "renren", "other"};
    static final String[] LABELS = {"微信好友", "微信朋友圈", "QQ好友", "QQ空间", "短信", "新浪微博", "腾讯微博", "人人网", "更多"};
    static final int[] ALL = {WEIXIN, WEIXIN_TIMELINE, QQ, QZONE, SMS, OTHER};

    public static final String ACTION_SHARE_RESULT = "com.octinn.shareresult";
    static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    /** Told which platform the user picked, before the share starts. */
    public interface OnShareListener {
        void onShare(int platform);
    }

    private ShareResultListener resultListener;
    private IUiListener qqListener;

    public void setListener(ShareResultListener listener) {
        this.resultListener = listener;
    }

    public void setResultListener(ShareResultListener listener) {
        this.resultListener = listener;
    }

    /** Platform codes of a share type, which may name several platforms separated by commas. */
    public int[] getShareItems(String type) {
        if (TextUtils.isEmpty(type)) {
            return new int[0];
        }
        ArrayList<Integer> codes = new ArrayList<>();
        for (String name : type.split(",")) {
            String n = name.trim();
            for (int i = 0; i < NAMES.length; i++) {
                if (NAMES[i].equals(n) && !codes.contains(i)) {
                    codes.add(i);
                }
            }
        }
        int[] items = new int[codes.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = codes.get(i);
        }
        return items;
    }

    // ---- dialogs ----

    public void showShareDialog(Context context, ShareContent content, int[] items, OnShareListener listener) {
        showShareDialog(context, "分享", content, items, new int[0], listener);
    }

    public void showAllShareDialog(Context context, ShareContent content, int[] hidden, OnShareListener listener) {
        showShareDialog(context, "分享", content, ALL, hidden, listener);
    }

    /**
     * Lets the user pick one of the platforms (all of them when items is empty), leaving out the
     * hidden ones, and shares there.
     */
    public void showShareDialog(final Context context, String title, final ShareContent content, int[] items,
                                int[] hidden, final OnShareListener listener) {
        if (context == null || content == null) {
            return;
        }
        final ArrayList<Integer> codes = new ArrayList<>();
        for (int code : items == null || items.length == 0 ? ALL : items) {
            if (!contains(hidden, code) && code >= 0 && code < LABELS.length) {
                codes.add(code);
            }
        }
        String[] labels = new String[codes.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = LABELS[codes.get(i)];
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int platform = codes.get(which);
                        if (listener != null) {
                            listener.onShare(platform);
                        }
                        shareTo(context, content, platform);
                    }
                })
                .show();
    }

    private static boolean contains(int[] values, int value) {
        if (values == null) {
            return false;
        }
        for (int v : values) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }

    /** Shares straight away when there is exactly one platform, else asks. */
    public void share(Activity activity, ShareContent content, int[] items, OnShareListener listener) {
        if (items != null && items.length == 1) {
            if (listener != null) {
                listener.onShare(items[0]);
            }
            shareTo(activity, content, items[0]);
        } else {
            showShareDialog(activity, "分享", content, items, new int[0], listener);
        }
    }

    public void share(Activity activity, ShareContent content, int[] items, OnShareListener listener,
                      ShareResultListener resultListener) {
        if (resultListener != null) {
            this.resultListener = resultListener;
        }
        share(activity, content, items, listener);
    }

    /** Shares to WeChat friends (toFriend) or moments. */
    public void share(ShareContent content, Context context, boolean toFriend) {
        shareToWeixin(content, context, toFriend);
    }

    void shareTo(Context context, ShareContent content, int platform) {
        switch (platform) {
            case WEIXIN:
                shareToWeixin(content, context, true);
                break;
            case WEIXIN_TIMELINE:
                shareToWeixin(content, context, false);
                break;
            case QQ:
                shareToQQ(content, context);
                break;
            case QZONE:
                shareToQzone(content, context);
                break;
            case SMS:
                shareBySms(content, context);
                break;
            default:
                shareToOther(content, context);
                break;
        }
    }

    // ---- platforms ----

    public void shareToWeixin(ShareContent content, Context context, boolean toFriend) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, WX_APP_ID);
        api.registerApp(WX_APP_ID);
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, "微信未安装", Toast.LENGTH_SHORT).show();
            notifyResult(context, false);
            return;
        }
        WXMediaMessage message;
        String link = content.getUrl();
        File image = content.getImageFile();
        if (!TextUtils.isEmpty(link)) {
            WXWebpageObject page = new WXWebpageObject();
            page.webpageUrl = content.getLink(toFriend ? "weixin" : "weixin_timeline");
            message = new WXMediaMessage(page);
        } else if (image != null && image.exists()) {
            message = new WXMediaMessage(new WXImageObject(BitmapFactory.decodeFile(image.getAbsolutePath())));
        } else {
            WXTextObject text = new WXTextObject();
            text.text = content.getText();
            message = new WXMediaMessage(text);
        }
        message.title = content.getTitle();
        message.description = content.getText();
        Bitmap thumb = thumbOf(context, content);
        if (thumb != null) {
            message.setThumbImage(thumb);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        req.scene = toFriend ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        if (!api.sendReq(req)) {
            notifyResult(context, false);
        }
    }

    private static Bitmap thumbOf(Context context, ShareContent content) {
        File thumbFile = content.getThumbFile();
        Bitmap source = null;
        if (thumbFile != null && thumbFile.exists()) {
            source = BitmapFactory.decodeFile(thumbFile.getAbsolutePath());
        } else if (content.getIconRes() != 0) {
            source = BitmapFactory.decodeResource(context.getResources(), content.getIconRes());
        }
        return source == null ? null : Bitmap.createScaledBitmap(source, 120, 120, true);
    }

    private IUiListener qqListener(final Context context) {
        qqListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                notifyResult(context, true);
            }

            @Override
            public void onError(UiError error) {
                notifyResult(context, false);
            }

            @Override
            public void onCancel() {
                notifyResult(context, false);
            }
        };
        return qqListener;
    }

    private Bundle qqParams(ShareContent content) {
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", content.getTitle());
        params.putString("summary", content.getText());
        params.putString("targetUrl", content.getLink("qq"));
        String image = content.getImageUrl() != null ? content.getImageUrl() : content.getPicUrl();
        if (image != null) {
            params.putString("imageUrl", image);
        }
        return params;
    }

    public void shareToQQ(ShareContent content, Context context) {
        if (!(context instanceof Activity)) {
            shareToOther(content, context);
            return;
        }
        Tencent tencent = Tencent.createInstance(QQ_APP_ID, context.getApplicationContext());
        tencent.shareToQQ((Activity) context, qqParams(content), qqListener(context));
    }

    public void shareToQq(ShareContent content, Context context) {
        shareToQQ(content, context);
    }

    public void shareToQzone(ShareContent content, Context context) {
        if (!(context instanceof Activity)) {
            shareToOther(content, context);
            return;
        }
        Tencent tencent = Tencent.createInstance(QQ_APP_ID, context.getApplicationContext());
        tencent.shareToQzone((Activity) context, qqParams(content), qqListener(context));
    }

    public void shareBySms(ShareContent content, Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", textOf(content, "sms"));
        start(context, intent);
    }

    /** The system share sheet with the text and link. */
    public void shareToOther(ShareContent content, Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, textOf(content, "other"));
        start(context, Intent.createChooser(intent, "分享到"));
    }

    private static String textOf(ShareContent content, String platform) {
        String text = content.getText() == null ? "" : content.getText();
        String link = content.getLink(platform);
        return TextUtils.isEmpty(link) ? text : text + " " + link;
    }

    private void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            notifyResult(context, true);
        } catch (Exception e) {
            Toast.makeText(context, "没有可以分享的应用", Toast.LENGTH_SHORT).show();
            notifyResult(context, false);
        }
    }

    void notifyResult(Context context, boolean shared) {
        if (context != null) {
            Intent intent = new Intent(ACTION_SHARE_RESULT);
            intent.setPackage(context.getPackageName());
            intent.putExtra("result", shared ? 1 : 0);
            context.sendBroadcast(intent);
        }
        if (shared && resultListener != null) {
            resultListener.onShareResult();
        }
    }

    // ---- results ----

    /** Passes activity results on to the QQ SDK, which finishes its shares there. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (qqListener != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    public void handleCallback(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    public void handleResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    public void onShareActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }
}
