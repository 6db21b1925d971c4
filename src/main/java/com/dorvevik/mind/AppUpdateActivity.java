/*
 * Shows a dialog-styled screen with a new version's change notes, taking the notes, apk URL and
 * market package list from the intent extras. Confirm swaps the text and buttons for a progress
 * area and either opens a market app chosen by AppUtils.resolveMarketPackage or downloads the apk
 * on UpdateDownloadThread. The thread reports through postProgress to UpdateHandler on the main
 * thread, which shows the percent, opens the installer when done, or shows a failure text. Later
 * posts a notification that reopens this screen with the same extras; the downloading flag keeps a
 * second tap from starting another download.
 */
package com.dorvevik.mind;
import android.view.View;


import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.stats.Analytics;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AppUpdateActivity extends Activity {
	public static int updateStatus = 0;
	private String updateChanges;
	TextView progressText;
	ArrayList updatePackages;
	String updateUrl;
	ProgressBar progressBar;
	LinearLayout progressLayout;
	/**
	 * The apk is saved here as Birthday.apk; UpdateHandler builds the same path to install it, so
	 * both must agree.
	 */
	String downloadDir = Environment.getExternalStorageDirectory() + "/365shengri/";
	/**
	 * Created as the activity is constructed on the main thread, so handleMessage runs there and
	 * may touch the views.
	 */
	private Handler handler = new UpdateHandler(this);
	private NotificationManager notificationManager;
	String pageName = "AppUpdateActivity";
	/**
	 * Set by the confirm click, cleared by UpdateHandler on success or failure.
	 */
	boolean downloading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_layout);
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Removes the reminder posted by showNotification under the same id, since the screen it
		// points to is now open.
		notificationManager.cancel(R.drawable.push);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		progressText = (TextView) findViewById(R.id.progress_text);
		progressLayout = (LinearLayout) findViewById(R.id.download_layout);
		Bundle data = getIntent().getExtras();
		// Without extras the three fields stay null: the text shows empty and confirm passes nulls
		// on.
		if (data != null) {
			updateChanges = data.getString("updateChanges");
			updateUrl = data.getString("updateUrl");
			updatePackages = data.getStringArrayList("updatePackages");
		}
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("新版本更新内容");
		TextView contentTxt = (TextView) findViewById(R.id.invite_content);
		Button confirmButton = (Button) findViewById(R.id.dialog_confirm);
		Button cancelButton = (Button) findViewById(R.id.dialog_cancel);
		contentTxt.setText(updateChanges);
		confirmButton.setOnClickListener(new UpdateClickListener(this, title, cancelButton, confirmButton, contentTxt));
		cancelButton.setOnClickListener(new CancelClickListener(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen without posting the reminder, unlike the Later button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	final void showNotification() {
		// Rebuilds this screen with the same three extras; FLAG_UPDATE_CURRENT makes an existing
		// pending intent with request code 0 carry these newest extras.
		Intent intent = new Intent(this, AppUpdateActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		Bundle data = new Bundle();
		data.putString("updateChanges", updateChanges);
		data.putString("updateUrl", updateUrl);
		data.putStringArrayList("updatePackages", updatePackages);
		intent.putExtras(data);
		Notification.Builder nb = AppUtils.createNotification(this, "心意点点升级提醒", "心意点点有新版本，点击查看详情", false, PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		// Same id as the cancel in onCreate, so repeated posts replace one notification rather
		// than stacking.
		notificationManager.notify(R.drawable.push, nb.getNotification());
	}

	public void launchMarket(ArrayList packages, String url) {
		// Null means none of the listed market apps is installed, which falls back to downloading
		// the apk from url.
		String pkgName = AppUtils.resolveMarketPackage(this, packages);
		if (pkgName != null) {
			Uri uri = Uri.parse("market://details?id=com.octinn.birthdayplus");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			// Restricts the view intent to the chosen market app so no chooser appears.
			intent.setPackage(pkgName);
			startActivity(intent);
			finish();
		} else {
			startDownload(url);
		}
	}

	private void startDownload(final String url) {
		new UpdateDownloadThread(this, url).start();
	}

	/**
	 * Runs on the download thread: copies the response to the file 1024 bytes at a time, posting
	 * the percent after each chunk. Example: length 2,000,000 and 500,000 read gives 50,000,000 /
	 * 2,000,000 = 25.
	 */
	public void downloadApk(String downloadUrl) {
		HttpClient client = new DefaultHttpClient();
		HttpGet request = new HttpGet(downloadUrl);
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			HttpEntity entity = client.execute(request).getEntity();
			// Float arithmetic keeps download * 100 from overflowing as an int would for files
			// over about 21 MB.
			float length = entity.getContentLength();
			is = entity.getContent();
			if (is != null) {
				File file = new File(downloadDir, "Birthday.apk");
				fos = new FileOutputStream(file);
				byte[] b = new byte[1024];
				float download = 0;
				int ch;
				while ((ch = is.read(b)) != -1) {
					fos.write(b, 0, ch);
					download += ch;
					postProgress(1, (int) ((download * 100) / length));
				}
			}
			postProgress(2, 0);
			if (fos != null) {
				fos.flush();
			}
			if (fos != null) {
				fos.close();
			}
		} catch (Exception e) {
			// Any failure, network or file, is reported as state -1 and shown by the handler.
			postProgress(-1, 0);
		} finally {
			closeQuietly(is);
			closeQuietly(fos);
			// Both streams are closed again through closeQuietly and the client's connections are
			// shut down whether or not the copy succeeded.
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Closes and ignores both null and IOException, so cleanup in a finally block cannot throw.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException ignored) {
		}
	}

	/**
	 * what carries the state (1 progress, 2 done, -1 failed) and arg1 the percent; sendMessage
	 * hands it to the main thread.
	 */
	private void postProgress(int state, int progress) {
		Message msg = new Message();
		msg.what = state;
		msg.arg1 = progress;
		handler.sendMessage(msg);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics sessions and page timing start here and end in onPause, one pair per visible
		// period.
		Analytics.startSession(getApplicationContext());
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(pageName);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.endSession(getApplicationContext());
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(pageName);
	}

	/** Download progress: 1 with the percent, 2 when done (install), -1 when it failed. */
	static class UpdateHandler extends Handler {
		final AppUpdateActivity a;

		UpdateHandler(AppUpdateActivity a) {
			this.a = a;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				a.progressBar.setProgress(msg.arg1);
				a.progressText.setText(msg.arg1 + "%");
				break;
			case 2:
				a.downloading = false;
				// Opens the installer on the file downloadApk wrote; the screen then closes.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(a.downloadDir, "Birthday.apk")),
						"application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				a.startActivity(intent);
				a.finish();
				break;
			case -1:
				a.downloading = false;
				a.progressText.setText("下载失败，请稍后重试");
				break;
			}
		}
	}

	/** Update now: opens the market, or downloads the apk with its progress shown in place of the text. */
	static class UpdateClickListener implements View.OnClickListener {
		final AppUpdateActivity a;
		final TextView title, content;
		final Button cancel, confirm;

		UpdateClickListener(AppUpdateActivity a, TextView title, Button cancel, Button confirm, TextView content) {
			this.a = a;
			this.title = title;
			this.cancel = cancel;
			this.confirm = confirm;
			this.content = content;
		}

		@Override
		public void onClick(View v) {
			// Ignores taps once a download or market launch has begun.
			if (a.downloading) {
				return;
			}
			a.downloading = true;
			title.setText("正在下载新版本");
			content.setVisibility(View.GONE);
			confirm.setVisibility(View.GONE);
			cancel.setVisibility(View.GONE);
			a.progressLayout.setVisibility(View.VISIBLE);
			// Either leaves for the market app and finishes, or starts the download thread with
			// the progress area already showing.
			a.launchMarket(a.updatePackages, a.updateUrl);
		}
	}

	/** Later: a notification brings the update back. */
	static class CancelClickListener implements View.OnClickListener {
		final AppUpdateActivity a;

		CancelClickListener(AppUpdateActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			a.showNotification();
			a.finish();
		}
	}

	static class UpdateDownloadThread extends Thread {
		final AppUpdateActivity a;
		final String url;

		UpdateDownloadThread(AppUpdateActivity a, String url) {
			this.a = a;
			this.url = url;
		}

		@Override
		public void run() {
			// The folder is created first because the FileOutputStream in downloadApk fails when
			// its parent directory is missing.
			new File(a.downloadDir).mkdirs();
			a.downloadApk(url);
		}
	}
}
