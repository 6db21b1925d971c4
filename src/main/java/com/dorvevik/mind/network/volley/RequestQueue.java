package com.dorvevik.mind.network.volley;

/**
 * A request queue: hands requests to Volley's queue, which runs them on its worker threads and
 * delivers the results on the main thread.
 */
public class RequestQueue {

    private final com.android.volley.RequestQueue queue;

    public RequestQueue(com.android.volley.RequestQueue queue) {
        this.queue = queue;
    }

    public <T> com.android.volley.Request<T> add(com.android.volley.Request<T> request) {
        return queue.add(request);
    }

    /** Cancels every queued or running request whose tag equals tag. */
    public void cancelAll(Object tag) {
        queue.cancelAll(tag);
    }

    public Cache getCache() {
        return new Cache(queue.getCache());
    }
}
