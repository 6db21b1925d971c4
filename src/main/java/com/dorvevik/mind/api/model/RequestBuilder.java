package com.dorvevik.mind.api.model;

import com.dorvevik.mind.entity.AddressEntity;
import com.google.gson.Gson;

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

    public Request parse(String json) {
        Request request = new Request();
        try {
            JSONObject o = new JSONObject(json);
            JSONObject address = o.optJSONObject("address");
            if (address != null) {
                request.address = new Gson().fromJson(address.toString(), AddressEntity.class);
            }
        } catch (Exception e) {
            // an unreadable asset gives a request without an address
        }
        return request;
    }
}
