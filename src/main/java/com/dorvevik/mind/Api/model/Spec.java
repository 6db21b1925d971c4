package com.dorvevik.mind.Api.model;

/**
 * One specification (name and value) of a goods item.
 */
public class Spec {

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
