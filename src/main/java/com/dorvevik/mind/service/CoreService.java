package com.dorvevik.mind.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.dorvevik.mind.R;
import com.dorvevik.mind.dao.DaoManager;
import com.dorvevik.mind.dao.QueryType;
import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.utils.PrefUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class CoreService extends Service {

	private long createdAt = 0;
	private long startedAt = 0;
	private int restartCount = 0;
	int pid = -1;
	private final BroadcastReceiver timeReceiver = new TimeTickReceiver(this);

	@Override
	public void onCreate() {
		log("oncreate");
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_DATE_CHANGED);
		filter.addAction("com.octinn.person.update");
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction("android.intent.action.USER_PRESENT");
		filter.addAction("android.intent.action.PACKAGE_RESTARTED");
		// The filter holds the app's own action too, so from Android 13 it must say it is not exported.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(timeReceiver, filter, RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(timeReceiver, filter);
		}
		createdAt = System.currentTimeMillis();
		startedAt = createdAt;
	}

	final void log(String log) {
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		log("onStartCommand");
		Intent smsService = new Intent("com.octinn.action.SMS_Service");
		smsService.setPackage(getPackageName());
		startService(smsService);
		Intent timer = new Intent("com.octinn.action.SCHEDULE_SMS");
		sendBroadcast(timer);
		GrayAliveService.start(this, 101);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		log("onDestroy");
		try {
			Intent core = new Intent(getApplicationContext(), CoreService.class);
			startService(core);
		} catch (Exception e) {
		}
		unregisterReceiver(timeReceiver);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	static final String CHANNEL_ID = "remind";
	static final int REMIND_NOTIFICATION_ID = 100;
	static final int RESIDENT_NOTIFICATION_ID = 102;

	static void ensureChannel(Context context) {
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationManager nm = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
			if (nm != null && nm.getNotificationChannel(CHANNEL_ID) == null) {
				nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "生日提醒",
						NotificationManager.IMPORTANCE_DEFAULT));
			}
		}
	}

	static Notification.Builder builder(Context context) {
		ensureChannel(context);
		return Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, CHANNEL_ID)
				: new Notification.Builder(context);
	}

	/**
	 * Once a day, at the reminder time the user set, posts one notice naming the records whose day
	 * is today or one of the days before it, as their remind days mark it: a bit for each day before
	 * (bit 0 the day itself, 139 the day and 1, 3 and 7 days before); a record never given remind
	 * days is reminded on the day.
	 */
	final void checkReminders() {
		Calendar now = Calendar.getInstance();
		int minuteOfDay = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		if (minuteOfDay < PrefUtils.getRemindMinute(this)) {
			return;
		}
		String today = String.format("%04d%02d%02d", now.get(Calendar.YEAR),
				now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
		if (today.equals(PrefUtils.getLastRemindDay(this))) {
			return;
		}
		PrefUtils.setLastRemindDay(this, today);
		ArrayList<Person> due = new ArrayList<>();
		for (Person p : DaoManager.getInstance().query(QueryType.OPER_ALL)) {
			if (!p.hasBirthday()) {
				continue;
			}
			int days = p.getDaysLeft();
			int remindDays = p.getRemindDays() < 0 ? 1 : p.getRemindDays();
			if (days < 31 && (remindDays >> days & 1) != 0) {
				due.add(p);
			}
		}
		if (due.isEmpty()) {
			return;
		}
		StringBuilder text = new StringBuilder();
		for (Person p : due) {
			if (text.length() > 0) {
				text.append("，");
			}
			int days = p.getDaysLeft();
			text.append(p.getName()).append(days == 0 ? "今天" : days + "天后").append("生日");
		}
		// A's main screen, named rather than referenced so the service does not pull it in.
		Intent open = new Intent().setClassName(this, "com.dorvevik.mind.MainFrameActivity");
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(this, 0, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("生日提醒")
				.setContentText(text.toString())
				.setContentIntent(pi)
				.setAutoCancel(true)
				.build();
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (nm != null) {
			nm.notify(REMIND_NOTIFICATION_ID, notification);
		}
	}

	/**
	 * The always-on notice of the settings (PrefUtils.isNotifyResident): while it is on, a notice
	 * that cannot be swiped away names the nearest birthday and opens A's main screen; when it is
	 * off, the notice is removed.
	 */
	final void updateResidentNotice() {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (nm == null) {
			return;
		}
		if (!PrefUtils.isNotifyResident(this)) {
			nm.cancel(RESIDENT_NOTIFICATION_ID);
			return;
		}
		Person next = null;
		for (Person p : DaoManager.getInstance().query(QueryType.OPER_ALL)) {
			if (p.hasBirthday() && (next == null || p.getDaysLeft() < next.getDaysLeft())) {
				next = p;
			}
		}
		String text = next == null ? "还没有记录生日"
				: next.getName() + (next.getDaysLeft() == 0 ? "今天" : next.getDaysLeft() + "天后") + "生日";
		Intent open = new Intent().setClassName(this, "com.dorvevik.mind.MainFrameActivity");
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(this, 1, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		nm.notify(RESIDENT_NOTIFICATION_ID, builder(this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(text)
				.setContentIntent(pi)
				.setOngoing(true)
				.build());
	}

	/**
	 * Time and date changes, a changed record or an unlocked screen: shows or removes the always-on
	 * notice as the settings say and checks whether a reminder is due. Records changes are also noted for the next upload.
	 */
	static class TimeTickReceiver extends BroadcastReceiver {
		private final CoreService service;

		TimeTickReceiver(CoreService service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent == null ? null : intent.getAction();
			service.log("receive " + action);
			if (DaoManager.ACTION_PERSON_UPDATE.equals(action)) {
				PrefUtils.setDataChanged(true);
			}
			try {
				service.updateResidentNotice();
				service.checkReminders();
			} catch (Exception e) {
				service.log("remind failed: " + e);
			}
		}
	}

	/**
	 * Keeps CoreService in the foreground: the service shows a notice with the given id, and this
	 * helper service, showing the same id, starts and stops at once.
	 */
	public static class GrayAliveService extends Service {

		static final String EXTRA_ID = "notification_id";

		public static void start(Service service, int id) {
			try {
				service.startForeground(id, builder(service).setSmallIcon(R.drawable.ic_launcher).build());
				Intent inner = new Intent(service, GrayAliveService.class);
				inner.putExtra(EXTRA_ID, id);
				service.startService(inner);
			} catch (Exception e) {
			}
		}

		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			int id = intent == null ? 0 : intent.getIntExtra(EXTRA_ID, 0);
			if (id != 0) {
				try {
					startForeground(id, builder(this).setSmallIcon(R.drawable.ic_launcher).build());
				} catch (Exception e) {
				}
			}
			stopForeground(true);
			stopSelf();
			return START_NOT_STICKY;
		}

		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}
	}

}
