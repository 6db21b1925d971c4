package com.dorvevik.mind.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class DeliveryTab implements Serializable {

    private static final long serialVersionUID = 1L;

    private String hint;
    private int id;
    private ArrayList<DeliveryItem> items;
    private String name;
    private TimeSlotGroup timeSlots;
    private String warning;

    public DeliveryTab() {
    }

    public String getHint() {
        return hint;
    }

    public int getId() {
        return id;
    }

    public ArrayList<DeliveryItem> getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    public TimeSlotGroup getTimeSlots() {
        return timeSlots;
    }

    public String getWarning() {
        return warning;
    }

}
