package com.dorvevik.mind.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class StyleTemplate implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private int imageCount;
    private String imageUrl;
    private String styleName;
    private ArrayList<Integer> textLengths;
    private String title;

    public StyleTemplate() {
    }

    public String getId() {
        return id;
    }

    public int getImageCount() {
        return imageCount;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getStyleName() {
        return styleName;
    }

    public ArrayList getTextLengths() {
        return textLengths;
    }

    public String getTitle() {
        return title;
    }

}
