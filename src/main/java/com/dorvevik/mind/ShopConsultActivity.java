/*
 * Shows and pages the questions left about one goods item and lets a logged-in user post a new
 * one. The goods and city ids come from intent extras, or from the JSON in the data URI's "intent"
 * parameter when there is one. Pages of 20 are requested by pageIndex, and the list's load-more
 * gesture asks for the next page only when none is already loading and the last page was full.
 * Posting a question resets paging and reloads from the first page, and requestSeq lets each
 * response callback tell whether a newer request has replaced it.
 */
package com.dorvevik.mind;

import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.view.PullListView;

import java.util.ArrayList;

import me.maxwin.view.XListView.IXListViewListener;

import org.json.JSONObject;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import org.json.JSONArray;
import com.dorvevik.mind.api.ApiCallback;

public class ShopConsultActivity extends BaseActivity implements IXListViewListener {
	PullListView listView;
	TextView emptyView;
	EditText contentEdit;
	ConsultAdapter adapter;
	int goodsId;
	int cityId;
	String orderId;
	/**
	 * The next page to request; it starts at 0 and advances only on a successful response.
	 */
	int pageIndex;
	boolean loading = false;
	ArrayList items = new ArrayList<>();
	boolean hasMore = true;
	/**
	 * Bumped when the list is reset; a MessageListCallback whose copied value no longer matches
	 * ignores its response.
	 */
	int requestSeq;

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
		goodsId = getIntent().getIntExtra("goodsId", 0);
		cityId = getIntent().getIntExtra("cityId", 0);
		orderId = getIntent().getStringExtra("orderId");
		Uri uri = getIntent().getData();
		// URI values replace the extras. optInt yields 0 for a missing key, and a parse failure
		// leaves the extras' values in place.
		if (uri != null) {
			String parameter = uri.getQueryParameter("intent");
			try {
				String decode = parameter;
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
		ApiClient.getGoodsMessages(goodsId, cityId, pageIndex, 20,
				new MessageListCallback(this));
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// With no more pages, the footer spinner is stopped at once; while a page is loading,
		// further pulls are ignored.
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

	/** The questions left about the goods: the question, and the answer once given. */
	static class ConsultAdapter extends BaseAdapter {
		final ShopConsultActivity a;

		ConsultAdapter(ShopConsultActivity a) {
			this.a = a;
		}

		@Override
		public int getCount() {
			return a.items.size();
		}

		@Override
		public Object getItem(int position) {
			return a.items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = a.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
			}
			JSONObject item = (JSONObject) a.items.get(position);
			((TextView) convertView.findViewById(android.R.id.text1)).setText(
					item.optString("name") + "：" + item.optString("content"));
			String reply = item.optString("reply");
			((TextView) convertView.findViewById(android.R.id.text2)).setText(
					TextUtils.isEmpty(reply) ? "等待回复中" : "回复：" + reply);
			return convertView;
		}
	}

	/** Posts the typed question, then shows the list again from its first page. */
	static class SendMessageClickListener implements View.OnClickListener {
		final ShopConsultActivity a;

		SendMessageClickListener(ShopConsultActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			// Whitespace-only input counts as empty; a user who is not logged in is sent to login
			// with the typed text left in place.
			String content = a.contentEdit.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				a.showShortToast("请输入留言内容");
				return;
			}
			if (!a.isLoggedIn()) {
				a.startActivity(new Intent(a, LoginActivity.class));
				return;
			}
			ApiClient.addConsult(a.goodsId, a.cityId, content,
					String.valueOf(MyApplication.getInstance().getUserInfo().getUserId()), new ApiCallback() {
						@Override
						public void success(int code, JSONObject data, JSONObject rawJson) {
							if (a.isFinishing()) {
								return;
							}
							a.contentEdit.setText("");
							a.showShortToast("留言成功");
							// Raising requestSeq makes any page still in flight drop its response,
							// and setting loading stops load-more from starting a second request
							// before the reset page arrives.
							a.requestSeq++;
							a.loading = true;
							a.items.clear();
							a.pageIndex = 0;
							a.hasMore = true;
							a.loadMessages();
						}

						@Override
						public void failure(int errorCode, String msg) {
							if (!a.isFinishing()) {
								a.showShortToast(msg);
							}
						}
					});
		}
	}

	/** Adds a page of messages; an empty list shows the empty view. */
	static class MessageListCallback extends ApiCallback {
		final ShopConsultActivity a;

		final int seq;

		MessageListCallback(ShopConsultActivity a) {
			this.a = a;
			// Copies the sequence at construction, which loadMessages does as each request starts.
			this.seq = a.requestSeq;
		}

		@Override
		public void success(int code, JSONArray data, JSONObject rawJson) {
			if (seq != a.requestSeq) {
				return;
			}
			// loading is cleared only for the current request, and before the finishing check.
			a.loading = false;
			if (a.isFinishing()) {
				return;
			}
			a.listView.stopLoadMore();
			// Null entries are skipped but still counted below: a page of 20 entries means more
			// may follow, while 7 entries means the end, and pull-to-load is switched off.
			for (int i = 0; i < data.length(); i++) {
				if (data.optJSONObject(i) != null) {
					a.items.add(data.optJSONObject(i));
				}
			}
			a.pageIndex++;
			a.hasMore = data.length() >= 20;
			a.listView.setPullLoadEnable(a.hasMore);
			a.adapter.notifyDataSetChanged();
			// The empty view depends on all items kept so far, not only on this page.
			a.emptyView.setVisibility(a.items.isEmpty() ? View.VISIBLE : View.GONE);
		}

		@Override
		public void failure(int errorCode, String msg) {
			if (seq != a.requestSeq) {
				return;
			}
			// pageIndex is not advanced on failure, so the next pull asks for the same page again.
			a.loading = false;
			if (!a.isFinishing()) {
				a.listView.stopLoadMore();
				a.showShortToast(msg);
			}
		}
	}
}
