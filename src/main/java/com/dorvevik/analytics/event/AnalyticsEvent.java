package com.dorvevik.analytics.event;

import com.dorvevik.analytics.device.StatDeviceInfo;

import java.util.Map;

/**
 * One usage event as the web pages and pushes describe it.
 */
public class AnalyticsEvent {

    public String name;
    public String category;
    public Map<String, String> params;
    public StatDeviceInfo deviceInfo;
    /** When it happened, ms since 1970 (0: when it is tracked). */
    public long time;
}
