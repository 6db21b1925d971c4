package com.dorvevik.mind.entity;

import java.io.Serializable;

public class AddressCity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String[] districtNames;
    private int id;
    private int index;
    private AddressProvince province;

    public AddressCity() {
    }

    /** The province this city belongs to and its place among that province's cities. */
    public void setProvince(AddressProvince province, int index) {
        this.province = province;
        this.index = index;
    }

    public String[] getDistrictNames() {
        return districtNames;
    }

    public int getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public AddressProvince getProvince() {
        return province;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
