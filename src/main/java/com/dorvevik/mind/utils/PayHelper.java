package com.dorvevik.mind.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorvevik.mind.api.PayResponse;
import com.dorvevik.mind.entity.Person;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * WeChat for payments and card shares: whether it is installed, messages to a friend and the
 * network state. The context is only used when a method needs it, so a helper may be made before
 * its activity is set up.
 */
public class PayHelper {

    static final String WX_APP_ID = "YOUR_WX_APP_ID";
    /** Message types sent to a friend: 1 tells the user's birthday. */
    public static final int MESSAGE_BIRTHDAY = 1;

    private final Context context;
    private final boolean register;
    private final boolean newCard;
    private IWXAPI api;

    PayHelper(Context context, boolean register, boolean newCard) {
        this.context = context;
        this.register = register;
        this.newCard = newCard;
    }

    public static PayHelper getInstance(Context context) {
        return new PayHelper(context, false, false);
    }

    /** With register, the app is registered with WeChat before the first call. */
    public static PayHelper getInstance(Context context, boolean register) {
        return new PayHelper(context, register, false);
    }

    /** Obfuscated getInstance. */
    public static PayHelper a(Context context) {
        return getInstance(context);
    }

    /** A helper for sharing a card; newCard marks a card made just now. */
    public static PayHelper create(Context context, boolean newCard) {
        return new PayHelper(context, true, newCard);
    }

    private IWXAPI api() {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(context, WX_APP_ID, false);
            if (register) {
                api.registerApp(WX_APP_ID);
            }
        }
        return api;
    }

    public boolean isWeChatInstalled() {
        return api().isWXAppInstalled();
    }

    public boolean isWeixinInstalled() {
        return isWeChatInstalled();
    }

    /** Obfuscated isWeChatInstalled. */
    public boolean a() {
        return isWeChatInstalled();
    }

    /** Online customer service and paying for others are offered (the consult entry is on). */
    public boolean isEnabled() {
        return PrefUtils.isConsultEntryEnabled(context);
    }

    public boolean isNetworkAvailable() {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Sends a message of the given type to a WeChat friend; type 1 tells the user's own birthday. */
    public void sendToWx(int type) {
        if (!isWeChatInstalled()) {
            Toast.makeText(context, "微信未安装", Toast.LENGTH_SHORT).show();
            return;
        }
        Person me = PrefUtils.getMyInfo(context);
        JSONObject body = new JSONObject();
        try {
            body.put("type", type);
            body.put("name", me.getName());
            body.put("year", me.getYear());
            body.put("month", me.getMonth());
            body.put("day", me.getDay());
            body.put("islunar", me.getLunarFlag());
        } catch (Exception e) {
            return;
        }
        WXTextObject text = new WXTextObject();
        text.text = body.toString();
        WXMediaMessage message = new WXMediaMessage(text);
        message.description = type == MESSAGE_BIRTHDAY ? "我的生日是" + me.getBirthdayText() : "";
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "birthday" + System.currentTimeMillis();
        req.message = message;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api().sendReq(req);
    }

    /** Shares a recorded voice card as a web page with its picture as the thumbnail. */
    public void shareVoiceCard(String title, String text, String picPath, String cardUrl) {
        if (!isWeChatInstalled()) {
            Toast.makeText(context, "微信未安装", Toast.LENGTH_SHORT).show();
            return;
        }
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = cardUrl;
        WXMediaMessage message = new WXMediaMessage(page);
        message.title = title;
        message.description = text;
        if (!TextUtils.isEmpty(picPath)) {
            Bitmap pic = BitmapFactory.decodeFile(picPath);
            if (pic != null) {
                message.setThumbImage(Bitmap.createScaledBitmap(pic, 120, 120, true));
            }
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = (newCard ? "newcard" : "card") + System.currentTimeMillis();
        req.message = message;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api().sendReq(req);
    }

    /**
     * Reads a message a WeChat friend sent through the app (as sendToWx writes it): its type and
     * the friend's name and birthday. Null when the text is not such a message.
     */
    public PayResponse parseMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(message);
            Person friend = new Person();
            friend.setName(o.optString("name", null));
            friend.setYear(o.optInt("year", 0));
            friend.setMonth(o.optInt("month", 0));
            friend.setDay(o.optInt("day", 0));
            friend.setCalendarType(o.optInt("islunar", 0));
            friend.setCreateTime(System.currentTimeMillis());
            return new PayResponse(o.optInt("type", 0), friend);
        } catch (Exception e) {
            return null;
        }
    }
}
