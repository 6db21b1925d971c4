package com.dorvevik.mind.entity;

import java.io.Serializable;

public class LinkInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;

    public LinkInfo() {
    }

    public String getUrl() {
        return url;
    }

}
