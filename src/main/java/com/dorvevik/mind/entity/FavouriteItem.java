package com.dorvevik.mind.entity;

import java.io.Serializable;

public class FavouriteItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private int itemId;
    private String name;
    private String imageUrl;
    private String price;

    private String id;

    public FavouriteItem() {
    }

    public String getId() {
        return id;
    }

    public int getItemId() {
        return itemId;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPrice() {
        return price;
    }

}
