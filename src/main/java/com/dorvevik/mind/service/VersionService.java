/*
 * Mirrors the download progress of AppUpdateActivity as an ongoing notification with id 0.
 * onCreate runs the handler once directly. The handler then polls the shared updateStatus field
 * every second and redraws only when the value changed. At 100 or more it cancels the notification
 * and stops the service.
 */
package com.dorvevik.mind.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.dorvevik.mind.AppUpdateActivity;
import com.dorvevik.mind.R;
import com.dorvevik.mind.image.ImageLoader2;
import com.dorvevik.mind.utils.StringUtils;

/**
 * 通过Notification的方式显示升级进度
 */
public class VersionService extends Service {

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("VersionService", "onCreate");
		mandatory = false;
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// This direct call does the first poll at once; the handler's own delayed messages keep
		// the loop going after that.
		handler.handleMessage(new Message());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each start redraws the notice at 0%, which stays until the handler next sees a change.
		showProgress(0);
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void showProgress(int progress) {
		Intent intent = new Intent(this, AppUpdateActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// SINGLE_TOP brings back an AppUpdateActivity already on top instead of stacking a new
		// one.
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		progressNotification = new Notification(R.drawable.ic_launcher,
				"下载提示", System.currentTimeMillis());
		// Sound and vibration are added once updateStatus passes 97, so the last few redraws alert
		// the user.
		if (mandatory || AppUpdateActivity.updateStatus>97) {
			progressNotification.defaults |= Notification.DEFAULT_SOUND;
			progressNotification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		progressNotification.flags |= Notification.FLAG_ONGOING_EVENT;

		String brand = Build.MANUFACTURER;
		// The manufacturer is compared in lower case. Meizu, Samsung and Huawei get their own
		// layouts; any other or empty name gets the common one.
		if (StringUtils.isNotEmpty(brand)) {
			brand = brand.toLowerCase();
			if (brand.equals("xiaomi")) {
				remoteViews = new RemoteViews(getPackageName(),
						R.layout.common_notification_progress);
			} else if (brand.equals("meizu")) {
				remoteViews = new RemoteViews(getPackageName(),
						R.layout.meizu_notification_progress);
			} else if (brand.equals("samsung")) {
				remoteViews = new RemoteViews(getPackageName(),
						R.layout.samsung_notification_progress);
			} else if (brand.equals("huawei")) {
				remoteViews = new RemoteViews(getPackageName(),
						R.layout.huawei_notification_progress);
			} else {
				remoteViews = new RemoteViews(getPackageName(),
						R.layout.common_notification_progress);
			}
		} else {
			remoteViews = new RemoteViews(getPackageName(),
					R.layout.common_notification_progress);
		}
		remoteViews.setTextViewText(R.id.title, "升级提示");
		remoteViews.setTextViewText(R.id.contentTV, "当前进度：" + progress + "% ");
		remoteViews.setProgressBar(R.id.progressBar, 100, progress, false);
		Bitmap img = ImageLoader2.loadBitmap(null, R.drawable.ic_launcher);
		remoteViews.setImageViewBitmap(R.id.icon, img);

		progressNotification.contentView = remoteViews;
		progressNotification.contentIntent = pIntent;
		// Id 0 is shared with the handler's cancel(0), so each call replaces the previous notice
		// rather than adding one.
		mNotificationManager.notify(0, progressNotification);
	}

	/**
	 * Last progress drawn. It starts at 0, and the handler compares updateStatus against it to
	 * skip redraws.
	 */
	int progress = 0;
	boolean mandatory = false;
	NotificationManager mNotificationManager;
	Notification progressNotification;
	RemoteViews remoteViews = null;

	Handler handler = new VersionHandler(this);

	/**
	 * Follows the download of AppUpdateActivity: refreshes the notification whenever the progress
	 * changes, once a second, and removes it and stops the service when the download is done.
	 */
	static class VersionHandler extends Handler {
		private final VersionService service;

		VersionHandler(VersionService service) {
			this.service = service;
		}

		@Override
		public void handleMessage(Message msg) {
			int current = AppUpdateActivity.updateStatus;
			// For example, with progress 40 and updateStatus 45, the field becomes 45 and the
			// notice is redrawn. If it is still 45 a second later, nothing is posted.
			if (current != service.progress) {
				service.progress = current;
				service.showProgress(current);
			}
			if (current >= 100) {
				if (service.mNotificationManager != null) {
					service.mNotificationManager.cancel(0);
				}
				service.stopSelf();
				return;
			}
			sendEmptyMessageDelayed(0, 1000);
		}
	}
}
