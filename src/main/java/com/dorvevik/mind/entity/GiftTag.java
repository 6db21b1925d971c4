package com.dorvevik.mind.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.io.Serializable;

public class GiftTag implements Serializable {

    private static final long serialVersionUID = 1L;

    private int gender;
    private ArrayList<String> occasions;
    private boolean confirmed;

    public GiftTag() {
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

}
