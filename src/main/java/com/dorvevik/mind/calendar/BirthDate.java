package com.dorvevik.mind.calendar;

import java.util.Calendar;

/**
 * A day of the solar (Gregorian) calendar, month 1..12. Day arithmetic goes through the Julian day
 * number, so it ignores time zones and daylight saving.
 */
public class BirthDate extends com.dorvevik.mind.bean.BirthDate {

    private static final long serialVersionUID = 1L;

    private static final String[] WEEK_NAMES = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    public BirthDate(int year, int month, int day) {
        super(year, month, day);
    }

    public static BirthDate today() {
        Calendar c = Calendar.getInstance();
        return new BirthDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    public static BirthDate now() {
        return today();
    }

    public static BirthDate getInstance() {
        return today();
    }

    /** Julian day number of a Gregorian date (valid for any year after 4800 BC). */
    public static long toJulianDay(int year, int month, int day) {
        long a = (14 - month) / 12;
        long y = year + 4800 - a;
        long m = month + 12 * a - 3;
        return day + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045;
    }

    static int[] julianDayToYmd(long jdn) {
        long a = jdn + 32044;
        long b = (4 * a + 3) / 146097;
        long c = a - 146097 * b / 4;
        long d = (4 * c + 3) / 1461;
        long e = c - 1461 * d / 4;
        long m = (5 * e + 2) / 153;
        int day = (int) (e - (153 * m + 2) / 5 + 1);
        int month = (int) (m + 3 - 12 * (m / 10));
        int year = (int) (100 * b + d - 4800 + m / 10);
        return new int[]{year, month, day};
    }

    static BirthDate fromJulianDay(long jdn) {
        int[] ymd = julianDayToYmd(jdn);
        return new BirthDate(ymd[0], ymd[1], ymd[2]);
    }

    public static boolean isLeapYear(int year) {
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }

    public static int daysOfMonth(int year, int month) {
        switch (month) {
            case 2:
                return isLeapYear(year) ? 29 : 28;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            default:
                return 31;
        }
    }

    long julianDay() {
        return toJulianDay(year, month, day);
    }

    /** Days from this date to other: positive when other is later. */
    public int daysTo(BirthDate other) {
        return (int) (other.julianDay() - julianDay());
    }

    /** Days from this date to other: positive when other is later. */
    public int daysBetween(BirthDate other) {
        return daysTo(other);
    }

    /** Days from this date until other: positive when other is later. */
    public int daysUntil(BirthDate other) {
        return daysTo(other);
    }

    /** Days that this date lies after other: positive when this date is later. */
    public int daysFrom(BirthDate other) {
        return (int) (julianDay() - other.julianDay());
    }

    public boolean isSameDay(BirthDate other) {
        return other != null && year == other.year && month == other.month && day == other.day;
    }

    /** 0 for Sunday .. 6 for Saturday. */
    public int getDayOfWeek() {
        return (int) ((julianDay() + 1) % 7);
    }

    public String getWeekText() {
        return WEEK_NAMES[getDayOfWeek()];
    }

    /** For example 2016年3月8日. */
    public String getDateText() {
        return year + "年" + month + "月" + day + "日";
    }

    /** The lunar date of this day, or null outside the lunar table (1900-01-31 .. 2100). */
    public LunarDate toLunarDate() {
        int[] lunar = LunarDate.fromJulianDay(julianDay());
        return lunar == null ? null : new LunarDate(lunar[0], lunar[1], lunar[2]);
    }

    public boolean isValid() {
        return month >= 1 && month <= 12 && day >= 1 && day <= daysOfMonth(year, month);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BirthDate)) {
            return false;
        }
        return isSameDay((BirthDate) o);
    }

    @Override
    public int hashCode() {
        return (year * 100 + month) * 100 + day;
    }

    @Override
    public String toString() {
        return String.format("%04d-%02d-%02d", year, month, day);
    }
}
