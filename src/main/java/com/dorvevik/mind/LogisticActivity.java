package com.dorvevik.mind;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.utils.ThemeUtils;

/**
 * Shows delivery progress for one order. The order id must arrive as an intent extra.
 */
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

		// The id may arrive as a String or an int extra. An int of 0 counts as missing.
		String id = getIntent().getStringExtra("orderId");
		if (TextUtils.isEmpty(id)) {
			int orderId = getIntent().getIntExtra("orderId", 0);
			if (orderId != 0) {
				id = String.valueOf(orderId);
			}
		}
		// Without an id no query is made. The early return stops the call below after finish().
		if (TextUtils.isEmpty(id)) {
			showShortToast("参数错误");
			finish();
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
}
