// Stand-in for Umeng auto-update (UmengUpdateListener): status 0 = an update is available, 1 = no update,
// 3 = the check timed out.
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int status, UpdateResponse response);
}
