package com.dorvevik.mind.entity;

import java.io.Serializable;

public class CalendarDateInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int day;
    private int weekday;
    private int year;
    private String key;
    private boolean special;
    private boolean weekend;

    public CalendarDateInfo() {
    }

    public int getDay() {
        return day;
    }

    public int getWeekday() {
        return weekday;
    }

    public int getYear() {
        return year;
    }

    public String getKey() {
        return key;
    }

    public boolean isSpecial() {
        return special;
    }

    public boolean isWeekend() {
        return weekend;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setSpecial(boolean special) {
        this.special = special;
    }

    public void setWeekend(boolean weekend) {
        this.weekend = weekend;
    }

}
