package com.dorvevik.mind.entity;

import java.io.Serializable;

public class CouponInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int discount;
    private double minPrice;
    private int price;
    private double rebate;
    private boolean valid;

    public CouponInfo() {
    }

    public int getDiscount() {
        return discount;
    }

    public double getMinPrice() {
        return minPrice;
    }

    public int getPrice() {
        return price;
    }

    public double getRebate() {
        return rebate;
    }

    public boolean isValid() {
        return valid;
    }

}
