package com.dorvevik.mind.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class TagGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<BannerInfo> tags;

    public TagGroup() {
    }

    public ArrayList<BannerInfo> getTags() {
        return tags;
    }

}
