package com.dorvevik.mind.entity;

import java.io.Serializable;

public class ItemInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int numberCount;
    private double price;

    public ItemInfo() {
    }

    public int getNumberCount() {
        return numberCount;
    }

    public double getPrice() {
        return price;
    }

}
