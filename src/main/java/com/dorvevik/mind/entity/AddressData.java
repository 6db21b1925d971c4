package com.dorvevik.mind.entity;

import java.util.HashMap;
import java.io.Serializable;
import java.util.ArrayList;

public class AddressData implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<AddressProvince> addressList;
    private HashMap areaMap;
    private HashMap cityIdMap;
    private HashMap cityMap;
    private HashMap provinceMap;
    private String[] provinceNames;
    private ArrayList<AddressProvince> provinces;

    public AddressData() {
    }

    /** The area tree read from its JSON: the provinces in order and the lookups by name and id. */
    public AddressData(ArrayList<AddressProvince> provinces, String[] provinceNames, HashMap provinceMap,
            HashMap cityMap, HashMap cityIdMap, HashMap areaMap) {
        this.addressList = provinces;
        this.provinces = provinces;
        this.provinceNames = provinceNames;
        this.provinceMap = provinceMap;
        this.cityMap = cityMap;
        this.cityIdMap = cityIdMap;
        this.areaMap = areaMap;
    }

    public ArrayList<AddressProvince> getAddressList() {
        return addressList;
    }

    public HashMap getAreaMap() {
        return areaMap;
    }

    public HashMap getCityIdMap() {
        return cityIdMap;
    }

    public HashMap getCityMap() {
        return cityMap;
    }

    public HashMap getProvinceMap() {
        return provinceMap;
    }

    public String[] getProvinceNames() {
        return provinceNames;
    }

    public ArrayList<AddressProvince> getProvinces() {
        return provinces;
    }

    /** The name of the city with the given id, or null when no province holds it. */
    public String getCityName(Integer id) {
        if (id == null || addressList == null) {
            return null;
        }
        for (AddressProvince province : addressList) {
            if (province.getCities() == null) {
                continue;
            }
            for (AddressCity city : province.getCities()) {
                if (city.getId() == id) {
                    return city.getName();
                }
            }
        }
        return null;
    }
}
