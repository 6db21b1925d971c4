/*
 * Shows the questions asked about one goods item as a list and lets the user ask a new one.
 * onCreate first reads the goods' city, id, image, name and price from intent extras, then lets
 * JSON in an "intent" query parameter override them, draws the goods header and loads the first
 * page. A send goes through ApiClient.addConsult; on success SendConsultHandler empties the input
 * and reloads the list with clearing. Page loads go through loadMessages and LoadConsultHandler,
 * which fill ConsultChatAdapter and keep the last item's id in pageIndex for the next request.
 */
package com.dorvevik.mind;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.utils.ThemeUtils;
import com.dorvevik.mind.view.PullListView;

import me.maxwin.view.XListView.IXListViewListener;

import org.json.JSONException;
import org.json.JSONObject;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import java.util.ArrayList;
import org.json.JSONArray;
import com.dorvevik.mind.api.ApiCallback;

public class ShopConsultChatActivity extends BaseActivity implements
		IXListViewListener {
	PullListView listView;
	EditText inputEdit;
	private Button confirmButton;
	/**
	 * Built when the activity object is constructed; the list view only receives it in onCreate,
	 * after initViews has found the list.
	 */
	ConsultChatAdapter adapter = new ConsultChatAdapter(this);
	Menu optionsMenu ;
	int cityId, goodsId;
	private String imgUrl, goodsName, price;
	com.dorvevik.mind.entity.Person user ;
	String phone ;
	/**
	 * Despite its name, this holds the id of the last question received, set by
	 * LoadConsultHandler; onLoadMore sends it as the lastId argument.
	 */
	int pageIndex ;
	private int pageSize = 20 ;
	/**
	 * Set to 1 when the last page held fewer than pageSize items, otherwise 0.
	 */
	int lastPageFlag ;
	/**
	 * True from a load's onStart until its success or failure.
	 */
	boolean loadingFlag ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate and setContentView so that the inflated
		// views use it.
		setTheme(ThemeUtils.getThemeId(getApplicationContext()));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consult_chat);
		user = PrefUtils.getUser(getApplicationContext()) ;
		setTitle("咨询");
		initViews();
		Intent intent = getIntent();
		//先从intent从获取数据
		cityId = intent.getIntExtra("cityId", 0);
		goodsId = intent.getIntExtra("goodsId", 0);
		imgUrl = intent.getStringExtra("imgUrl");
		goodsName = intent.getStringExtra("goodsName");
		price = intent.getStringExtra("price");
		// The query parameter wins over the extras. optInt gives 0 and optString gives "" for a
		// missing key, so a key absent from the JSON clears the extra's value. Malformed JSON
		// throws before any assignment, so all extra values stay.
		if (intent != null) {
			Uri data = intent.getData();
			if (data != null && data.getQueryParameter("intent") != null) {
				String data1 = data.getQueryParameter("intent");
				JSONObject jsonObjectIntent;
				try {
					jsonObjectIntent = new JSONObject(data1);
					cityId = jsonObjectIntent.optInt("cityId");
					goodsId = jsonObjectIntent.optInt("goodsId");
					imgUrl = jsonObjectIntent.optString("imgUrl");
					goodsName = jsonObjectIntent.optString("goodsName");
					price = jsonObjectIntent.optString("price");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
		// Runs after both sources have been read, so the header shows the final values.
		showGoodsInfo() ;
		listView.setAdapter(adapter);
		// The first load clears the list and starts from lastId 0 and page 0.
		loadMessages(true, 0, 0);
	}

	public void showGoodsInfo() {
		ImageView imgIv = (ImageView) findViewById(R.id.goods_img_iv);
		TextView nameTv = (TextView) findViewById(R.id.goods_name_tv);
		TextView priceTv = (TextView) findViewById(R.id.goods_price_tv);
		LinearLayout rootLayout = (LinearLayout) findViewById(R.id.goods_root_layout) ;
		Glide.with(this).load(imgUrl)
				.placeholder(R.drawable.def_shop_pic).into(imgIv);
		nameTv.setText(goodsName);
		priceTv.setText(price);
		// The name and price views are hidden when StringUtils.isEmpty reports their text as
		// empty.
		nameTv.setVisibility(StringUtils.isEmpty(goodsName) ? View.GONE
				: View.VISIBLE);
		priceTv.setVisibility(StringUtils.isEmpty(price) ? View.GONE
				: View.VISIBLE);
		rootLayout.setOnClickListener(new ConsultGoodsClickListener(this));
	}

	/**
	 * 发送一条咨询
	 */
	public void sendConsult() {
		// The network is checked before the input is read, so nothing is sent while offline.
		if (!hasNetwork()) {
			showShortToast("请检查网络连接后重试");
			return;
		}
		// Trimmed before the checks, so the length rule ignores surrounding spaces: "  abc " trims
		// to "abc" (length 3) and is rejected, while "abcd" passes.
		String consultMsg = inputEdit.getText().toString().trim();
		if (StringUtils.isEmpty(consultMsg)) {
			showShortToast("请输入要咨询的内容");
			return;
		} else if (consultMsg.length() < 4) {
			showShortToast("这么点字描述不清吧？说的详细点吧");
			return;
		}
		// The user id comes from MyApplication, not from the user field read in onCreate.
		com.dorvevik.mind.entity.Person userEntity = MyApplication
				.getInstance().getUserInfo();
		ApiClient.addConsult(goodsId, cityId, consultMsg,
				userEntity.getUserId(), new SendConsultHandler(this, consultMsg));
	}

	public void loadMessages(boolean clear, final int lastId, final int pageIndex) {

		// goodsId is sent as a string; the handler receives clear and pageIndex so it knows
		// whether to empty the adapter.
		ApiClient.getConsults(pageIndex, lastId, pageSize , goodsId + "",
				new LoadConsultHandler(this, clear, pageIndex)) ;
	}

	public void initViews() {
		listView = (PullListView) findViewById(R.id.pull_list);
		listView.setXListViewListener(this) ;
		// Only pull-down refresh is switched on; pull-up loading is off.
		listView.setPullLoadEnable(false) ;
		listView.setPullRefreshEnable(true) ;
		inputEdit = (EditText) findViewById(R.id.input_et);
		confirmButton = (Button) findViewById(R.id.send_bt);
		confirmButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				sendConsult();
			}
		});
	}

	@Override
	@Instrumented
	public boolean onOptionsItemSelected(MenuItem item) {
		VdsAgent.onOptionsItemSelected(this, item);
		// Item id 0 opens the dialer with phone, or with a fixed number when phone is empty.
		if (item.getItemId() == 0) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			if (StringUtils.isEmpty(phone)) {
				intent.setData(Uri.parse("tel:4000000000"));
			} else {
				intent.setData(Uri.parse("tel:" + this.phone));
			}
			startActivity(intent);
		}
		// super is still called for every item, id 0 included, and its result is passed to
		// VdsAgent and returned.
		boolean handled = super.onOptionsItemSelected(item);
		VdsAgent.handleClickResult(new Boolean(handled));
		return handled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.optionsMenu = menu;
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onRefresh() {
		// The adapter is emptied at once, so the list stays blank until the answer arrives; the
		// load passes clear false because there is nothing left to clear.
		adapter.clearData();
		loadMessages(false, 0, 0);
	}

	@Override
	public void onLoadMore() {
		// Sends the stored last id as lastId with page 0 and no clearing, so the next page is
		// appended below.
		loadMessages(false, pageIndex, 0);
	}

	/** The questions asked about the goods, each with the shop's answer under it. */
	static class ConsultChatAdapter extends BaseAdapter {
		final ShopConsultChatActivity a;
		final ArrayList<JSONObject> items = new ArrayList<JSONObject>();

		ConsultChatAdapter(ShopConsultChatActivity a) {
			this.a = a;
		}

		void clearData() {
			items.clear();
			notifyDataSetChanged();
		}

		void addData(JSONArray array) {
			// A null array adds nothing but still notifies; null elements are skipped.
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					items.add(item);
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled row is reused; new rows use the platform two-line layout.
				convertView = a.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
			}
			JSONObject item = items.get(position);
			((TextView) convertView.findViewById(android.R.id.text1)).setText("问：" + item.optString("content"));
			// With no reply, the second line shows the waiting text instead of an answer.
			String reply = item.optString("reply");
			((TextView) convertView.findViewById(android.R.id.text2)).setText(
					StringUtils.isEmpty(reply) ? "等待回复中" : "答：" + reply);
			return convertView;
		}
	}

	/** The goods header opens the goods. */
	static class ConsultGoodsClickListener implements View.OnClickListener {
		final ShopConsultChatActivity a;

		ConsultGoodsClickListener(ShopConsultChatActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			// Opens the goods detail with the goods id under the extra "itemId" and the city id.
			Intent intent = new Intent(a, ShopItemDetailActivity.class);
			intent.putExtra("itemId", a.goodsId);
			intent.putExtra("cityId", a.cityId);
			a.startActivity(intent);
		}
	}

	/** The question was taken: the input empties and the list loads again with it. */
	static class SendConsultHandler extends ApiCallback {
		final ShopConsultChatActivity a;
		final String consultMsg;

		SendConsultHandler(ShopConsultChatActivity a, String consultMsg) {
			this.a = a;
			this.consultMsg = consultMsg;
		}

		@Override
		public void onStart() {
			// The dialog opened here is dismissed in both success and failure.
			a.showLoadingDialog("提交中...");
		}

		@Override
		public void success(int code, JSONObject data, JSONObject rawJson) {
			// The dialog is dismissed before the finishing check, so it is closed even when the
			// activity is going away.
			a.dismissLoadingDialog();
			if (a.isFinishing()) {
				return;
			}
			a.inputEdit.setText("");
			a.showShortToast("咨询已提交，请耐心等待回复");
			// Reloads from the first page with clearing so the new question shows.
			a.loadMessages(true, 0, 0);
		}

		@Override
		public void failure(int errorCode, String msg) {
			a.dismissLoadingDialog();
			if (!a.isFinishing()) {
				a.showShortToast(msg);
			}
		}
	}

	/** Shows a page of questions; the last one's id is where the next page starts. */
	static class LoadConsultHandler extends ApiCallback {
		final ShopConsultChatActivity a;
		final boolean clear;
		final int pageIndex;

		LoadConsultHandler(ShopConsultChatActivity a, boolean clear, int pageIndex) {
			this.a = a;
			this.clear = clear;
			this.pageIndex = pageIndex;
		}

		@Override
		public void onStart() {
			a.loadingFlag = true;
		}

		@Override
		public void success(int code, JSONArray data, JSONObject rawJson) {
			// The flag is cleared before the finishing check, so it never stays true.
			a.loadingFlag = false;
			if (a.isFinishing()) {
				return;
			}
			// Both the header and the footer indicators are stopped, whichever one started the
			// load.
			a.listView.stopRefresh();
			a.listView.stopLoadMore();
			if (clear) {
				a.adapter.clearData();
			}
			a.adapter.addData(data);
			// For example, a full page of 20 whose last id is 57 sets pageIndex to 57 and
			// lastPageFlag to 0, while a page of 7 sets the flag to 1. An empty page leaves
			// pageIndex unchanged.
			if (data.length() > 0) {
				a.pageIndex = data.optJSONObject(data.length() - 1).optInt("id");
			}
			a.lastPageFlag = data.length() < a.pageSize ? 1 : 0;
		}

		@Override
		public void failure(int errorCode, String msg) {
			// Cleared here as in success, so a failed load does not block later ones.
			a.loadingFlag = false;
			if (!a.isFinishing()) {
				a.listView.stopRefresh();
				a.listView.stopLoadMore();
				a.showShortToast(msg);
			}
		}
	}
}
