/*
 * Shows the resident notification setting screen, where two buttons turn the preference on or off
 * and two entries open the help page. onCreate marks a sync as pending on the app, then finds the
 * views and wires every clickable one to this activity's onClick, which branches on the view id.
 */
package com.dorvevik.mind;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.PrefUtils;

/**
 * 通知栏常驻设置
 */
public class NotifySettingActivity extends BaseActivity implements View.OnClickListener {

	private TextView tipView;
	private Button closeButton;
	private Button openButton;
	private LinearLayout helpLayout;
	private LinearLayout settingsLayout;
	private LinearLayout faqLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notify_setting_layout);
		// The pending flag is set each time this screen opens, whatever the user then chooses.
		MyApplication.getInstance().setPendingSync(true);
		initViews();
		bindListeners();
	}

	public void initViews() {
		setTitle("通知栏常驻设置");
		tipView = (TextView) findViewById(R.id.notify_tip);
		// The percentage is fixed text shown in red through HTML.
		tipView.setText(Html.fromHtml("<font color = 'red'>85%</font>的用户开启了通知栏常驻"));
		closeButton = (Button) findViewById(R.id.action_close);
		openButton = (Button) findViewById(R.id.action_open);
		helpLayout = (LinearLayout) findViewById(R.id.button_help);
		settingsLayout = (LinearLayout) findViewById(R.id.button_settings);
		faqLayout = (LinearLayout) findViewById(R.id.button_faq);
	}

	public void bindListeners() {
		closeButton.setOnClickListener(this);
		openButton.setOnClickListener(this);
		helpLayout.setOnClickListener(this);
		settingsLayout.setOnClickListener(this);
		faqLayout.setOnClickListener(this);
	}

	@Override
	@Instrumented
	public void onClick(View v) {
		VdsAgent.onClick(this, v);
		// Open and close only write the preference and show a toast; help and FAQ share one
		// branch.
		switch (v.getId()) {
		case R.id.action_close:
			PrefUtils.setNotifyResident(this, false);
			showShortToast("通知栏常驻 已关闭");
			break;
		case R.id.action_open:
			PrefUtils.setNotifyResident(this, true);
			showShortToast("通知栏常驻 已开启");
			break;
		case R.id.button_help:
		case R.id.button_faq:
			openHelpPage();
			break;
		case R.id.button_settings:
			break;
		}
	}

	/**
	 * Opens the in-app browser on the help URL from AppUtils; NO_USER_ACTION keeps this screen's
	 * onUserLeaveHint from being called as it moves to the back.
	 */
	public void openHelpPage() {
		Intent intent = new Intent();
		intent.setClass(this, WebBrowserActivity.class);
		intent.putExtra("url",
				AppUtils.getHelpUrl());
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
