package com.dorvevik.mind.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class SpecGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private ArrayList<BannerInfo> options;

    public SpecGroup() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<BannerInfo> getOptions() {
        return options;
    }

}
