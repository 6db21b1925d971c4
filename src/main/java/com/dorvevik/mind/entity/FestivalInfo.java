package com.dorvevik.mind.entity;

import com.dorvevik.mind.date.BirthDate;

import java.io.Serializable;

public class FestivalInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private BirthDate date;
    private String extra;
    private String imageUrl;
    private String name;
    private String note;
    private String thought;
    private String thoughtSummary;

    public FestivalInfo() {
    }

    public BirthDate getDate() {
        return date;
    }

    public String getExtra() {
        return extra;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getNote() {
        return note;
    }

    public String getThought() {
        return thought;
    }

    public String getThoughtSummary() {
        return thoughtSummary;
    }

}
