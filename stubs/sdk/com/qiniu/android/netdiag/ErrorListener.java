// Stand-in for the Qiniu network-diagnosis library (com.qiniu.android.netdiag): told when a probe could not run
// (unknown host, no permission, ...). Called on the probe's own background thread.
package com.qiniu.android.netdiag;

public interface ErrorListener {
    void onError(Exception e);
}
