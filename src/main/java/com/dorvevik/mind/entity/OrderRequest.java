package com.dorvevik.mind.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Address address;
    private boolean agreed;
    private int amount;
    private int anonymous;
    private String cardId;
    private int cityId;
    private BuyerEntity contact;
    private int count;
    private int couponDiscount;
    private int couponId;
    private ArrayList coupons;
    private String deliveryId;
    private String giftCard;
    private int goodsId;
    private java.util.ArrayList<CartItem3> items;
    private String mindServiceId;
    private boolean needInvoice;
    private int orderType;
    private String pageTag;
    private String products;
    private String remark;
    private int source;
    private String unitId;

    public OrderRequest() {
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public void setAgreed(boolean agreed) {
        this.agreed = agreed;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setAnonymous(int anonymous) {
        this.anonymous = anonymous;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setContact(BuyerEntity contact) {
        this.contact = contact;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCouponDiscount(int couponDiscount) {
        this.couponDiscount = couponDiscount;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public void setCoupons(ArrayList coupons) {
        this.coupons = coupons;
    }

    public void setDeliveryId(String deliveryId) {
        this.deliveryId = deliveryId;
    }

    public void setGiftCard(String giftCard) {
        this.giftCard = giftCard;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public void setItems(java.util.ArrayList<CartItem3> items) {
        this.items = items;
    }

    public void setMindServiceId(String mindServiceId) {
        this.mindServiceId = mindServiceId;
    }

    public void setNeedInvoice(boolean needInvoice) {
        this.needInvoice = needInvoice;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public void setPageTag(String pageTag) {
        this.pageTag = pageTag;
    }

    public void setProducts(String products) {
        this.products = products;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    private String sourceTag;

    /** Where the order came from, as the "r" parameter of the link that led to it. */
    public void setSource(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public String getSourceTag() {
        return sourceTag;
    }
}
