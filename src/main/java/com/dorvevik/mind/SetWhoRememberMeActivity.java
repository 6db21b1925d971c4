package com.dorvevik.mind;

import android.os.Bundle;
import android.widget.ToggleButton;

import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.utils.ThemeUtils;

public class SetWhoRememberMeActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(ThemeUtils.getThemeId(getApplicationContext()));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_setting_remmember);
		setTitle("谁记了我的生日");
		ToggleButton cb = (ToggleButton) findViewById(R.id.remmember);
		boolean bind = PrefUtils.isWhoRememberEnabled(this);
		// The saved state is set before the listener is attached, so loading it does not count as
		// a user change.
		cb.setChecked(bind);
		cb.setOnCheckedChangeListener(new WhoRememberListener(this));
	}
}
