package com.dorvevik.mind.entity;

import java.io.Serializable;

public class FamousMan implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private int year;
    private int month;
    private int day;
    private int islunar;

    public FamousMan() {
    }

    public String getName() {
        return name;
    }

    /** The birthday as "year-month-day" ("农历" before a lunar one), or "" when the server sent none. */
    public String getBirthday() {
        if (month <= 0 || day <= 0) {
            return "";
        }
        String date = (year > 0 ? year + "-" : "") + (month < 10 ? "0" : "") + month + "-" + (day < 10 ? "0" : "") + day;
        return islunar == 1 ? "农历" + date : date;
    }

}
