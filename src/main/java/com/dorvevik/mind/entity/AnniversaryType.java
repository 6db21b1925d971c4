package com.dorvevik.mind.entity;

import java.io.Serializable;

public class AnniversaryType implements Serializable {

    private static final long serialVersionUID = 1L;


    private int type;

    public AnniversaryType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
