package com.dorvevik.mind.entity;

import java.io.Serializable;

public class HotKeyword implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String name;

    public HotKeyword() {
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
