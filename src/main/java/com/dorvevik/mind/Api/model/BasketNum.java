/*
 * Result of Api.getBasketNum: an int count num, which is 0 until set, alongside a token string.
 */
package com.dorvevik.mind.Api.model;

public class BasketNum {

    private int num;
    private String token;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
