// Stand-in for the Qiyu (NetEase) customer-service SDK: the chat service is not available here, there are no
// unread messages, and opening the service screen does nothing. Unread-count listeners are kept but never
// called, as the count never changes.
package com.qiyukf.unicorn.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Unicorn {

    private static final List<UnreadCountChangeListener> listeners = new ArrayList<UnreadCountChangeListener>();
    private static YSFUserInfo userInfo;
    private static boolean notificationOn = true;

    private Unicorn() {
    }

    public static boolean isServiceAvailable() {
        return false;
    }

    /** The service is not available: no chat screen opens. */
    public static void openServiceActivity(Context context, String title, ConsultSource source) {
    }

    public static int getUnreadCount() {
        return 0;
    }

    public static synchronized void addUnreadCountChangeListener(UnreadCountChangeListener listener, boolean add) {
        if (add) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        } else {
            listeners.remove(listener);
        }
    }

    public static void toggleNotification(boolean on) {
        notificationOn = on;
    }

    /** null signs the user out of the chat. */
    public static boolean setUserInfo(YSFUserInfo info) {
        userInfo = info;
        return true;
    }
}
