// Stand-in for the Xiaomi push SDK (PushMessageReceiver): there is no Xiaomi push service here, so no message
// or command result ever arrives; a broadcast that reaches the receiver is ignored. Subclasses override the
// callbacks; the defaults do nothing.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Not from a Xiaomi push service: nothing to hand on.
    }

    /** A pass-through message. */
    public void onReceiveMessage(Context context, MiPushMessage message) {
    }

    /** The user tapped a notification message. */
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    /** A notification message was shown. */
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    /** The result of a command such as "register". */
    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }
}
