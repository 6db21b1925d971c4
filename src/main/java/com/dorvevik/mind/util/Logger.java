package com.dorvevik.mind.util;

import android.util.Log;

/**
 * The app's log: debug, info and plain messages under a tag ("mind" when none is given), and the
 * time between two moments. Messages longer than logcat's line limit are split.
 */
public class Logger {

    private static final String TAG = "mind";

    private static final int MAX_LENGTH = 3000;

    private Logger() {}

    public static void d(String msg) {
        debug(TAG, msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void info(String msg) {
        info(TAG, msg);
    }

    public static void info(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void logWithTag(String tag, String msg) {
        log(tag, msg);
    }

    /** The current time in milliseconds, to measure with logElapsed. */
    public static long now() {
        return System.currentTimeMillis();
    }

    public static long currentTime() {
        return now();
    }

    public static long getTime() {
        return now();
    }

    /** Logs "what: N ms" for the time from start to end. */
    public static void logElapsed(long start, long end, String what) {
        log(TAG, what + ": " + (end - start) + " ms");
    }

    public static void logCost(long start, long end, String what) {
        logElapsed(start, end, what);
    }

    private static void write(int priority, String tag, String msg) {
        String text = String.valueOf(msg);
        String logTag = tag == null ? TAG : tag;
        for (int i = 0; i < text.length() || i == 0; i += MAX_LENGTH) {
            Log.println(priority, logTag, text.substring(i, Math.min(text.length(), i + MAX_LENGTH)));
        }
    }
}
