package com.dorvevik.mind.entity;

import java.io.Serializable;

public class DeliveryItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private int pointsFlag;
    private int type;

    public DeliveryItem() {
    }

    public String getId() {
        return id;
    }

    public int getPointsFlag() {
        return pointsFlag;
    }

    public int getType() {
        return type;
    }

}
