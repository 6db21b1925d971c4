package com.dorvevik.mind.entity;

import com.dorvevik.mind.calendar.DateUtils;
import com.dorvevik.mind.date.BirthDate;
import com.dorvevik.mind.date.LunarDate;

import java.io.Serializable;

/**
 * A birthday as entered: year (0 when not known), month and day, on the solar or the lunar
 * calendar. A lunar leap month is a negative month.
 */
public class Birthday implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int CALENDAR_SOLAR = 0;
    public static final int CALENDAR_LUNAR = 1;

    private int year;
    private int month;
    private int day;
    private int calendarType = CALENDAR_SOLAR;
    private Person person;

    public Birthday(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public Birthday(int year, int month, int day, boolean lunar) {
        this(year, month, day);
        this.calendarType = lunar ? CALENDAR_LUNAR : CALENDAR_SOLAR;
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

    public int getCalendarType() {
        return calendarType;
    }

    public void setCalendarType(int calendarType) {
        this.calendarType = calendarType;
    }

    public boolean isLunar() {
        return calendarType == CALENDAR_LUNAR;
    }

    public void setLunar(boolean lunar) {
        calendarType = lunar ? CALENDAR_LUNAR : CALENDAR_SOLAR;
    }

    public boolean hasYear() {
        return year > 0;
    }

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    /** Same key for the same entered date on the same calendar, for example "L1990-4-12". */
    public String getDateKey() {
        return (isLunar() ? "L" : "S") + year + "-" + month + "-" + day;
    }

    /**
     * The solar date of this birthday. A lunar birthday without a year is taken in the current
     * lunar year. Null when the lunar date does not exist.
     */
    public BirthDate getBirthDate() {
        if (!isLunar()) {
            return new BirthDate(year > 0 ? year : BirthDate.today().getYear(), month, day);
        }
        int lunarYear = year > 0 ? year : BirthDate.today().getLunarDate().getYear();
        return new LunarDate(lunarYear, month, day).toSolar();
    }

    public BirthDate toBirthDate() {
        return getBirthDate();
    }

    public BirthDate toCalendar() {
        return getBirthDate();
    }

    /** The lunar date: as entered for a lunar birthday, converted for a solar one. */
    public LunarDate getLunarDate() {
        if (isLunar()) {
            return new LunarDate(year, month, day);
        }
        return getBirthDate().getLunarDate();
    }

    /** For example 1990年5月3日, or 5月3日 without a year. */
    public String getSolarText() {
        BirthDate date = getBirthDate();
        if (date == null) {
            return "";
        }
        if (isLunar() ? year <= 0 : !hasYear()) {
            return date.getMonth() + "月" + date.getDay() + "日";
        }
        return date.getDateText();
    }

    /** For example 庚午年四月初九, or 四月初九 without a year. */
    public String getLunarText() {
        LunarDate lunar = getLunarDate();
        if (lunar == null) {
            return "";
        }
        String text = DateUtils.getLunarMonthName(lunar.getMonth()) + DateUtils.getLunarDayName(lunar.getDay());
        if (!hasYear()) {
            return text;
        }
        return DateUtils.getLunarYearName(lunar.getYear()) + "年" + text;
    }

    /** The solar text, which is what a lunar birthday is shown with beside its lunar date. */
    public String getLocation() {
        return getSolarText();
    }

    @Override
    public String toString() {
        return isLunar() ? getLunarText() : getSolarText();
    }
}
