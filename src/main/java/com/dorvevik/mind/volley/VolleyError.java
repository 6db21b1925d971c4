package com.dorvevik.mind.volley;

/**
 * A failed request of version A's shop screens: Volley's error under the app's own package.
 */
public class VolleyError extends com.android.volley.VolleyError {

    public VolleyError() {
    }

    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(Throwable cause) {
        super(cause);
    }

    public VolleyError(com.android.volley.NetworkResponse response) {
        super(response);
    }
}
