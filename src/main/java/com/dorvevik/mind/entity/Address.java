package com.dorvevik.mind.entity;

import java.io.Serializable;

public class Address implements Serializable {

    private static final long serialVersionUID = 1L;

    private String city;
    private int cityId;
    private String detail;
    private String district;
    private String fullAddress;
    private int id;
    private String location;
    private String name;
    private String phone;
    private String province;
    private int region;

    public Address() {
    }

    public String getCity() {
        return city;
    }

    public int getCityId() {
        return cityId;
    }

    public String getDetail() {
        return detail;
    }

    public String getDistrict() {
        return district;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public int getId() {
        return id;
    }

    public String getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getProvince() {
        return province;
    }

    public int getRegion() {
        return region;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

}
