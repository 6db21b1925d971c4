/*
 * Settings screen with one switch, shown from the stored preference. Each change is written to
 * shared preferences as a boolean and uploaded to the server as "1" or "0", with no handling of
 * the reply.
 */
package com.dorvevik.mind;

import android.os.Bundle;
import android.widget.ToggleButton;

import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.utils.ThemeUtils;
import android.content.Context;
import android.widget.CompoundButton;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.api.ApiCallback;

public class SetWhoRememberMeActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(ThemeUtils.getThemeId(getApplicationContext()));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_setting_remmember);
		setTitle("谁记了我的生日");
		ToggleButton cb = (ToggleButton) findViewById(R.id.remmember);
		boolean bind = PrefUtils.isWhoRememberEnabled(this);
		cb.setChecked(bind);
		// The listener is attached after the stored value is shown, so opening the screen does not
		// save or upload.
		cb.setOnCheckedChangeListener(new WhoRememberListener(this));
	}

	/** Keeps the switch in the settings and tells the server. */
	static class WhoRememberListener implements CompoundButton.OnCheckedChangeListener {
		final SetWhoRememberMeActivity a;

		WhoRememberListener(SetWhoRememberMeActivity a) {
			this.a = a;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			a.getSharedPreferences(PrefUtils.PREFS_NAME, Context.MODE_PRIVATE).edit()
					.putBoolean("who_remember", isChecked).apply();
			ApiClient.uploadUserSetting("who_remember", isChecked ? "1" : "0", new ApiCallback() {
			});
		}
	}
}
