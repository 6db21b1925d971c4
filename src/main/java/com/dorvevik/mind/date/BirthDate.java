package com.dorvevik.mind.date;

import java.util.Calendar;

/**
 * The calendar screens' solar date: the same day arithmetic as calendar.BirthDate, plus month
 * stepping and the formats those screens use.
 */
public class BirthDate extends com.dorvevik.mind.calendar.BirthDate {

    private static final long serialVersionUID = 1L;

    public BirthDate(int year, int month, int day) {
        super(year, month, day);
    }

    public static BirthDate today() {
        Calendar c = Calendar.getInstance();
        return new BirthDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    public static BirthDate of(com.dorvevik.mind.calendar.BirthDate date) {
        return date == null ? null : new BirthDate(date.getYear(), date.getMonth(), date.getDay());
    }

    public BirthDate copy() {
        return new BirthDate(year, month, day);
    }

    /**
     * Moves by whole months (negative goes back). The day is cut to the length of the new month,
     * so January 31 plus one month is the last day of February.
     */
    public void addMonths(int months) {
        int index = year * 12 + (month - 1) + months;
        year = Math.floorDiv(index, 12);
        month = Math.floorMod(index, 12) + 1;
        day = Math.min(day, daysOfMonth(year, month));
    }

    /** For example 2016-03-08. */
    public String getDateString() {
        return String.format("%04d-%02d-%02d", year, month, day);
    }

    public String toDateString() {
        return getDateString();
    }

    /** The time in milliseconds of this date at the given hour and minute. */
    public long toMillis(int hour, int minute) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return c.getTimeInMillis();
    }

    /** For example 3月8日. */
    public String formatDate() {
        return month + "月" + day + "日";
    }

    public LunarDate getLunarDate() {
        return LunarDate.of(toLunarDate());
    }

    public LunarDate toLunar() {
        return getLunarDate();
    }
}
