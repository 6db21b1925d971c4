package com.dorvevik.mind.widget.WheelView;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Calendar;

/**
 * A solar date picker: three wheels for year (1900-2100), month and day, the day wheel following
 * the length of the chosen month. Dates are read and written as "yyyy-MM-dd". With the year
 * disabled (setYearEnable(false)) the year wheel is hidden and the date carries the year 1600,
 * which the app uses for "year unknown"; February then has 29 days.
 */
public class DateSelectorWheelView extends LinearLayout {

	public static final int MIN_YEAR = 1900;
	public static final int MAX_YEAR = 2100;
	/** Year written into dates while the year wheel is disabled. */
	public static final int NO_YEAR = 1600;
	/** Date shown before any date was set. */
	private static final int DEFAULT_YEAR = 1990;

	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;
	private boolean yearEnable = true;
	private boolean hasDate = false;
	private int dateType = 1;

	public DateSelectorWheelView(Context context) {
		super(context);
		init();
	}

	public DateSelectorWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		yearWheel = addWheel("年", new NumericWheelAdapter(MIN_YEAR, MAX_YEAR, "%d"));
		monthWheel = addWheel("月", new NumericWheelAdapter(1, 12, "%02d"));
		dayWheel = addWheel("日", new NumericWheelAdapter(1, 31, "%02d"));
		monthWheel.setCyclic(true);
		dayWheel.setCyclic(true);
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (wheel != dayWheel) {
					updateDays();
				}
				hasDate = true;
			}
		};
		yearWheel.addChangingListener(listener);
		monthWheel.addChangingListener(listener);
		dayWheel.addChangingListener(listener);
		setWheels(DEFAULT_YEAR, 1, 1);
		hasDate = false;
	}

	private WheelView addWheel(String label, WheelAdapter adapter) {
		WheelView wheel = new WheelView(getContext());
		wheel.setAdapter(adapter);
		wheel.setLabel(label);
		addView(wheel, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		return wheel;
	}

	private void updateDays() {
		int days = daysOfMonth(getYear(), monthWheel.getCurrentItem() + 1);
		int day = dayWheel.getCurrentItem();
		dayWheel.setAdapter(new NumericWheelAdapter(1, days, "%02d"));
		dayWheel.setCurrentItem(Math.min(day, days - 1));
	}

	private int getYear() {
		return yearEnable ? MIN_YEAR + yearWheel.getCurrentItem() : NO_YEAR;
	}

	private static int daysOfMonth(int year, int month) {
		if (year == NO_YEAR && month == 2) {
			return 29;
		}
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	private void setWheels(int year, int month, int day) {
		if (year >= MIN_YEAR && year <= MAX_YEAR) {
			yearWheel.setCurrentItem(year - MIN_YEAR);
		}
		monthWheel.setCurrentItem(Math.max(1, Math.min(12, month)) - 1);
		updateDays();
		dayWheel.setCurrentItem(Math.min(Math.max(1, day), dayWheel.getAdapter().getItemsCount()) - 1);
	}

	/**
	 * Shows a "yyyy-MM-dd" date. A year outside 1900-2100 (such as 1600, "no year") leaves the year
	 * wheel where it is; an unreadable string changes nothing.
	 */
	public void setDate(String date) {
		int[] ymd = parse(date);
		if (ymd == null) {
			return;
		}
		setWheels(ymd[0], ymd[1], ymd[2]);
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

	/** The chosen date as "yyyy-MM-dd" (year 1600 while the year is disabled). */
	public String getSelectedDate() {
		return String.format("%04d-%02d-%02d", getYear(), monthWheel.getCurrentItem() + 1,
				dayWheel.getCurrentItem() + 1);
	}

	/** Whether a date was set, or picked by the user. */
	public boolean hasDate() {
		return hasDate;
	}

	/** Whether the wheels have nothing to pick from (never once built). */
	public boolean isEmpty() {
		return yearWheel.getAdapter() == null || yearWheel.getAdapter().getItemsCount() == 0;
	}

	/** Shows or hides the year wheel; hidden, the date's year reads 1600. */
	public void setYearEnable(boolean enable) {
		yearEnable = enable;
		yearWheel.setVisibility(enable ? View.VISIBLE : View.GONE);
		updateDays();
	}

	public boolean isYearEnable() {
		return yearEnable;
	}

	/** Parses "yyyy-MM-dd" (also "yyyy-M-d"); null when unreadable. */
	static int[] parse(String date) {
		if (TextUtils.isEmpty(date)) {
			return null;
		}
		String[] parts = date.trim().split("[-/ ]");
		if (parts.length < 3) {
			return null;
		}
		try {
			return new int[] { Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
					Integer.parseInt(parts[2].length() > 2 ? parts[2].substring(0, 2) : parts[2]) };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Numbers from min to max, formatted with a String.format pattern. */
	static class NumericWheelAdapter implements WheelAdapter {
		private final int min;
		private final int max;
		private final String format;

		NumericWheelAdapter(int min, int max, String format) {
			this.min = min;
			this.max = max;
			this.format = format;
		}

		@Override
		public int getItemsCount() {
			return max - min + 1;
		}

		@Override
		public String getItem(int index) {
			if (index < 0 || index >= getItemsCount()) {
				return null;
			}
			return String.format(format, min + index);
		}

		@Override
		public int getMaximumLength() {
			return Math.max(String.valueOf(max).length(), String.valueOf(min).length());
		}

		@Override
		public int getItemId(int position) {
			return min + position;
		}
	}
}
