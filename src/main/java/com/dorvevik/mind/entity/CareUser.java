package com.dorvevik.mind.entity;

import java.io.Serializable;

public class CareUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private String city;
    private City contact;
    private int frequency;
    private long id;
    private Person person;
    private String province;
    private String rate;
    private int remindType;
    private Person user;
    private boolean remindEnabled;

    public CareUser() {
    }

    public String getCity() {
        return city;
    }

    public City getContact() {
        return contact;
    }

    public int getFrequency() {
        return frequency;
    }

    public long getId() {
        return id;
    }

    public Person getPerson() {
        return person;
    }

    public String getProvince() {
        return province;
    }

    public String getRate() {
        return rate;
    }

    public int getRemindType() {
        return remindType;
    }

    public Person getUser() {
        return user;
    }

    public boolean isRemindEnabled() {
        return remindEnabled;
    }

    public void setRemindType(int remindType) {
        this.remindType = remindType;
    }

    public void setRemindEnabled(boolean remindEnabled) {
        this.remindEnabled = remindEnabled;
    }

}
