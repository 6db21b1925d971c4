package com.dorvevik.mind;

import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.view.PullListView;

import java.net.URLDecoder;
import java.util.ArrayList;

import me.maxwin.view.a_2;

import org.json.JSONObject;

/**
 * Paged list of questions about one goods item, with an input box for posting a new one.
 */
public class ShopConsultActivity extends BaseActivity implements a_2 {
	PullListView listView;
	TextView emptyView;
	EditText contentEdit;
	ConsultAdapter adapter;
	int goodsId;
	int cityId;
	String orderId;
	int pageIndex;
	boolean loading = false;
	ArrayList items = new ArrayList<>();
	boolean hasMore = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(com.dorvevik.mind.utils.ThemeUtils.getThemeId(getApplicationContext()));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_consult);
		listView = (PullListView) findViewById(R.id.listView);
		emptyView = (TextView) findViewById(R.id.emptyView);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(false);
		contentEdit = (EditText) findViewById(R.id.content);
		setTitle("留言");
		// Missing extras default to 0. A link, if present, supplies values below.
		goodsId = getIntent().getIntExtra("goodsId", 0);
		cityId = getIntent().getIntExtra("cityId", 0);
		orderId = getIntent().getStringExtra("orderId");
		Uri uri = getIntent().getData();
		if (uri != null) {
			String parameter = uri.getQueryParameter("intent");
			try {
				// A missing parameter throws here and the extras are kept. Parsed JSON replaces
				// both ids, and a missing key becomes 0.
				String decode = URLDecoder.decode(parameter, "utf-8");
				JSONObject jo = new JSONObject(decode);
				goodsId = jo.optInt("goodsId");
				cityId = jo.optInt("cityId");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		adapter = new ConsultAdapter(this);
		listView.setAdapter(adapter);
		((Button) findViewById(R.id.submitBtn)).setOnClickListener(
				new SendMessageClickListener(this));
		loadMessages();
	}

	public void loadMessages() {
		// Requests 20 messages per page, starting at pageIndex.
		ApiClient.getGoodsMessages(goodsId, cityId, pageIndex, 20,
				new MessageListCallback(this));
	}

	@Override
	public void b() {

	}

	@Override
	public void c() {
		if (!hasMore) {
			listView.stopLoadMore();
		} else if (!loading && hasMore) {
			loading = true;
			loadMessages();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		pageIndex = 0;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("shopItemDetail_askFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("shopItemDetail_askFragment");
	}
}
