package com.dorvevik.mind.api;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives the answer of one {@link ApiClient} request on the main thread. Every hook is empty,
 * so a screen overrides only the ones it uses:
 * <ul>
 * <li>{@link #onStart()} before the request is sent;</li>
 * <li>on success: {@link #success(int, JSONObject, JSONObject)} or
 * {@link #success(int, JSONArray, JSONObject)} with the answer's data and the whole answer,
 * {@link #success(Object)} with the data parsed into the entity the method names,
 * {@link #onSuccess(String)} with the answer's text;</li>
 * <li>on a refused request (the server's status is not 200): {@link #error(int, String)},
 * {@link #failure(int, String)} and {@link #onFail()};</li>
 * <li>when the server could not be reached: {@link #error(int, String)} and
 * {@link #failure(int, String)} with {@link #NETWORK_ERROR}, and {@link #onError(VolleyError)}.</li>
 * </ul>
 */
public abstract class ApiCallback {

    /** Status given to the error hooks when no answer arrived. */
    public static final int NETWORK_ERROR = -1;

    public void onStart() {
    }

    public void success(Object obj) {
    }

    public void success(int code, JSONObject data, JSONObject rawJson) {
    }

    public void success(int code, JSONArray data, JSONObject rawJson) {
    }

    public void onSuccess(String result) {
    }

    public void failure(int errorCode, String msg) {
    }

    public void error(int code, String rawMessage) {
    }

    public void onFail() {
    }

    public void onError(VolleyError error) {
    }

    /**
     * Hands a successful answer to the hooks. {@code data} is the answer's "data" (a JSONObject,
     * a JSONArray or null), {@code parsed} what the request's parser made of it.
     */
    public void handleResult(int status, Object data, JSONObject raw, Object parsed) {
        if (data instanceof JSONArray) {
            success(status, (JSONArray) data, raw);
        } else {
            success(status, data instanceof JSONObject ? (JSONObject) data : new JSONObject(), raw);
        }
        success(parsed);
        onSuccess(raw.toString());
    }

    /** Hands a refused request ({@code network} false) or an unreachable server to the hooks. */
    public void handleFailure(int status, String msg, boolean network) {
        error(status, msg);
        failure(status, msg);
        if (network) {
            onError(new VolleyError(msg));
        } else {
            onFail();
        }
    }
}
