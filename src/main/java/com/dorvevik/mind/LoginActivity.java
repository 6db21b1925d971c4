/*
 * Runs the sign-in screen as a ViewPager. The quick-login page is always first, and unless the
 * intent asks for fastLogin, a password page comes second, with two tab headers that follow the
 * selected page. Intent extras read in onCreate decide which pages exist, which page opens first
 * and where the user goes on leaving. The nested adapter and listeners hold the activity and read
 * its fields directly. Leaving runs through exitLoginFlow, which logs the open page, may open
 * GuideForNew, and then calls finishAndRedirect, which may reopen MainFrameActivity before
 * finishing.
 */
package com.dorvevik.mind;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.fragement.FastLoginFragment;
import com.dorvevik.mind.fragement.LoginFragment;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.PrefUtils;

import java.util.ArrayList;

public class LoginActivity extends BaseFragmentActivity {
	String pageName = "LoginActivity";
	/**
	 * Holds this activity. It is registered in onCreate and unregistered in onDestroy, so the two
	 * calls must stay paired.
	 */
	BroadcastReceiver receiver = new LoginReceiver(LoginActivity.this);
	com.dorvevik.mind.fragement.FastLoginFragment fastLoginFragment;
	com.dorvevik.mind.fragement.LoginFragment loginFragment;
	private ImageView quickLoginIcon;
	private TextView quickLoginText;
	private ImageView oldLoginIcon;
	private TextView oldLoginText;
	ViewPager viewPager;
	/**
	 * Raw list that LoginPagerAdapter reads and casts to Fragment. Index 0 is always the
	 * quick-login fragment; index 1 exists only when fastLogin is false.
	 */
	ArrayList fragments = new ArrayList();
	private boolean forLog = false;
	private boolean fastLogin = false;
	private boolean fromStart;
	private boolean fromNotification = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, or Android rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		registerReceiver(receiver, new IntentFilter(
				"com.octinn.kill_log"));

		// Each missing extra defaults to false. fromStart routes leaving through GuideForNew,
		// forLog and fastLogin go to the fragments, and fromNotification affects tracking here and
		// the redirect in finishAndRedirect.
		fromStart = getIntent().getBooleanExtra("fromStart", false);
		forLog = getIntent().getBooleanExtra("forLog", false);
		fastLogin = getIntent().getBooleanExtra("fastLogin", false);
		fromNotification = getIntent().getBooleanExtra("fromNotification",
				false);

		quickLoginText = (TextView) findViewById(R.id.quick_login_text);
		oldLoginText = (TextView) findViewById(R.id.old_login_text);
		quickLoginIcon = (ImageView) findViewById(R.id.quick_login_icon);
		oldLoginIcon = (ImageView) findViewById(R.id.old_login_icon);

		findViewById(R.id.back_button).setOnClickListener(new LoginClickListener(LoginActivity.this));

		viewPager = (ViewPager) findViewById(R.id.viewpager);
		fastLoginFragment = FastLoginFragment.newInstance(fromStart, forLog,
				fastLogin);
		fragments.add(fastLoginFragment);

