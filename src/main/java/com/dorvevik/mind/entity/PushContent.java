package com.dorvevik.mind.entity;

import java.io.Serializable;

public class PushContent implements Serializable {

    private static final long serialVersionUID = 1L;

    private String message;
    private PushAction negativeAction;
    private PushAction positiveAction;
    private String title;

    public PushContent() {
    }

    public String getMessage() {
        return message;
    }

    public PushAction getNegativeAction() {
        return negativeAction;
    }

    public PushAction getPositiveAction() {
        return positiveAction;
    }

    public String getTitle() {
        return title;
    }

}
