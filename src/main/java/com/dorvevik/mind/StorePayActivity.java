/*
 * Lets the user pick a payment channel for an existing order and pay it. The order id, product
 * name, price, amount and WeChat flag come from intent extras, or from JSON in the data URI's
 * "intent" query parameter, which overrides them. loadOrder asks ApiClient for the order's pay
 * channels, and PayInfoCallback either fills the screen through onPayInfoLoaded or offers a retry
 * dialog. PayOptionAdapter lists the channels, and a tap calls payWith, which hands off to
 * BasePayActivity's payByBalance or payThrough. The outcome is broadcast under the
 * "com.octinn.payview" action: 0 on success and -1 when the screen closes.
 */
package com.dorvevik.mind;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.entity.CartItem2;
import com.dorvevik.mind.entity.CartListResponse;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.DialogUtils;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.utils.ThemeUtils;
import com.dorvevik.mind.view.MyListView;
import com.dorvevik.sdk.Analytics;

import java.util.ArrayList;

import org.json.JSONObject;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import com.dorvevik.mind.api.ApiCallback;

public class StorePayActivity extends BasePayActivity {
	private String productName;
	private String price;
	String pageName = "StorePayActivity";
	String orderId = null;
	/**
	 * Raw list of CartItem2 that PayOptionAdapter reads directly; onPayInfoLoaded replaces it as a
	 * whole.
	 */
	ArrayList payOptions = new ArrayList();
	PayOptionAdapter adapter = new PayOptionAdapter(this);
	/**
	 * Pay type of the ticked channel: the first server item at load, then whatever payWith was
	 * last given.
	 */
	int channelId;
	/**
	 * True once a payment has been started, so onDestroy does not record a cancel; payWith clears
	 * it again when the channel is not supported.
	 */
	boolean callbackHandled = false;
	private int amount = 0;
	boolean isWeixinOrder = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		int theme = ThemeUtils.getThemeResId(getApplicationContext());
		setTheme(theme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.store_pay_activity);
		setTitle("选择支付方式");
		orderId = getIntent().getStringExtra("orderId");
		productName = getIntent().getStringExtra("name");
		price = getIntent().getStringExtra("price");
		// Strips both the full-width and the ASCII yen sign, so "￥12.50" becomes "12.50" and can
		// pass the number check in onPayInfoLoaded.
		if (StringUtils.isNotBlank(price)
				&& (price.contains("￥") || price.contains("¥"))) {
			price = price.replace("￥", "");
			price = price.replace("¥", "");
		}
		amount = getIntent().getIntExtra("amount", 0);
		isWeixinOrder = getIntent().getBooleanExtra("weixinOrder", false);
		Uri uri = getIntent().getData();
		if (uri != null) {
			String jsonData = "";
			String obj = uri.getQueryParameter("intent");
			// If the JSON cannot be parsed, the exception is printed and the values read from the
			// extras stay.
			try {
				jsonData = obj;
				JSONObject jobj = new JSONObject(jsonData);
				// optString gives "" for a missing key, so a JSON without orderId ends in the
				// empty-id check below.
				orderId = jobj.optString("orderId");
				amount = jobj.optInt("amount");
				// optInt returns 0 for a missing key, so a JSON without weixinOrder sets
				// isWeixinOrder to false.
				isWeixinOrder = (jobj.optInt("weixinOrder") == 1) ? true
						: false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (TextUtils.isEmpty(orderId)) {
			showShortToast("参数错误");
			finish();
		}
		loadOrder();
	}

	final void loadOrder() {
		ApiClient.getPayInfo(orderId,
				new PayInfoCallback(this));
	}

	final void showRetryDialog(String msg) {
		// Retry sends loadOrder again; cancel finishes the screen.
		DialogUtils.showDialog(this, msg + " ，重试？", "重试",
				new RetryClickListener(this), "取消", new CancelClickListener(this));
	}

	public void onPayInfoLoaded(CartListResponse payInfo) {
		// The WeChat flag both shows the rule view and picks which Umeng event counts this visit.
		if (isWeixinOrder) {
			findViewById(R.id.rule).setVisibility(View.VISIBLE);
			MobclickAgent.onEvent(this, "wxpay");
		} else {
			MobclickAgent.onEvent(this, "pay");
			findViewById(R.id.rule).setVisibility(View.GONE);
		}
		TextView name = (TextView) findViewById(R.id.name);
		TextView tv_price = (TextView) findViewById(R.id.total_price);
		TextView tv_count = (TextView) findViewById(R.id.total_amount);

		tv_count.setText(amount + "");
		// An amount of 0, which includes a missing extra, hides the count row and its separator.
		findViewById(R.id.forsplite).setVisibility(
				(amount == 0) ? View.GONE : View.VISIBLE);
		findViewById(R.id.count_layout).setVisibility(
				(amount == 0) ? View.GONE : View.VISIBLE);
		name.setText(productName);
		// When StringUtils.isNumber accepts price, it is parsed as a double and formatted by AppUtils.formatPrice.
		// Otherwise the raw string follows the ¥ sign.
		tv_price.setText("¥"
				+ ((StringUtils.isNumber(price)) ? AppUtils.formatPrice(Double
						.parseDouble(price)) : price));
		if (StringUtils.isBlank(productName)) {
			findViewById(R.id.name_layout).setVisibility(View.GONE);
		}
		if (StringUtils.isBlank(price)) {
			findViewById(R.id.price_layout).setVisibility(View.GONE);
		}
		MyListView list = (MyListView) findViewById(R.id.paymethods);
		list.setAdapter(adapter);
		// Swapped in after setAdapter. The adapter reads this field on every call, so the
		// notifyDataSetChanged below makes it show the new list.
		payOptions = payInfo.getItems();
		if (payOptions != null && payOptions.size() != 0) {
			// Preselects the first channel so that a tick shows before any tap; an empty or null
			// list leaves channelId at its previous value, 0 at first.
			channelId = ((CartItem2) payOptions.get(0)).getPayType();
		}
		adapter.notifyDataSetChanged();
		findViewById(R.id.close).setOnClickListener(new CloseClickListener(this));
	}

	@Override
	public void onPaySuccess() {
		Analytics.recordEvent(this.getApplicationContext(), "paySuccessed");
		AppUtils.onEvent(this, "pay_action", "paysusses");
		MobclickAgent.onEvent(this.getApplicationContext(), "paySucceed");
		setResult(Activity.RESULT_OK);
		Intent intent = new Intent("com.octinn.payview");
		intent.putExtra("payRet", 0);
		sendBroadcast(intent);
		// WeChat orders skip the success web page; other orders open it before this screen
		// finishes.
		if (!isWeixinOrder) {
			handlePaySuccess();
		}
		finish();
		showShortToast("付款成功");
	}

	@Override
	public void onPayFailure() {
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

	public void handlePaySuccess() {
		Intent intent = new Intent();
		intent.setClass(this, WebBrowserActivity.class);
		intent.putExtra("url", "https://m.store.example/order/pay_success?orderId=" + orderId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		// Closing before any payment was started counts as a cancel, logged under the WeChat or
		// the general pay event.
		if (!callbackHandled) {
			AppUtils.onEvent(this, isWeixinOrder ? "wxpay_action"
					: "pay_action", "cancel");
		}
		// Sent on every close, so after a success the listeners receive payRet 0 and then -1.
		Intent intent = new Intent("com.octinn.payview");
		intent.putExtra("payRet", -1);
		sendBroadcast(intent);
		super.onDestroy();
	}

	/**
	 * The name of a pay channel, numbered as dispatchPayMode pays them: 12 Alipay, 24 bank card,
	 * 5/6 UnionPay, 15 WeChat, 28 the wallet balance.
	 */
	static String channelName(int channel) {
		switch (channel) {
		case 12:
			return "支付宝支付";
		case 24:
			return "银行卡支付";
		case 5:
		case 6:
			return "银联支付";
		case 15:
			return "微信支付";
		case 28:
			return "余额支付";
		default:
			// Any other number, including 0, gets the generic label.
			return "其他支付方式";
		}
	}

	/** Pays the order through the chosen channel, as dispatchPayMode does. */
	final void payWith(int channel) {
		channelId = channel;
		// Set before the call so that a payment flow that closes this screen is not logged as a
		// cancel in onDestroy.
		callbackHandled = true;
		if (channel == 28) {
			payByBalance(orderId);
		} else if (!payThrough(channel, orderId)) {
			callbackHandled = false;
			showShortToast("暂不支持该支付方式");
		}
	}

	/** The pay channels of the order; the preselected one is ticked, a tap pays with it. */
	static class PayOptionAdapter extends BaseAdapter {
		final StorePayActivity a;

		PayOptionAdapter(StorePayActivity a) {
			this.a = a;
		}

		@Override
		public int getCount() {
			return a.payOptions == null ? 0 : a.payOptions.size();
		}

		@Override
		public Object getItem(int position) {
			return a.payOptions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// The platform's single-choice row is itself a CheckedTextView, which is why
				// convertView is cast directly below.
				convertView = a.getLayoutInflater().inflate(android.R.layout.simple_list_item_single_choice, parent,
						false);
			}
			final CartItem2 option = (CartItem2) a.payOptions.get(position);
			CheckedTextView text = (CheckedTextView) convertView;
			text.setText(channelName(option.getPayType()));
			text.setChecked(option.getPayType() == a.channelId);
			// The listener is set on each bind so that it captures the option shown in this row,
			// which may be recycled.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					a.payWith(option.getPayType());
					// Redraws all rows so the tick moves to the channelId that payWith just set.
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}

	static class PayInfoCallback extends ApiCallback {
		final StorePayActivity a;

		PayInfoCallback(StorePayActivity a) {
			this.a = a;
		}

		@Override
		public void onStart() {
			a.showLoadingDialog("加载中...");
		}

		@Override
		public void success(Object obj) {
			// The loading dialog is dismissed before the finishing check, so it closes even when
			// the screen is going away.
			a.dismissLoadingDialog();
			if (a.isFinishing()) {
				return;
			}
			// Any other result type is handled the same way as a failed request.
			if (obj instanceof CartListResponse) {
				a.onPayInfoLoaded((CartListResponse) obj);
			} else {
				a.showRetryDialog("获取支付信息失败");
			}
		}

		@Override
		public void failure(int errorCode, String msg) {
			a.dismissLoadingDialog();
			if (!a.isFinishing()) {
				a.showRetryDialog(msg);
			}
		}
	}

	static class RetryClickListener implements DialogInterface.OnClickListener {
		final StorePayActivity a;

		RetryClickListener(StorePayActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			a.loadOrder();
		}
	}

	static class CancelClickListener implements DialogInterface.OnClickListener {
		final StorePayActivity a;

		CancelClickListener(StorePayActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			a.finish();
		}
	}

	static class CloseClickListener implements View.OnClickListener {
		final StorePayActivity a;

		CloseClickListener(StorePayActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			a.finish();
		}
	}
}
