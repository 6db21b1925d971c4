package com.dorvevik.mind.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class SpecGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private ArrayList<BannerInfo> options;

    public SpecGroup() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<BannerInfo> getOptions() {
        return options;
    }

}
