/*
 * Converts a solar date picked by the user into its lunar date, its weekday, its distance from
 * today and the two solar terms of its month. Tapping the title opens a DatePickerDialog preset to
 * today. The chosen date becomes a Birthday whose Person name carries the weekday, and
 * showCalendarInfo fills in and reveals the lunar line and the solar-term line. onCreate looks up
 * the TextViews once, and the listener writes to them through package-visible fields.
 */
package com.dorvevik.mind;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.calendar.BirthDate;
import com.dorvevik.mind.calendar.LunarDate;
import com.dorvevik.mind.calendar.DateUtils;
import com.dorvevik.mind.entity.Birthday;
import com.dorvevik.mind.utils.ThemeUtils;

/**
 * 公农历转换
 * 
 */
public class ChangeDataActivity extends BaseActivity {
	TextView lunarDateText;
	TextView solarTermText;
	String pageName = "ChangeDataActivity";
	TextView yearText;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		setTheme(ThemeUtils.getTheme(getApplicationContext()));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_data);
		setTitle("公农历转换");
		TextView dateTitle = (TextView) findViewById(R.id.data_title);
		lunarDateText = (TextView) findViewById(R.id.lunar_data_text);
		solarTermText = (TextView) findViewById(R.id.solar_term_text);
		yearText = (TextView) findViewById(R.id.year_title_text);
		dateTitle.setOnClickListener(new DateTitleClickListener(this, dateTitle));
	}

	/**
	 * Shows the calendar information of the given anniversary.
	 * 
	 * @param anniversary
	 *            anniversary information
	 */
	public void showCalendarInfo(Birthday anniversary) {
		// Each line is built as a date, then a comma and the person's name (the weekday when
		// called from the date picker), then a comma and the day count.
		StringBuilder lunarInfo = new StringBuilder();
		BirthDate birthdate = anniversary.getBirthDate();
		// The day count is whatever BirthDate.daysUntil gives between the birth date and now.
		int days = birthdate.daysUntil(BirthDate.now());
		// Lunar anniversaries show a solar-labelled line built from getLocation. Solar ones are
		// converted through getLunarDate and rendered with the DateUtils year, month and day
		// names.
		if (anniversary.isLunar()) {
			lunarInfo.append("公历："); // add prefix
			lunarInfo.append(anniversary.getLocation()); // add date
			lunarInfo.append(","); // insert comma
			lunarInfo.append(anniversary.getPerson().getName());
			lunarInfo.append(",");
			lunarInfo.append("距今" + days + "天");
		} else {
			LunarDate lunarDate = anniversary.getBirthDate().getLunarDate();
			lunarInfo.append("农历:");
			lunarInfo.append(DateUtils.getLunarYearName(lunarDate.getYear()) + "年"
					+ DateUtils.getLunarMonthName(lunarDate.getMonth())
					+ DateUtils.getLunarDayName(lunarDate.getDay()));
			lunarInfo.append(",");
			lunarInfo.append(anniversary.getPerson().getName());
			lunarInfo.append(",");
			lunarInfo.append("距今" + days + "天");

		}
		lunarDateText.setText(lunarInfo.toString());
		lunarDateText.setVisibility(View.VISIBLE);

		/* 计算本月节气的日期 */

		BirthDate solarTime = anniversary.getBirthDate();
		// Both terms are computed for the year and month of the same date. The printed month is
		// the BirthDate month, which the picker listener sets 1-based.
		int firstTermDay = DateUtils.getFirstTermDay(solarTime.getYear(), solarTime.getMonth());
		String firstTermName = DateUtils.getTermName(solarTime.getYear(), solarTime.getMonth(),
				firstTermDay);
		int firstTermMonth = solarTime.getMonth();
		// For example, a month value of 3 with a first term on day 5 gives "3月5日", followed by the
		// term's name.
		String firstTermTime = firstTermMonth + "月" + firstTermDay + "日";
		int secondTermDay = DateUtils.getSecondTermDay(solarTime.getYear(), solarTime.getMonth());
		String secondTermName = DateUtils.getTermName(solarTime.getYear(), solarTime.getMonth(),
				secondTermDay);
		int secondTermMonth = solarTime.getMonth();
		String secondTermTime = secondTermMonth + "月" + secondTermDay + "日";
		solarTermText.setText("本月的节气有:" + firstTermTime + firstTermName + "，" + secondTermTime
				+ secondTermName);
		solarTermText.setVisibility(View.VISIBLE);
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

	/** Picks the solar date to convert; the title shows it and the lunar date and terms follow. */
	static class DateTitleClickListener implements View.OnClickListener {
		/**
		 * Index 0 is Sunday, matching Calendar.DAY_OF_WEEK where SUNDAY is 1, so the lookup index
		 * is DAY_OF_WEEK minus 1.
		 */
		static final String[] WEEKDAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
		final ChangeDataActivity a;
		final TextView title;

		DateTitleClickListener(ChangeDataActivity a, TextView title) {
			this.a = a;
			this.title = title;
		}

		@Override
		public void onClick(View v) {
			java.util.Calendar now = java.util.Calendar.getInstance();
			// The dialog starts on today, and Calendar.MONTH is already 0-based as the dialog
			// expects.
			new android.app.DatePickerDialog(a, new android.app.DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(android.widget.DatePicker view, int year, int month, int day) {
					java.util.Calendar c = java.util.Calendar.getInstance();
					// The DatePicker month is 0-based. The Calendar takes it as is, while the
					// title and the Birthday use month + 1, so picking February shows and stores
					// 2.
					c.set(year, month, day);
					title.setText(year + "年" + (month + 1) + "月" + day + "日");
					a.yearText.setText(year + "年");
					Birthday date = new Birthday(year, month + 1, day);
					com.dorvevik.mind.entity.Person who = new com.dorvevik.mind.entity.Person();
					// For example, DAY_OF_WEEK 2 (Monday) gives index 1, the Monday name.
					who.setName(WEEKDAYS[c.get(java.util.Calendar.DAY_OF_WEEK) - 1]);
					date.setPerson(who);
					a.showCalendarInfo(date);
				}
			}, now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH),
					now.get(java.util.Calendar.DAY_OF_MONTH)).show();
		}
	}
}
