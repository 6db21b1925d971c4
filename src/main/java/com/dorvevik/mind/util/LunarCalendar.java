package com.dorvevik.mind.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Chinese lunar calendar for 1900 to 2100: conversion between solar and lunar dates and their
 * Chinese names. Reminders keep their dates as solar "yyyy-MM-dd"; a lunar one is shown through
 * convertCalendar2Text or getMonthDayName.
 */
public class LunarCalendar {

    /**
     * One entry per lunar year from 1900: bits 4-15 say which of months 1-12 have 30 days (bit 15
     * month 1), bits 0-3 the leap month (0 for none), bit 16 whether the leap month has 30 days.
     */
    private static final int[] LUNAR_INFO = {
            0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2,
            0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977,
            0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970,
            0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950,
            0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557,
            0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0,
            0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0,
            0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6,
            0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570,
            0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0,
            0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5,
            0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930,
            0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530,
            0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45,
            0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0,
            0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0,
            0x0a2e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4,
            0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0,
            0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160,
            0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252,
            0x0d520};

    private static final int MIN_YEAR = 1900;

    private static final int MAX_YEAR = 2100;

    private static final String[] MONTH_NAMES = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};

    private static final String[] DAY_TENS = {"初", "十", "廿", "三"};

    private static final String[] DAY_UNITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    /** Lunar new year 1900 (1900-01-31) in days since 1970-01-01. */
    private static final long BASE_DAY = daysSinceEpoch(1900, 1, 31);

    private LunarCalendar() {}

    private static int leapMonth(int y) {
        return LUNAR_INFO[y - MIN_YEAR] & 0xf;
    }

    private static int leapDays(int y) {
        if (leapMonth(y) == 0) {
            return 0;
        }
        return (LUNAR_INFO[y - MIN_YEAR] & 0x10000) != 0 ? 30 : 29;
    }

    private static int monthDays(int y, int m) {
        return (LUNAR_INFO[y - MIN_YEAR] & (0x10000 >> m)) != 0 ? 30 : 29;
    }

    private static int yearDays(int y) {
        int sum = 348;
        for (int bit = 0x8000; bit > 0x8; bit >>= 1) {
            if ((LUNAR_INFO[y - MIN_YEAR] & bit) != 0) {
                sum++;
            }
        }
        return sum + leapDays(y);
    }

    private static long daysSinceEpoch(int year, int month, int day) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(year, month - 1, day);
        return c.getTimeInMillis() / 86400000L;
    }

    /**
     * The lunar date of a solar date: {year, month, day, 1 if the month is the leap month else 0};
     * null outside 1900-01-31 .. 2100.
     */
    public static int[] solarToLunar(int year, int month, int day) {
        long offset = daysSinceEpoch(year, month, day) - BASE_DAY;
        if (offset < 0) {
            return null;
        }
        int y = MIN_YEAR;
        for (; y <= MAX_YEAR; y++) {
            int days = yearDays(y);
            if (offset < days) {
                break;
            }
            offset -= days;
        }
        if (y > MAX_YEAR) {
            return null;
        }
        int leap = leapMonth(y);
        for (int m = 1; m <= 12; m++) {
            int days = monthDays(y, m);
            if (offset < days) {
                return new int[] {y, m, (int) offset + 1, 0};
            }
            offset -= days;
            if (m == leap) {
                days = leapDays(y);
                if (offset < days) {
                    return new int[] {y, m, (int) offset + 1, 1};
                }
                offset -= days;
            }
        }
        return null;
    }

    /**
     * The solar date {year, month, day} of a lunar date; isLeap picks the leap month when the
     * year has it as that month.
     */
    public static int[] lunarToSolar(int year, int month, int day, boolean isLeap) {
        long offset = 0;
        for (int y = MIN_YEAR; y < year && y <= MAX_YEAR; y++) {
            offset += yearDays(y);
        }
        int leap = year >= MIN_YEAR && year <= MAX_YEAR ? leapMonth(year) : 0;
        for (int m = 1; m < month; m++) {
            offset += monthDays(year, m);
            if (m == leap) {
                offset += leapDays(year);
            }
        }
        if (isLeap && month == leap) {
            offset += monthDays(year, month);
        }
        offset += day - 1;
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis((BASE_DAY + offset) * 86400000L);
        return new int[] {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
    }

    /** e.g. "闰四月" for month 4 of a leap month. */
    public static String getMonthName(int month, boolean isLeap) {
        return (isLeap ? "闰" : "") + MONTH_NAMES[(month - 1) % 12] + "月";
    }

    /** e.g. "初一", "十五", "廿三", "三十". */
    public static String getDayName(int day) {
        if (day == 10) {
            return "初十";
        }
        if (day == 20) {
            return "二十";
        }
        if (day == 30) {
            return "三十";
        }
        return DAY_TENS[day / 10] + DAY_UNITS[(day - 1) % 10];
    }

    private static int[] parse(String solarDate) {
        if (solarDate == null || solarDate.length() < 10) {
            return null;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            format.setLenient(false);
            Date date = format.parse(solarDate.substring(0, 10));
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            return solarToLunar(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        } catch (ParseException e) {
            return null;
        }
    }

    /** The lunar date of a solar "yyyy-MM-dd" as text, e.g. "1990年四月十七"; "" when unreadable. */
    public static String convertCalendar2Text(String solarDate) {
        int[] lunar = parse(solarDate);
        if (lunar == null) {
            return "";
        }
        return lunar[0] + "年" + getMonthName(lunar[1], lunar[3] == 1) + getDayName(lunar[2]);
    }

    /** The lunar month and day of a solar "yyyy-MM-dd", e.g. "四月十七"; "" when unreadable. */
    public static String getMonthDayName(String solarDate) {
        int[] lunar = parse(solarDate);
        if (lunar == null) {
            return "";
        }
        return getMonthName(lunar[1], lunar[3] == 1) + getDayName(lunar[2]);
    }
}
