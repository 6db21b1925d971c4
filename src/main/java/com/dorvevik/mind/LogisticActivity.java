/*
 * Shows delivery tracking for one order. The id comes from the "orderId" extra as a String,
 * falling back to an int extra where 0 counts as absent. Without an id the screen toasts and
 * closes. Otherwise ApiClient.queryLogistic runs, and LogisticResultCallback fills the ListView
 * with one two-line row per trace and retitles the screen with carrier and number.
 */
package com.dorvevik.mind;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.utils.ThemeUtils;

public class LogisticActivity extends BaseActivity {
	ListView listView;
	String pageName = "LogisticActivity";
	private ApiCallback logisticCallback = new LogisticResultCallback(LogisticActivity.this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(ThemeUtils.getCurrentTheme(getApplicationContext()));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistic);
		setTitle("查看进度");
		listView = (ListView) findViewById(R.id.wheel_view);

		// For example, a string "123" is used as is. A missing string with int 123 becomes "123".
		// Int 0, or nothing at all, is an error.
		String id = getIntent().getStringExtra("orderId");
		if (TextUtils.isEmpty(id)) {
			int orderId = getIntent().getIntExtra("orderId", 0);
			if (orderId != 0) {
				id = String.valueOf(orderId);
			}
		}
		if (TextUtils.isEmpty(id)) {
			showShortToast("参数错误");
			finish();
			// finish does not stop onCreate, so the return keeps the query from being sent.
			return;
		}
		ApiClient.queryLogistic(id, logisticCallback);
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

	/**
	 * The order's tracking: {"company", "number", "traces": [{"time", "context"}]}, listed newest
	 * first, with the carrier as the title.
	 */
	static class LogisticResultCallback extends ApiCallback {
		final LogisticActivity a;

		LogisticResultCallback(LogisticActivity a) {
			this.a = a;
		}

		@Override
		public void onStart() {
			a.showLoading();
		}

		@Override
		public void success(int code, org.json.JSONObject data, org.json.JSONObject rawJson) {
			a.dismissLoadingDialog();
			// The loading dialog is closed first in any case. Results that arrive after the screen
			// began finishing are then dropped.
			if (a.isFinishing()) {
				return;
			}
			java.util.ArrayList<java.util.Map<String, String>> rows = new java.util.ArrayList<>();
			org.json.JSONArray traces = data.optJSONArray("traces");
			// Missing "traces" leaves rows empty. The toast below then shows, and the adapter is
			// still set with no rows.
			for (int i = 0; traces != null && i < traces.length(); i++) {
				org.json.JSONObject t = traces.optJSONObject(i);
				java.util.HashMap<String, String> row = new java.util.HashMap<>();
				// The keys match the adapter's from array: context goes to text1 and time to
				// text2. Rows keep the order of the server array.
				row.put("context", t.optString("context"));
				row.put("time", t.optString("time"));
				rows.add(row);
			}
			// The title changes only when a company is present; the number is appended even when
			// it is empty.
			if (!TextUtils.isEmpty(data.optString("company"))) {
				a.setTitle(data.optString("company") + " " + data.optString("number"));
			}
			if (rows.isEmpty()) {
				a.showShortToast("暂无物流信息");
			}
			a.listView.setAdapter(new android.widget.SimpleAdapter(a, rows, android.R.layout.simple_list_item_2,
					new String[]{"context", "time"}, new int[]{android.R.id.text1, android.R.id.text2}));
		}

		@Override
		public void failure(int errorCode, String msg) {
			a.dismissLoadingDialog();
			a.showShortToast(msg);
		}
	}
}
