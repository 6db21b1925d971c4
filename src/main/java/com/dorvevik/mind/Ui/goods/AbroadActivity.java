/*
 * Activity that fetches a layout for the type code in its launching intent and shows it as tabs in
 * an indicator view pager. onCreate sends the request and then builds the pager, whose adapter
 * reports zero pages until initView fills classification_jsonArray and calls notifyDataSetChanged.
 * The first tab gets an AbroadAllFragment holding every non-classification block, and each other
 * tab gets a PrefectureFragmentViewPager with that tab's href. fragmentMap keeps the created
 * fragments by position so the right sort button, shown only away from the first tab, can reach
 * the current page's fragment.
 */
package com.dorvevik.mind.Ui.goods;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.dao.DBUtils;
import com.dorvevik.mind.network.RequestListener;
import com.dorvevik.mind.network.RequestManager;
import com.dorvevik.mind.network.VolleyErrorHelper;
import com.dorvevik.mind.network.volley.VolleyError;
import com.dorvevik.mind.util.Tools;
import com.dorvevik.mind.widget.ViewPagerIndicator.ColorBar;
import com.dorvevik.mind.widget.ViewPagerIndicator.IndicatorViewPager;
import com.dorvevik.mind.widget.ViewPagerIndicator.LazyFragment;
import com.dorvevik.mind.widget.ViewPagerIndicator.OnTransitionTextListener;
import com.dorvevik.mind.widget.ViewPagerIndicator.ScrollIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 海外
 */
public class AbroadActivity extends BaseFragmentActivity implements View.OnClickListener {
	private JSONArray classification_jsonArray; // 分类
	private IndicatorViewPager indicatorViewPager;
	private String code;

