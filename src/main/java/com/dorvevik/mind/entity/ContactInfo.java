package com.dorvevik.mind.entity;

import java.io.Serializable;

public class ContactInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String phone;
    private String tel;

    public ContactInfo() {
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getTel() {
        return tel;
    }

}
