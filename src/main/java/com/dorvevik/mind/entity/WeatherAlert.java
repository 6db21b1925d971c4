package com.dorvevik.mind.entity;

import java.io.Serializable;

public class WeatherAlert implements Serializable {

    private static final long serialVersionUID = 1L;

    private String city;
    private String level;
    private String province;
    private int readState;
    private String time;
    private String type;

    public WeatherAlert() {
    }

    public String getCity() {
        return city;
    }

    public String getLevel() {
        return level;
    }

    public String getProvince() {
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
