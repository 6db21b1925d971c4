package com.dorvevik.mind.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ConsultSession implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private ArrayList images;
    private String name;
    private int state;
    private String subtitle;
    private String tag;
    private String description;
    private ArrayList<String> imageUrls;
    private String url;

    public ConsultSession() {
    }

    public String getId() {
        return id;
    }

    public ArrayList getImages() {
        return images;
    }

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTag() {
        return tag;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageUrls(ArrayList<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private String type;

    public String getType() {
        return type;
    }

}
