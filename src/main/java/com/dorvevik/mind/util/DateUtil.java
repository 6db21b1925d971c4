package com.dorvevik.mind.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date texts of the reminder screens: the weekday of a date and lunar renderings of solar dates
 * ("yyyy-MM-dd", a time part is ignored).
 */
public class DateUtil {

    private static final String[] WEEKDAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    private DateUtil() {}

    /** e.g. "星期三"; "" when the date cannot be read. */
    public static String getWeekday(String date) {
        if (TextUtils.isEmpty(date) || date.length() < 10) {
            return "";
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            Calendar c = Calendar.getInstance();
            c.setTime(format.parse(date.substring(0, 10)));
            return WEEKDAYS[c.get(Calendar.DAY_OF_WEEK) - 1];
        } catch (ParseException e) {
            return "";
        }
    }

    /** The text shown after a date in the reminder list: its weekday. */
    public static String getDateSuffix(String date) {
        return getWeekday(date);
    }

    /** A lunar birthday as text, e.g. "1990年四月十七". */
    public static String formatLunarDate(String solarDate) {
        return LunarCalendar.convertCalendar2Text(solarDate);
    }

    /** The lunar month and day of a holiday, e.g. "腊月初八". */
    public static String getLunarDate(String solarDate) {
        return LunarCalendar.getMonthDayName(solarDate);
    }

    public static String toLunarDate(String solarDate) {
        return LunarCalendar.getMonthDayName(solarDate);
    }
}
