/*
 * Shows a screen that asks for an account: a title, with a default when the "title" extra is
 * blank, and an icon chosen by the "type" extra. Two buttons start LoginActivity or
 * NewPhoneRegistActivity for result under request code 1, passing type along. The screen closes
 * with RESULT_OK when one of those returns RESULT_OK. It also closes when a "com.octinn.login"
 * broadcast arrives while PrefUtils reports a login; the receiver posts to a Handler, which
 * finishes only if the activity is not already finishing.
 */
package com.dorvevik.mind;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.utils.ThemeUtils;

public class LoginHelperActivity extends BaseActivity {
	private final int type = 1;
	String pageName = "LoginHelperActivity";
	Handler handler = new HelperHandler(LoginHelperActivity.this);
	BroadcastReceiver receiver = new HelperReceiver(LoginHelperActivity.this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(ThemeUtils.getCurrentTheme(getApplicationContext()));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loginhelper);

		String titleStr = getIntent().getStringExtra("title");
		int type = getIntent().getIntExtra("type", 0);

		if (StringUtils.isBlank(titleStr)) {
			titleStr = "登录";
		}
		ImageView headIcon = (ImageView) findViewById(R.id.head_icon);
		// Types 0, 1 and 3 each set a drawable, and 3 also logs an event. Type 2 and any other
		// value keep the layout's icon.
		switch (type) {
		case 0:
			headIcon.setBackgroundResource(R.drawable.filter_switch_icon);
			break;
		case 1:
			headIcon.setBackgroundResource(R.drawable.toast_phone);
			break;
		case 3:
			headIcon.setBackgroundResource(R.drawable.birthday_check_bg);
			MobclickAgent.onEvent(LoginHelperActivity.this, "entry_rememberMyBirth_sign");
			break;
		default:
			break;
		}
		setTitle(titleStr);
		// Both listeners capture the extra's type and pass it on to the screen they open.
		findViewById(R.id.three_three_layout).setOnClickListener(new HelperFirstClickListener(LoginHelperActivity.this,type));
		findViewById(R.id.two_two_layout).setOnClickListener(new HelperSecondClickListener(LoginHelperActivity.this,type));

		// Registered last in onCreate and unregistered in onDestroy.
		registerReceiver(receiver, new IntentFilter("com.octinn.login"));
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 1 is handled, and both buttons use it. A successful login or registration
		// therefore ends this screen with success for its own caller.
		if (1 == requestCode
				&& resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	/** The first option: sign in to an existing account (request 1). */
	static class HelperFirstClickListener implements android.view.View.OnClickListener {
		final LoginHelperActivity a;
		final int type;

		HelperFirstClickListener(LoginHelperActivity a, int type) {
			this.a = a;
			this.type = type;
		}

		@Override
		public void onClick(android.view.View v) {
			a.startActivityForResult(new Intent(a, LoginActivity.class).putExtra("type", type)
					.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION), 1);
		}
	}

	/** The second option: register with a phone number (request 1). */
	static class HelperSecondClickListener implements android.view.View.OnClickListener {
		final LoginHelperActivity a;
		final int type;

		HelperSecondClickListener(LoginHelperActivity a, int type) {
			this.a = a;
			this.type = type;
		}

		@Override
		public void onClick(android.view.View v) {
			a.startActivityForResult(new Intent(a, NewPhoneRegistActivity.class).putExtra("type", type)
					.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION), 1);
		}
	}

	/** Closes the screen as signed in (posted from the login broadcast). */
	static class HelperHandler extends Handler {
		final LoginHelperActivity a;

		HelperHandler(LoginHelperActivity a) {
			this.a = a;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			// The result and the broadcast can both try to close the screen; this check stops
			// setResult and finish from repeating once finishing has begun.
			if (!a.isFinishing()) {
				a.setResult(Activity.RESULT_OK);
				a.finish();
			}
		}
	}

	/** A login elsewhere ("com.octinn.login") ends this screen too. */
	static class HelperReceiver extends BroadcastReceiver {
		final LoginHelperActivity a;

		HelperReceiver(LoginHelperActivity a) {
			this.a = a;
		}

		@Override
		public void onReceive(android.content.Context context, Intent intent) {
			if (com.dorvevik.mind.utils.PrefUtils.isLoggedIn(context)) {
				// The message carries no data; handleMessage ignores its contents.
				a.handler.sendEmptyMessage(0);
			}
		}
	}
}
