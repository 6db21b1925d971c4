package com.dorvevik.mind.entity;

import java.io.Serializable;

public class PriceInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private double price;

    public PriceInfo() {
    }

    public double getPrice() {
        return price;
    }

}
