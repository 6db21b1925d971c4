package com.dorvevik.mind.Ui.goods;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvevik.mind.ApiConfig;
import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.MindApplication;
import com.dorvevik.mind.dao.DBUser;
import com.dorvevik.mind.dao.DBUserDetails;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** Test steps shared by the shop tests: a logged-in user, and finding a view by its text. */
public final class Shopper {
    private static int next = 0;

    private Shopper() {}

    /** No one logged in and an empty local basket (the app's database outlives a test). */
    public static void guest() {
        MindApplication app = (MindApplication) RuntimeEnvironment.getApplication();
        app.getDatabaseManager().deleteUsers();
        app.getDatabaseManager().deleteAllCart();
    }

    /** Registers a new phone at the stand-in by SMS code and stores the user as the app's login does. */
    public static DBUser login() {
        guest();
        String phone = "139" + String.format("%08d", (System.nanoTime() / 1000 + next++) % 100000000L);
        post("v1/sms", "user_name=" + phone);
        JSONObject data = post("v1/login/sms", "user_name=" + phone + "&code="
                + AppHost.server().smsCode(phone)).optJSONObject("data");
        DBUser user = new DBUser();
        user.setLevel(ApiConfig.TYPE_3);
        user.setName(data.optString("token"));
        user.setId(data.optLong("uid"));
        user.setDetailsId(data.optLong("uid"));
        MindApplication app = (MindApplication) RuntimeEnvironment.getApplication();
        app.getDatabaseManager().insertUser(user);
        DBUserDetails details = new DBUserDetails();
        details.setId(user.getDetailsId());
        details.setUserId(user.getDetailsId());
        app.getDatabaseManager().insertOrUpdateUserDetails(details);
        return user;
    }

    /** A form POST to the stand-in, answered with its JSON envelope. */
    public static JSONObject post(String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(AppHost.server().baseUrl() + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream os = c.getOutputStream()) {
                os.write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                return new JSONObject(s.next());
            }
        } catch (Exception e) {
            throw new IllegalStateException(path, e);
        }
    }

    /** The first visible view under root whose text is the given one, or null. */
    public static View byText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = byText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }
}
