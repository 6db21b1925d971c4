package com.dorvevik.mind.entity;

import java.io.Serializable;

public class MessageEntity2 implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;

    public MessageEntity2() {
    }

    public String getUrl() {
        return url;
    }

}
