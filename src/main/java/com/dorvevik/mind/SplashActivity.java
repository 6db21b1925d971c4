/*
 * Launch screen that does one-time setup and then hands straight over to MainFrameActivity.
 * onCreate applies the theme, asks ApiClient for the config unless a fetch has already succeeded,
 * saves a service number read from Umeng online config, updates the start counters in PrefUtils,
 * starts CoreService and calls enterMainFrame, which finishes the activity. Umeng page timing is
 * recorded by hand in onResume and onPause under pageName.
 */
package com.dorvevik.mind;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.entity.FamousMan;
import com.dorvevik.mind.service.CoreService;
import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.utils.ThemeUtils;
import com.dorvevik.mind.utils.WindowUtil;
import android.os.Looper;
import android.os.Message;
import org.json.JSONObject;
import com.dorvevik.mind.api.ApiCallback;

public class SplashActivity extends Activity {
	/**
	 * Bound to the main looper; any message it receives calls enterMainFrame unless the activity
	 * is already finishing.
	 */
	private Handler handler = new SplashHandler(this);
	private int delayState = 2;
	String pageName = "SplashActivity";
	private FamousMan userInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate so that the window and the inflated views
		// pick it up.
		int theme = ThemeUtils.getThemeResId(getApplicationContext());
		setTheme(theme);
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, because changing window features
		// after content is added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFormat(PixelFormat.TRANSPARENT);

		setContentView(R.layout.splash);
		// Automatic activity timing is turned off, so the manual onPageStart/onPageEnd calls under
		// pageName are the only page records.
		MobclickAgent.openActivityDurationTrack(false);

		fetchConfig();

		// 读取电话号码的在线参数
		String serviceNum = OnlineConfigAgent.getInstance().getConfigParams(
				this, "serviceNum");
		// 有该参数时保存
		if (StringUtils.isNotBlank(serviceNum))
			PrefUtils.setServiceNumber(this, serviceNum);
		WindowUtil.hideSystemBars(this.getWindow().getDecorView());
		// The today flag is cleared first and set again only when PrefUtils reports the first
		// start of the day, so it ends up true only on that launch.
		PrefUtils.setFirstStartToday(getApplicationContext(), false);
		PrefUtils.countStart();
		if (PrefUtils.isFirstStartOfDay(getApplicationContext())) {
			PrefUtils.setFirstStartToday(getApplicationContext(), true);
			delayState = 0;
		}
		Intent service = new Intent(getApplicationContext(), CoreService.class);
		startService(service);
		// enterMainFrame calls finish, but onCreate still runs to its end, so the push agent below
		// is still started.
		enterMainFrame();
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
	}

	public void fetchConfig() {
		// Only a successful ConfigCallback sets this flag, so a failed or unanswered request is
		// sent again on the next launch.
		boolean hasRun = PrefUtils.isConfigFetched(getApplicationContext());
		if (!hasRun) {
			ApiClient.fetchConfig(new ConfigCallback(this));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
	}

	private void enterMainFrame() {
		PrefUtils.setGuideVersion(getApplicationContext(), 34);
		try {
			Intent intent = new Intent();
			intent.setClass(this, MainFrameActivity.class);
			// NO_USER_ACTION stops onUserLeaveHint from being called on this screen during the
			// hand-off. SINGLE_TOP reuses a MainFrameActivity that is already at the top of the
			// task instead of starting a second one.
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		} catch (Exception e) {
		}
		// Runs even when starting the main screen throws, so the splash never stays open.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(pageName);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(pageName);
	}

	String splashKey = "splash";

	/** Any message sent to the splash hands off to the main screen. */
	static class SplashHandler extends Handler {
		final SplashActivity a;

		SplashHandler(SplashActivity a) {
			super(Looper.getMainLooper());
			this.a = a;
		}

		@Override
		public void handleMessage(Message msg) {
			if (!a.isFinishing()) {
				a.enterMainFrame();
			}
		}
	}

	/** Keeps the app's settings from the server (the service number) and marks today's fetch done. */
	static class ConfigCallback extends ApiCallback {
		final SplashActivity a;

		ConfigCallback(SplashActivity a) {
			this.a = a;
		}

		@Override
		public void success(int code, JSONObject data, JSONObject rawJson) {
			String serviceNum = data.optString("serviceNum");
			if (StringUtils.isNotBlank(serviceNum)) {
				PrefUtils.setServiceNumber(a.getApplicationContext(), serviceNum);
			}
			// Set even when serviceNum is blank, so any successful response stops later fetches.
			PrefUtils.setConfigFetched(a.getApplicationContext());
		}
	}
}
