/*
 * Carries only a token string, and serves as the payload type for exchangeCoupon and the collect
 * methods.
 */
package com.dorvevik.mind.Api.model;

public class BaseData {
    String token;
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
