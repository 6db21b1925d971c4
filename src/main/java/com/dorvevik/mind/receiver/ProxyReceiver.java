/*
 * Turns a push broadcast into either a launch or a notification. The compontentName extra picks a
 * class in the app's package: activities directly, services under .service. With fromNotify the
 * class is started straight away. Otherwise a notification is posted that starts it when tapped.
 */
package com.dorvevik.mind.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dorvevik.mind.utils.AppUtils;

/**
 * 处理推送广播，启动相应的activity，或为activity/service显示通知
 */
public class ProxyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// Only broadcasts carrying the app's push action and a non-empty action extra are handled.
		if (intent == null || intent.getAction() == null
				|| !intent.getAction().equals("com.octinn.birthdayplus.action.PUSH"))
			return;
		String action = intent.getStringExtra("action");
		if (TextUtils.isEmpty(action))
			return;
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		int type = 1;
		Class<?> clazz = null;
		String name = intent.getStringExtra("compontentName");
		boolean fromNotify = intent.getBooleanExtra("fromNotify", false);
		if (!TextUtils.isEmpty(name)) {
			// Activity is tested first, so a name containing both words is treated as an activity.
			// A name with neither leaves clazz null, and the broadcast is ignored.
			if (name.contains("ctivity")) {
				type = 1;
				try {
					clazz = Class.forName(context.getPackageName() + "." + name);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			} else if (name.contains("ervice")) {
				type = 0;
				try {
					clazz = Class.forName(context.getPackageName()
							+ ".service." + name);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		}

		if (clazz == null)
			return;
		intent.setClass(context, clazz);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		if (fromNotify) {
			context.startActivity(intent);
		} else {
			PendingIntent pendingIntent = null;
			// The action extra's hash serves as both request code and notification id, so a later
			// push with the same action replaces the earlier notice and its intent.
			if (type != 0) {
				pendingIntent = PendingIntent.getActivity(context, action.hashCode(), intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
			} else {
				pendingIntent = PendingIntent.getService(context, action.hashCode(), intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
			}
			String msg = intent.getStringExtra("msg");
			int alert = intent.getIntExtra("alert", 0);
			Notification.Builder builder = AppUtils.buildNotification(context, "心意点点提醒", msg, true,
					pendingIntent);
			// An alert of 1 adds default sound and 2 adds default lights. Any other value leaves
			// the defaults unset.
			if (alert == 1) {
				builder.setDefaults(Notification.DEFAULT_SOUND);
			} else if (alert == 2) {
				builder.setDefaults(Notification.DEFAULT_LIGHTS);
			}
			nm.notify(action.hashCode(), builder.getNotification());
		}
	}

}
