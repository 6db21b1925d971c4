package com.dorvevik.mind.api.model;

import com.dorvevik.mind.entity.AddressEntity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a sample order request (the test screen's asset): its address.
 */
public class RequestBuilder {

    /** The parsed request; {@link #getAddress()} is its "address". */
    public static class Request {
        private AddressEntity address;

        public AddressEntity getAddress() {
            return address;
        }
    }

    public Request parse(String json) throws JSONException {
        Request request = new Request();
        JSONObject o = new JSONObject(json == null ? "" : json);
        JSONObject address = o.optJSONObject("address");
        if (address != null) {
            try {
                request.address = new Gson().fromJson(address.toString(), AddressEntity.class);
            } catch (JsonSyntaxException e) {
                throw new JSONException(e.getMessage());
            }
        }
        return request;
    }
}
