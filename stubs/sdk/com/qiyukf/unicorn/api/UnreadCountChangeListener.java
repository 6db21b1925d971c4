// Stand-in for the Qiyu customer-service SDK: hears changes of the unread message count.
package com.qiyukf.unicorn.api;

public interface UnreadCountChangeListener {
    void onUnreadCountChange(int count);
}
