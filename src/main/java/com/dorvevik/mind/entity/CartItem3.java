package com.dorvevik.mind.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.io.Serializable;

public class CartItem3 implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    /** A copy of this line, edited on its own (one unit of a split line); fields are shared until replaced. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    private int count;
    private String deliveryTime;
    private int deliveryTypeId;
    private String goodsId;
    private int id;
    private String imageUrl;
    private String imgUrl;
    private String label;
    private String name;
    private Integer num;
    private double originalPrice;
    private double price;
    private String productId;
    private int quantity;
    private String remark;
    private String skuId;
    private String source;
    private String spec;
    private int status;
    private String storeId;
    private String ticket;
    private int type;
    private String vasSelection;
    private AddressEntity address;
    private int pickupId;
    private int privilegeId;
    private int supportVas;
    private ArrayList tickets;
    private int vasStatus;

    public CartItem3() {
    }

    public int getCount() {
        return count;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public int getDeliveryTypeId() {
        return deliveryTypeId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLabel() {
        return label;
    }

    public String getName() {
        return name;
    }

    public Integer getNum() {
        return num;
    }

    public double getOriginalPrice() {
        return originalPrice;
    }

    public double getPrice() {
        return price;
    }

    public String getProductId() {
        return productId;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getRemark() {
        return remark;
    }

    public String getSkuId() {
        return skuId;
    }

    public String getSource() {
        return source;
    }

    public String getSpec() {
        return spec;
    }

    public int getStatus() {
        return status;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getTicket() {
        return ticket;
    }

    public int getType() {
        return type;
    }

    public String getVasSelection() {
        return vasSelection;
    }

    public void setAddress(AddressEntity address) {
        this.address = address;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The cart's quantity; the order form reads it as count, so the two stay in step. */
    public void setNum(Integer num) {
        this.num = num;
        this.count = num;
    }

    public void setPickupId(int pickupId) {
        this.pickupId = pickupId;
    }

    public void setPrivilegeId(int privilegeId) {
        this.privilegeId = privilegeId;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSupportVas(int supportVas) {
        this.supportVas = supportVas;
    }

    public void setTickets(ArrayList tickets) {
        this.tickets = tickets;
    }

    public void setVasSelection(String vasSelection) {
        this.vasSelection = vasSelection;
    }

    public void setVasStatus(int vasStatus) {
        this.vasStatus = vasStatus;
    }

    private String unitId;

    /** The goods id as a number and the unit id, as the store picker takes them. */
    public int getGoodsIdAsInt() {
        return Integer.parseInt(goodsId);
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }
    private DeliveryOptions deliveryOptions = new DeliveryOptions();

    /** The ways the item can be delivered. */
    public DeliveryOptions getDeliveryOptions() {
        return deliveryOptions;
    }

    /** The delivery ways of an item (getKinds(): the two kinds). */
    public static class DeliveryOptions implements Serializable {
        private static final long serialVersionUID = 1L;

        private DeliveryKinds kinds = new DeliveryKinds();

        public DeliveryKinds getKinds() {
            return kinds;
        }
    }

    /** getPickup(): picking up at a store; getShipping(): delivery to an address. */
    public static class DeliveryKinds implements Serializable {
        private static final long serialVersionUID = 1L;

        private OptionList pickup = new OptionList();
        private OptionList shipping = new OptionList();

        public OptionList getPickup() {
            return pickup;
        }

        public OptionList getShipping() {
            return shipping;
        }
    }

    /** getOptions(): the options of one kind (stores or delivery times). */
    public static class OptionList implements Serializable {
        private static final long serialVersionUID = 1L;

        private ArrayList options = new ArrayList();

        public ArrayList getOptions() {
            return options;
        }
    }
}
