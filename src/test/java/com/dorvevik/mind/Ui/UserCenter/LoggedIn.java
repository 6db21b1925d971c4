package com.dorvevik.mind.Ui.UserCenter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvevik.mind.ApiConfig;
import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.dao.DBUser;
import com.dorvevik.mind.dao.DBUserDetails;
import com.dorvevik.mind.model.DatabaseManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** Test helpers: a user registered on the stand-in and saved the way the app's login does; views found by text. */
public final class LoggedIn {

    private LoggedIn() {
    }

    /** Registers the phone by SMS code on the stand-in and stores its token as the app's logged-in DBUser; the uid. */
    public static long login(String phone) {
        post("v1/sms", "user_name=" + phone + "&sms_type=1");
        JsonObject data = post("v1/login/sms", "user_name=" + phone + "&code="
                + AppHost.server().smsCode(phone)).getAsJsonObject("data");
        DBUser user = new DBUser();
        user.setLevel(ApiConfig.TYPE_3);
        user.setName(data.get("token").getAsString());
        user.setId(data.get("uid").getAsLong());
        user.setDetailsId(data.get("uid").getAsLong());
        // the app's database singleton outlives a test's app: start this test's afresh
        DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).closeDbConnections();
        DatabaseManager db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
        db.insertUser(user);
        DBUserDetails details = new DBUserDetails();
        details.setId(user.getDetailsId());
        details.setUserId(user.getDetailsId());
        db.insertOrUpdateUserDetails(details);
        com.dorvevik.mind.Ui.PassPort.Accounts.pastTheGuide();
        return user.getId();
    }

    /** Places an order of one goods without options through the stand-in; its id. */
    public static long placeOrder(String token) {
        JsonObject addr = post("v1/address/add", "token=" + token + "&name=" + enc("张三")
                + "&mobile=13912345678&province_id=110000&city_id=110100&area_id=110101&address=x&is_default=1");
        long goods = 0;
        for (JsonElement e : AppHost.server().store().json("goods")) {
            JsonObject g = e.getAsJsonObject();
            if (g.get("Status").getAsInt() == 1 && (!g.has("Goods_sub") || g.getAsJsonArray("Goods_sub").size() == 0)) {
                goods = g.get("Gid").getAsLong();
                break;
            }
        }
        JsonObject o = post("v1/order", "token=" + token + "&address_id="
                + addr.getAsJsonObject("data").get("id").getAsLong() + "&pay_type=1&goods_num=1&goods_id=" + goods);
        if (o.get("status").getAsInt() != 200) {
            throw new AssertionError(o.toString());
        }
        return o.getAsJsonObject("data").get("id").getAsLong();
    }

    /** The token of a stored user (the uid's). */
    public static String token() {
        return DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).listUsers().get(0).getToken();
    }

    /** Posts a form to the stand-in as the app would; the answer's envelope. */
    public static JsonObject post(String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(AppHost.server().baseUrl() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                return new JsonParser().parse(s.next()).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new IllegalStateException(path, e);
        }
    }

    public static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The first visible view under root whose text contains the text, or null. */
    public static TextView withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view with the text (or its nearest clickable parent). */
    public static void click(View root, String text) {
        View v = withText(root, text);
        if (v == null) {
            throw new AssertionError("no view with text " + text + " in\n" + AppHost.texts(root));
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }
}
