package com.dorvevik.mind.api.model;

import com.dorvevik.mind.entity.CachedResponse;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a web tool's cached answer ({"expireTime", "items": [...]}, or the same inside "data").
 */
public class CachedResponseParser {

    public CachedResponse parse(String json) throws JSONException {
        if (json == null || json.trim().length() == 0) {
            throw new JSONException("no cached response");
        }
        JSONObject o = new JSONObject(json);
        if (o.optJSONObject("data") != null) {
            o = o.optJSONObject("data");
        }
        try {
            return new Gson().fromJson(o.toString(), CachedResponse.class);
        } catch (JsonSyntaxException e) {
            throw new JSONException(e.getMessage());
        }
    }
}
