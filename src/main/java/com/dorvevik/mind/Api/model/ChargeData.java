package com.dorvevik.mind.Api.model;

/**
 * The order made by a phone fee or data top-up; its id is paid on the payment screen.
 */
public class ChargeData {

    private int id;
    private String token;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
