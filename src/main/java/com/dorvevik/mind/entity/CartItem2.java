package com.dorvevik.mind.entity;

import java.io.Serializable;

public class CartItem2 implements Serializable {

    private static final long serialVersionUID = 1L;

    private int payType;
    private int type;

    public CartItem2() {
    }

    public int getPayType() {
        return payType;
    }

    public int getType() {
        return type;
    }
}
