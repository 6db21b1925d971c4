package com.dorvevik.mind.calendar;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Names and rules of the Chinese calendar: stems and branches, shengxiao, lunar month and day
 * names, the 24 solar terms and the western star signs.
 */
public class DateUtils {

    static final String[] GAN = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};
    static final String[] ZHI = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};
    static final String[] ANIMALS = {"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};
    static final String[] MONTH_NAMES = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    static final String[] DAY_PREFIX = {"初", "十", "廿", "三"};
    static final String[] NUMBERS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
    static final String[] TERM_NAMES = {"小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明", "谷雨",
            "立夏", "小满", "芒种", "夏至", "小暑", "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降",
            "立冬", "小雪", "大雪", "冬至"};
    /** Minutes from the 小寒 of a year to each term of that year. */
    static final int[] TERM_MINUTES = {0, 21208, 42467, 63836, 85337, 107014, 128867, 150921,
            173149, 195551, 218072, 240693, 263343, 285989, 308563, 331033, 353350, 375494, 397447,
            419210, 440795, 462224, 483532, 504758};
    /** 1900-01-06 02:05 UTC, the 小寒 of 1900, in ms since the epoch. */
    static final long TERM_BASE_MS = -2208549300000L;
    static final double TROPICAL_YEAR_MS = 31556925974.7;
    static final String[] CONSTELLATIONS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
    /** First day of the later sign in each month. */
    static final int[] CONSTELLATION_EDGES = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    /** Stem-branch name of a lunar year, for example 1984 gives 甲子. */
    public static String getLunarYearName(int year) {
        int offset = ((year - 4) % 60 + 60) % 60;
        return GAN[offset % 10] + ZHI[offset % 12];
    }

    public static String getYearText(int year) {
        return getLunarYearName(year);
    }

    /** 正月 .. 腊月; a negative (leap) month gives 闰 before the name. */
    public static String getLunarMonthName(int month) {
        int m = Math.abs(month);
        if (m < 1 || m > 12) {
            return "";
        }
        return (month < 0 ? "闰" : "") + MONTH_NAMES[m - 1] + "月";
    }

    public static String getMonthText(int month) {
        return getLunarMonthName(month);
    }

    /** 初一 .. 三十. */
    public static String getLunarDayName(int day) {
        if (day < 1 || day > 30) {
            return "";
        }
        switch (day) {
            case 10:
                return "初十";
            case 20:
                return "二十";
            case 30:
                return "三十";
            default:
                return DAY_PREFIX[day / 10] + NUMBERS[(day - 1) % 10];
        }
    }

    public static String getDayText(int day) {
        return getLunarDayName(day);
    }

    /** Index 0 (rat) .. 11 (pig) of a lunar year. */
    public static int getAnimalIndex(int lunarYear) {
        return ((lunarYear - 4) % 12 + 12) % 12;
    }

    public static String getAnimal(int lunarYear) {
        return ANIMALS[getAnimalIndex(lunarYear)];
    }

    /**
     * The shengxiao of a solar date. With byTerm the year turns at 立春, otherwise at the lunar new
     * year.
     */
    public static String getZodiac(BirthDate date, boolean byTerm) {
        return ANIMALS[getZodiacIndex(date, byTerm)];
    }

    public static int getZodiacIndex(BirthDate date, boolean byTerm) {
        int year = date.getYear();
        if (byTerm) {
            int springDay = getTermDay(year, 2);
            if (date.getMonth() < 2 || (date.getMonth() == 2 && date.getDay() < springDay)) {
                year--;
            }
        } else {
            LunarDate lunar = date.toLunarDate();
            if (lunar != null) {
                year = lunar.getYear();
            } else if (date.getMonth() < 2) {
                year--;
            }
        }
        return getAnimalIndex(year);
    }

    /** Day of the month (UTC) on which solar term n (0 = 小寒 .. 23 = 冬至) of the year falls. */
    public static int getTermDay(int year, int n) {
        long ms = (long) (TROPICAL_YEAR_MS * (year - 1900) + TERM_MINUTES[n] * 60000L) + TERM_BASE_MS;
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTimeInMillis(ms);
        return c.get(Calendar.DAY_OF_MONTH);
    }

    /** Day of the first solar term in the month (1..12). */
    public static int getFirstTermDay(int year, int month) {
        return getTermDay(year, (month - 1) * 2);
    }

    /** Day of the second solar term in the month (1..12). */
    public static int getSecondTermDay(int year, int month) {
        return getTermDay(year, (month - 1) * 2 + 1);
    }

    /** The name of the solar term on that day of the month, or "" when there is none. */
    public static String getTermName(int year, int month, int day) {
        if (getFirstTermDay(year, month) == day) {
            return TERM_NAMES[(month - 1) * 2];
        }
        if (getSecondTermDay(year, month) == day) {
            return TERM_NAMES[(month - 1) * 2 + 1];
        }
        return "";
    }

    /** The star sign of a solar month and day, for example 3, 21 gives 白羊座. */
    public static String getConstellation(int month, int day) {
        if (month < 1 || month > 12) {
            return "";
        }
        return day < CONSTELLATION_EDGES[month - 1] ? CONSTELLATIONS[month - 1] : CONSTELLATIONS[month];
    }

    public static int getConstellationIndex(int month, int day) {
        if (month < 1 || month > 12) {
            return 0;
        }
        int index = day < CONSTELLATION_EDGES[month - 1] ? month - 1 : month;
        return index % 12;
    }
}
