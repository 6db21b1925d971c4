package com.dorvevik.mind.api.model;

import com.dorvevik.mind.entity.CachedResponse;
import com.dorvevik.mind.entity.PromptItem;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Reads a web tool's cached answer ({"expireTime", "items": [...]}, or the same inside "data").
 */
public class CachedResponseParser {

    public CachedResponse parse(String json) {
        if (json == null || json.trim().length() == 0) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(json);
            if (o.optJSONObject("data") != null) {
                o = o.optJSONObject("data");
            }
            CachedResponse response = new Gson().fromJson(o.toString(), CachedResponse.class);
            if (response != null && response.getItems() != null) {
                for (int i = 0; i < response.getItems().size(); i++) {
                    Object item = response.getItems().get(i);
                    if (!(item instanceof PromptItem)) {
                        return null;
                    }
                }
            }
            return response;
        } catch (Exception e) {
            return null;
        }
    }
}
