package com.dorvevik.mind.entity;

import com.dorvevik.mind.date.BirthDate;
import com.dorvevik.mind.date.LunarDate;

import java.io.Serializable;

/**
 * One cell of the month grid: a solar day with its lunar date, the solar term on it and whether it
 * belongs to the month shown (cells before and after the month show the neighbours' days).
 */
public class CalendarItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private BirthDate date;
    private LunarDate lunarDate;
    private String termName;
    private boolean inMonth;
    private boolean today;

    public CalendarItem() {
    }

    public CalendarItem(BirthDate date, boolean inMonth) {
        this.date = date;
        this.inMonth = inMonth;
        this.lunarDate = date.getLunarDate();
        this.termName = com.dorvevik.mind.calendar.DateUtils.getTermName(date.getYear(), date.getMonth(), date.getDay());
        this.today = date.isSameDay(BirthDate.today());
    }

    public BirthDate getDate() {
        return date;
    }

    public LunarDate getLunarDate() {
        return lunarDate;
    }

    public String getTermName() {
        return termName;
    }

    public boolean isInMonth() {
        return inMonth;
    }

    public boolean isToday() {
        return today;
    }

    /** What the cell shows under the day: the solar term, else 初一 as the month name, else the lunar day. */
    public String getLunarText() {
        if (termName != null && termName.length() > 0) {
            return termName;
        }
        if (lunarDate == null) {
            return "";
        }
        return lunarDate.getDay() == 1 ? lunarDate.getMonthName() : lunarDate.getDayName();
    }
}
