package com.dorvevik.mind.entity;

import java.util.HashMap;
import java.io.Serializable;
import java.util.ArrayList;

public class CartInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Address address;
    private BuyerEntity contact;
    private String couponDesc;
    private ArrayList groups;
    private ArrayList items;
    private ArrayList<CartItem3> products;
    private boolean phoneRequired;

    public CartInfo() {
    }

    public Address getAddress() {
        return address;
    }

    public BuyerEntity getContact() {
        return contact;
    }

    public String getCouponDesc() {
        return couponDesc;
    }

    public ArrayList getGroups() {
        return groups;
    }

    public ArrayList getItems() {
        return items;
    }

    public ArrayList<CartItem3> getProducts() {
        return products;
    }

    public boolean isPhoneRequired() {
        return phoneRequired;
    }

    /** The order needs the buyer's phone number. */
    public boolean needsPhone() {
        return phoneRequired;
    }
}
