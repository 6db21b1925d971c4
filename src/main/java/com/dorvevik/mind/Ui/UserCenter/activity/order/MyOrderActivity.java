/*
 * Shows the user's orders in four pages of OrderListFragment, switched by four radio segments that
 * stay in step with the pager in both directions. On create it builds the pager, requests
 * per-status order counts to fill the second segment's badge, and wires the listeners. It then
 * jumps to the page given by the "index" extra. refreshFirst lets other code reload the first
 * page's fragment.
 */
package com.dorvevik.mind.Ui.UserCenter.activity.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功能：我的订单Activity
 */
public class MyOrderActivity extends BaseFragmentActivity implements View.OnClickListener {

	private OrderPagerAdapter adapter;

	private RadioGroup segment;
	private RadioButton seg1, seg2, seg3, seg4;
	private TextView badge1, badge2, badge3, badge4;

	private ViewPager viewPager;

	/**
	 * Has a fixed four pages, and each new fragment receives its page number under the "position"
	 * argument. It keeps the fragment manager and container id so refreshFirst can build the tag
	 * the pager gives a page.
	 */
	private class OrderPagerAdapter extends FragmentPagerAdapter {

		private int containerId;
		private FragmentManager fragmentManager;
		public List<OrderListFragment> fragments;

		public OrderPagerAdapter(FragmentManager fm, int viewPagerContainerId) {
			super(fm);
			fragmentManager = fm;
			this.containerId = viewPagerContainerId;
			fragments = new ArrayList<>();
		}

		public int getCount() {
			return 4;
		}

		/**
		 * FragmentPagerAdapter calls this only when no fragment with that page's tag exists yet;
		 * each fragment made here is also appended to fragments.
		 */
		public Fragment getItem(int position) {
			OrderListFragment fragment = new OrderListFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("position", position);
			fragment.setArguments(bundle);
			fragments.add(fragment);
			return fragment;
		}
	}

	private void initData() {
		sendOrderNumRequest();
	}

	private void initListener() {
		seg1.setOnClickListener(this);
		seg2.setOnClickListener(this);
		seg3.setOnClickListener(this);
		seg4.setOnClickListener(this);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Keeps the segments in step with swipes: showing a page ticks its segment and hides
			// its badge. For example, moving to page 1 checks seg2 and hides badge2.
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					seg1.setChecked(true);
					badge1.setVisibility(View.GONE);
					break;
				case 1:
					seg2.setChecked(true);
					badge2.setVisibility(View.GONE);

					break;
				case 2:
					seg3.setChecked(true);
					badge3.setVisibility(View.GONE);

					break;
				case 3:
					seg4.setChecked(true);
					badge4.setVisibility(View.GONE);

					break;
				default:
					break;
				}
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	private void initTitle() {
		find(R.id.title_bar).setBackgroundColor(ContextCompat.getColor(this, R.color.white));
		setCustomTitle("我的订单");
		setLeftButton(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initViews() {
		segment = (RadioGroup) findViewById(R.id.order_segment);
		seg1 = (RadioButton) findViewById(R.id.order_seg_1);
		seg2 = (RadioButton) findViewById(R.id.order_seg_2);
		seg3 = (RadioButton) findViewById(R.id.order_seg_3);
		seg4 = (RadioButton) findViewById(R.id.order_seg_4);
		badge1 = (TextView) findViewById(R.id.order_badge1);
		badge2 = (TextView) findViewById(R.id.order_badge2);
		badge3 = (TextView) findViewById(R.id.order_badge3);
		badge4 = (TextView) findViewById(R.id.order_badge4);
		// seg1 starts ticked to match the pager's initial page 0.
		seg1.setChecked(true);

		viewPager = (ViewPager) findViewById(R.id.order_view_pager);
		// A limit of 3 with four pages keeps every page alive once it has been created.
		viewPager.setOffscreenPageLimit(3);
		adapter = new OrderPagerAdapter(getSupportFragmentManager(), R.id.order_view_pager);
		viewPager.setAdapter(adapter);
	}

	/**
	 * Runs only when a user record exists. On success it first lets AuthUtil log out an expired
	 * session and save any returned token, whatever the status.
	 */
	private void sendOrderNumRequest() {
		if (null != getDbUser()) {
			Map<String, String> params = new HashMap<>();
			params.put("token", getDbUser().getToken());
			ApiClient.post2(this, "v1/order/num", false, "v1/order/num", params, new RequestCallback() {

				public void requestError(RequestError error) {
					showToast(error.toString());
				}

				public void requestSuccess(JSONObject response) {
					String msg = response.optString("msg");
					int status = response.optInt("status");
					AuthUtil.logoutIfExpired(MyOrderActivity.this, response);
					AuthUtil.saveTokenFromResponse(MyOrderActivity.this, response, getDbUser());
					if (status == 200) {
						JSONObject data = response.optJSONObject("data");
						if (null != data) {
							JSONObject orderStatusJson = data.optJSONObject("order_status_num");
							if (null != orderStatusJson) {

								try {
									// The count under key "1" drives badge2:
									// {"order_status_num":{"1":3}} shows "3", while 0 or a missing
									// key hides it. Badges 3 and 4 are always hidden, and badge1
									// is left as it is.
									if (orderStatusJson.optInt("1") > 0) {
										badge2.setVisibility(View.VISIBLE);
										badge2.setText(orderStatusJson.optString("1"));
									} else {
										badge2.setVisibility(View.GONE);
									}
									badge3.setVisibility(View.GONE);
									badge4.setVisibility(View.GONE);

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					} else {
						AppUtils.showToast(msg);
					}
				}
			});
		}

	}

	/**
	 * Maps each segment to its page with a smooth scroll; the page listener then ticks the segment
	 * and clears its badge. onCreate also calls this directly to pick the starting page.
	 */
	public void onClick(View v) {
		if (null != v) {
			switch (v.getId()) {
			case R.id.order_seg_1:
				viewPager.setCurrentItem(0, true);
				break;
			case R.id.order_seg_2:
				viewPager.setCurrentItem(1, true);
				break;
			case R.id.order_seg_3:
				viewPager.setCurrentItem(2, true);
				break;
			case R.id.order_seg_4:
				viewPager.setCurrentItem(3, true);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);

		initTitle();
		initViews();
		initData();
		initListener();


		// "index" values 0 to 3 open that page; the default -1, or any other value, leaves the
		// pager on page 0.
		if (null != getIntent()) {
			int pageIndex = getIntent().getIntExtra("index", -1);
			if (pageIndex > -1) {
				switch (getIntent().getIntExtra("index", -1)) {
				case 0:
					onClick(seg1);
					break;
				case 1:
					onClick(seg2);
					break;
				case 2:
					onClick(seg3);
					break;
				case 3:
					onClick(seg4);
					break;
				default:
					break;
				}
			}
		}

	}

	public void refreshFirst() {
		// The first page is looked up by the tag the pager gives it, so a fragment restored after
		// recreation is found too. Nothing is refreshed if that page has not been created.
		Fragment found = adapter.fragmentManager.findFragmentByTag("android:switcher:" + adapter.containerId + ":" + 0);
		OrderListFragment firstFragment = found instanceof OrderListFragment ? (OrderListFragment) found : null;
		if (null != firstFragment) {
			firstFragment.loadOrders(false);
		}
	}
}
