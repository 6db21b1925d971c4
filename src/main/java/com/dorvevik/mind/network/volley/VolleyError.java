package com.dorvevik.mind.network.volley;

/**
 * Exception style class encapsulating Volley errors. It is Volley's own error (the requests run on
 * com.android.volley), with the response seen as the app's NetworkResponse; from turns an error
 * that Volley delivers into the app's matching type, so listeners can test it with instanceof.
 */
@SuppressWarnings("serial")
public class VolleyError extends com.android.volley.VolleyError {

    /** The server's response, or null when none came back. */
    public final NetworkResponse networkResponse;

    public VolleyError() {
        super();
        networkResponse = null;
    }

    public VolleyError(NetworkResponse response) {
        super(response);
        networkResponse = response;
    }

    public VolleyError(String exceptionMessage) {
        super(exceptionMessage);
        networkResponse = null;
    }

    public VolleyError(String exceptionMessage, Throwable reason) {
        super(exceptionMessage, reason);
        networkResponse = null;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }

    /**
     * Timeouts, lost connections, other network failures and server errors (auth failures
     * included) become TimeoutError, NoConnectionError, NetworkError and ServerError; anything
     * else a plain VolleyError. The original error is kept as the cause.
     */
    public static VolleyError from(com.android.volley.VolleyError error) {
        if (error instanceof VolleyError) {
            return (VolleyError) error;
        }
        NetworkResponse response = NetworkResponse.from(error == null ? null : error.networkResponse);
        VolleyError result;
        if (error instanceof com.android.volley.TimeoutError) {
            result = new TimeoutError();
        } else if (error instanceof com.android.volley.NoConnectionError) {
            return new NoConnectionError(error);
        } else if (error instanceof com.android.volley.NetworkError) {
            return new NetworkError(error);
        } else if (error instanceof com.android.volley.ServerError
                || error instanceof com.android.volley.AuthFailureError) {
            result = new ServerError(response);
        } else if (response != null) {
            result = new VolleyError(response);
        } else {
            return new VolleyError(error == null ? null : error.getMessage(), error);
        }
        if (error != null) {
            result.initCause(error);
        }
        return result;
    }
}
