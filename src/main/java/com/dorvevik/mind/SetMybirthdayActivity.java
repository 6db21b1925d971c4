/*
 * Settings screen for the user's own birthday, with three switches. Two of them, show day and show
 * year, are stored together as one visibility code: 0 both, 1 day only, 2 neither. Showing the
 * year requires showing the day. The third switch turns the birthday reminder on or off. Each
 * change is written to the app's shared preferences and uploaded to the server, with no handling
 * of the reply.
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

public class SetMybirthdayActivity extends BaseActivity {
	private ToggleButton showDayToggle;
	ToggleButton showYearToggle;
	private ToggleButton remindToggle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(ThemeUtils.getThemeId(getApplicationContext()));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v3_setting_mycalender);
		setTitle("我的生日");
		int visibility = PrefUtils.getBirthdayVisibility(this);
		showDayToggle = (ToggleButton) findViewById(R.id.ck);
		showYearToggle = (ToggleButton) findViewById(R.id.ck2);
		remindToggle = (ToggleButton) findViewById(R.id.ck3);
		// The toggles are set before their listeners are attached, so showing the saved state does
		// not save or upload anything again.
		applyVisibility(visibility);
		// Any stored value other than 1 shows the reminder as off.
		boolean alerm = PrefUtils.getBirthdayRemind(this) == 1;
		remindToggle.setChecked(alerm);
		showDayToggle.setOnCheckedChangeListener(new ShowDayListener(this));
		showYearToggle.setOnCheckedChangeListener(new ShowYearListener(this));
		remindToggle.setOnCheckedChangeListener(new RemindListener(this));
	}

	private void applyVisibility(int visibility) {
		// Values other than 0, 1 and 2 leave both toggles unchecked, as created.
		switch (visibility) {
		case 0:
			showDayToggle.setChecked(true);
			showYearToggle.setChecked(true);
			break;
		case 1:
			showDayToggle.setChecked(true);
			showYearToggle.setChecked(false);
			break;
		case 2:
			showDayToggle.setChecked(false);
			showYearToggle.setChecked(false);
			break;
		default:
			break;
		}
	}

	/** Keeps who may see the birthday (0 day and year, 1 day only, 2 neither) and tells the server. */
	final void saveVisibility() {
		// Day off gives 2 whatever the year toggle says; day on gives 0 with the year and 1
		// without.
		int visibility = !showDayToggle.isChecked() ? 2 : (showYearToggle.isChecked() ? 0 : 1);
		getSharedPreferences(PrefUtils.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putInt("birthday_visibility", visibility).apply();
		ApiClient.uploadUserSetting("birthday_visibility", String.valueOf(visibility), new ApiCallback() {
		});
	}

	/** Hiding the day hides the year too. */
	static class ShowDayListener implements CompoundButton.OnCheckedChangeListener {
		final SetMybirthdayActivity a;

		ShowDayListener(SetMybirthdayActivity a) {
			this.a = a;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Turning the year off here runs ShowYearListener, which saves 2, so this call returns
			// without saving again.
			if (!isChecked && a.showYearToggle.isChecked()) {
				a.showYearToggle.setChecked(false);
				return;
			}
			a.saveVisibility();
		}
	}

	/** Showing the year shows the day too. */
	static class ShowYearListener implements CompoundButton.OnCheckedChangeListener {
		final SetMybirthdayActivity a;

		ShowYearListener(SetMybirthdayActivity a) {
			this.a = a;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked && !a.showDayToggle.isChecked()) {
				// Checking the day runs ShowDayListener, which saves 0 first, and the save below
				// writes 0 again.
				a.showDayToggle.setChecked(true);
			}
			a.saveVisibility();
		}
	}

	/** Whether the user is reminded of the own birthday (1 on, 0 off). */
	static class RemindListener implements CompoundButton.OnCheckedChangeListener {
		final SetMybirthdayActivity a;

		RemindListener(SetMybirthdayActivity a) {
			this.a = a;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int remind = isChecked ? 1 : 0;
			a.getSharedPreferences(PrefUtils.PREFS_NAME, Context.MODE_PRIVATE).edit()
					.putInt("birthday_remind", remind).apply();
			ApiClient.uploadUserSetting("birthday_remind", String.valueOf(remind), new ApiCallback() {
			});
		}
	}
}
