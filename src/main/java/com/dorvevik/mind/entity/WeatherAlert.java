package com.dorvevik.mind.entity;

import java.io.Serializable;

public class WeatherAlert implements Serializable {

    private static final long serialVersionUID = 1L;

    private int city;
    private String level;
    private int province;
    private int readState;
    private String time;
    private String type;

    public WeatherAlert() {
    }

    public int getCity() {
        return city;
    }

    public String getLevel() {
        return level;
    }

    public int getProvince() {
        return province;
    }

    public int getReadState() {
        return readState;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

}
