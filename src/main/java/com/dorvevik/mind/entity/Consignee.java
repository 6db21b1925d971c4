package com.dorvevik.mind.entity;

import java.io.Serializable;

public class Consignee implements Serializable {

    private static final long serialVersionUID = 1L;

    private String backupPhone;
    private int cityId;
    private String cityName;
    private String districtId;
    private String districtName;
    private String name;
    private String phone;
    private String provinceName;
    private int sendType;
    private String street;

    public Consignee() {
    }

    public String getBackupPhone() {
        return backupPhone;
    }

    public int getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public String getDistrictId() {
        return districtId;
    }

    public String getDistrictName() {
        return districtName;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public int getSendType() {
        return sendType;
    }

    public String getStreet() {
        return street;
    }

    public void setBackupPhone(String backupPhone) {
        this.backupPhone = backupPhone;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    /** The freight of the last price asked for, kept until the consignee is saved. */
    public static int freightTemp;
}
