package com.dorvevik.mind.entity;

import java.io.Serializable;

public class Strategy implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String description;
    private String logo;
    private String uri;


    public Strategy() {
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLogo() {
        return logo;
    }

    public String getUri() {
        return uri;
    }

}
