package com.dorvevik.mind.api.model;

import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.entity.FestivalInfo;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads the festival list (an array, or an object holding it under "festivals") and hands it to
 * the callback: {@code success(ArrayList<FestivalInfo>)}, or {@code failure} when it can't be read.
 */
public class FestivalRequest {

    public FestivalRequest(String json, ApiCallback callback) {
        ArrayList<FestivalInfo> festivals = new ArrayList<FestivalInfo>();
        try {
            String text = json == null ? "" : json.trim();
            JSONArray array = text.startsWith("[") ? new JSONArray(text)
                    : new JSONObject(text).optJSONArray("festivals");
            Gson gson = new Gson();
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o != null) {
                    festivals.add(gson.fromJson(o.toString(), FestivalInfo.class));
                }
            }
        } catch (Exception e) {
            callback.failure(-1, "节日数据读取失败");
            return;
        }
        callback.success(festivals);
    }
}
