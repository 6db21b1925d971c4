package com.dorvevik.mind.entity;

import java.io.Serializable;

public class Comment implements Serializable {

    private static final long serialVersionUID = 1L;

    private String user;
    private String content;


    public Comment() {
    }

    public String getUser() {
        return user;
    }

    public String getContent() {
        return content;
    }

}
