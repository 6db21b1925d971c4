package com.dorvevik.mind.entity;

import java.io.Serializable;

public class FilterSelected implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;
    private String value;

    public FilterSelected() {
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
