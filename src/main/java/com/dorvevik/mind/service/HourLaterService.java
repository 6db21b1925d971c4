package com.dorvevik.mind.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.dorvevik.mind.MainFrameActivity;

public class HourLaterService extends Service {

	private final BroadcastReceiver tickReceiver = new HourTickReceiver(this);

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		registerReceiver(tickReceiver, filter);
	}

	final void launchMainFrame() {
		Intent main = new Intent();
		main.setClass(HourLaterService.this, MainFrameActivity.class);
		main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(main);
		stopSelf();
		Intent core = new Intent(HourLaterService.this, CoreService.class);
		startService(core);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(tickReceiver);
	}
}
