package com.dorvevik.mind.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class GoodsUnit implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String image;
    private String imageUrl;
    private double labelPrice;
    private int minAmount;
    private double originalPrice;
    private double price;
    private ArrayList<ServiceItem> services;
    private int stock;
    private String unitId;
    private boolean customizable;
    private boolean customize;

    public GoodsUnit() {
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public double getLabelPrice() {
        return labelPrice;
    }

    public int getMinAmount() {
        return minAmount;
    }

    public double getOriginalPrice() {
        return originalPrice;
    }

    public double getPrice() {
        return price;
    }

    public ArrayList<ServiceItem> getServices() {
        return services;
    }

    public int getStock() {
        return stock;
    }

    public String getUnitId() {
        return unitId;
    }

    public boolean isCustomizable() {
        return customizable;
    }

    public boolean isCustomize() {
        return customize;
    }

}
