package com.dorvevik.mind.utils;

/**
 * How a record reminds: not at all, on the day, or some days ahead as well.
 */
public enum AlarmType {
    ALARM_NONE,
    ALARM_ON_DAY,
    ALARM_AHEAD
}
