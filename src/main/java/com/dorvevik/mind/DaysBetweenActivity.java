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
		// The sign of computeDays depends on the order of the two dates. abs shows the same count
		// whichever date is earlier.
		int daysBetween = computeDays();
		resultView.setText("查询结果：" + Math.abs(daysBetween) + "天");
		resultView.setVisibility(View.VISIBLE);

	}

	public int computeDays() {
		if (startDate == null || endDate == null) {
			// -1 is also a real result when the end date is one day before the start. calculate
			// checks for null dates itself before calling this.
			return -1;
		}

		return startDate.toCalendar().daysTo(endDate.toCalendar());

	}

}
