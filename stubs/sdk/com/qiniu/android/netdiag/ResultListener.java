// Stand-in for the Qiniu network-diagnosis library (com.qiniu.android.netdiag): receives what a probe measured
// (g.Result, p.Result, l.Result or b_2.Result; their toString() is a report line). Called on the probe's own
// background thread.
package com.qiniu.android.netdiag;

public interface ResultListener<T> {
    void onResult(T result);
}
