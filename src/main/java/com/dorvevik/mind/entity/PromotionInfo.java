package com.dorvevik.mind.entity;

import java.io.Serializable;

public class PromotionInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String content;
    private String icon;
    private LinkInfo link;
    private String title;

    public PromotionInfo() {
    }

    public String getContent() {
        return content;
    }

    public String getIcon() {
        return icon;
    }

    public LinkInfo getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

}
