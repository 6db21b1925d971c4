package com.dorvevik.mind.entity;

import java.io.Serializable;

public class CouponTagResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String defaultTab;
    private String tabs;

    public CouponTagResult() {
    }

    public String getDefaultTab() {
        return defaultTab;
    }

    public String getTabs() {
        return tabs;
    }

}
