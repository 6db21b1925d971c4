package com.dorvevik.mind;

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
	ArrayList cityList;
	String[] letters;
	HashMap letterIndexMap;
	TextView overlay;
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
		listView.addHeaderView(headerView);
		loadCities();
		letterList
				.setOnTouchingLetterChangedListener(new LetterTouchListener(this));
		((ImageView) findViewById(R.id.clear_text)).setOnClickListener(
				new CitySearchClearListener(this));
		searchInput.addTextChangedListener(new CitySearchWatcher(this));
	}

	public void loadCities() {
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

}
