/*
 * Fetches one price calendar from the server and shows it month by month as rows of seven day
 * cells. PriceCallback turns the reply into PriceItems and fills the prices map keyed "month-day".
 * buildPriceMap then groups the items by month, padding each month's first week and any missing
 * days with blank items, and showPrices draws the groups, looking up each day's price in the map.
 */
package com.dorvevik.mind;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.date.BirthDate;
import com.dorvevik.mind.entity.PriceItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class CalendarPriceActivity extends BaseActivity {
	
	LinearLayout container;
	
	/**
	 * Fixed query values sent with every request.
	 */
	private int priceTypeId = 131;
	private String cityCode = "321";
	private String productCode = "2404";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.price_info);
		container = (LinearLayout)findViewById(R.id.price_container);
		loadPrices();
	}
	
	public void loadPrices() {
		ApiClient.fetchCalendarPrices(priceTypeId, cityCode, productCode, new PriceCallback(this));
	}
	
	/**
	 * Expects items ordered by month, then day; a null or empty list gives an empty map. Worked
	 * case for (5,3), (5,4), (5,6), (6,1): May gets its week padding, then 3, 4, a filler for 5,
	 * and 6. The month change then stores May and starts June with its own padding and 1.
	 */
	public LinkedHashMap buildPriceMap(ArrayList list) {
		LinkedHashMap map = new LinkedHashMap();
		if (list == null || list.size() == 0) {
			return map;
		}
		ArrayList items = new ArrayList();
		String key = null;
		int currentDay = -1;
		int currentMonth = -1;
		for (int i = 0; i < list.size(); i++) {
			PriceItem item = (PriceItem)list.get(i);
			int month = item.getMonth();
			int day = item.getDay();
			if (currentDay == -1) {
				currentDay = day;
			}
			if (currentMonth == -1) {
				currentMonth = month;
			}
			// A new month closes the previous group and restarts the day count at the new month's
			// first listed day.
			if (currentMonth != month && items.size() != 0) {
				map.put(key, items);
				items = new ArrayList();
				currentDay = day;
			}
			if (items.size() == 0) {
				key = formatMonthKey(month, day);
				ArrayList intervals = buildWeekPlaceholders(month, day);
				if (intervals.size() != 0) {
					items.addAll(intervals);
				}
			}
			// fill the days without a price
			if (day != currentDay) {
				// Fillers carry their month and day, so they show the day number without a price;
				// gaps are filled only forward.
				for (int j = currentDay; j < day; j++) {
					PriceItem placeholder = new PriceItem();
					placeholder.setMonth(month);
					placeholder.setDay(j);
					items.add(placeholder);
				}
			}
			items.add(item);
			// currentDay now holds the next day expected.
			currentDay++;
			currentMonth = month;
		}
		map.put(key, items);
		return map;
	}
	
	/**
	 * Returns one blank item (day and month -1) for each cell before the given day. Weekday 0
	 * becomes 6 and the others drop by one, so a Wednesday (3) gets 2 blanks. Today's year is used
	 * for the date.
	 */
	public ArrayList buildWeekPlaceholders(int month, int day) {
		ArrayList list = new ArrayList();
		BirthDate date = BirthDate.today();
		date.setMonth(month);
		date.setDay(day);
		int value = date.getDayOfWeek();
		if (value == 0) {
			value = 6;
		} else {
			value--;
		}
		if (value > 0) {
			for (int i = 0; i < value; i++) {
				PriceItem item = new PriceItem();
				item.setDay(-1);
				item.setMonth(-1);
				list.add(item);
			}
		}
		return list;
	}
	
	public String formatMonthKey(int month, int day) {
		// Uses today's year with the given month and day; the key text is whatever getDateString
		// returns.
		BirthDate date = BirthDate.today();
		date.setMonth(month);
		date.setDay(day);
		return date.getDateString();
	}
	

	/** Prices of the shown days, by "month-day". */
	final java.util.HashMap<String, String> prices = new java.util.HashMap<>();

	/** Lays the months out as weeks of seven cells, each day with its price. */
	final void showPrices(LinkedHashMap map) {
		container.removeAllViews();
		float dp = getResources().getDisplayMetrics().density;
		for (Object key : map.keySet()) {
			android.widget.TextView heading = new android.widget.TextView(this);
			heading.setText(String.valueOf(key));
			heading.setPadding((int) (12 * dp), (int) (8 * dp), 0, (int) (4 * dp));
			container.addView(heading);
			ArrayList items = (ArrayList) map.get(key);
			LinearLayout week = null;
			for (int i = 0; i < items.size(); i++) {
				// Because each month starts with its week padding, every seventh item opens a new
				// row and days land in their weekday column.
				if (i % 7 == 0) {
					week = new LinearLayout(this);
					container.addView(week);
				}
				PriceItem item = (PriceItem) items.get(i);
				android.widget.TextView cell = new android.widget.TextView(this);
				cell.setGravity(android.view.Gravity.CENTER);
				// Padding items (day -1) stay empty cells.
				if (item.getDay() > 0) {
					String price = prices.get(item.getMonth() + "-" + item.getDay());
					cell.setText(item.getDay() + (price == null ? "" : "\n¥" + price));
				}
				// Each cell gets an equal share of the row width.
				week.addView(cell, new LinearLayout.LayoutParams(0, (int) (48 * dp), 1));
			}
		}
	}

	/** The calendar's days ({"items": [{"month", "day", "price"}]}): shown month by month. */
	static class PriceCallback extends com.dorvevik.mind.api.ApiCallback {
		final CalendarPriceActivity a;

		PriceCallback(CalendarPriceActivity a) {
			this.a = a;
		}

		@Override
		public void success(int code, org.json.JSONObject data, org.json.JSONObject rawJson) {
			org.json.JSONArray array = data.optJSONArray("items");
			ArrayList list = new ArrayList();
			// Cleared before refilling so that prices from an earlier reply do not linger.
			a.prices.clear();
			for (int i = 0; array != null && i < array.length(); i++) {
				org.json.JSONObject o = array.optJSONObject(i);
				PriceItem item = new PriceItem();
				item.setMonth(o.optInt("month"));
				item.setDay(o.optInt("day"));
				// optString gives an empty string for a missing price, so such a day still shows
				// the ¥ sign.
				a.prices.put(item.getMonth() + "-" + item.getDay(), o.optString("price"));
				list.add(item);
			}
			a.showPrices(a.buildPriceMap(list));
		}

		@Override
		public void failure(int errorCode, String msg) {
			a.showShortToast(msg);
		}
	}
}
