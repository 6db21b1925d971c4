package com.dorvevik.mind.entity;

import java.io.Serializable;

public class AddressChoice implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;

    public AddressChoice() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
