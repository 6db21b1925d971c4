package com.dorvevik.mind.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class TimeSlotGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList slots;

    public TimeSlotGroup() {
    }

    public ArrayList getSlots() {
        return slots;
    }

    private ArrayList<ShippingDate> dates = new ArrayList<>();
    private ArrayList<String> dateTimes = new ArrayList<>();

    public ArrayList<ShippingDate> getDates() {
        return dates;
    }

    /** The times per date; empty when the picker has one column. */
    public ArrayList<String> getDateTimes() {
        return dateTimes;
    }
}
