package com.dorvevik.mind.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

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
		registerReceiver(timeReceiver, filter);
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

}
