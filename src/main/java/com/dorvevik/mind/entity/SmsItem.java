package com.dorvevik.mind.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class SmsItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    public SmsItem() {
    }

    public String getName() {
        return name;
    }

    private int id;
    private ArrayList<SmsItem> children = new ArrayList<>();

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** Sub-categories of a category group. */
    public ArrayList<SmsItem> getChildren() {
        return children;
    }
}
