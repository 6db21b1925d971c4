/*
 * Shows how many days lie between two dates the user picks. Each date label opens the system date
 * picker through a shared DateClick base, which stores the date as a Birthday with 1-based months
 * and shows it on the label. Once both dates are set, calculate shows the absolute day count, so
 * the order of the two dates does not matter.
 */
package com.dorvevik.mind;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.entity.Birthday;
import com.dorvevik.mind.utils.ThemeUtils;

public class DaysBetweenActivity extends BaseActivity {

	TextView startDateView;
	TextView endDateView;
	/**
	 * Null until picked; calculate needs both.
	 */
	Birthday startDate;
	Birthday endDate;
	private TextView resultView;
	String pageName = "DaysBetweenActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(ThemeUtils.getThemeResId(getApplicationContext()));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_days_between);

		startDateView = (TextView) findViewById(R.id.start_date);
		endDateView = (TextView) findViewById(R.id.end_date);
		resultView = (TextView) findViewById(R.id.result);
		// The result stays hidden until both dates are set.
		resultView.setVisibility(View.GONE);

		startDateView.setOnClickListener(new StartDateClickListener(this));

		endDateView.setOnClickListener(new EndDateClickListener(this));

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

	public void calculate() {
		if (startDate == null) {
			showShortToast("请选择开始日期");
			return;
		}
		if (endDate == null) {
			showShortToast("请选择结束日期");
			return;
		}
		// The sign is dropped, so an end date before the start shows the same count.
		int daysBetween = computeDays();
		resultView.setText("查询结果：" + Math.abs(daysBetween) + "天");
		resultView.setVisibility(View.VISIBLE);

	}

	public int computeDays() {
		if (startDate == null || endDate == null) {
			// Returns -1 only when a date is missing; calculate checks both first, so it never
			// sees this value.
			return -1;
		}

		// The count comes from daysTo on the two Birthdays' calendars, and calculate shows its
		// absolute value.
		return startDate.toCalendar().daysTo(endDate.toCalendar());

	}

	/** Picks a date with the system picker; the days between are shown once both are set. */
	abstract static class DateClick implements View.OnClickListener {
		final DaysBetweenActivity a;

		DateClick(DaysBetweenActivity a) {
			this.a = a;
		}

		abstract Birthday current();

		abstract void set(Birthday date);

		@Override
		public void onClick(View v) {
			java.util.Calendar now = java.util.Calendar.getInstance();
			Birthday shown = current();
			// The picker opens on the date already chosen, or on today. Birthday months run 1 to
			// 12 and the picker's 0 to 11, so March is 3 in Birthday and 2 here, and month + 1
			// converts back.
			int y = shown == null ? now.get(java.util.Calendar.YEAR) : shown.getYear();
			int m = shown == null ? now.get(java.util.Calendar.MONTH) : shown.getMonth() - 1;
			int d = shown == null ? now.get(java.util.Calendar.DAY_OF_MONTH) : shown.getDay();
			new android.app.DatePickerDialog(a, new android.app.DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(android.widget.DatePicker view, int year, int month, int day) {
					set(new Birthday(year, month + 1, day));
					// The result refreshes only when both dates are set.
					if (a.startDate != null && a.endDate != null) {
						a.calculate();
					}
				}
			}, y, m, d).show();
		}
	}

	static class StartDateClickListener extends DateClick {
		StartDateClickListener(DaysBetweenActivity a) {
			super(a);
		}

		@Override
		Birthday current() {
			return a.startDate;
		}

		@Override
		void set(Birthday date) {
			a.startDate = date;
			// The label shows year, month and day, each followed by its Chinese unit character.
			a.startDateView.setText(date.getYear() + "年" + date.getMonth() + "月" + date.getDay() + "日");
		}
	}

	static class EndDateClickListener extends DateClick {
		EndDateClickListener(DaysBetweenActivity a) {
			super(a);
		}

		@Override
		Birthday current() {
			return a.endDate;
		}

		@Override
		void set(Birthday date) {
			a.endDate = date;
			a.endDateView.setText(date.getYear() + "年" + date.getMonth() + "月" + date.getDay() + "日");
		}
	}
}
