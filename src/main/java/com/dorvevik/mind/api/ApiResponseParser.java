package com.dorvevik.mind.api;

import com.dorvevik.mind.entity.CakeResponse;
import com.dorvevik.mind.entity.PriceCalendarData;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Reads the price calendar's answer text ({"status", "msg", "data": {"months", "monthDays",
 * "prices", "cake": {...}}}).
 */
public class ApiResponseParser {

    private static JSONObject data(String response) {
        try {
            JSONObject o = new JSONObject(response);
            if (o.optInt("status", ApiClient.STATUS_OK) != ApiClient.STATUS_OK) {
                return null;
            }
            return o.optJSONObject("data");
        } catch (Exception e) {
            return null;
        }
    }

    /** The calendar, or null when the answer has none (then {@link #parseErrorReason}). */
    public static PriceCalendarData parsePriceCalendar(String response) {
        JSONObject data = data(response);
        if (data == null || data.optJSONArray("months") == null) {
            return null;
        }
        return new Gson().fromJson(data.toString(), PriceCalendarData.class);
    }

    /** The cake goods with its specs when the calendar is a cake's, else null. */
    public static CakeResponse parseCakeResponse(String response) {
        JSONObject data = data(response);
        JSONObject cake = data == null ? null : data.optJSONObject("cake");
        return cake == null ? null : new Gson().fromJson(cake.toString(), CakeResponse.class);
    }

    public static String parseErrorReason(String response) {
        try {
            String msg = new JSONObject(response).optString("msg");
            return msg == null || msg.length() == 0 ? "未能获取价格日历" : msg;
        } catch (Exception e) {
            return "未能获取价格日历";
        }
    }
}
