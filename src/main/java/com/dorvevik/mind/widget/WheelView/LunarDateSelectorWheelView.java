package com.dorvevik.mind.widget.WheelView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dorvevik.mind.calendar.BirthDate;
import com.dorvevik.mind.calendar.LunarDate;

import java.util.ArrayList;
import java.util.List;

/**
 * A Chinese lunar date picker: wheels for the year (1900-2100), the month (正月..腊月, with the
 * leap month of that year, e.g. 闰四月, after its namesake) and the day (初一..三十, as many as the
 * month has). Dates come in and go out as solar "yyyy-MM-dd" (setDate,
 * getSelectedDateInSolar), or as the lunar numbers themselves (getSelectedDate, getSelectedYear,
 * getSelectedMonth, getSelectedDay, isSelectedLeapMonth). With the year disabled the year wheel is
 * hidden, the year reads 1600 ("year unknown") and no solar conversion is possible: the solar
 * getters then give "1600-" with the lunar month and day.
 */
public class LunarDateSelectorWheelView extends LinearLayout {

	private static final String[] MONTH_NAMES = { "正月", "二月", "三月", "四月", "五月", "六月", "七月",
			"八月", "九月", "十月", "冬月", "腊月" };
	private static final String[] DAY_NAMES = { "初一", "初二", "初三", "初四", "初五", "初六", "初七",
			"初八", "初九", "初十", "十一", "十二", "十三", "十四", "十五", "十六", "十七", "十八", "十九", "二十",
			"廿一", "廿二", "廿三", "廿四", "廿五", "廿六", "廿七", "廿八", "廿九", "三十" };

	private static final int MIN_YEAR = LunarDate.MIN_YEAR;
	/** The last lunar year the table covers completely. */
	private static final int MAX_YEAR = LunarDate.MAX_YEAR - 1;
	private static final int DEFAULT_YEAR = 1990;

	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;
	/** Months of the shown year, leap month negative (e.g. -4 after 4). */
	private List<Integer> months = new ArrayList<Integer>();
	private boolean yearEnable = true;
	private boolean hasDate = false;
	private int dateType = 2;

	public LunarDateSelectorWheelView(Context context) {
		super(context);
		init();
	}

