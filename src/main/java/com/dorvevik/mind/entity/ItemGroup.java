package com.dorvevik.mind.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ItemGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private String groupId;
    private ArrayList<CartItem3> items;
    private PickupInfo pickup;

    public ItemGroup() {
    }

    public String getGroupId() {
        return groupId;
    }

    public ArrayList<CartItem3> getItems() {
        return items;
    }

    public void setPickup(PickupInfo pickup) {
        this.pickup = pickup;
    }

    private int deliveryType;
    private ShippingDate shippingDate;
    private ShippingTime shippingTime;

    /** Obfuscated members: the pickup store, the items, delivery type (0 delivery, 1 pickup), date and time. */
    public void a(PickupInfo pickup) {
        this.pickup = pickup;
    }

    public ArrayList<CartItem3> e() {
        return items;
    }

    public int g() {
        return deliveryType;
    }

    public ShippingDate h() {
        return shippingDate;
    }

    public ShippingTime i() {
        return shippingTime;
    }
}
