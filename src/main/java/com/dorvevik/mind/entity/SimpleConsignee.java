package com.dorvevik.mind.entity;

import java.io.Serializable;

public class SimpleConsignee implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String phone;

    public SimpleConsignee() {
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

}
