package com.dorvevik.mind.api;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The callback of the web pages' native calls (alarms, settings, share notices):
 * {@link #onRequestCompleted(Object)} gets the answer's data (a JSONObject or JSONArray),
 * {@link #onRequestFailed(String)} the message of a refused or failed request.
 */
public abstract class RequestCallBack extends ApiCallback {

    public abstract void onRequestCompleted(Object result);

    public abstract void onRequestFailed(String errorMsg);

    @Override
    public void handleResult(int status, Object data, JSONObject raw, Object parsed) {
        onRequestCompleted(data instanceof JSONArray ? data : (data instanceof JSONObject ? data : new JSONObject()));
    }

    @Override
    public void handleFailure(int status, String msg, boolean network) {
        onRequestFailed(msg);
    }
}
