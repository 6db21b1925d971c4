package com.dorvevik.mind.entity;

/**
 * One goods line the goods detail hands to the order form ("立即购买") or to the mind service: a
 * CartItem3 line, as the order form reads it, whose unit is its sku and whose amount is its count.
 * For the mind service (MindServiceActivity), a goods that offers the service is a line of type 1,
 * and one whose service is on has status 1. In an order's answer, a discount row (name and amount).
 */
public class CartItem extends CartItem3 {

    private static final long serialVersionUID = 1L;

    private int amount;
    private String image;
    private int mindEnabled;
    private String referrer;
    private int supportMind;

    public CartItem() {
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
        setCount(amount);
        setNum(amount);
    }

    public void setGoodsId(int goodsId) {
        setGoodsId(String.valueOf(goodsId));
    }

    public void setImage(String image) {
        this.image = image;
        setImageUrl(image);
    }

    public void setMindEnabled(int mindEnabled) {
        this.mindEnabled = mindEnabled;
        setStatus(mindEnabled);
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
        setSource(referrer);
    }

    public void setSupportMind(int supportMind) {
        this.supportMind = supportMind;
        setType(supportMind);
    }

    @Override
    public void setUnitId(String unitId) {
        super.setUnitId(unitId);
        setSkuId(unitId);
    }

}
