package com.dorvevik.mind.date;

/**
 * The calendar screens' lunar date: calendar.LunarDate with conversion back to date.BirthDate.
 */
public class LunarDate extends com.dorvevik.mind.calendar.LunarDate {

    private static final long serialVersionUID = 1L;

    public LunarDate(int year, int month, int day) {
        super(year, month, day);
    }

    public static LunarDate of(com.dorvevik.mind.calendar.LunarDate date) {
        return date == null ? null : new LunarDate(date.getYear(), date.getMonth(), date.getDay());
    }

    /** The solar date of this lunar date, or null when it is not a real lunar date. */
    public BirthDate toSolar() {
        return BirthDate.of(getBirthDate());
    }
}
