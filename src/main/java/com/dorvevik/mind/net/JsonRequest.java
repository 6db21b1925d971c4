package com.dorvevik.mind.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters of one request: named values kept in the order added, which toQueryString joins into
 * a URL query, and optionally a JSON body given when it is made.
 */
public class JsonRequest {

    private final String body;

    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public JsonRequest() {
        this(null);
    }

    /** @param body the request's JSON body text, or null for none */
    public JsonRequest(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    /** Adding a name again replaces its value. A null value is sent as an empty one. */
    public void add(String name, String value) {
        params.put(name, value == null ? "" : value);
    }

    /** The params as "a=1&b=x%20y", names and values URL-encoded as UTF-8; "" when there are none. */
    public String toQueryString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
