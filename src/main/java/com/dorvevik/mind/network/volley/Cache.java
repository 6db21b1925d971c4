package com.dorvevik.mind.network.volley;

/**
 * The app's view of a request queue's response cache (Volley's own cache underneath).
 */
public class Cache {

    /** Data and metadata of one cached response. */
    public static class Entry extends com.android.volley.Cache.Entry {
    }

    private final com.android.volley.Cache cache;

    public Cache(com.android.volley.Cache cache) {
        this.cache = cache;
    }

    /**
     * The cached response stored under key (a GET request's url), or null when there is none.
     */
    public Entry get(String key) {
        com.android.volley.Cache.Entry stored = cache.get(key);
        if (stored == null) {
            return null;
        }
        Entry entry = new Entry();
        entry.data = stored.data;
        entry.etag = stored.etag;
        entry.serverDate = stored.serverDate;
        entry.lastModified = stored.lastModified;
        entry.ttl = stored.ttl;
        entry.softTtl = stored.softTtl;
        entry.responseHeaders = stored.responseHeaders;
        entry.allResponseHeaders = stored.allResponseHeaders;
        return entry;
    }
}
