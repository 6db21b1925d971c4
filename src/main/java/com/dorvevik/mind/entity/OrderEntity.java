package com.dorvevik.mind.entity;

import java.io.Serializable;

public class OrderEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private int cityId;
    private String desc;
    private String image;
    private int itemId;
    private String name;
    private String orderId;
    private int orderSource;
    private String price;
    private String uri;
    private String url;
    private boolean weixinOrder;

    public OrderEntity() {
    }

    public int getCityId() {
        return cityId;
    }

    public String getDesc() {
        return desc;
    }

    public String getImage() {
        return image;
    }

    public int getItemId() {
        return itemId;
    }

    public String getName() {
        return name;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getOrderSource() {
        return orderSource;
    }

    public String getPrice() {
        return price;
    }

    public String getUri() {
        return uri;
    }

    public String getUrl() {
        return url;
    }

    public boolean getWeixinOrder() {
        return weixinOrder;
    }

}
