package com.dorvevik.mind.entity;

import java.io.Serializable;

public class ContactPerson implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String phone;

    public ContactPerson() {
    }

    /** A picked contact, as the contact list hands it to the consignee form. */
    public ContactPerson(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

}
