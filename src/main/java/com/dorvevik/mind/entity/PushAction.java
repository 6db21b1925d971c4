package com.dorvevik.mind.entity;

import java.io.Serializable;

public class PushAction implements Serializable {

    private static final long serialVersionUID = 1L;

    private String text;

    public PushAction() {
    }

    public String getText() {
        return text;
    }

}
