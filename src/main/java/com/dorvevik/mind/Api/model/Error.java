package com.dorvevik.mind.Api.model;

/**
 * A failed API call as the screens see it: the server's msg and status, or a local message with
 * status 0 (unreadable reply) or unset (transport failure).
 */
public class Error {

    private int status;
    private String msg;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /** The message, so an Error can be toasted directly. */
    @Override
    public String toString() {
        return msg;
    }
}
