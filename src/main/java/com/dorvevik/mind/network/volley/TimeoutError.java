package com.dorvevik.mind.network.volley;

/**
 * Indicates that the connection or the socket timed out.
 */
@SuppressWarnings("serial")
public class TimeoutError extends VolleyError {}
