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

    /** 0 delivery, 1 pickup at a store. */
    public int getDeliveryType() {
        return deliveryType;
    }

    public ShippingDate getShippingDate() {
        return shippingDate;
    }

    public ShippingTime getShippingTime() {
        return shippingTime;
    }
}
