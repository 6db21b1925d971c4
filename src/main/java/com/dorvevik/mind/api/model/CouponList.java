package com.dorvevik.mind.api.model;

import com.dorvevik.mind.entity.Coupon;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of the user's coupons.
 */
public class CouponList implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<Coupon> coupons;

    public ArrayList<Coupon> getCoupons() {
        return coupons == null ? new ArrayList<Coupon>() : coupons;
    }
}
