package com.dorvevik.mind.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.dorvevik.mind.MyApplication;
import com.dorvevik.mind.entity.BaikeInfo;
import com.dorvevik.mind.entity.Person;

/**
 * Keeps the birthday wiki that was last fetched for each birthday, so the wiki screen has
 * something to show offline. Kept per birthday (lunar or solar, month and day).
 */
public class BaikeRepository {

    private static final String PREFS = "baike_cache";
    private static BaikeRepository instance;

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    private BaikeRepository(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized BaikeRepository getInstance() {
        if (instance == null) {
            instance = new BaikeRepository(MyApplication.getInstance().getApplicationContext());
        }
        return instance;
    }

    private static String key(Person person) {
        return (person.isLunar() ? "L" : "S") + person.getMonth() + "-" + person.getDay();
    }

    /** The wiki kept for this person's birthday, or null. */
    public BaikeInfo queryBaike(Person person) {
        String json = prefs.getString(key(person), null);
        return json == null ? null : gson.fromJson(json, BaikeInfo.class);
    }

    public void saveBaike(Person person, BaikeInfo info) {
        prefs.edit().putString(key(person), gson.toJson(info)).apply();
    }
}
