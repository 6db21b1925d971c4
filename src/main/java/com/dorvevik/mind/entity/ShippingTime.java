package com.dorvevik.mind.entity;

import java.io.Serializable;

public class ShippingTime implements Serializable {

    private static final long serialVersionUID = 1L;


    public ShippingTime() {
    }

    private String text;

    /** The time slot as shown. */
    public String getText() {
        return text;
    }
}
