/*
 * Looks up the zodiac and constellation for a chosen birthday. The button opens a BirthDatePicker,
 * and the chosen Birthday fills four text views with its solar date, lunar date, zodiac and
 * constellation, after which the button is relabelled. Tapping the zodiac line switches it between
 * the year turning at 立春 and at 春节, with the view's tag recording which reading is shown. onResume
 * and onPause pair the analytics page start and end under one page name.
 */
package com.dorvevik.mind;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.calendar.BirthDate;
import com.dorvevik.mind.calendar.DateUtils;
import com.dorvevik.mind.entity.Birthday;
import com.dorvevik.mind.utils.ThemeUtils;
import com.dorvevik.mind.view.BirthDatePicker;

public class SeeZodiacActivity extends BaseActivity {
	private TextView solarView;

	private TextView lunarView;

	TextView zodiacView;

	private TextView constellationView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(ThemeUtils.getThemeId(getApplicationContext()));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_see_zodiac);

		setTitle("生肖星座查询");

		solarView = (TextView) findViewById(R.id.text_see_zodiac_solar);
		lunarView = (TextView) findViewById(R.id.text_see_zodiac_lunar);
		zodiacView = (TextView) findViewById(R.id.text_see_zodiac_zodiac);
		constellationView = (TextView) findViewById(R.id.text_see_zodiac_constellation);
		TextView goToButton = (TextView) findViewById(R.id.btn_see_zodiac);
		// The button is passed in so that the listener can relabel it after a date is picked.
		findViewById(R.id.btn_see_zodiac).setOnClickListener(
				new ZodiacClickListener(this, goToButton));
	}

	String pageName = "SeeZodiacActivity";

	public void showZodiacInfo(Birthday birthday) {
		// A null birthday leaves every view as it was.
		if (birthday != null) {
			solarView.setVisibility(View.VISIBLE);
			lunarView.setVisibility(View.VISIBLE);
			zodiacView.setVisibility(View.VISIBLE);
			constellationView.setVisibility(View.VISIBLE);
			solarView.setText("公历(阳历)：" + birthday.getSolarText());
			lunarView.setText("农历(阴历):" + birthday.getLunarText());
			zodiacView.setText("生肖（按立春）："
					+ DateUtils.getZodiac(birthday.getBirthDate(), true));

			// Resets the toggle to the 立春 reading and binds a new listener to the latest birthday,
			// so an earlier pick is not reused.
			zodiacView.setTag("a");
			zodiacView.setOnClickListener(new ZodiacDateClickListener(this,
					birthday));
			// For a lunar birthday, the month and day come from its BirthDate rather than from the
			// Birthday itself.
			if (birthday.isLunar()) {
				BirthDate dobJ = birthday
						.getBirthDate();
				constellationView.setText("星座："
						+ DateUtils.getConstellation(dobJ.getMonth(),
								dobJ.getDay()));
			} else {
				constellationView.setText("星座："
						+ DateUtils.getConstellation(birthday.getMonth(),
								birthday.getDay()));
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The same pageName is used in onPause so that the start and end calls pair up.
		MobclickAgent.onPageStart(pageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}

	/** Picks a birthday and shows its solar and lunar dates, zodiac and constellation. */
	static class ZodiacClickListener implements View.OnClickListener {
		final SeeZodiacActivity a;
		final TextView goToButton;

		ZodiacClickListener(SeeZodiacActivity a, TextView goToButton) {
			this.a = a;
			this.goToButton = goToButton;
		}

		@Override
		public void onClick(View v) {
			new BirthDatePicker(a).show(false, false, new BirthDatePicker.IBirthDateChooseListener() {
				@Override
				public void onBirthDateChoose(Birthday birthday) {
					goToButton.setText("重新选择");
					a.showZodiacInfo(birthday);
				}
			});
		}
	}

	/**
	 * The zodiac line switches between the year turning at 立春 (tag "a") and at the lunar new
	 * year.
	 */
	static class ZodiacDateClickListener implements View.OnClickListener {
		final SeeZodiacActivity a;
		final Birthday birthday;

		ZodiacDateClickListener(SeeZodiacActivity a, Birthday birthday) {
			this.a = a;
			this.birthday = birthday;
		}

		@Override
		public void onClick(View v) {
			// Any tag other than "a", including null, switches back to the 立春 reading.
			if ("a".equals(v.getTag())) {
				v.setTag("b");
				a.zodiacView.setText("生肖（按春节）："
						+ DateUtils.getZodiac(birthday.getBirthDate(), false));
			} else {
				v.setTag("a");
				a.zodiacView.setText("生肖（按立春）："
						+ DateUtils.getZodiac(birthday.getBirthDate(), true));
			}
		}
	}
}
