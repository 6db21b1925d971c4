package com.dorvevik.mind.entity;

import java.io.Serializable;

public class InvoiceItem implements Serializable, Cloneable {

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

    /** A copy to compare an edited item against; the address is shared, as edits replace it. */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof InvoiceItem)) {
            return false;
        }
        InvoiceItem other = (InvoiceItem) o;
        return type == other.type && deliveryMode == other.deliveryMode
                && Double.compare(price, other.price) == 0
                && (title == null ? other.title == null : title.equals(other.title))
                && (description == null ? other.description == null : description.equals(other.description))
                && (address == null ? other.address == null : address.equals(other.address));
    }

    @Override
    public int hashCode() {
        int h = type * 31 + deliveryMode;
        h = h * 31 + (title == null ? 0 : title.hashCode());
        return h;
    }

}
