// Stand-in for the Qiniu network-diagnosis library (com.qiniu.android.netdiag): runs a probe on a background
// thread and hands its result or its failure to the listeners.
package com.qiniu.android.netdiag;

import java.util.concurrent.Callable;

final class Probe {

    private Probe() {
    }

    static <T> void start(String name, final Callable<T> probe, final ResultListener<? super T> result,
                          final ErrorListener error) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                T value;
                try {
                    value = probe.call();
                } catch (Exception e) {
                    if (error != null) {
                        error.onError(e);
                    }
                    return;
                }
                if (result != null) {
                    result.onResult(value);
                }
            }
        }, "netdiag-" + name);
        t.setDaemon(true);
        t.start();
    }
}
