package com.dorvevik.mind.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class SmsCategoryList implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList categories;

    public SmsCategoryList() {
    }

    public ArrayList getCategories() {
        return categories;
    }

    public void setCategories(ArrayList categories) {
        this.categories = categories;
    }
}
