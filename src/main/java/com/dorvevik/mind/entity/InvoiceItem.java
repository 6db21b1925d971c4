package com.dorvevik.mind.entity;

import java.io.Serializable;

public class InvoiceItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private Address address;
    private String description;
    private double price;
    private String title;
    private int type;
    private int deliveryMode;

    public InvoiceItem() {
    }

    public Address getAddress() {
        return address;
    }

    public String getDescription() {
        return description;
    }

    public double getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public void setDeliveryMode(int deliveryMode) {
        this.deliveryMode = deliveryMode;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

}
