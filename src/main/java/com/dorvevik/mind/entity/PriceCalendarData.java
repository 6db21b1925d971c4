package com.dorvevik.mind.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class PriceCalendarData implements Serializable {

    private static final long serialVersionUID = 1L;

    private HashMap monthDays;
    private List months;
    private HashMap prices;

    public PriceCalendarData() {
    }

    public HashMap getMonthDays() {
        return monthDays;
    }

    public List getMonths() {
        return months;
    }

    public HashMap getPrices() {
        return prices;
    }

}
