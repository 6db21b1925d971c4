package com.dorvevik.mind.entity;

import java.io.Serializable;

public class PickupInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String address;
    private int id;
    private String name;
    private String phone;
    private String storeName;
    private String tel;

    public PickupInfo() {
    }

    public String getAddress() {
        return address;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getTel() {
        return tel;
    }

    /** The store name, or the name when there is none. */
    public String getDisplayName() {
        return storeName != null ? storeName : name;
    }
}
