package com.dorvevik.mind.network.volley;

/**
 * Volley's default retry policy: a timeout, a number of retries and a backoff multiplier.
 */
public class DefaultRetryPolicy extends com.android.volley.DefaultRetryPolicy {
    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
    }
}
