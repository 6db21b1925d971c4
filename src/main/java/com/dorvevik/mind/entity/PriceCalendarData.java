package com.dorvevik.mind.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class PriceCalendarData implements Serializable {

    private static final long serialVersionUID = 1L;

    // days of each month by month number (1-12); months in their order; prices by "year:month:day"
    private HashMap<Integer, List<CalendarDateInfo>> monthDays;
    private List<Integer> months;
    private HashMap<String, String> prices;

    public PriceCalendarData() {
    }

    public HashMap<Integer, List<CalendarDateInfo>> getMonthDays() {
        return monthDays;
    }

    public List<Integer> getMonths() {
        return months;
    }

    public HashMap<String, String> getPrices() {
        return prices;
    }

}
