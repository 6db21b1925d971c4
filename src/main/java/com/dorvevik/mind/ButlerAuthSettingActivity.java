package com.dorvevik.mind;

import android.content.Context;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.utils.PrefUtils;

/**
 * 管家权限管理 of the privacy settings: whether the butler (the app's helper) may record and remind
 * birthdays for the user; kept in the settings ("butler_auth") and told to the server.
 */
public class ButlerAuthSettingActivity extends BaseActivity {

	static final String KEY = "butler_auth";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("管家权限管理");
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(32, 32, 32, 32);
		Switch authSwitch = new Switch(this);
		authSwitch.setText("允许管家帮我记录和提醒生日");
		authSwitch.setChecked(getSharedPreferences(PrefUtils.PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY, true));
		authSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				getSharedPreferences(PrefUtils.PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY, isChecked)
						.apply();
				ApiClient.uploadUserSetting(KEY, isChecked ? "1" : "0", new ApiCallback() {
				});
			}
		});
		root.addView(authSwitch);
		TextView hint = new TextView(this);
		hint.setText("关闭后，管家将不再代您记录亲友生日和发送提醒");
		root.addView(hint);
		setContentView(root);
	}
}
