package com.dorvevik.mind.api;

/**
 * A request that failed: refused by the server (its status and message) or not answered
 * ({@link ApiCallback#NETWORK_ERROR}).
 */
public class ApiException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int status;

    public ApiException(int status, String message) {
        super(message);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public boolean isNetworkError() {
        return status == ApiCallback.NETWORK_ERROR;
    }
}
