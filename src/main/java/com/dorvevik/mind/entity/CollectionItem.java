package com.dorvevik.mind.entity;

import java.io.Serializable;

public class CollectionItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String image;
    private String url;

    private String collectionId;

    public CollectionItem() {
    }

    public String getCollectionId() {
        return collectionId;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

}
