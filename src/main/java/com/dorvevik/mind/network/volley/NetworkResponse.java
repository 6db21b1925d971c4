package com.dorvevik.mind.network.volley;

/**
 * Data and headers returned from a network request: Volley's response as the app sees it.
 */
public class NetworkResponse extends com.android.volley.NetworkResponse {

    public NetworkResponse(com.android.volley.NetworkResponse response) {
        super(response.statusCode, response.data, response.notModified, response.networkTimeMs,
                response.allHeaders);
    }

    /** The app's view of Volley's response; null for null. */
    static NetworkResponse from(com.android.volley.NetworkResponse response) {
        if (response == null || response instanceof NetworkResponse) {
            return (NetworkResponse) response;
        }
        return new NetworkResponse(response);
    }
}
