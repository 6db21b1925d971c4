/*
 * Shows a month calendar as three grid pages held in a ScrollLayoutView, with a list view below
 * that follows the selected day. The pages form a ring: currentPage holds currentDate's month,
 * (currentPage + 1) % 3 the next month and (currentPage + 2) % 3 the previous one. addGridPages
 * sets up this ring, and ScrollCallback, reloadDate and goToToday keep it. selectedPosition is one
 * cell index shared by all pages, computed from the weekday of the month's first day. Every month
 * change goes through refreshTitle, which updates the title and the back-to-today item and starts
 * LoadPricesTask to refill the current page.
 */
package com.dorvevik.mind;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.text.TextUtils;


import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.date.BirthDate;
import com.dorvevik.mind.date.CalendarDataHelper;
import com.dorvevik.mind.date.LunarDate;
import com.dorvevik.mind.entity.Birthday;
import com.dorvevik.mind.entity.CalendarItem;
import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.ThemeUtils;
import com.dorvevik.mind.view.BirthDatePicker;
import com.dorvevik.mind.view.CalendarGridView;
import com.dorvevik.mind.view.CalendarListView;
import com.dorvevik.mind.view.ScrollLayoutView;

import java.util.Comparator;
import java.util.HashMap;

public class CalendarActivity extends BaseActivity {
	
	/**
	 * The child of scrollLayout that shows currentDate's month; only ScrollCallback changes it.
	 */
	int currentPage;//0<=currentPage<=2
	
	ScrollLayoutView scrollLayout;
	CalendarListView listView;
	
    boolean weekMode;
    
    int offset;
    
	MenuItem todayMenuItem;
	
	CalendarListAdapter gridAdapter;
	
	private TextView monthTitle;
	
	/**
	 * Cell index of the selected day within a grid page; -1 until initViews computes it.
	 */
	int selectedPosition = -1;
	
	Typeface typeface;
	
	/**
	 * The reference day: today, or the birthday passed in as "data". goToToday and the today item
	 * compare against it.
	 */
	private BirthDate baseDate = BirthDate.today();
	/**
	 * Set to the first of the shown month by initViews, reloadDate and goToToday; ScrollCallback
	 * moves it by whole months.
	 */
	BirthDate currentDate = null;
	private boolean fromNotification = false;
	
