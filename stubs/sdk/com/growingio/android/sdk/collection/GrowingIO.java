// Stand-in for GrowingIO analytics: starting it records nothing and sends nothing.
package com.growingio.android.sdk.collection;

import android.app.Application;

public class GrowingIO {

    private static GrowingIO instance;

    private GrowingIO() {
    }

    public static synchronized GrowingIO startWithConfiguration(Application application, Configuration configuration) {
        if (instance == null) {
            instance = new GrowingIO();
        }
        return instance;
    }
}
