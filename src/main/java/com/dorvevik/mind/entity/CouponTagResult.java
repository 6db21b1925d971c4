package com.dorvevik.mind.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CouponTagResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private String defaultTab;
    private ArrayList<CouponTab> tabs;

    public CouponTagResult() {
    }

    public String getDefaultTab() {
        return defaultTab;
    }

    public ArrayList<CouponTab> getTabs() {
        return tabs;
    }

}
