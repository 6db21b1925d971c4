package com.dorvevik.mind.entity;

import java.io.Serializable;

public class Strategy implements Serializable {

    private static final long serialVersionUID = 1L;


    public Strategy() {
    }

}
