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

    /** Obfuscated getters: the dates, the times per date (empty for one column) and the time slots. */
    public ArrayList<ShippingDate> b() {
        return dates;
    }

    public ArrayList<String> c() {
        return dateTimes;
    }

    public ArrayList d() {
        return slots;
    }
}
