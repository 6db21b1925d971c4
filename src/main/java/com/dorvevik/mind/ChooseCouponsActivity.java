/*
 * Lets the user tick coupons for an order and returns the ticked ones. onCreate reads the order's
 * "skus", "cityId" and the already "selected" coupons, joins their ids into a comma-separated
 * string, and asks ApiClient.fetchCoupons for the coupons. The callback marks each loaded coupon
 * whose id is among the selected ones and hands them to CouponAdapter. Ticking a row adds or
 * removes that coupon in selectedCoupons, which the activity and adapter share. The menu item with
 * id 0 returns that list as "data" and its size as "count".
 */
package com.dorvevik.mind;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.api.model.CouponList;
import com.dorvevik.mind.entity.Coupon;

import java.util.ArrayList;

/**
 * 选择优惠券
 * 
 */
public class ChooseCouponsActivity extends BaseActivity {
	/**
	 * The adapter is built during field initialisation and keeps the activity; it only reaches
	 * views and the selection once rows are drawn.
	 */
	CouponAdapter couponAdapter = new CouponAdapter(this);
	String skus;
	private int cityId;
	ArrayList selectedCoupons = new ArrayList();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_coupons);
		ListView couponList = (ListView) findViewById(R.id.person_common_list);
		couponList.setAdapter(couponAdapter);
		skus = getIntent().getStringExtra("skus");
		cityId = getIntent().getIntExtra("cityId", 0);
		// This replaces the initial empty list and is null when the extra is absent; the adapter
		// treats null as no selection.
		selectedCoupons = (ArrayList) getIntent().getSerializableExtra("selected");
		StringBuilder selectedIds = new StringBuilder();
		String ids;
		if (selectedCoupons == null || selectedCoupons.size() == 0) {
			ids = "";
		} else {
			for (Object coupon : selectedCoupons) {
				selectedIds.append(((Coupon) coupon).getId() + ",");
			}
			// Drops the trailing comma, so ids 3 and 7 give "3,7".
			ids = selectedIds.substring(0, selectedIds.length() - 1);
		}
		setTitle("选择优惠券");
		loadCoupons(ids);
	}

	private void loadCoupons(final String selectedIds) {
		ApiClient.fetchCoupons(cityId, skus, 0, 100, -1, selectedIds,
				new CouponLoadCallback(this));

	}

	/**
	 * Called when all coupons have been loaded.
	 * 
	 * @param result
	 *            all coupons got from server
	 */
	private void onCouponsLoaded(final CouponList result) {
		// Selection is matched by id. When nothing was selected, the loaded flags are left as
		// received.
		if (selectedCoupons != null && selectedCoupons.size() != 0) {
			for (Coupon coupon : result.getCoupons()) {
				boolean selected = false;
				for (Coupon selectedCoupon : (ArrayList<Coupon>) selectedCoupons) {
					if (selectedCoupon.getId() == coupon.getId()) {
						selected = true;
					}
				}
				coupon.setSelected(selected);
			}
		}
		couponAdapter.setCoupons(result.getCoupons());
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Item id 0 is the one onOptionsItemSelected treats as confirm.
		menu.add(0, 0, 0, "确定").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	private void confirmSelection() {
		Intent data = new Intent();
		// The list may be null when nothing was passed in and nothing was ticked; count is then 0.
		data.putExtra("data", selectedCoupons);
		data.putExtra("count", couponAdapter.getSelectedCount());
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	@Override
	@Instrumented
	public boolean onOptionsItemSelected(final MenuItem item) {
		VdsAgent.onOptionsItemSelected(this, item);
		switch (item.getItemId()) {
		// Id 0 confirms; every item, confirm included, then goes through the default handling.
		case 0: {
			confirmSelection();
		}
		}
		boolean handled = super.onOptionsItemSelected(item);
		VdsAgent.handleClickResult(new Boolean(handled));
		return handled;
	}

	/** The usable coupons; tapping one checks or unchecks it. */
	static class CouponAdapter extends android.widget.BaseAdapter {
		final ChooseCouponsActivity a;
		ArrayList coupons = new ArrayList();

		CouponAdapter(ChooseCouponsActivity a) {
			this.a = a;
		}

		public void setCoupons(ArrayList coupons) {
			// A null list is shown as empty rather than failing in getCount.
			this.coupons = coupons == null ? new ArrayList() : coupons;
			notifyDataSetChanged();
		}

		public int getSelectedCount() {
			return a.selectedCoupons == null ? 0 : a.selectedCoupons.size();
		}

		/**
		 * Matches by id rather than by identity, so a coupon from the intent counts as the loaded
		 * coupon with the same id.
		 */
		final Coupon findSelected(Coupon coupon) {
			if (a.selectedCoupons != null) {
				for (Object o : a.selectedCoupons) {
					if (((Coupon) o).getId() == coupon.getId()) {
						return (Coupon) o;
					}
				}
			}
			return null;
		}

		@Override
		public int getCount() {
			return coupons.size();
		}

		@Override
		public Object getItem(int position) {
			return coupons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
			if (convertView == null) {
				convertView = a.getLayoutInflater().inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
			}
			final Coupon coupon = (Coupon) coupons.get(position);
			final android.widget.CheckedTextView text = (android.widget.CheckedTextView) convertView;
			// For example, a minimum price of 100 adds "（满100可用）", while 0 adds nothing.
			text.setText(coupon.getName() + "  ¥" + coupon.getValue()
					+ (coupon.getMinPrice() > 0 ? "（满" + coupon.getMinPrice() + "可用）" : ""));
			// Expired coupons are drawn disabled, and their click is ignored below.
			text.setEnabled(!coupon.isExpired());
			text.setChecked(findSelected(coupon) != null);
			text.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(android.view.View v) {
					if (coupon.isExpired()) {
						return;
					}
					if (a.selectedCoupons == null) {
						a.selectedCoupons = new ArrayList();
					}
					// The toggle removes the stored instance, which may be the one from the
					// intent, or adds this loaded coupon.
					Coupon kept = findSelected(coupon);
					if (kept != null) {
						a.selectedCoupons.remove(kept);
					} else {
						a.selectedCoupons.add(coupon);
					}
					// Both the coupon's flag and the row's check show the new state: selected when
					// nothing was found before the tap.
					coupon.setSelected(kept == null);
					text.setChecked(kept == null);
				}
			});
			return convertView;
		}
	}

	static class CouponLoadCallback extends com.dorvevik.mind.api.ApiCallback {
		final ChooseCouponsActivity a;

		CouponLoadCallback(ChooseCouponsActivity a) {
			this.a = a;
		}

		@Override
		public void onStart() {
			// The loading dialog opens here and is dismissed on both success and failure. A null
			// success result leaves the list empty.
			a.showLoading();
		}

		@Override
		public void success(Object obj) {
			a.dismissLoadingDialog();
			if (obj != null) {
				a.onCouponsLoaded((CouponList) obj);
			}
		}

		@Override
		public void failure(int errorCode, String msg) {
			a.dismissLoadingDialog();
			a.showShortToast(msg);
		}
	}
}
