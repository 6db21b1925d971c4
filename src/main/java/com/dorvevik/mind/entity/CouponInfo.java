package com.dorvevik.mind.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CouponInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int discount;
    /** The points it takes to use them (the price answer's minPoints). */
    @SerializedName("minPoints")
    private double minPrice;
    /** The user's points (the price answer's points; its price is the order's). */
    @SerializedName("points")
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
