package com.dorvevik.mind.model;

/**
 * A province, city or area of the address wheels: its id and shown name.
 */
public class AddressModel {

    public int id;

    public String name;

    public AddressModel() {
    }

    public AddressModel(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
