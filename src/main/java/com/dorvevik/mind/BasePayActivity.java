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
	IWXAPI wxApi;

	Handler handler = new PayResultHandler(this);
	BroadcastReceiver payResultReceiver = new PayResultReceiver(this);

	final PayHelper payHelper;

	public BasePayActivity() {
		payHelper = PayHelper.getInstance(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
		boolean result = intent.getBooleanExtra("onWeiXinPaySuccess", false);
		if (result) {
			handlePaySuccess();
		} else {
			onPayFailure();
		}
	}

	public void payByAlipay(String orderId) {
		Analytics.logEvent(getApplicationContext(), "paySelect", String.valueOf(1));

		ApiClient.createAlipayOrder(orderId, new PayCallback(this));
	}
	
	public void checkPayAsync(String orderId) {

		CheckPayRunnable checkRunnable = new CheckPayRunnable(this, orderId);

		Thread thread = new Thread(checkRunnable);
		thread.start();
	}

	public void payByBank(String orderId) {
		Analytics.logEvent(getApplicationContext(), "paySelect", String.valueOf(4));

		ApiClient.createBankOrder(orderId, 6, new PayByBankCallback(this));
	}

	public void payByWeixin(String id) {

		Analytics.logEvent(getApplicationContext(), "paySelect", String.valueOf(24));

		if (!PayHelper.getInstance(getApplicationContext()).isWeChatInstalled()) {
			showShortToast("未安装微信，请切换支付方式");
		} else {
			if (wxApi == null) {
				wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
			}

			ApiClient.createWeixinOrder(id, new WeixinOrderCallback(this));
		}

	}

	public void startVictimChooser(String id) {

		if (!payHelper.isWeChatInstalled()) {
			showShortToast("必须安装了微信才能代付！");
			return;
		}

		Intent intent = new Intent(this, ChooseVictimActivity.class);
		intent.putExtra("orderId", id);
		startActivity(intent);
	}

	private void handlePaySuccess() {
		onPaySuccess();
	}

	public abstract void onPaySuccess();

	public abstract void onPayFailure();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 10 && data != null) {
			Bundle bundle = data.getExtras();

			String result = bundle.getString("pay_result");
			if (result.equalsIgnoreCase("success")) {
				// 结果result表示支付的情况，成功、失败、取消
				showShortToast("付款成功");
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

		ApiClient.checkPayPassword(orderId, password, new VerifyPasswordCallback(this));
	}

	private void openPayPasswordPage(boolean hadPassword) {

		Intent intent = new Intent();
		intent.setClass(this, WebBrowserActivity.class);

		String url = "https://m.payapp.example/account/pay_password";
		intent.putExtra("url", url);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivity(intent);
	}

}