	String pageName = "CalendarActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView so that the views are
		// created with it.
		int style = ThemeUtils.getThemeStyle(getApplicationContext());
		setTheme(style);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar);
		AppUtils.logEvent(this, "calendar", "view");
		initActionBar();
		
		MyApplication app = MyApplication.getInstance();
		typeface = app.getAvantGardeFont();
		// initViews runs before addGridPages because the pages are built from the currentDate and
		// selectedPosition it sets.
		initViews();
		// True when launched from a local notification. The launch is tracked here, and the flag
		// later makes goBack open the main screen instead of just closing.
		fromNotification = getIntent().getBooleanExtra("launch", false);
		if (fromNotification) {
			com.dorvevik.stats.Analytics.trackNotificationOpen(getApplicationContext());
			HashMap map = new HashMap();
			map.put("type", "calendar");
			MobclickAgent.onEvent(getApplicationContext(), 
					          "LocalNotification", map);
		}
		com.dorvevik.stats.Analytics.trackEvent(
													getApplicationContext(), "opencalendar");
		addGridPages();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			goBack();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setIcon(R.drawable.transparent_icon);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		RelativeLayout titleLayout = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.title_calendar, null);
		monthTitle = (TextView)titleLayout.findViewById(R.id.title_text);
		getActionBar().setCustomView(titleLayout);
		getActionBar().setDisplayShowCustomEnabled(true);
		// Only the title icon opens the date picker.
		titleLayout.findViewById(R.id.title_icon).setOnClickListener(titleClickListener);
	}
	
	private void initViews() {
		scrollLayout = (ScrollLayoutView)findViewById(R.id.layout_scroll);
		listView = (CalendarListView)findViewById(R.id.list);
		listView.setView(scrollLayout);
		
		Intent intent = getIntent();
		// A Birthday passed as "data" moves the starting month and the selected day to that date
		// instead of today.
		Birthday birthday = (Birthday)intent.getSerializableExtra("data");
		if (birthday != null) {
			baseDate = birthday.toBirthDate();
		}
		currentDate = baseDate.copy();
		currentDate.setDay(1);
		int dayOfWeek = currentDate.getDayOfWeek();
		// Mapping a weekday of 0 to 7 puts that day last in the week, so day d of a month whose
		// first falls on weekday w sits at cell (w - 1) + (d - 1). For a first on a Wednesday (3),
		// day 10 is cell 3 + 10 - 2 = 11.
		dayOfWeek = dayOfWeek == 0 ? 7 : dayOfWeek;
		selectedPosition = dayOfWeek + baseDate.getDay() - 2;
		
		refreshTitle();
		// Month changes from swiping arrive through ScrollCallback.
		scrollLayout.setScrollCallback(new ScrollCallback(this));
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (listView != null && hasFocus) {
			// Reapplied whenever the window regains focus, including the first time after
			// onCreate.
			listView.setSelectPosition(selectedPosition);
		}
	}
	
	final void refreshTitle() {
		if (weekMode) {
			int dayOfWeek = currentDate.getDayOfWeek();
			dayOfWeek = dayOfWeek == 0 ? 7 : dayOfWeek;
			offset = selectedPosition - dayOfWeek + 2;
		}
		// Year followed by a zero-padded month, so month 5 shows as 05.
		monthTitle.setText(String.format("%d年%02d月", 
				currentDate.getYear(), currentDate.getMonth()));
		// The back-to-today item shows only while a month other than baseDate's is on screen. The
		// item can still be null when this first runs from onCreate, before the menu exists.
		if (currentDate.getMonth() != baseDate.getMonth() || 
				currentDate.getYear() != baseDate.getYear()) {
			if (todayMenuItem != null) {
				todayMenuItem.setVisible(true);
			}
		} else {
			if (todayMenuItem != null) {
				todayMenuItem.setVisible(false);
			}
		}
		// Each title refresh starts a new background reload of the current page's days.
		new LoadPricesTask(this).execute();
	}
	
	final void scrollToSelected() {
		// Does nothing while gridAdapter is null. Otherwise it takes the selected cell's date on
		// the current page and scrolls the list to that date's row, or to row 0 when the date is
		// absent.
		if (gridAdapter != null) {
			CalendarGridView view = (CalendarGridView)scrollLayout.getChildAt(currentPage);
			CalendarAdapter adapter = (CalendarAdapter)view.getAdapter();
			CalendarItem item = (CalendarItem)adapter.getItem(selectedPosition);
			
			int position = gridAdapter.findPosition(item.getDate());
			listView.setSelection(position);
			gridAdapter.notifyDataSetInvalidated();
		}
	}
	
	View.OnClickListener titleClickListener = new TitleClickListener(this);
	
	/**
	 * Returns the configured person when their birthday falls on the given day (showLunar true) or
	 * in the given month (showLunar false), else null. Lunar birthdays are compared in the lunar
	 * calendar for a day match and converted to a solar month for a month match.
	 */
	public com.dorvevik.mind.entity.Person findDayInfo(int year, int month, int day, boolean showLunar) {
		Person person = MyApplication.getInstance().getConfigInfo();
		if (person.hasBirthday()) {
			if (showLunar) {
				BirthDate solar = new BirthDate(year, month, day);
				LunarDate lunar = solar.toLunar();
				// For a lunar birthday the solar day is converted to lunar, and both month and day
				// must match; a null conversion counts as no match.
				boolean aBoolean = person.isLunar();
				if (aBoolean) {
					if (lunar != null && lunar.getMonth() == person.getMonth() && 
							lunar.getDay() == person.getDay()) {
						return person;
					}
				} else if (person.getMonth() == solar.getMonth() && 
						person.getDay() == solar.getDay()) {
					return person;
				}
			} else {
				boolean aBoolean = person.isLunar();
				if (!aBoolean) {
					if (person.getMonth() == month) {
						return person;
					}
				} else {
					// With lunar repeat the birthday is converted within the asked year, so its
					// solar month can move from year to year. A lunar date that is invalid in that
					// year matches nothing.
					aBoolean = person.isLunarRepeat();
					if (aBoolean) {
						// lunar birthday: convert this year's lunar date to its solar month
						LunarDate lunar = new LunarDate(
														year, person.getMonth(), person.getDay());
						boolean valid = lunar.isValid();
						if (valid) {
							BirthDate solar = lunar.toSolar();
							int solarMonth = solar.getMonth();
							if (solarMonth == month)
								return person;
						}
					} else {
						// Without repeat, the fixed solar date stored on the person is used.
						BirthDate gregorian = person.getSolarDate();
						if (gregorian != null && gregorian.getMonth() == month) {
							return person;
						}
					}
				}
			}
		}
		return null;
	}
	
	private void addGridPages() {
		// Pages are added as current, next, previous, which gives the ring. One copy of the date
		// is moved by +1 and then -2 months.
		BirthDate gridDate = currentDate.copy();
		CalendarGridView gridView = new CalendarGridView(this);
		gridView.setAdapter(new CalendarAdapter(this, this, CalendarDataHelper.getMonthDays(this, gridDate)));
		gridView.setOnItemClickListener(itemClickListener);
		
		gridDate.addMonths(1);
		CalendarGridView nextGridView = new CalendarGridView(this);
		nextGridView.setAdapter(new CalendarAdapter(this, this, CalendarDataHelper.getMonthDays(this, gridDate)));
		nextGridView.setOnItemClickListener(itemClickListener);
		
		gridDate.addMonths(-2);
		CalendarGridView previousGridView = new CalendarGridView(this);
		previousGridView.setAdapter(new CalendarAdapter(this, this, CalendarDataHelper.getMonthDays(this, gridDate)));
		previousGridView.setOnItemClickListener(itemClickListener);
		
		scrollLayout.addView(gridView);
		scrollLayout.addView(nextGridView);
		scrollLayout.addView(previousGridView);
		
		scrollToSelected();
	}
	
	public AdapterView.OnItemClickListener itemClickListener = new DayClickListener(this);
	
	/**
	 * Shows a badge only within a week. A value of 0 gives 今天 at full opacity, 1 gives 明天, and 2
	 * to 7 give N天后, the latter two at half opacity. The age with 岁 follows for a birthday, or the
	 * count with 周年 otherwise; 3 days before a 30th birthday reads 3天后30岁.
	 */
	public void bindDayCell(Person person, DayViewHolder holder) {
		int days = person.getDaysLeft();
		if (days < 8) {
			holder.badgeText.setVisibility(View.VISIBLE);
			holder.badgeText.setAlpha(0.5f);
			StringBuilder builder = new StringBuilder();
			if (days == 0) {
				builder.append("今");
				holder.badgeText.setAlpha(1.0f);
			} else if (days == 1) {
				builder.append("明");
			} else {
				builder.append(String.valueOf(days));
			}
			builder.append("天");
			if (days > 1) {
				builder.append("后");
			}
			boolean birthday = person.isBirthday();
			if (birthday) {
				builder.append(person.getYearCount() + "岁");
				holder.badgeText.setBackgroundResource(R.drawable.zodiac_cell_bg);
			} else {
				builder.append(person.getYearCount() + "周年");
				holder.badgeText.setBackgroundResource(R.drawable.received_cell_bg);
			}
			holder.badgeText.setText(builder.toString());
			holder.badgeText.setPadding(8, 5, 8, 5);
		} else {
			holder.badgeText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Moves all three pages to the picked date's month and selects its day, using the same ring
	 * positions and cell formula as initViews. currentPage itself does not change.
	 */
	final void reloadDate(Birthday birthday) {
		int year = birthday.getYear();
		int month = birthday.getMonth();
		int day = birthday.getDay();
		
		BirthDate date = new BirthDate(year, month, day);
		currentDate = date.copy();
		currentDate.setDay(1);
		int dayOfWeek = currentDate.getDayOfWeek();
		selectedPosition = (dayOfWeek == 0 ? 7 : dayOfWeek) + day - 2;
		BirthDate first = currentDate.copy();
		
		CalendarGridView gridView = (CalendarGridView)scrollLayout.getChildAt(currentPage);
		CalendarAdapter adapter = (CalendarAdapter)gridView.getAdapter();
		adapter.setData(CalendarDataHelper.getMonthDays(this, first));
		adapter.notifyDataSetChanged();
		
		first.addMonths(1);
		gridView = (CalendarGridView)scrollLayout.getChildAt((currentPage + 1) % 3);
		adapter = (CalendarAdapter)gridView.getAdapter();
		adapter.setData(CalendarDataHelper.getMonthDays(this, first));
		adapter.notifyDataSetChanged();
		
		first.addMonths(-2);
		gridView = (CalendarGridView)scrollLayout.getChildAt((currentPage + 2) % 3);
		adapter = (CalendarAdapter)gridView.getAdapter();
		adapter.setData(CalendarDataHelper.getMonthDays(this, first));
		adapter.notifyDataSetChanged();
		
		refreshTitle();
	}
	
	/**
	 * Works like reloadDate, but for baseDate, the reference day.
	 */
	private void goToToday() {
		currentDate = baseDate.copy();
		currentDate.setDay(1);
		int dayOfWeek = currentDate.getDayOfWeek();
		selectedPosition = (dayOfWeek == 0 ? 7 : dayOfWeek) + baseDate.getDay() - 2;
		BirthDate first = currentDate.copy();
		
		CalendarGridView gridView = (CalendarGridView)scrollLayout.getChildAt(currentPage);
		CalendarAdapter adapter = (CalendarAdapter)gridView.getAdapter();
		adapter.setData(CalendarDataHelper.getMonthDays(this, first));
		adapter.notifyDataSetChanged();
		
		first.addMonths(1);
		gridView = (CalendarGridView)scrollLayout.getChildAt((currentPage + 1) % 3);
		adapter = (CalendarAdapter)gridView.getAdapter();
		adapter.setData(CalendarDataHelper.getMonthDays(this, first));
		adapter.notifyDataSetChanged();
		
		first.addMonths(-2);
		gridView = (CalendarGridView)scrollLayout.getChildAt((currentPage + 2) % 3);
		adapter = (CalendarAdapter)gridView.getAdapter();
		adapter.setData(CalendarDataHelper.getMonthDays(this, first));
		adapter.notifyDataSetChanged();
				
		refreshTitle();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 0 is the id onOptionsItemSelected matches to go back to today.
		menu.add(0, 0, 0, "回到今天").setIcon(R.drawable.today_icon)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);
		todayMenuItem = menu.findItem(0);
		super.onCreateOptionsMenu(menu);
		// Hidden at first; refreshTitle shows it once another month is on screen.
		todayMenuItem.setVisible(false);
		return true;
	}
	
	@Override
	@Instrumented
	public boolean onOptionsItemSelected(MenuItem item) {
		VdsAgent.onOptionsItemSelected(this, item);
		switch (item.getItemId()) {
		case android.R.id.home:
			goBack();
			VdsAgent.handleClickResult(new Boolean(true));
			return true;
		// After moving, control passes on to the superclass, so the result returned is the
		// superclass's.
		case 0:
			goToToday();
			break;
		}
		boolean result = super.onOptionsItemSelected(item);
		VdsAgent.handleClickResult(new Boolean(result));
		return result;
	}
	
	private void goBack() {
		// After a notification launch, the main screen is started single-top, so an instance
		// already on top is reused.
		if (fromNotification) {
			Intent intent = new Intent(CalendarActivity.this, MainFrameActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		} else {
			finish();
			// Otherwise the page closes with the app's own transition animations.
			overridePendingTransition(AppUtils.getEnterAnimation(getApplicationContext()), AppUtils.getExitAnimation(getApplicationContext()));
		}
	}
	
	public void showDatePicker() {
		BirthDatePicker datePicker = new BirthDatePicker(this, 
				new Birthday(currentDate.getYear(), currentDate.getMonth(), currentDate.getDay()));
		// The picked date comes back through DateChangeCallback.
		datePicker.show(false, false, new DateChangeCallback(this));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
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
	
	Comparator comparator = new DateComparator(this);

	/** A day cell: the day, its lunar day or term, and the birthday badge. */
	static class DayViewHolder {
		TextView dayText;
		TextView lunarText;
		TextView badgeText;
	}

	/** One month as a grid of days, with the configured birthday's badge on its day. */
	static class CalendarAdapter extends android.widget.BaseAdapter {
		final CalendarActivity a;
		final Context context;
		java.util.List items;

		CalendarAdapter(CalendarActivity a, Context context, java.util.List items) {
			this.a = a;
			this.context = context;
			this.items = items;
		}

		public void setData(java.util.List items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DayViewHolder holder;
			// Cells are built in code the first time and reused afterwards through the holder in
			// their tag. Everything below is set on every call because a reused cell keeps the
			// previous day's state.
			if (convertView == null) {
				LinearLayout cell = new LinearLayout(context);
				cell.setOrientation(LinearLayout.VERTICAL);
				cell.setGravity(Gravity.CENTER);
				holder = new DayViewHolder();
				holder.dayText = new TextView(context);
				holder.lunarText = new TextView(context);
				holder.lunarText.setTextSize(10);
				holder.badgeText = new TextView(context);
				holder.badgeText.setTextSize(9);
				cell.addView(holder.dayText);
				cell.addView(holder.lunarText);
				cell.addView(holder.badgeText);
				cell.setTag(holder);
				convertView = cell;
			} else {
				holder = (DayViewHolder) convertView.getTag();
			}
			CalendarItem item = (CalendarItem) items.get(position);
			BirthDate date = item.getDate();
			holder.dayText.setText(String.valueOf(date.getDay()));
			if (a.typeface != null) {
				holder.dayText.setTypeface(a.typeface);
			}
			// A solar term name, when present, takes the place of the lunar day.
			holder.lunarText.setText(TextUtils.isEmpty(item.getTermName()) ? item.getLunarText() : item.getTermName());
			// Days from neighbouring months are drawn at 40% opacity and get no badge lookup.
			convertView.setAlpha(item.isInMonth() ? 1f : 0.4f);
			convertView.setSelected(position == a.selectedPosition);
			// The selected cell's tint wins over today's; all other cells are reset to
			// transparent.
			convertView.setBackgroundColor(position == a.selectedPosition ? 0x22FF5A5F : item.isToday() ? 0x11000000 : 0);
			Person person = item.isInMonth() ? a.findDayInfo(date.getYear(), date.getMonth(), date.getDay(), true) : null;
			if (person != null) {
				a.bindDayCell(person, holder);
			} else {
				holder.badgeText.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/** The days listed below the grid (the list view's adapter), found by date. */
	static class CalendarListAdapter extends android.widget.ArrayAdapter<CalendarItem> {
		CalendarListAdapter(Context context, java.util.List<CalendarItem> items) {
			super(context, android.R.layout.simple_list_item_1, items);
		}

		/** The row of the date, or 0. */
		public int findPosition(BirthDate date) {
			for (int i = 0; i < getCount(); i++) {
				if (getItem(i).getDate().isSameDay(date)) {
					return i;
				}
			}
			return 0;
		}
	}

	/** Orders days by date. */
	static class DateComparator implements Comparator {
		final CalendarActivity a;

		DateComparator(CalendarActivity a) {
			this.a = a;
		}

		@Override
		public int compare(Object o1, Object o2) {
			BirthDate d1 = ((CalendarItem) o1).getDate();
			BirthDate d2 = ((CalendarItem) o2).getDate();
			// Only the sign of daysTo is used, so the comparator gives -1, 0 or 1 whatever the
			// distance.
			return Integer.signum(d2.daysTo(d1));
		}
	}

	/** A day tapped is selected. */
	static class DayClickListener implements AdapterView.OnItemClickListener {
		final CalendarActivity a;

		DayClickListener(CalendarActivity a) {
			this.a = a;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The index applies to every page, though only the tapped grid is redrawn here.
			a.selectedPosition = position;
			((android.widget.BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
			a.listView.setSelectPosition(position);
			a.scrollToSelected();
		}
	}

	/** Swiping to the next or previous month: the page beyond it is refilled and the title follows. */
	static class ScrollCallback implements ScrollLayoutView.ScrollCallback {
		final CalendarActivity a;

		ScrollCallback(CalendarActivity a) {
			this.a = a;
		}

		@Override
		public void onPageChanged(int page, boolean forward) {
			// Worked case: from page 0, a forward swipe lands on page 1, which already holds the
			// next month. Page (1 + 1) % 3 = 2, which held the previous month, is refilled with
			// the month after. A backward swipe from 0 to 2 refills page (2 + 2) % 3 = 1.
			a.currentPage = page;
			a.currentDate.addMonths(forward ? 1 : -1);
			BirthDate beyond = a.currentDate.copy();
			beyond.addMonths(forward ? 1 : -1);
			int beyondPage = (page + (forward ? 1 : 2)) % 3;
			CalendarGridView grid = (CalendarGridView) a.scrollLayout.getChildAt(beyondPage);
			CalendarAdapter adapter = (CalendarAdapter) grid.getAdapter();
			adapter.setData(CalendarDataHelper.getMonthDays(a, beyond));
			adapter.notifyDataSetChanged();
			a.refreshTitle();
		}
	}

	/** The month title picks a date to jump to. */
	static class TitleClickListener implements View.OnClickListener {
		final CalendarActivity a;

		TitleClickListener(CalendarActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			a.showDatePicker();
		}
	}

	/** The date picked: all three pages show its month. */
	static class DateChangeCallback implements BirthDatePicker.IBirthDateChooseListener {
		final CalendarActivity a;

		DateChangeCallback(CalendarActivity a) {
			this.a = a;
		}

		@Override
		public void onBirthDateChoose(Birthday birthday) {
			// A null result leaves the calendar as it is.
			if (birthday != null) {
				a.reloadDate(birthday);
			}
		}
	}

	/** Rereads the shown month's days off the main thread (they carry lunar dates and terms), then redraws. */
	static class LoadPricesTask extends android.os.AsyncTask<Void, Void, java.util.List> {
		final CalendarActivity a;
		BirthDate month;

		LoadPricesTask(CalendarActivity a) {
			this.a = a;
		}

		@Override
		protected void onPreExecute() {
			// The month is copied on the main thread before the background step, so later swipes
			// do not change which month is loaded.
			month = a.currentDate.copy();
		}

		@Override
		protected java.util.List doInBackground(Void... params) {
			return CalendarDataHelper.getMonthDays(a, month);
		}

		@Override
		protected void onPostExecute(java.util.List days) {
			// Skipped once the screen is finishing, or while the page at currentPage does not
			// exist yet. That can happen because initViews starts the first load before
			// addGridPages adds the pages.
			if (a.isFinishing() || a.scrollLayout.getChildCount() <= a.currentPage) {
				return;
			}
			// The result goes to whichever page is current when it arrives.
			CalendarGridView grid = (CalendarGridView) a.scrollLayout.getChildAt(a.currentPage);
			CalendarAdapter adapter = (CalendarAdapter) grid.getAdapter();
			if (adapter != null) {
				adapter.setData(days);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
