package com.dorvevik.mind.entity;

import java.io.Serializable;

public class FilterOption implements Serializable {

    private static final long serialVersionUID = 1L;

    private String value;
    private boolean confirmed;

    public String getValue() {
        return value;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    private String name;
    private int id;

    public FilterOption(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }
}
