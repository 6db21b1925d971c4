package com.dorvevik.mind.entity;

import java.io.Serializable;

public class PriceItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private int day;
    private int month;

    public PriceItem() {
    }

    public int getDay() {
        return day;
    }

    public int getMonth() {
        return month;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setMonth(int month) {
        this.month = month;
    }

}
