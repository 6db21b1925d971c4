package com.dorvevik.mind.entity;

import java.io.Serializable;

public class MapPositionEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cityName;
    private String point;
    private String position;

    public MapPositionEntity() {
    }

    public String getCityName() {
        return cityName;
    }

    public String getPoint() {
        return point;
    }

    public String getPosition() {
        return position;
    }

}
