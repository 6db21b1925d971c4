/*
 * Lets the user pick a city from a letter-sectioned list, a header of hot and recent cities, a
 * located city, or a search, and returns it as the "city" extra. onCreate adds a floating letter
 * overlay to the window and a header view to the list. loadCities then either binds the lists from
 * CityDao at once when there is no network, or first asks ApiClient to locate the user and binds
 * them in the callback. CityListAdapter sorts cities by the upper-case first pinyin letter and
 * fills the activity's letterIndexMap and letters, which LetterTouchListener uses to jump to a
 * section. Adapter rows, the hot and recent grids and the located-city row all go through
 * chooseCity, which records the city as recent and hands it to onCitySelected.
 */
package com.dorvevik.mind;
import android.widget.BaseAdapter;
import android.widget.AdapterView;
import android.text.TextWatcher;
import android.text.Editable;
import android.view.ViewGroup;
import com.dorvevik.mind.utils.PinyinUtils;


import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.adapter.GridAdapter;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.dao.CityDao;
import com.dorvevik.mind.entity.City;
import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.utils.ThemeUtils;
import com.dorvevik.mind.view.CityHeaderHelper;
import com.dorvevik.mind.view.MyCityLetterListView;
import com.dorvevik.mind.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;

public class ChooseCityActivity extends BaseActivity {
	private MyCityLetterListView letterList;
	ListView listView;
	EditText searchInput;
	CityListAdapter cityAdapter;
	/**
	 * The full list from CityDao.getCities(0). Search filters from it, while the adapter holds its
	 * own sorted copy.
	 */
	ArrayList cityList;
	String[] letters;
	/**
	 * Maps each letter to the adapter position of its first city, not counting the header row.
	 */
	HashMap letterIndexMap;
	/**
	 * A window-level TextView showing the touched letter. It is added to the WindowManager in
	 * onCreate and removed in onDestroy.
	 */
	TextView overlay;
	/**
	 * From the "save" extra, true when absent. It decides whether the whole city is stored in
	 * preferences, and it is passed to the header helper.
	 */
	private boolean saveSelection;
	private int selectType;
	private View headerView;
	ArrayList hotCities;
	private WindowManager windowManager;
	private CityHeaderHelper headerHelper;
	CityLocationHolder locationHolder;
	Handler handler;
	String pageName = "ChooseCityActivity";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		setTheme(ThemeUtils.getTheme(getApplicationContext()));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_city);

		headerView = getLayoutInflater().inflate(R.layout.listview_header_city,
				null);
		searchInput = (EditText) findViewById(R.id.search_input);

		saveSelection = getIntent().getBooleanExtra("save", true);
		selectType = getIntent().getIntExtra("type", 0);
		locationHolder = new CityLocationHolder(this);
		setTitle("切换城市");

		handler = new Handler();
		overlay = (TextView) getLayoutInflater().inflate(
				R.layout.city_list_position, null);
		overlay.setVisibility(View.INVISIBLE);
		// The overlay neither takes touches nor focus, so touches pass through to the list beneath
		// it.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);

		letterIndexMap = new HashMap();
		letterList = (MyCityLetterListView) findViewById(R.id.cityLetterListView);
		listView = (ListView) findViewById(R.id.listview);

		headerHelper = new CityHeaderHelper(this, saveSelection, headerView);
		// The header is added before any adapter is set; before KitKat, ListView accepts headers
		// only in that order.
		listView.addHeaderView(headerView);
		loadCities();
		letterList
				.setOnTouchingLetterChangedListener(new LetterTouchListener(this));
		((ImageView) findViewById(R.id.clear_text)).setOnClickListener(
				new CitySearchClearListener(this));
		searchInput.addTextChangedListener(new CitySearchWatcher(this));
	}

	public void loadCities() {
		// Without network the lists are bound straight away and the location row is never created.
		if (!hasNetwork()) {
			bindCityLists();
		} else {
			ApiClient.locateCity(new CityLocationCallback(this));
		}
	}

	public void bindCityLists() {
		hotCities = CityDao
				.getInstance(MyApplication.getInstance().getApplicationContext())
				.getHotCities();
		cityList = CityDao
				.getInstance(MyApplication.getInstance().getApplicationContext())
				.getCities(0);
		MyGridView hotGridView = (MyGridView) headerView
				.findViewById(R.id.hot_city_grid);
		GridAdapter adapter = new GridAdapter(hotCities, this);
		hotGridView.setAdapter(adapter);
		hotGridView.setOnItemClickListener(new HotCityClickListener(this));
		cityAdapter = new CityListAdapter(this, cityList);
		listView.setAdapter(cityAdapter);

		/* 获取最近使用的城市，如果没有，那就隐藏最近使用的项 */
		ArrayList recentCities = CityDao.getInstance(getApplicationContext())
				.getRecentCities();
		// The recent-cities section is hidden when the DAO returns null or an empty list.
		if (recentCities == null || recentCities.size() == 0) {
			headerView.findViewById(R.id.recent_location_container).setVisibility(
					View.GONE);
		} else {
			headerView.findViewById(R.id.recent_location_container).setVisibility(
					View.VISIBLE);
			MyGridView resentGridView = (MyGridView) headerView
					.findViewById(R.id.resent_city_grid);
			GridAdapter recentCityAdapter = new GridAdapter(recentCities, this);
			resentGridView.setAdapter(recentCityAdapter);
			resentGridView
					.setOnItemClickListener(new RecentCityClickListener(this, recentCities));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the overlay added in onCreate; a view left in the WindowManager would outlive
		// the activity.
		windowManager.removeView(overlay);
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

	final void onCitySelected(final City city) {
		//海外城市暂时未提供服务
		if (city.getId() == -1000) {
			showShortToast("海外还没开通哦，暂时不支持选择此地区");
			return;
		}
		
		String cityId = city.getId() + "";
		// 保存选择的城市id
		PrefUtils.saveCityId(cityId);
		if (saveSelection) {
			PrefUtils.saveCity(this, city);
		}
		Intent data = new Intent();
		data.putExtra("city", city);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	/** The cities by the first letter of their names, each letter's first city under a heading. */
	static class CityListAdapter extends BaseAdapter {
		final ChooseCityActivity a;
		ArrayList cities;
		/**
		 * Parallel to cities. An entry holds a letter only at the first city of that letter and is
		 * null elsewhere.
		 */
		String[] sections;

		CityListAdapter(ChooseCityActivity a, ArrayList cities) {
			this.a = a;
			setCities(cities);
		}

		/**
		 * Rebuilds the sorted copy, the section headings, and the activity's letterIndexMap and
		 * letters together. For example, cities lettered B, A, B sort to A, B, B, giving sections
		 * [A, B, null], a map of A to 0 and B to 1, and letters [A, B]. Collections.sort is
		 * stable, so cities keep their order within a letter.
		 */
		final void setCities(ArrayList list) {
			// Copying keeps the sort from reordering the caller's list, such as cityList, which
			// search reads.
			cities = new ArrayList(list == null ? new ArrayList() : list);
			java.util.Collections.sort(cities, new java.util.Comparator() {
				@Override
				public int compare(Object o1, Object o2) {
					return letter((City) o1).compareTo(letter((City) o2));
				}
			});
			sections = new String[cities.size()];
			// The map is cleared because a search result gets new positions.
			a.letterIndexMap.clear();
			ArrayList<String> letters = new ArrayList<String>();
			for (int i = 0; i < cities.size(); i++) {
				String l = letter((City) cities.get(i));
				if (i == 0 || !l.equals(letter((City) cities.get(i - 1)))) {
					a.letterIndexMap.put(l, i);
					sections[i] = l;
					letters.add(l);
				}
			}
			a.letters = letters.toArray(new String[0]);
		}

		static String letter(City city) {
			// Locale.US keeps the upper-casing independent of the device language.
			return PinyinUtils.getFirstLetter(PinyinUtils.toPinyin(city.getName())).toUpperCase(java.util.Locale.US);
		}

		@Override
		public int getCount() {
			return cities.size();
		}

		@Override
		public Object getItem(int position) {
			return cities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = a.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
			}
			final City city = (City) cities.get(position);
			TextView heading = (TextView) convertView.findViewById(android.R.id.text1);
			// The heading is set both ways on every bind, because recycled rows may arrive with
			// the other state.
			heading.setVisibility(sections[position] == null ? View.GONE : View.VISIBLE);
			heading.setText(sections[position]);
			((TextView) convertView.findViewById(android.R.id.text2)).setText(city.getName());
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					a.chooseCity(city);
				}
			});
			return convertView;
		}
	}

	/** Keeps the city among the recent ones, then hands it back. */
	final void chooseCity(City city) {
		CityDao.getInstance(getApplicationContext()).addRecentCity(city);
		onCitySelected(city);
	}

	/** The located city, shown in the header's location row; a tap there chooses it. */
	static class CityLocationHolder {
		final ChooseCityActivity a;
		City city;

		CityLocationHolder(ChooseCityActivity a) {
			this.a = a;
		}

		TextView text;

		/** Shows the located city at the top of the header. */
		final void bind(City located) {
			city = located;
			// The TextView is created once and inserted as the header's first child, and only when
			// the header is a ViewGroup. The padding is 12 dp in pixels, so a density of 2.0 gives
			// 24.
			if (text == null && a.headerView instanceof ViewGroup) {
				text = new TextView(a);
				int pad = (int) (12 * a.getResources().getDisplayMetrics().density);
				text.setPadding(pad, pad, pad, pad);
				((ViewGroup) a.headerView).addView(text, 0);
			}
			if (text == null) {
				return;
			}
			text.setText(located == null ? "定位失败" : "定位城市：" + located.getName());
			// A failed location shows the failure text with no click action.
			text.setOnClickListener(located == null ? null : new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the field when tapped, so the tap chooses the most recently bound
					// city.
					a.chooseCity(city);
				}
			});
		}
	}

	/** Where the user is: shown in the header; the lists are bound either way. */
	static class CityLocationCallback extends com.dorvevik.mind.api.ApiCallback {
		final ChooseCityActivity a;

		CityLocationCallback(ChooseCityActivity a) {
			this.a = a;
		}

		@Override
		public void success(Object obj) {
			// A reply arriving after the screen has started closing is ignored.
			if (a.isFinishing()) {
				return;
			}
			// Success and failure both bind the lists; only the location row differs.
			a.bindCityLists();
			a.locationHolder.bind((City) obj);
		}

		@Override
		public void failure(int errorCode, String msg) {
			if (a.isFinishing()) {
				return;
			}
			a.bindCityLists();
			a.locationHolder.bind(null);
		}
	}

	static class HotCityClickListener implements AdapterView.OnItemClickListener {
		final ChooseCityActivity a;

		HotCityClickListener(ChooseCityActivity a) {
			this.a = a;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			a.chooseCity((City) a.hotCities.get(position));
		}
	}

	static class RecentCityClickListener implements AdapterView.OnItemClickListener {
		final ChooseCityActivity a;
		final ArrayList cities;

		RecentCityClickListener(ChooseCityActivity a, ArrayList cities) {
			this.a = a;
			this.cities = cities;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Uses the recent list captured when the grid was bound, matching that grid's adapter.
			a.chooseCity((City) cities.get(position));
		}
	}

	/** Touching a letter scrolls the list to it and shows the letter large for a moment. */
	static class LetterTouchListener implements com.dorvevik.mind.view.MyLetterListView.OnTouchingLetterChangedListener {
		final ChooseCityActivity a;
		/**
		 * A single Runnable instance lets removeCallbacks cancel the pending hide, so the overlay
		 * vanishes 1000 ms after the last letter change.
		 */
		final Runnable hide = new Runnable() {
			@Override
			public void run() {
				a.overlay.setVisibility(View.INVISIBLE);
			}
		};

		LetterTouchListener(ChooseCityActivity a) {
			this.a = a;
		}

		@Override
		public void onTouchingLetterChanged(String s) {
			// The hot entry scrolls to position 0, which is the header.
			if ("热门".equals(s)) {
				a.listView.setSelection(0);
			} else if (a.letterIndexMap.get(s) != null) {
				// Map positions exclude the header, so its count is added; with one header, a
				// letter at index 5 selects row 6. A letter with no cities only flashes the
				// overlay.
				a.listView.setSelection((Integer) a.letterIndexMap.get(s) + a.listView.getHeaderViewsCount());
			}
			a.overlay.setText(s);
			a.overlay.setVisibility(View.VISIBLE);
			a.handler.removeCallbacks(hide);
			a.handler.postDelayed(hide, 1000);
		}
	}

	static class CitySearchClearListener implements View.OnClickListener {
		final ChooseCityActivity a;

		CitySearchClearListener(ChooseCityActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			// Clearing the text fires the search watcher with an empty key, which restores the
			// full list.
			a.searchInput.setText("");
		}
	}

	/** Typing narrows the list to the cities whose name or spelling contains the text. */
	static class CitySearchWatcher implements TextWatcher {
		final ChooseCityActivity a;

		CitySearchWatcher(ChooseCityActivity a) {
			this.a = a;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Typing before the lists are bound does nothing.
			if (a.cityAdapter == null || a.cityList == null) {
				return;
			}
			String key = s.toString().trim().toLowerCase(java.util.Locale.US);
			ArrayList found = new ArrayList();
			for (Object o : a.cityList) {
				City city = (City) o;
				// A city matches when its name contains the key, or when its pinyin with spaces
				// removed starts with it. For example, if toPinyin gives "bei jing", the key
				// "beij" matches. An empty key matches every city.
				if (key.length() == 0 || city.getName().contains(key)
						|| PinyinUtils.toPinyin(city.getName()).replace(" ", "").startsWith(key)) {
					found.add(city);
				}
			}
			// setCities re-sorts the results and rebuilds the letter index, so letter jumps
			// address the filtered list.
			a.cityAdapter.setCities(found);
			a.cityAdapter.notifyDataSetChanged();
		}
	}
}
