/*
 * Posts a test status-bar notification when this screen opens, and shows that notification's text
 * when it is tapped. onCreate starts the push agent, builds an intent for the nested PushActivity
 * carrying a title and a text under EXTRA_TITLE and EXTRA_CONTENT, wraps it in a PendingIntent and
 * posts the notification under id 1000. PushActivity reads the same two extras from its launching
 * intent and builds its layout in code, so the keys must match on both sides.
 */
package com.dorvevik.mind.pushNotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;

public class PushNoification extends BaseFragmentActivity {
	private Button button1;
	private Button button2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_noification);
		
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		// 通知栏设置
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(
				Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(this, PushActivity.class);
		notificationIntent.putExtra(PushActivity.EXTRA_TITLE, "测试展开title");
		notificationIntent.putExtra(PushActivity.EXTRA_CONTENT, "测试展开内容");
		// With request code 0 and flags 0, an existing PendingIntent for an equal intent is
		// returned as is, so its extras stay as first set.
		PendingIntent contentItent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		// setLatestEventInfo is gone from the SDK: the builder sets the same texts.
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.mipmap.ic_launcher)
				.setTicker("测试通知栏--title")
				.setWhen(System.currentTimeMillis())
				.setContentTitle("测试展开title")
				.setContentText("测试展开内容") // 设置通知展开的具体内容
				.setContentIntent(contentItent)
				.build();
		// 设置通知的默认参数
		notification.defaults = Notification.DEFAULT_ALL;// 包括默认声音、震动和灯光
		if (notification != null) {
			// Posting again with id 1000 replaces the earlier notification rather than adding a
			// second one.
			mNotificationManager.notify(1000, notification);
		} // 设置唯一标识
	}

	/** Opened by tapping the test notification: shows the title and text it carried. */
	public static class PushActivity extends BaseFragmentActivity {
		static final String EXTRA_TITLE = "title";
		static final String EXTRA_CONTENT = "content";

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Converts 16 dp to pixels, so at density 2.0 the padding is 32 px; the cast drops any
			// fraction.
			int padding = (int) (16 * getResources().getDisplayMetrics().density);
			LinearLayout root = new LinearLayout(this);
			root.setOrientation(LinearLayout.VERTICAL);
			root.setPadding(padding, padding, padding, padding);
			TextView title = new TextView(this);
			title.setTextSize(18);
			title.setText(getIntent().getStringExtra(EXTRA_TITLE));
			TextView content = new TextView(this);
			content.setText(getIntent().getStringExtra(EXTRA_CONTENT));
			root.addView(title);
			root.addView(content);
			setContentView(root);
		}
	}

}
