package com.dorvevik.mind.entity;

import java.io.Serializable;

public class TagEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private int color;
    private String name;

    public TagEntity() {
    }

    public int getColor() {
        return color;
    }

    public String getName() {
        return name;
    }

}
