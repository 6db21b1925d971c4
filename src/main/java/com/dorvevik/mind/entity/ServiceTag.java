package com.dorvevik.mind.entity;

import java.io.Serializable;

public class ServiceTag implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private boolean visible;

    public ServiceTag() {
    }

    public String getName() {
        return name;
    }

    public boolean isVisible() {
        return visible;
    }

}
