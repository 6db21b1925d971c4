package com.dorvevik.mind;

import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.api.ApiException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The older callback form of {@link ApiClient}: {@link #onBeforeParseJSON()} when the answer
 * arrives, then {@link #onSuccess(JSONObject)} with the answer's data,
 * {@link #onNotMeetCondition()} when the server says a precondition is missing (status
 * {@link ApiClient#STATUS_NOT_MEET}, e.g. no bound phone) or {@link #onException(Exception)} with
 * an {@link ApiException}; {@link #onComplete()} last in every case.
 */
public class JSONResponseHandler extends ApiCallback {

    public void onBeforeParseJSON() {
    }

    public void onSuccess(JSONObject response) {
    }

    public void onNotMeetCondition() {
    }

    public void onException(Exception ex) {
    }

    public void onComplete() {
    }

    @Override
    public void handleResult(int status, Object data, JSONObject raw, Object parsed) {
        onBeforeParseJSON();
        JSONObject response;
        if (data instanceof JSONObject) {
            response = (JSONObject) data;
        } else {
            response = new JSONObject();
            if (data instanceof JSONArray) {
                try {
                    response.put("items", data);
                } catch (Exception e) {
                }
            }
        }
        try {
            onSuccess(response);
        } finally {
            onComplete();
        }
    }

    @Override
    public void handleFailure(int status, String msg, boolean network) {
        if (!network) {
            onBeforeParseJSON();
        }
        try {
            if (status == ApiClient.STATUS_NOT_MEET) {
                onNotMeetCondition();
            } else {
                onException(new ApiException(status, msg));
            }
        } finally {
            onComplete();
        }
    }
}
