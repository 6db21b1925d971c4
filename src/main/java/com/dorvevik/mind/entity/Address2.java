package com.dorvevik.mind.entity;

import java.io.Serializable;

public class Address2 implements Serializable {

    private static final long serialVersionUID = 1L;

    private String address;
    private String name;
    private String phone;
    private String region;

    public Address2() {
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getRegion() {
        return region;
    }

    private boolean priority;

    /** The sender asked for priority handling. */
    public boolean isPriority() {
        return priority;
    }

    public void setPriority(boolean priority) {
        this.priority = priority;
    }
}
