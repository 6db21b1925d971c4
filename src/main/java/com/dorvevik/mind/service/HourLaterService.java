/*
 * Waits about an hour after creation, then opens the main screen, stops itself and starts
 * CoreService. A receiver registered for the per-minute time tick compares elapsed time with
 * WAIT_MINUTES on each tick. The receiver is unregistered again in onDestroy.
 */
package com.dorvevik.mind.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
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

	/** Minutes the service waits before it opens the main screen. */
	static final int WAIT_MINUTES = 60;

	/**
	 * Counts the minutes since the service started; after an hour it opens the main screen.
	 */
	static class HourTickReceiver extends BroadcastReceiver {
		private final HourLaterService service;
		/**
		 * Set when the service object is built, so the hour counts from creation. A restart after
		 * the process dies builds a new receiver and starts the count over.
		 */
		private final long startedAt = System.currentTimeMillis();

		HourTickReceiver(HourLaterService service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// 60 × 60 × 1000 gives 3,600,000 ms. Ticks arrive once a minute, so the launch happens
			// at the first tick at or after that, up to a minute later.
			if (System.currentTimeMillis() - startedAt >= WAIT_MINUTES * 60 * 1000L) {
				service.launchMainFrame();
			}
		}
	}
}
