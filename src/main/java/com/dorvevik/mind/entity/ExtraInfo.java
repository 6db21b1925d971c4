package com.dorvevik.mind.entity;

import java.io.Serializable;

public class ExtraInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int maxLength;
    private double price;
    private int type;

    public ExtraInfo() {
    }

    public int getMaxLength() {
        return maxLength;
    }

    public double getPrice() {
        return price;
    }

    public int getType() {
        return type;
    }

}
