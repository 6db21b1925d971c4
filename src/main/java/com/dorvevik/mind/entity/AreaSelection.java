package com.dorvevik.mind.entity;

import java.io.Serializable;

public class AreaSelection implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public AreaSelection(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
