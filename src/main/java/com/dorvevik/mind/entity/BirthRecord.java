package com.dorvevik.mind.entity;

import java.io.Serializable;

public class BirthRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    private String avatarUrl;
    private String date;
    private String id;
    private String message;
    private String name;
    private com.dorvevik.mind.entity.Person person;
    private String sourceName;
    private int status;
    private int type;

    public BirthRecord() {
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getDate() {
        return date;
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public com.dorvevik.mind.entity.Person getPerson() {
        return person;
    }

    public String getSourceName() {
        return sourceName;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

}
