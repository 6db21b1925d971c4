/*
 * Shows a goods item's reviews in two tabs, all and with pictures, each one a ShopEvaluateFragment
 * for the same goods and city. The goods and city ids come from intent extras and can be
 * overridden by JSON in an "intent" query parameter. Fragments report their counts through
 * onCommentCountLoaded, which posts a Message to a main-looper handler that rewrites the tab
 * titles and refreshes the pager and indicator. Umeng page tracking starts in onResume and ends in
 * onPause.
 */
package com.dorvevik.mind;

import android.app.ActionBar;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.fragement.CommentCountListener;
import com.dorvevik.mind.fragement.ShopEvaluateFragment;
import com.dorvevik.mind.utils.ThemeUtils;
import com.dorvevik.mind.view.MyTabPageIndicator;
import com.dorvevik.mind.view.MyViewpager;

import java.util.ArrayList;

import org.json.JSONObject;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * 商品评价页面
 */
public class ShopEvaluateActivity extends FragmentActivity implements CommentCountListener {
	MyTabPageIndicator tabIndicator;
	/**
	 * Raw lists kept index-aligned with titles: 0 is all reviews, 1 is reviews with pictures;
	 * CommentCountHandler writes positions 0 and 1.
	 */
	ArrayList fragments = new ArrayList();
	ArrayList titles = new ArrayList();
	EvaluatePagerAdapter pagerAdapter;
	private int goodsId;
	private int cityId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setTheme(ThemeUtils.getThemeId(getApplicationContext()));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_evaluate);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		// A transparent color resource stands in for the icon.
		actionBar.setIcon(R.color.transparent_bg);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setTitle("商品评价");
		actionBar.setDisplayHomeAsUpEnabled(true);
		this.goodsId = getIntent().getIntExtra("goodsId", 0);
		this.cityId = getIntent().getIntExtra("cityId", 0);

		Uri data = getIntent().getData();
		// Any exception while parsing is printed and leaves the extra values; a key absent from
		// the JSON becomes 0.
		if (data != null) {
			String data1 = data.getQueryParameter("intent");

			try {
				String decode = data1;
				JSONObject intentJsonObject = new JSONObject(decode);
				goodsId = intentJsonObject.optInt("goodsId");
				cityId = intentJsonObject.optInt("cityId");
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		tabIndicator = (MyTabPageIndicator) findViewById(R.id.tab_indicator_comment);
		MyViewpager pager = (MyViewpager) findViewById(R.id.m_viewpager_comment);
		titles.add("全部");
		titles.add("有图");
		// The first argument matches the tab position.
		fragments.add(ShopEvaluateFragment.newInstance(0, goodsId, cityId));
		fragments.add(ShopEvaluateFragment.newInstance(1, goodsId, cityId));
		pagerAdapter = new EvaluatePagerAdapter(
				ShopEvaluateActivity.this, getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);
		tabIndicator.setViewPager(pager);
		
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("shopItemDetail_varbalizeFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("shopItemDetail_varbalizeFragment");
	}

	@Override
	public void onCommentCountLoaded(int allCount, int imgCount) {
		// arg1 carries the count of all reviews and arg2 the count of reviews with pictures. Going
		// through the handler makes the title update run on the main looper, whatever thread calls
		// this method.
		Message message = handler.obtainMessage() ;
		message.arg1 = allCount ;
		message.arg2= imgCount ;
		handler.sendMessage(message) ;
	}
	/**
	 * Initialized at construction, before onCreate, so it exists before any fragment can report
	 * counts.
	 */
	private Handler handler = new CommentCountHandler(this);
	@Override
	@Instrumented
	public boolean onOptionsItemSelected(MenuItem item) {
		VdsAgent.onOptionsItemSelected(this, item);
		// Home finishes the activity, and the item is still passed to super.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		boolean handled = super.onOptionsItemSelected(item);
		VdsAgent.handleClickResult(new Boolean(handled));
		return handled;
	}

	/** The two review lists, titled by titles. */
	static class EvaluatePagerAdapter extends FragmentPagerAdapter {
		final ShopEvaluateActivity a;

		EvaluatePagerAdapter(ShopEvaluateActivity a, FragmentManager fm) {
			super(fm);
			this.a = a;
		}

		@Override
		public Fragment getItem(int position) {
			return (Fragment) a.fragments.get(position);
		}

		@Override
		public int getCount() {
			return a.fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return (CharSequence) a.titles.get(position);
		}
	}

	/** Puts the counts into the tab titles ("全部(12)", "有图(3)"). */
	static class CommentCountHandler extends Handler {
		final ShopEvaluateActivity a;

		CommentCountHandler(ShopEvaluateActivity a) {
			// Bound to the main looper explicitly, so messages are handled on the UI thread.
			super(android.os.Looper.getMainLooper());
			this.a = a;
		}

		@Override
		public void handleMessage(Message msg) {
			if (a.isFinishing()) {
				return;
			}
			a.titles.set(0, "全部(" + msg.arg1 + ")");
			a.titles.set(1, "有图(" + msg.arg2 + ")");
			// Both the adapter and the indicator are notified so the tabs read the new titles.
			a.pagerAdapter.notifyDataSetChanged();
			a.tabIndicator.notifyDataSetChanged();
		}
	}
}
