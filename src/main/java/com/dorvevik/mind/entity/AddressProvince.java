package com.dorvevik.mind.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class AddressProvince implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<AddressCity> cities;
    private String[] cityNames;
    private int id;
    private String name;

    public AddressProvince() {
    }

    public ArrayList<AddressCity> getCities() {
        return cities;
    }

    public String[] getCityNames() {
        return cityNames;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setCityNames(String[] cityNames) {
        this.cityNames = cityNames;
    }

}
