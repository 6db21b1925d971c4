package com.dorvevik.mind.request;

/**
 * A request body of JSON text.
 */
public class JsonRequest {

    private final String body;

    public JsonRequest(String body) {
        this.body = body == null ? "{}" : body;
    }

    public String getBody() {
        return body;
    }

    public String getContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public String toString() {
        return body;
    }
}
