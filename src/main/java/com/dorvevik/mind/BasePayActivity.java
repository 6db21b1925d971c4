/*
 * Base for screens that pay an order; subclasses supply onPaySuccess and onPayFailure, and every
 * channel here reports through them. Alipay asks the server for a signed order, pays it on a
 * worker thread with PayTask and posts the result to a main-looper handler as message 1. Bank and
 * UnionPay get a transaction number and start the UnionPay client, whose answer returns in
 * onActivityResult under request code 10. WeChat sends a PayReq through wxApi and learns the
 * outcome from a "weixinpayresult" broadcast or a new intent; balance payment asks for a password
 * that the server checks. onResponse picks the channel from a server answer's pay_type.
 */
package com.dorvevik.mind;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.utils.PayHelper;
import com.dorvevik.stats.Analytics;

/**
 * 支付的基类
 */
public abstract class BasePayActivity extends BaseActivity {
	private final int payMode = 0;
	/**
	 * Created lazily by payByWeixin, and only once WeChat is found installed; WeixinOrderCallback
	 * treats a null here as a failed payment.
	 */
	IWXAPI wxApi;

	/**
	 * Bound to the main looper, so the Alipay result sent from the CheckPayRunnable thread is
	 * handled on the UI thread.
	 */
	Handler handler = new PayResultHandler(this);
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired, since
	 * unregistering a receiver that was never registered throws.
	 */
	BroadcastReceiver payResultReceiver = new PayResultReceiver(this);

	/**
	 * Used by startVictimChooser for the WeChat check; payByWeixin looks PayHelper up again with
	 * the application context.
	 */
	final PayHelper payHelper;

