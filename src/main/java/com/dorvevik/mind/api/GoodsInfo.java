package com.dorvevik.mind.api;

import com.dorvevik.mind.entity.AddressEntity;
import com.dorvevik.mind.entity.Coupon;
import com.dorvevik.mind.entity.DeliveryInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A goods item as the WeChat gift order page needs it: prices, card price, coupon and points
 * rules, the default address. Read from the answer by field names.
 */
public class GoodsInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The coupons usable on this goods item. */
    public static class CouponResponse implements Serializable {
        private static final long serialVersionUID = 1L;
        private ArrayList<Coupon> list;

        public ArrayList<Coupon> getList() {
            return list;
        }
    }

    private String type;
    private String description;
    private String imageUrl;
    private String helpUrl;
    private double price;
    private double cardPrice;
    private boolean cardPriceEnabled;
    private boolean priceVisible;
    private boolean couponEnabled;
    private int shippingFee;
    private double minAmount;
    private int maxCoupon;
    private int couponThreshold;
    private int discountRate = -1;
    private AddressEntity addressEntity;
    private DeliveryInfo couponList;
    private CouponResponse couponResponse;

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public double getPrice() {
        return price;
    }

    public double getCardPrice() {
        return cardPrice;
    }

    public boolean isCardPriceEnabled() {
        return cardPriceEnabled;
    }

    public boolean isPriceVisible() {
        return priceVisible;
    }

    public boolean isCouponEnabled() {
        return couponEnabled;
    }

    public int getShippingFee() {
        return shippingFee;
    }

    public double getMinAmount() {
        return minAmount;
    }

    public int getMaxCoupon() {
        return maxCoupon;
    }

    public int getCouponThreshold() {
        return couponThreshold;
    }

    /** The share of the price points may pay, or -1 when points are not limited by rate. */
    public int getDiscountRate() {
        return discountRate;
    }

    public AddressEntity getAddressEntity() {
        return addressEntity;
    }

    public DeliveryInfo getCouponList() {
        return couponList;
    }

    public CouponResponse getCouponResponse() {
        return couponResponse;
    }
}
