package com.dorvevik.mind.entity;

import java.io.Serializable;

public class Coupon implements Serializable {

    private static final long serialVersionUID = 1L;

    private int amount;
    private String code;
    private int id;
    private double minPrice;
    private String name;
    private double value;
    private boolean defaultCoupon;
    private boolean expired;
    private boolean required;
    private boolean selected;

    public Coupon() {
    }

    public int getAmount() {
        return amount;
    }

    public String getCode() {
        return code;
    }

    public int getId() {
        return id;
    }

    public double getMinPrice() {
        return minPrice;
    }

    public String getName() {
        return name;
    }

    public double getValue() {
        return value;
    }

    public boolean isDefault() {
        return defaultCoupon;
    }

    public boolean isExpired() {
        return expired;
    }

    public boolean isRequired() {
        return required;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

}
