package com.dorvevik.mind.entity;

import java.io.Serializable;

public class BuyerEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String phone;

    public BuyerEntity() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

}
