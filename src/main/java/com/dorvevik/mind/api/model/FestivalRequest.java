package com.dorvevik.mind.api.model;

import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.calendar.LunarDate;
import com.dorvevik.mind.date.BirthDate;
import com.dorvevik.mind.entity.FestivalInfo;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the festival list (an array, or an object holding it under "festivals" or "items") and
 * hands it to the callback: {@code success(ArrayList<FestivalInfo>)}, or {@code failure} when it
 * can't be read. A festival given by "month" and "day" ("lunar" for a lunar date; day 0 with an
 * "extra" such as "5月第二个星期日" for a weekday rule) gets the date of its next occurrence;
 * festivals whose date can't be worked out are left out.
 */
public class FestivalRequest {

    private static final Pattern WEEKDAY_RULE = Pattern.compile("第([一二三四五])个星期([日天一二三四五六])");
    private static final String NUMBERS = "一二三四五";
    private static final String WEEKDAYS = "日一二三四五六天";

    public FestivalRequest(String json, ApiCallback callback) {
        ArrayList<FestivalInfo> festivals = new ArrayList<FestivalInfo>();
        try {
            String text = json == null ? "" : json.trim();
            JSONArray array;
            if (text.startsWith("[")) {
                array = new JSONArray(text);
            } else {
                JSONObject root = new JSONObject(text);
                array = root.has("festivals") ? root.optJSONArray("festivals") : root.optJSONArray("items");
            }
            Gson gson = new Gson();
            BirthDate today = BirthDate.today();
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o == null) {
                    continue;
                }
                FestivalInfo festival = gson.fromJson(o.toString(), FestivalInfo.class);
                if (festival.getDate() == null) {
                    festival.setDate(nextDate(o, today));
                }
                if (festival.getDate() != null) {
                    festivals.add(festival);
                }
            }
        } catch (Exception e) {
            callback.failure(-1, "节日数据读取失败");
            return;
        }
        callback.success(festivals);
    }

    /** The festival's first date from today on, or null when its month and day don't give one. */
    static BirthDate nextDate(JSONObject o, BirthDate today) {
        int month = o.optInt("month");
        int day = o.optInt("day");
        if (month < 1 || month > 12) {
            return null;
        }
        BirthDate next = null;
        for (int year = today.getYear() - 1; year <= today.getYear() + 1; year++) {
            BirthDate date = dateIn(year, month, day, o.optBoolean("lunar"), o.optString("extra"));
            if (date != null && date.daysFrom(today) >= 0 && (next == null || date.daysFrom(next) < 0)) {
                next = date;
            }
        }
        return next;
    }

    static BirthDate dateIn(int year, int month, int day, boolean lunar, String extra) {
        if (lunar) {
            return day > 0 ? BirthDate.of(new LunarDate(year, month, day).getBirthDate()) : null;
        }
        if (day > 0) {
            return day <= BirthDate.daysOfMonth(year, month) ? new BirthDate(year, month, day) : null;
        }
        Matcher m = WEEKDAY_RULE.matcher(extra == null ? "" : extra);
        if (!m.find()) {
            return null;
        }
        int nth = NUMBERS.indexOf(m.group(1)) + 1;
        int weekday = WEEKDAYS.indexOf(m.group(2)) % 7 + Calendar.SUNDAY;
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, 1);
        int first = 1 + (weekday - c.get(Calendar.DAY_OF_WEEK) + 7) % 7;
        int result = first + (nth - 1) * 7;
        return result <= BirthDate.daysOfMonth(year, month) ? new BirthDate(year, month, result) : null;
    }
}
