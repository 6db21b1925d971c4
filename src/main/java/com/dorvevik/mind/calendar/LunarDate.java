package com.dorvevik.mind.calendar;

import java.io.Serializable;

/**
 * A date of the Chinese lunar calendar. A leap month is kept as a negative month, so the leap
 * month after the 4th month is -4. Conversion works from 1900-01-31 (lunar 1900-01-01) to the end
 * of lunar year 2100, with the usual table of one 20-bit word per lunar year: bits 15..4 tell
 * whether months 1..12 have 30 days, the low 4 bits give the leap month (0 = none) and bit 16
 * whether that leap month has 30 days.
 */
public class LunarDate implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int MIN_YEAR = 1900;
    public static final int MAX_YEAR = 2100;

    static final int[] LUNAR_INFO = {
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

    /** Julian day number of 1900-01-31, the first day of lunar year 1900. */
    static final long BASE_JDN = BirthDate.toJulianDay(1900, 1, 31);

    protected int year;
    protected int month;
    protected int day;

    public LunarDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public static LunarDate today() {
        return BirthDate.today().toLunarDate();
    }

    /** Days in lunar year y, leap month included. */
    public static int daysOfYear(int y) {
        int sum = 348;
        int info = LUNAR_INFO[y - MIN_YEAR];
        for (int bit = 0x8000; bit > 0x8; bit >>= 1) {
            if ((info & bit) != 0) {
                sum++;
            }
        }
        return sum + leapDays(y);
    }

    /** The leap month of lunar year y, 0 when there is none. */
    public static int leapMonth(int y) {
        if (y < MIN_YEAR || y > MAX_YEAR) {
            return 0;
        }
        return LUNAR_INFO[y - MIN_YEAR] & 0xf;
    }

    public static int leapDays(int y) {
        if (leapMonth(y) == 0) {
            return 0;
        }
        return (LUNAR_INFO[y - MIN_YEAR] & 0x10000) != 0 ? 30 : 29;
    }

    /** Days in month m (1..12) of lunar year y; a negative m asks for the leap month. */
    public static int monthDays(int y, int m) {
        if (m < 0) {
            return leapMonth(y) == -m ? leapDays(y) : 0;
        }
        return (LUNAR_INFO[y - MIN_YEAR] & (0x10000 >> m)) != 0 ? 30 : 29;
    }

    /** Lunar date of the given Julian day number, or null outside the table. */
    static int[] fromJulianDay(long jdn) {
        long offset = jdn - BASE_JDN;
        if (offset < 0) {
            return null;
        }
        int y = MIN_YEAR;
        while (y <= MAX_YEAR) {
            int days = daysOfYear(y);
            if (offset < days) {
                break;
            }
            offset -= days;
            y++;
        }
        if (y > MAX_YEAR) {
            return null;
        }
        int leap = leapMonth(y);
        for (int m = 1; m <= 12; m++) {
            int days = monthDays(y, m);
            if (offset < days) {
                return new int[]{y, m, (int) offset + 1};
            }
            offset -= days;
            if (m == leap) {
                days = leapDays(y);
                if (offset < days) {
                    return new int[]{y, -m, (int) offset + 1};
                }
                offset -= days;
            }
        }
        return null;
    }

    /** Julian day number of this date, or -1 when it is not a real lunar date. */
    long toJulianDay() {
        if (!isValid()) {
            return -1;
        }
        long offset = 0;
        for (int y = MIN_YEAR; y < year; y++) {
            offset += daysOfYear(y);
        }
        int leap = leapMonth(year);
        int target = Math.abs(month);
        for (int m = 1; m < target; m++) {
            offset += monthDays(year, m);
            if (m == leap) {
                offset += leapDays(year);
            }
        }
        if (month < 0) {
            offset += monthDays(year, target);
        }
        return BASE_JDN + offset + day - 1;
    }

    public boolean isValid() {
        if (year < MIN_YEAR || year > MAX_YEAR || month == 0 || Math.abs(month) > 12 || day < 1) {
            return false;
        }
        if (month < 0 && leapMonth(year) != -month) {
            return false;
        }
        return day <= monthDays(year, month);
    }

    public boolean isLeapMonth() {
        return month < 0;
    }

    /** The solar date of this lunar date, or null when it is not a real lunar date. */
    public BirthDate getBirthDate() {
        long jdn = toJulianDay();
        if (jdn < 0) {
            return null;
        }
        return BirthDate.fromJulianDay(jdn);
    }

    /** Days from this date to the other one: positive when other is later. */
    public int daysTo(LunarDate other) {
        return (int) (other.toJulianDay() - toJulianDay());
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    /** For example 甲子年闰四月初一. */
    public String getDisplayText() {
        return DateUtils.getLunarYearName(year) + "年" + DateUtils.getLunarMonthName(month)
                + DateUtils.getLunarDayName(day);
    }

    public String getMonthName() {
        return DateUtils.getLunarMonthName(month);
    }

    public String getDayName() {
        return DateUtils.getLunarDayName(day);
    }

    /** Year of the shengxiao animal, 0 (rat) .. 11 (pig). */
    public int getAnimalIndex() {
        return ((year - 4) % 12 + 12) % 12;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LunarDate)) {
            return false;
        }
        LunarDate other = (LunarDate) o;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        return (year * 100 + month) * 100 + day;
    }

    @Override
    public String toString() {
        return getDisplayText();
    }
}
