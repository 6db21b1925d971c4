package com.dorvevik.mind.network.volley;

/** Indicates that there was no connection. */
public class NoConnectionError extends NetworkError {
    public NoConnectionError() {
        super();
    }

    /**
     * Keeps the cause so callers can see why no connection was made.
     */
    public NoConnectionError(Throwable reason) {
        super(reason);
    }
}
