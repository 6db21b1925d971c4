package com.dorvevik.mind.entity;

import java.io.Serializable;

public class ServiceItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String desc;
    private String name;

    public ServiceItem() {
    }

    public String getDesc() {
        return desc;
    }

    public String getName() {
        return name;
    }

}
