package com.dorvevik.mind.entity;

import java.io.Serializable;

public class CartItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private int amount;
    private String name;
    private int goodsId;
    private String image;
    private int mindEnabled;
    private String referrer;
    private int supportMind;
    private String unitId;

    public CartItem() {
    }

    public int getAmount() {
        return amount;
    }

    public String getName() {
        return name;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setMindEnabled(int mindEnabled) {
        this.mindEnabled = mindEnabled;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public void setSupportMind(int supportMind) {
        this.supportMind = supportMind;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

}
