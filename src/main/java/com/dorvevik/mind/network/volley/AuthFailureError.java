package com.dorvevik.mind.network.volley;

/**
 * Error indicating that there was an authentication failure when performing a Request. It is
 * Volley's own AuthFailureError, so the app's getHeaders overrides may declare it; Volley reports
 * such a failure to listeners as a ServerError (see VolleyError.from).
 */
@SuppressWarnings("serial")
public class AuthFailureError extends com.android.volley.AuthFailureError {
    public AuthFailureError() {
        super();
    }

    public AuthFailureError(String message) {
        super(message);
    }

    public AuthFailureError(String message, Exception reason) {
        super(message, reason);
    }
}
