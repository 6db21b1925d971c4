package com.dorvevik.mind.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class DeliveryInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<DeliveryItem> coupons;

    public DeliveryInfo() {
    }

    public ArrayList getCoupons() {
        return coupons;
    }

}
