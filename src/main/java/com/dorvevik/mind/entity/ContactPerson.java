package com.dorvevik.mind.entity;

import java.io.Serializable;

public class ContactPerson implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String phone;

    public ContactPerson() {
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

}
