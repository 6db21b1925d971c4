package com.dorvevik.mind.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class FilterGroup2 implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private ArrayList items;
    private String key;

    public FilterGroup2() {
    }

    public ArrayList getItems() {
        return items;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

}
