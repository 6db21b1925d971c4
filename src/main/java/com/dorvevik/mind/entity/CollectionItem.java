package com.dorvevik.mind.entity;

import java.io.Serializable;

public class CollectionItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String collectionId;

    public CollectionItem() {
    }

    public String getCollectionId() {
        return collectionId;
    }

}
