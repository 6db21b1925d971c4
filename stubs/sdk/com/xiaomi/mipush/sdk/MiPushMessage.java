// Stand-in for the Xiaomi push SDK (MiPushMessage): a push message.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
    private String content;
    private boolean notified;

    public String getContent() {
        return content;
    }

    /** Whether the message was shown as a notification. */
    public boolean isNotified() {
        return notified;
    }
}
