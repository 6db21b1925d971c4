package com.dorvevik.mind.api;

/**
 * The callback of the address and famous-people screens: they override the raw hooks,
 * {@code success(int, JSONObject|JSONArray, JSONObject)} and {@code error(int, String)}, which
 * {@link ApiCallback} calls with the answer's data and the whole answer.
 */
public abstract class ABaseApiCallback extends ApiCallback {
}
