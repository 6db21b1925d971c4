package com.dorvevik.mind.network.volley;

/** Indicates that the server responded with an error response. */
@SuppressWarnings("serial")
public class ServerError extends VolleyError {
    /**
     * Carries the server's error response so listeners can inspect what came back.
     */
    public ServerError(NetworkResponse networkResponse) {
        super(networkResponse);
    }

    public ServerError() {
        super();
    }
}