	public BasePayActivity() {
		payHelper = PayHelper.getInstance(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// WeChat's result reaches this screen as a broadcast with this action, handled by
		// PayResultReceiver.
		registerReceiver(payResultReceiver, new IntentFilter("weixinpayresult"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(payResultReceiver);
	}

	@Override
	@Instrumented
	protected void onNewIntent(Intent intent) {
		VdsAgent.onNewIntent(this, intent);
		super.onNewIntent(intent);
		// A new intent delivered to this running screen carries the WeChat outcome; a missing flag
		// counts as a failure.
		boolean result = intent.getBooleanExtra("onWeiXinPaySuccess", false);
		if (result) {
			handlePaySuccess();
		} else {
			onPayFailure();
		}
	}

	public void payByAlipay(String orderId) {
		// Each channel logs its own paySelect value: 1 here, 4 for bank, 6 for UnionPay, 12 for
		// balance and 24 for WeChat.
		Analytics.logEvent(getApplicationContext(), "paySelect", String.valueOf(1));

		// PayCallback receives the signed order string and hands it to checkPayAsync.
		ApiClient.createAlipayOrder(orderId, new PayCallback(this));
	}
	
	/**
	 * Takes the signed order string from PayCallback, not an order id; PayTask.pay blocks until
	 * the Alipay client returns, so it runs on its own thread and reports through handler.
	 */
	public void checkPayAsync(String orderId) {

		CheckPayRunnable checkRunnable = new CheckPayRunnable(this, orderId);

		Thread thread = new Thread(checkRunnable);
		thread.start();
	}

	public void payByBank(String orderId) {
		Analytics.logEvent(getApplicationContext(), "paySelect", String.valueOf(4));

		// PayByBankCallback turns the server's answer into a UnionPay client launch; the outcome
		// comes back in onActivityResult.
		ApiClient.createBankOrder(orderId, 6, new PayByBankCallback(this));
	}

	/** UnionPay: the server's transaction number opens the UnionPay client (result: code 10). */
	public void payByUnionPay(String orderId) {
		Analytics.logEvent(getApplicationContext(), "paySelect", String.valueOf(6));

		ApiClient.createBankOrder(orderId, 6, new PayByBankCallback(this));
	}

	/** Pays from the account balance after asking for the pay password. */
	public void payByBalance(String orderId) {
		Analytics.logEvent(getApplicationContext(), "paySelect", String.valueOf(12));

		// Nothing is charged here; payment follows only from the password request the dialog's
		// confirm button sends.
		showPasswordDialog(orderId, 0);
	}

	/** Tells the user why the order cannot go on (or how it went). */
	public void showCartError(String message) {
		showShortToast(message);
	}

	public void payByWeixin(String id) {

		Analytics.logEvent(getApplicationContext(), "paySelect", String.valueOf(24));

		// Without WeChat the user only sees a toast; no order is requested and neither
		// onPaySuccess nor onPayFailure runs.
		if (!PayHelper.getInstance(getApplicationContext()).isWeChatInstalled()) {
			showShortToast("未安装微信，请切换支付方式");
		} else {
			if (wxApi == null) {
				// Kept on the activity so WeixinOrderCallback can send the pay request through it.
				wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
			}

			ApiClient.createWeixinOrder(id, new WeixinOrderCallback(this));
		}

	}

	/**
	 * Hands the order to ChooseVictimActivity under the "orderId" extra; without WeChat it returns
	 * after a toast.
	 */
	public void startVictimChooser(String id) {

		if (!payHelper.isWeChatInstalled()) {
			showShortToast("必须安装了微信才能代付！");
			return;
		}

		Intent intent = new Intent(this, ChooseVictimActivity.class);
		intent.putExtra("orderId", id);
		startActivity(intent);
	}

	/**
	 * Single route to onPaySuccess shared by the handler, the receiver, onNewIntent,
	 * onActivityResult and the balance callback.
	 */
	private void handlePaySuccess() {
		onPaySuccess();
	}

	/**
	 * Answer of a wallet request that succeeded; type tells which (1: a recharge). The answer
	 * describes the order still to pay (order_id, and pay_type numbered as dispatchPayMode pays
	 * it); it is paid through the pay methods here, whose answer tells the screen paid or not.
	 */
	public void onResponse(JSONObject response, int type) {
		dismissLoadingDialog();
		String orderId = response.optString("order_id");
		int payType = response.optInt("pay_type");
		// optString yields an empty string for a missing order_id, so this check catches both
		// absent and empty ids. Example: order_id "A1" with pay_type 15 goes to payByWeixin, while
		// pay_type 3 gets the unsupported toast and onPayFailure.
		if (orderId.length() == 0) {
			showShortToast("支付失败！");
			onPayFailure();
		} else if (!payThrough(payType, orderId)) {
			showShortToast("暂不支持该支付方式");
			onPayFailure();
		}
	}

	/**
	 * Pays the order through the channel numbered as dispatchPayMode numbers them (12 Alipay,
	 * 24 bank card, 5/6 UnionPay, 15 WeChat); false for any other channel, which pays nothing.
	 */
	final boolean payThrough(int payType, String orderId) {
		if (payType == 12) {
			payByAlipay(orderId);
		} else if (payType == 24) {
			payByBank(orderId);
		} else if (payType == 5 || payType == 6) {
			payByUnionPay(orderId);
		} else if (payType == 15) {
			payByWeixin(orderId);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Called once a channel reports the order as paid.
	 */
	public abstract void onPaySuccess();

	/**
	 * Called on failure, cancel, a pending Alipay result, a missing network for balance payment or
	 * a cancelled password dialog.
	 */
	public abstract void onPayFailure();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 10 with result data is handled; a null intent is ignored, and a
		// pay_result other than success, fail or cancel (compared ignoring case) calls neither
		// hook.
		if (requestCode == 10 && data != null) {
			Bundle bundle = data.getExtras();

			String result = bundle.getString("pay_result");
			if (result.equalsIgnoreCase("success")) {
				// 结果result表示支付的情况，成功、失败、取消
				showShortToast("付款成功");
				// Passes the UnionPay data on as this screen's own result before the success hook
				// runs.
				setResult(RESULT_OK, data);
				handlePaySuccess();
			} else if (result.equalsIgnoreCase("fail")) {
				showShortToast("支付失败！");
				onPayFailure();
			} else if (result.equalsIgnoreCase("cancel")) {
				showShortToast("用户取消了支付");
				onPayFailure();
			}
		}
	}

	/**
	 * With no network it fails at once without a dialog. Confirm sends the typed password to the
	 * server, "forgot password" opens the pay-password page, and cancel calls onPayFailure;
	 * VerifyPasswordCallback closes the dialog on success.
	 */
	public void showPasswordDialog(final String id, double totalAmout) {

		if (!hasNetwork()) {
			onPayFailure();
			return;
		}

		View view = getLayoutInflater().inflate(R.layout.item_right_dialog, null);

		TextView titleView = (TextView) view.findViewById(R.id.content);
		TextView hintView = (TextView) view.findViewById(R.id.dialog_hint);
		titleView.setText("请输入支付密码");
		hintView.setText("如果未设置密码请点击\"忘记密码\"去设置");

		final EditText passwordView = (EditText) view.findViewById(R.id.payword);

		// 确认
		view.findViewById(R.id.bt_confirm).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String password = passwordView.getText().toString();
				verifyPayPassword(id, password);
			}
		});

		// 忘记密码
		view.findViewById(R.id.forget_pay_password).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				openPayPasswordPage(false);
			}
		});

		view.findViewById(R.id.bt_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onPayFailure();
			}
		});

		showDialog(view);
	}

	private void verifyPayPassword(String orderId, String password) {

		// A wrong password only shows a toast from VerifyPasswordCallback, leaving the dialog for
		// another try.
		ApiClient.checkPayPassword(orderId, password, new VerifyPasswordCallback(this));
	}

	private void openPayPasswordPage(boolean hadPassword) {

		Intent intent = new Intent();
		// The pay-password page opens in WebBrowserActivity, which gets it under the "url" extra.
		intent.setClass(this, WebBrowserActivity.class);

		String url = "https://m.payapp.example/account/pay_password";
		intent.putExtra("url", url);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivity(intent);
	}


	/** Result status of a finished Alipay payment: 9000 is paid. */
	static String alipayStatus(String result) {
		// Returns the text between "resultStatus={" and the next "}":
		// "resultStatus={6001};memo={}" gives "6001". A null result, a missing marker or no
		// closing brace gives "".
		if (result == null) {
			return "";
		}
		int start = result.indexOf("resultStatus={");
		if (start < 0) {
			return "";
		}
		start += "resultStatus={".length();
		int end = result.indexOf('}', start);
		return end < 0 ? "" : result.substring(start, end);
	}

	/** Gets the Alipay answer (message 1, the result string) and tells the screen paid or not. */
	static class PayResultHandler extends Handler {
		private final BasePayActivity activity;

		PayResultHandler(BasePayActivity activity) {
			// The main looper makes handleMessage run on the UI thread, where the toasts and hooks
			// must run.
			super(android.os.Looper.getMainLooper());
			this.activity = activity;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			// Only message 1, the one CheckPayRunnable sends, is read.
			if (msg.what != 1) {
				return;
			}
			String status = alipayStatus((String) msg.obj);
			// 8000 and 6001 get their own toasts but, like any other status but 9000, end in
			// onPayFailure.
			if ("9000".equals(status)) {
				activity.showShortToast("付款成功");
				activity.handlePaySuccess();
			} else if ("8000".equals(status)) {
				activity.showShortToast("支付结果确认中");
				activity.onPayFailure();
			} else if ("6001".equals(status)) {
				activity.showShortToast("用户取消了支付");
				activity.onPayFailure();
			} else {
				activity.showShortToast("支付失败！");
				activity.onPayFailure();
			}
		}
	}

	/** Runs the Alipay payment (it blocks) off the main thread and hands the result to the handler. */
	static class CheckPayRunnable implements Runnable {
		private final BasePayActivity activity;
		private final String orderInfo;

		CheckPayRunnable(BasePayActivity activity, String orderInfo) {
			this.activity = activity;
			this.orderInfo = orderInfo;
		}

		@Override
		public void run() {
			String result = new com.alipay.sdk.app.PayTask(activity).pay(orderInfo, true);
			// Message 1 with the raw result string, matching the check in PayResultHandler.
			activity.handler.sendMessage(activity.handler.obtainMessage(1, result));
		}
	}

	/** The signed Alipay order from the server is paid through the Alipay client. */
	static class PayCallback extends com.dorvevik.mind.api.ApiCallback {
		private final BasePayActivity activity;

		PayCallback(BasePayActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onStart() {
			activity.showLoading();
		}

		@Override
		public void success(int code, org.json.JSONObject data, org.json.JSONObject rawJson) {
			activity.dismissLoadingDialog();
			// The order string is read from "param", falling back to "data"; an empty or missing
			// value fails before Alipay is started.
			String orderInfo = data.optString("param", data.optString("data", null));
			if (orderInfo == null || orderInfo.length() == 0) {
				activity.showShortToast("支付失败！");
				activity.onPayFailure();
				return;
			}
			activity.checkPayAsync(orderInfo);
		}

		@Override
		public void failure(int errorCode, String msg) {
			activity.dismissLoadingDialog();
			activity.showShortToast(msg == null || msg.length() == 0 ? "支付失败！" : msg);
			activity.onPayFailure();
		}
	}

	/** The UnionPay transaction number from the server opens the UnionPay client (result: code 10). */
	static class PayByBankCallback extends com.dorvevik.mind.api.ApiCallback {
		private final BasePayActivity activity;

		PayByBankCallback(BasePayActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onStart() {
			activity.showLoading();
		}

		@Override
		public void success(int code, org.json.JSONObject data, org.json.JSONObject rawJson) {
			activity.dismissLoadingDialog();
			// The transaction number is read from "param", falling back to "tn"; without it the
			// UnionPay client is not started.
			String tn = data.optString("param", data.optString("tn", null));
			if (tn == null || tn.length() == 0) {
				activity.showShortToast("支付失败！");
				activity.onPayFailure();
				return;
			}
			com.unionpay.UPPayAssistEx.startPay(activity, null, null, tn, "00");
		}

		@Override
		public void failure(int errorCode, String msg) {
			activity.dismissLoadingDialog();
			activity.showShortToast(msg == null || msg.length() == 0 ? "支付失败！" : msg);
			activity.onPayFailure();
		}
	}

	/** The WeChat prepay order from the server goes to the WeChat client as a pay request. */
	static class WeixinOrderCallback extends com.dorvevik.mind.api.ApiCallback {
		private final BasePayActivity activity;

		WeixinOrderCallback(BasePayActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onStart() {
			activity.showLoading();
		}

		@Override
		public void success(int code, org.json.JSONObject data, org.json.JSONObject rawJson) {
			activity.dismissLoadingDialog();
			// The prepay fields may sit under "data" or at the top level of the answer.
			org.json.JSONObject order = data.optJSONObject("data") != null ? data.optJSONObject("data") : data;
			com.tencent.mm.sdk.modelpay.PayReq req = new com.tencent.mm.sdk.modelpay.PayReq();
			req.appId = order.optString("appid");
			req.partnerId = order.optString("partnerid");
			req.prepayId = order.optString("prepayid");
			// The package value defaults to "Sign=WXPay" when the server leaves it out.
			req.packageValue = order.optString("package", "Sign=WXPay");
			req.nonceStr = order.optString("noncestr");
			req.timeStamp = order.optString("timestamp");
			req.sign = order.optString("sign");
			// A false sendReq fails at once; otherwise the outcome arrives later through
			// PayResultReceiver or onNewIntent.
			if (activity.wxApi == null || !activity.wxApi.sendReq(req)) {
				activity.showShortToast("支付失败！");
				activity.onPayFailure();
			}
		}

		@Override
		public void failure(int errorCode, String msg) {
			activity.dismissLoadingDialog();
			activity.showShortToast(msg == null || msg.length() == 0 ? "支付失败！" : msg);
			activity.onPayFailure();
		}
	}

	/** WeChat's answer, as broadcast by the pay result screen: errCode 0 is paid. */
	static class PayResultReceiver extends BroadcastReceiver {
		private final BasePayActivity activity;

		PayResultReceiver(BasePayActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(android.content.Context context, Intent intent) {
			// Either an errCode of 0 or the boolean flag counts as paid; with neither extra the
			// default of -1 makes it a failure.
			boolean paid = intent.getIntExtra("errCode", -1) == 0
					|| intent.getBooleanExtra("onWeiXinPaySuccess", false);
			if (paid) {
				activity.handlePaySuccess();
			} else {
				activity.showShortToast("支付失败！");
				activity.onPayFailure();
			}
		}
	}

	/** Paying from the balance: the server checks the pay password and pays the order. */
	static class VerifyPasswordCallback extends com.dorvevik.mind.api.ApiCallback {
		private final BasePayActivity activity;

		VerifyPasswordCallback(BasePayActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onStart() {
			activity.showLoading();
		}

		@Override
		public void success(Object obj) {
			activity.dismissLoadingDialog();
			// The password dialog closes only here, after a successful payment.
			if (activity.dialog != null) {
				activity.dialog.dismiss();
			}
			activity.showShortToast("付款成功");
			activity.handlePaySuccess();
		}

		@Override
		public void failure(int errorCode, String msg) {
			activity.dismissLoadingDialog();
			// No onPayFailure here: the dialog stays open so the user can type the password again.
			activity.showShortToast(msg == null || msg.length() == 0 ? "支付密码错误" : msg);
		}
	}

}
