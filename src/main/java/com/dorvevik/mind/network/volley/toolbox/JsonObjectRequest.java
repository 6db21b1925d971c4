package com.dorvevik.mind.network.volley.toolbox;

import com.dorvevik.mind.network.NormalRequest;
import com.dorvevik.mind.network.volley.Response;

import org.json.JSONObject;

/**
 * A request without params for retrieving a JSONObject response body at a given URL.
 */
public class JsonObjectRequest extends NormalRequest {

    public JsonObjectRequest(int method, String url, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener, null);
    }
}
