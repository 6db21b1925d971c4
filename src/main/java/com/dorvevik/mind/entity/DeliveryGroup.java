package com.dorvevik.mind.entity;

import java.util.HashMap;
import java.io.Serializable;
import java.util.ArrayList;

public class DeliveryGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private int selectedTabId;
    private ArrayList<DeliveryTab> tabs;
    private String selectedItemId;

    public DeliveryGroup() {
    }

    public int getSelectedTabId() {
        return selectedTabId;
    }

    public ArrayList<DeliveryTab> getTabs() {
        return tabs;
    }

    public void setSelectedItemId(String selectedItemId) {
        this.selectedItemId = selectedItemId;
    }

    public void setSelectedTabId(int selectedTabId) {
        this.selectedTabId = selectedTabId;
    }

    private double fee;

    /** The delivery fee of the chosen way. */
    public double getFee() {
        return fee;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }
}
