package com.dorvevik.mind.entity;

import java.util.ArrayList;
import java.io.Serializable;

public class ShippingDate implements Serializable {

    private static final long serialVersionUID = 1L;


    public ShippingDate() {
    }

    private String text;
    private ArrayList<String> times = new ArrayList<>();

    /** Obfuscated getters: the date as shown and its delivery times. */
    public String b() {
        return text;
    }

    public ArrayList<String> d() {
        return times;
    }
}
