package com.dorvevik.mind.date;

/**
 * Calendar texts for the festival screens.
 */
public class DateUtils {

    /** Stem-branch name of a lunar year, for example 2016 gives 丙申. */
    public static String yearName(int year) {
        return com.dorvevik.mind.calendar.DateUtils.getLunarYearName(year);
    }
}
