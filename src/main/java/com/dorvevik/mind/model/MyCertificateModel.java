package com.dorvevik.mind.model;

/**
 * One entry of the user's certificates list: a title, its time and its type (0, 1 or 2, each
 * shown with its own mark).
 */
public class MyCertificateModel {

    private int type;
    private String title;
    private String time;

    public MyCertificateModel() {
    }

    public MyCertificateModel(int type, String title, String time) {
        this.type = type;
        this.title = title;
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }
}
