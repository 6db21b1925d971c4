package com.dorvevik.mind.entity;

import java.io.Serializable;

public class FavouriteItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;

    public FavouriteItem() {
    }

    public String getId() {
        return id;
    }

}
