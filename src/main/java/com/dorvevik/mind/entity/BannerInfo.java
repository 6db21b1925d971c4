package com.dorvevik.mind.entity;

import java.io.Serializable;

public class BannerInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String title;
    private boolean selected;

    public BannerInfo() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** The advert's picture and the link it opens (JSON keys "img" and "url"). */
    private String img;
    private String url;

    public String getImageUrl() {
        return img;
    }

    public String getUrl() {
        return url;
    }
}