	public LunarDateSelectorWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		yearWheel = addWheel(new DateSelectorWheelView.NumericWheelAdapter(MIN_YEAR, MAX_YEAR, "%d"), "年");
		monthWheel = addWheel(null, null);
		dayWheel = addWheel(null, null);
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (wheel == yearWheel) {
					updateMonths();
				} else if (wheel == monthWheel) {
					updateDays();
				}
				hasDate = true;
			}
		};
		yearWheel.addChangingListener(listener);
		monthWheel.addChangingListener(listener);
		dayWheel.addChangingListener(listener);
		setLunar(DEFAULT_YEAR, 1, 1);
		hasDate = false;
	}

	private WheelView addWheel(WheelAdapter adapter, String label) {
		WheelView wheel = new WheelView(getContext());
		if (adapter != null) {
			wheel.setAdapter(adapter);
		}
		wheel.setLabel(label);
		addView(wheel, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		return wheel;
	}

	/** The lunar year the month and day wheels are built for (1600 while disabled). */
	private int getYear() {
		return yearEnable ? MIN_YEAR + yearWheel.getCurrentItem() : DateSelectorWheelView.NO_YEAR;
	}

	private void updateMonths() {
		Integer selected = months.isEmpty() ? 1 : months.get(Math.min(monthWheel.getCurrentItem(), months.size() - 1));
		months = new ArrayList<Integer>();
		int leap = yearEnable ? LunarDate.leapMonth(getYear()) : 0;
		String[] names = new String[leap > 0 ? 13 : 12];
		int n = 0;
		for (int m = 1; m <= 12; m++) {
			months.add(m);
			names[n++] = MONTH_NAMES[m - 1];
			if (m == leap) {
				months.add(-m);
				names[n++] = "闰" + MONTH_NAMES[m - 1];
			}
		}
		monthWheel.setAdapter(new ArrayWheelAdapter(names));
		int index = months.indexOf(selected);
		if (index < 0) {
			// A leap month that this year lacks falls back to the ordinary month.
			index = months.indexOf(Math.abs(selected));
		}
		monthWheel.setCurrentItem(Math.max(0, index));
		updateDays();
	}

	private void updateDays() {
		int month = months.get(Math.min(monthWheel.getCurrentItem(), months.size() - 1));
		int days = yearEnable ? LunarDate.monthDays(getYear(), month) : 30;
		if (days <= 0) {
			days = 30;
		}
		String[] names = new String[days];
		System.arraycopy(DAY_NAMES, 0, names, 0, days);
		int day = dayWheel.getCurrentItem();
		dayWheel.setAdapter(new ArrayWheelAdapter(names));
		dayWheel.setCurrentItem(Math.min(day, days - 1));
	}

	/** Shows a lunar date; month negative for a leap month. */
	private void setLunar(int year, int month, int day) {
		if (year >= MIN_YEAR && year <= MAX_YEAR) {
			yearWheel.setCurrentItem(year - MIN_YEAR);
		}
		months.clear();
		updateMonths();
		int index = months.indexOf(month);
		if (index < 0) {
			index = months.indexOf(Math.abs(month));
		}
		monthWheel.setCurrentItem(Math.max(0, index));
		updateDays();
		dayWheel.setCurrentItem(Math.max(1, day) - 1);
	}

	/**
	 * Shows the lunar day of a solar "yyyy-MM-dd" date. With the year 1600 ("no year") the month
	 * and day are taken as lunar ones; unreadable or out-of-range dates change nothing.
	 */
	public void setDate(String solarDate) {
		int[] ymd = DateSelectorWheelView.parse(solarDate);
		if (ymd == null) {
			return;
		}
		if (ymd[0] == DateSelectorWheelView.NO_YEAR) {
			setLunar(ymd[0], ymd[1], ymd[2]);
			hasDate = true;
			return;
		}
		LunarDate lunar = new BirthDate(ymd[0], ymd[1], ymd[2]).toLunarDate();
		if (lunar == null) {
			return;
		}
		setLunar(lunar.getYear(), lunar.getMonth(), lunar.getDay());
		hasDate = true;
	}

	/** The date is a solar "yyyy-MM-dd" date whichever type (1 solar, 2 lunar) it was picked as. */
	public void setDateWithType(String date, int type) {
		dateType = type;
		setDate(date);
	}

	public int getDateType() {
		return dateType;
	}

	public int getSelectedYear() {
		return getYear();
	}

	/** The lunar month 1..12 (a leap month gives its namesake's number). */
	public int getSelectedMonth() {
		return Math.abs(selectedMonthSigned());
	}

	public int getSelectedDay() {
		return dayWheel.getCurrentItem() + 1;
	}

	public boolean isSelectedLeapMonth() {
		return selectedMonthSigned() < 0;
	}

	private int selectedMonthSigned() {
		return months.get(Math.min(monthWheel.getCurrentItem(), months.size() - 1));
	}

	/** The chosen lunar date as "yyyy-MM-dd" (the leap flag is isSelectedLeapMonth()). */
	public String getSelectedDate() {
		return String.format("%04d-%02d-%02d", getYear(), getSelectedMonth(), getSelectedDay());
	}

	/** The solar "yyyy-MM-dd" of the chosen lunar date; see the class note for a disabled year. */
	public String getSelectedDateInSolar() {
		if (!yearEnable) {
			return getSelectedDate();
		}
		BirthDate solar = new LunarDate(getYear(), selectedMonthSigned(), getSelectedDay()).getBirthDate();
		if (solar == null) {
			return "";
		}
		return String.format("%04d-%02d-%02d", solar.getYear(), solar.getMonth(), solar.getDay());
	}

	public boolean hasDate() {
		return hasDate;
	}

	/** Whether the wheels have nothing to pick from (never once built). */
	public boolean isEmpty() {
		return months.isEmpty();
	}

	/** Shows or hides the year wheel; hidden, the year reads 1600. */
	public void setYearEnable(boolean enable) {
		yearEnable = enable;
		yearWheel.setVisibility(enable ? View.VISIBLE : View.GONE);
		updateMonths();
	}

	public boolean isYearEnable() {
		return yearEnable;
	}
}
