package com.dorvevik.mind.entity;

import com.dorvevik.mind.date.BirthDate;

import java.io.Serializable;

public class FestivalInfo implements Serializable, Comparable<FestivalInfo> {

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

    public void setDate(BirthDate date) {
        this.date = date;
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

    /** Earlier dates first; festivals without a date go last. */
    @Override
    public int compareTo(FestivalInfo other) {
        if (date == null || other.date == null) {
            return date == null ? (other.date == null ? 0 : 1) : -1;
        }
        return date.daysFrom(other.date);
    }

}