		// Single-page mode widens the quick-login header's right margin by 45dp converted to
		// pixels, restyles its text, and hides its icon and the whole old-login header.
		// switchLoginTab is never called here, so no tab click listeners are installed.
		if (fastLogin) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ((RelativeLayout) findViewById(
					R.id.quick_login_layout)).getLayoutParams();
			layoutParams.rightMargin = AppUtils.dipToPx(LoginActivity.this, 45.0F);
			quickLoginText.setText("手机免密码登录");
			quickLoginText.setTextSize(15);
			quickLoginText.setTextColor(getResources().getColor(
					R.color.text_black1));
			quickLoginIcon.setVisibility(View.GONE);
			findViewById(R.id.old_login_layout).setVisibility(View.GONE);
		} else {
			// Two-page mode adds the password page second. switchLoginTab(0) highlights the first
			// tab and installs the header click listeners.
			loginFragment = LoginFragment.newInstance(fromStart, forLog);
			fragments.add(loginFragment);
			switchLoginTab(0);
		}

		if (fromNotification) {
			AppUtils.trackEvent(this, "frequent_notice", "click");
			PrefUtils.setNoticeRead(this, false);
		}
		// The adapter reads fragments for both count and items, so the list must be complete
		// before this line.
		viewPager.setAdapter(new LoginPagerAdapter(LoginActivity.this,getSupportFragmentManager()));

		viewPager.setOnPageChangeListener(new LoginPageChangeListener(LoginActivity.this));
		// The "type" extra picks the first page: 1 selects page 0, 2 selects page 1, and any other
		// value leaves the pager on page 0. With one page, ViewPager clamps index 1 to the last
		// page.
		int type = getIntent().getIntExtra("type", 0);
		switch (type) {
		case 1:
			viewPager.setCurrentItem(0);
			break;
		case 2:
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	/**
	 * Colours the tab at position (0 quick, 1 password) green and the other gray, and shows only
	 * the matching icon. Every call logs the "quick_login"/"view" event whichever tab is selected,
	 * and replaces both header click listeners with new instances.
	 */
	private void switchLoginTab(int position) {
		quickLoginText.setTextColor(getResources().getColor(
				position == 0 ? R.color.text_green : R.color.text_gray_dark));
		oldLoginText.setTextColor(getResources().getColor(
				position == 1 ? R.color.text_green : R.color.text_gray_dark));
		quickLoginIcon.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
		oldLoginIcon.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
		AppUtils.trackEvent(LoginActivity.this, "quick_login", "view");
		findViewById(R.id.quick_login_layout).setOnClickListener(new QuickLoginClickListener(LoginActivity.this));
		findViewById(R.id.old_login_layout).setOnClickListener(new OldLoginClickListener(LoginActivity.this));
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
		// Unregistering here balances the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Logs one exit event. In two-page mode it uses the current page: 0 gives quick_login and 1
	 * gives old_login. In fastLogin mode it logs code_login. For the start flow it first opens
	 * GuideForNew with single-top and no-user-action flags and the app's transition, then always
	 * finishes through finishAndRedirect.
	 */
	final void exitLoginFlow() {
		if (!fastLogin) {
			switch (viewPager.getCurrentItem()) {
			case 0:
				AppUtils.trackEvent(LoginActivity.this, "quick_login", "exit");
				break;
			case 1:
				AppUtils.trackEvent(LoginActivity.this, "old_login", "exit");
				break;
			default:
				break;
			}
		}

		if (fastLogin) {
			AppUtils.trackEvent(LoginActivity.this, "code_login", "exit");
		}

		if (fromStart) {
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, GuideForNew.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(intent);
			overridePendingTransition(AppUtils
					.getEnterAnim(getApplicationContext()), AppUtils
					.getExitAnim(getApplicationContext()));
		}
		finishAndRedirect();
	}

	/**
	 * Redirects only for notification launches where MyApplication is logged in or not pending
	 * sync. For example, fromNotification true, isLoggedIn false and isPendingSync true gives no
	 * redirect. finish runs in every case.
	 */
	public void finishAndRedirect() {
		if (fromNotification
				&& (MyApplication.getInstance().isLoggedIn() || !MyApplication
						.getInstance().isPendingSync())) {
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, MainFrameActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
		}
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Start-flow backs leave through exitLoginFlow, as in onKeyDown. Otherwise the default back
	 * handling finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		if (fromStart) {
			exitLoginFlow();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here without calling super. The default key handling that leads
		// to onBackPressed is skipped, so the start flow is routed through exitLoginFlow here and
		// any other hardware back press ends in finishAndRedirect.
		if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
			if (fromStart) {
				exitLoginFlow();
			} else {
				finishAndRedirect();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Every result is passed to the password fragment after the base class handles it. In
	 * fastLogin mode that fragment is null, so the result is not forwarded.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (null != loginFragment) {
			loginFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	/** Login is done elsewhere ("com.octinn.kill_log"): this screen closes. */
	static class LoginReceiver extends BroadcastReceiver {
		final LoginActivity a;

		LoginReceiver(LoginActivity a) {
			this.a = a;
		}

		@Override
		public void onReceive(android.content.Context context, Intent intent) {
			// RESULT_OK lets a caller see success, such as LoginHelperActivity, which waits on
			// request 1 for this result.
			a.setResult(RESULT_OK);
			a.finish();
		}
	}

	/** The back button leaves the login flow. */
	static class LoginClickListener implements View.OnClickListener {
		final LoginActivity a;

		LoginClickListener(LoginActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			a.exitLoginFlow();
		}
	}

	/** The login pages: fast login, then (unless fastLogin) the password login. */
	static class LoginPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
		final LoginActivity a;

		LoginPagerAdapter(LoginActivity a, android.support.v4.app.FragmentManager fm) {
			super(fm);
			this.a = a;
		}

		@Override
		public android.support.v4.app.Fragment getItem(int position) {
			// The position indexes the fragment list directly; position 1 exists only in two-page
			// mode.
			return (android.support.v4.app.Fragment) a.fragments.get(position);
		}

		@Override
		public int getCount() {
			return a.fragments.size();
		}
	}

	/** The tabs follow the page shown. */
	static class LoginPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		final LoginActivity a;

		LoginPageChangeListener(LoginActivity a) {
			this.a = a;
		}

		@Override
		public void onPageSelected(int position) {
			// In fastLogin mode the header is styled once in onCreate, so page changes leave it
			// untouched.
			if (!a.fastLogin) {
				a.switchLoginTab(position);
			}
		}
	}

	static class QuickLoginClickListener implements View.OnClickListener {
		final LoginActivity a;

		QuickLoginClickListener(LoginActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			a.viewPager.setCurrentItem(0);
		}
	}

	static class OldLoginClickListener implements View.OnClickListener {
		final LoginActivity a;

		OldLoginClickListener(LoginActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			// Moves to the password page only when it exists.
			if (a.fragments.size() > 1) {
				a.viewPager.setCurrentItem(1);
			}
		}
	}
}
