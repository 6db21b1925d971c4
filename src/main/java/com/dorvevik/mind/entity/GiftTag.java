package com.dorvevik.mind.entity;

import java.util.ArrayList;
import java.io.Serializable;

public class GiftTag implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private int gender;
    private ArrayList<String> occasions;
    private boolean confirmed;

    public GiftTag() {
    }

    public String getName() {
        return name;
    }

    public int getGender() {
        return gender;
    }

    public ArrayList<String> getOccasions() {
        return occasions;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

}
