package com.dorvevik.mind.entity;

import java.io.Serializable;

public class ActionItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String url;

    public ActionItem() {
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

}
