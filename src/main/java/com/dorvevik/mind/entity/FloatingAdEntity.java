package com.dorvevik.mind.entity;

import java.io.Serializable;

public class FloatingAdEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private long alarmTime;
    private long endTime;
    private int id;
    private String imageUrl;
    private double rightPercent;
    private long startTime;
    private double topPercent;

    public FloatingAdEntity() {
    }

    public long getAlarmTime() {
        return alarmTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public double getRightPercent() {
        return rightPercent;
    }

    public long getStartTime() {
        return startTime;
    }

    public double getTopPercent() {
        return topPercent;
    }

}
