package com.dorvevik.mind.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts of the order screens. Times given as int are seconds since 1970, as the server
 * sends them.
 */
public class DateUtils {

    public static String formatDate(int seconds) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(seconds * 1000L));
    }

    public static String formatTime(int seconds) {
        return new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(seconds * 1000L));
    }

    /** Seconds (below 10^11) or milliseconds since 1970 as yyyy-MM-dd HH:mm. */
    public static String formatDateTime(long time) {
        long ms = time < 100000000000L ? time * 1000L : time;
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(ms));
    }
}
