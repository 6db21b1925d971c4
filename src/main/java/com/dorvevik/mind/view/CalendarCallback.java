package com.dorvevik.mind.view;

/**
 * Told by a PriceCalendarView which day was picked: year, month (1-12), day, and the date as
 * "yyyy-MM-dd" for the order.
 */
public interface CalendarCallback {
    void onDateSelected(int year, int month, int day, String timetext);
}