	/**
	 * Page count for the adapter; it stays zero until initView runs, so the pager shows no pages
	 * before the response arrives.
	 */
	private int size = 0;
	private LayoutInflater inflate;
	/**
	 * Every layout block that is not the classification block, each stored as a JSON string and
	 * passed whole to the first tab.
	 */
	private ArrayList<String> prefecture_all_jsonArray = new ArrayList<String>();
	/**
	 * Fragments by page position, filled in getFragmentForPage and trimmed on page change to those
	 * near the current page.
	 */
	private Map<Integer, Fragment> fragmentMap = new HashMap<Integer, Fragment>();
	private ImageView rightImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		setContentView(R.layout.activity_abroad);
		Intent intent = getIntent();
		// code is assigned inside the condition, so it holds the extra whenever the intent is
		// non-null, even when the title is not set.
		if(intent!=null && !TextUtils.isEmpty(code = intent.getStringExtra("type"))) {
			setCustomTitle("海外");
		}
		setLeftButton(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Tools.skipMainActivity(AbroadActivity.this);
			}
		});
		showProgressBar();
		// The request goes out before indicatorViewPager is built below; initView later calls
		// through indicatorViewPager, which this same onCreate sets.
		requestData(code);
		ViewPager viewPager = (ViewPager) findViewById(R.id.moretab_viewPager);
		ScrollIndicatorView indicator = (ScrollIndicatorView) findViewById(R.id.moretab_indicator);
		indicator.setScrollBar(new ColorBar(this,getResources().getColor(R.color.ScrollIndicatorView_selected),Tools.DPtoPX(3, this)));
		
		int selectColorId = R.color.tab_top_text_2;
		int unSelectColorId = R.color.tab_top_text_1;
		indicator.setOnTransitionListener(new OnTransitionTextListener().setColorId(this, selectColorId, unSelectColorId));
		// This limit is also read by the page-change listener as the window of fragments kept in
		// fragmentMap.
		viewPager.setOffscreenPageLimit(2);
		indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
		inflate = LayoutInflater.from(getApplicationContext());
		indicatorViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		initSort();
	}
	
	/**
	 * 排序按钮与页面切换
	 */
	private void initSort() {
		final ViewPager viewPager = (ViewPager) findViewById(R.id.moretab_viewPager);
		final ScrollIndicatorView indicator = (ScrollIndicatorView) findViewById(R.id.moretab_indicator);
		setRightButton(R.mipmap.sort_icon, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only PrefectureFragmentViewPager pages respond; the first tab's fragment and
				// positions not in the map do nothing.
				Fragment f = fragmentMap.get(indicator.getCurrentItem());
				if(f!=null && f instanceof PrefectureFragmentViewPager) {
					((PrefectureFragmentViewPager) f).showSortPop();
				}
			}
		});
		rightImageView = (ImageView) findViewById(R.id.rightNavImageView);
		// Hidden at start because the pager opens on tab 0, where sorting is not offered.
		rightImageView.setVisibility(View.GONE);
		indicatorViewPager.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
			
			@Override
			public void onIndicatorPageChange(int preItem, int currentItem) {
				int offset = viewPager.getOffscreenPageLimit();
				if(offset>0) {
					for (Iterator<Map.Entry<Integer, Fragment>> iterator = fragmentMap.entrySet().iterator(); iterator.hasNext();) {
						Map.Entry<Integer, Fragment> entry = iterator.next();
						int position = entry.getKey();
						// Keeps positions within offset of the current page; with offset 2 and
						// current 5, keys 3 to 7 stay while 2 and 8 are removed.
						if (position>currentItem+offset || position<currentItem-offset) {
							iterator.remove();
						}
					}
				}
				if(currentItem==0) {
					rightImageView.setVisibility(View.GONE);
				} else {
					rightImageView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Expects the clicked view's tag to hold the href as a String.
		String href = (String)v.getTag();
		nativeActivity(this, href);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 从网络加载数据
	 */
	private void requestData(String code) {
		// Builds the relative path, e.g. code "abc" gives "v1/layout/abc"; the same string is
		// passed as both path and the later argument to RequestManager.get.
		String url = String.format("%s%s", "v1/layout", "/"+code);
		RequestManager.get(this, url, false, url, new RequestListener() {
			@Override
			public void requestSuccess(JSONObject json) {
				if (isProgressBarShown()) {
					hideProgressBar();
				}
				// Login status is checked on every response before the status field is read.
				DBUtils.checkLoginStatus(AbroadActivity.this,json);
				try {
					// status is compared as the string "200"; any other value shows the server's
					// msg, and any parse exception shows the network error text.
					if(json.getString("status").equals("200")){
						JSONArray jsonArray =  json.getJSONObject("data").getJSONArray("layout");
						initView(jsonArray);
					} else {
						showToast(json.getString("msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast(R.string.network_error);
				}
			}
			
			@Override
			public void requestError(VolleyError e) {
				if (isProgressBarShown()) {
					hideProgressBar();
				}
				showToast(VolleyErrorHelper.getMessage(e, mContext));
			}
		});
	}

	private void initView(JSONArray jsonArray) throws JSONException {
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// The block whose attributes.class is "classification" supplies the tab list; if
				// several match, the last one wins. A block that fails to parse is skipped.
				if(jsonObject.getJSONObject("attributes").getString("class").equals("classification")){ // 查找此专区的分类
					classification_jsonArray=jsonObject.getJSONArray("children");
				} else {
					prefecture_all_jsonArray.add(jsonObject.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Tab count equals the number of children in the classification block.
		size = classification_jsonArray.length();
		indicatorViewPager.getAdapter().notifyDataSetChanged();
	}

	private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

		public MyAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {
			return size;
		}

		@Override
		public View getViewForTab(int position, View convertView, ViewGroup container) {
			if (convertView == null) {
				// The inflated view is cast to TextView below, so the tab_top layout's root must
				// be a TextView.
				convertView = inflate.inflate(R.layout.tab_top, container, false);
			}
			try {
				JSONObject jsonObject = classification_jsonArray.getJSONObject(position);
				TextView textView = (TextView) convertView;
				textView.setText(jsonObject.getString("title"));
				// Padding values are raw pixels, not dp.
				textView.setPadding(20, 0, 20, 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

		@Override
		public Fragment getFragmentForPage(int position) {
			LazyFragment fragment = null;
			try {
				JSONObject jsonObject = classification_jsonArray.getJSONObject(position);
				// Tab 0 shows all the layout blocks instead of a single category page.
				if(position == 0){
					fragment = new AbroadAllFragment();
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("prefectureAllFragment_json",prefecture_all_jsonArray);
					bundle.putString("prefectureAllFragment_href",jsonObject.optString("href"));
					fragment.setArguments(bundle);
					// Registered so the page-change listener can trim it.
					fragmentMap.put(position, fragment);
				} else {
					fragment = new PrefectureFragmentViewPager();
					Bundle bundle = new Bundle();
					// The page index is passed so the fragment knows which tab it serves.
					bundle.putInt("intent_int_index", position);
					bundle.putString("PrefectureFragmentViewPager_href",jsonObject.optString("href"));
					fragment.setArguments(bundle);
					fragmentMap.put(position, fragment);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// When a tab entry cannot be read, no fragment is returned for that page. A missing
				// href is passed on as "".
				fragment = null;
			}
			return fragment;
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged,
			// so pages are recreated once initView sets size.
			return PagerAdapter.POSITION_NONE;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the fragment and pager references when the activity is torn down.
		fragmentMap.clear();
		fragmentMap = null;
		indicatorViewPager = null;
		System.gc();
	}
}
