package com.dorvevik.mind;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.utils.ThemeUtils;

/**
 * "谁记了我的生日" of the tool box: whether friends who keep the user's birthday are told about
 * it (the setting of SetWhoRememberMeActivity), with the way to that setting.
 */
public class WhoRememberMeActivity extends BaseActivity {

	TextView stateText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(ThemeUtils.getThemeId(getApplicationContext()));
		super.onCreate(savedInstanceState);
		setTitle("谁记了我的生日");
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(32, 32, 32, 32);
		stateText = new TextView(this);
		root.addView(stateText);
		Button settings = new Button(this);
		settings.setText("设置");
		settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(WhoRememberMeActivity.this, SetWhoRememberMeActivity.class));
			}
		});
		root.addView(settings);
		setContentView(root);
	}

	@Override
	protected void onResume() {
		super.onResume();
		stateText.setText(PrefUtils.isWhoRememberEnabled(this)
				? "已开启：记录了你生日的好友会出现在这里"
				: "已关闭：开启后可以看到谁记了你的生日");
	}
}
