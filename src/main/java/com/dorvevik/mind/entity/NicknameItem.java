package com.dorvevik.mind.entity;

import java.io.Serializable;

public class NicknameItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    public NicknameItem() {
    }

    public String getName() {
        return name;
    }

}
