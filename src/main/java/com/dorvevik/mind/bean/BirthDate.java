package com.dorvevik.mind.bean;

import java.io.Serializable;

/**
 * A plain year, month and day (month 1..12). The calendar's BirthDate builds on it.
 */
public class BirthDate implements Serializable {

    private static final long serialVersionUID = 1L;

    protected int year;
    protected int month;
    protected int day;

    public BirthDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }
}
