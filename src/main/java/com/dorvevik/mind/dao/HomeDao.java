package com.dorvevik.mind.dao;

import android.content.Context;

import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.api.ApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pages through the shop home's layout. The server answers each page with a "trace" that asks for
 * the next one; reset starts again from the first page.
 */
public class HomeDao {

    private String trace = "";

    public void reset() {
        trace = "";
    }

    /** Loads the next page and hands the answer to the callback. */
    public void load(Context context, final ApiCallback callback) {
        ApiClient.fetchHomeLayout(trace, new ApiCallback() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void handleResult(int status, Object data, JSONObject raw, Object parsed) {
                JSONObject page = data instanceof JSONObject ? (JSONObject) data : null;
                if (page != null) {
                    trace = page.optString("trace", trace);
                }
                if (callback != null) {
                    callback.handleResult(status, data, raw, parsed);
                }
            }

            @Override
            public void handleFailure(int status, String msg, boolean network) {
                if (callback != null) {
                    callback.handleFailure(status, msg, network);
                }
            }
        });
    }

    public String getTrace() {
        return trace;
    }
}
