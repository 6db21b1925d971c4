package com.dorvevik.mind.entity;

import java.io.Serializable;

public class Coupon2 implements Serializable {

    private static final long serialVersionUID = 1L;

    private String amount;

    public Coupon2() {
    }

    public String getAmount() {
        return amount;
    }

}
