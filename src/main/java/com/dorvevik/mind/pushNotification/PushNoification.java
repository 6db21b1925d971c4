package com.dorvevik.mind.pushNotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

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
		@SuppressWarnings("deprecation")
		Notification notification = new Notification(R.mipmap.ic_launcher,
				"测试通知栏--title", System.currentTimeMillis());
		// 设置通知的默认参数
		notification.defaults = Notification.DEFAULT_ALL;// 包括默认声音、震动和灯光
		// Tapping the notification opens PushActivity.
		Intent notificationIntent = new Intent(this, PushActivity.class);
		// With request code 0 and flags 0, a later PendingIntent for the same intent matches this
		// one.
		PendingIntent contentItent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		notification.setLatestEventInfo(this, "测试展开title",
				"测试展开内容", contentItent); // 设置通知展开的具体内容
		if (notification != null) {
			// The fixed id 1000 makes each launch replace the earlier notification instead of
			// adding another.
			mNotificationManager.notify(1000, notification);
		} // 设置唯一标识
	}

}
