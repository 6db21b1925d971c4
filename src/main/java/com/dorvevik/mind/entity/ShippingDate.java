package com.dorvevik.mind.entity;

import java.util.ArrayList;
import java.io.Serializable;

public class ShippingDate implements Serializable {

    private static final long serialVersionUID = 1L;


    public ShippingDate() {
    }

    private String text;
    private ArrayList<String> times = new ArrayList<>();

    /** The date as shown. */
    public String getText() {
        return text;
    }

    /** The delivery times of this date. */
    public ArrayList<String> getTimes() {
        return times;
    }
}
