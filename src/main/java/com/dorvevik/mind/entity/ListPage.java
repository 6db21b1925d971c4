package com.dorvevik.mind.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.io.Serializable;

public class ListPage implements Serializable {

    private static final long serialVersionUID = 1L;

    private BannerInfo banner;
    private String imageUrl;
    private String intro;
    private ArrayList items;
    private int type;

    public ListPage() {
    }

    public BannerInfo getBanner() {
        return banner;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIntro() {
        return intro;
    }

    public ArrayList getItems() {
        return items;
    }

    public int getType() {
        return type;
    }

}
