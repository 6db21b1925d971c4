package com.dorvevik.mind;

import android.os.Bundle;
import android.widget.ToggleButton;

import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.utils.ThemeUtils;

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
		// 0 shows day and year, 1 shows the day only, and 2 shows neither. Any other value leaves
		// both toggles in their layout state.
		int visibility = PrefUtils.getBirthdayVisibility(this);
		showDayToggle = (ToggleButton) findViewById(R.id.ck);
		showYearToggle = (ToggleButton) findViewById(R.id.ck2);
		remindToggle = (ToggleButton) findViewById(R.id.ck3);
		// The saved state is applied before the listeners are attached, so this initial setChecked
		// does not trigger them.
		applyVisibility(visibility);
		// A stored value of 1 means the reminder is on; any other value means off.
		boolean alerm = PrefUtils.getBirthdayRemind(this) == 1;
		remindToggle.setChecked(alerm);
		showDayToggle.setOnCheckedChangeListener(new ShowDayListener(this));
		showYearToggle.setOnCheckedChangeListener(new ShowYearListener(this));
		remindToggle.setOnCheckedChangeListener(new RemindListener(this));
	}

	private void applyVisibility(int visibility) {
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
}
