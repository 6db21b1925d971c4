package com.dorvevik.mind.network.volley.toolbox;

import android.content.Context;

import com.android.volley.toolbox.BaseHttpStack;
import com.dorvevik.mind.network.volley.RequestQueue;

/**
 * Creates started request queues (Volley's, with its disk cache in the app's cache folder).
 */
public class Volley {

    public static RequestQueue newRequestQueue(Context context) {
        return new RequestQueue(com.android.volley.toolbox.Volley.newRequestQueue(context));
    }

    /** @param stack the HTTP stack that sends the requests, e.g. a MultiPartStack */
    public static RequestQueue newRequestQueue(Context context, BaseHttpStack stack) {
        return new RequestQueue(com.android.volley.toolbox.Volley.newRequestQueue(context, stack));
    }
}
