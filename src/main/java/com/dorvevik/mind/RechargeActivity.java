/*
 * Lets the user enter a wallet top-up amount and pay it with a payment password. next validates
 * the amount, then asks the server whether a payment password exists. If none exists, the user is
 * sent to a web page to set one; if one does, a dialog collects it and verifyPayPassword submits
 * the recharge, whose reply the inherited onResponse handles. When the server reports an unmet
 * condition, the phone-binding screen is opened for a result, and a successful return continues to
 * the password page. A successful payment ends the screen with RESULT_OK.
 */
package com.dorvevik.mind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.utils.StringUtils;

import org.json.JSONObject;

public class RechargeActivity extends BasePayActivity {
	@BindView(R.id.et_input)
    EditText input;
    /**
     * Passed to the inherited onResponse to mark the reply as coming from a recharge.
     */
    private final int rechargeType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		ButterKnife.bind(this);
		setTitle("钱包充值");
		input.setFocusable(true);
		input.setFocusableInTouchMode(true);
		// Focuses the amount field and asks for the soft keyboard as soon as the screen opens.
		input.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) input
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(input, 0);
		input.addTextChangedListener(new TextWatcher() {
			// Offset of the latest change, saved by onTextChanged so that afterTextChanged, which
			// gets no offset, can use it.
			int start;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				this.start = start;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Leading zeros are stripped only when the edit happened after the first
				// character; for example, "0" then typing "8" gives "08", which becomes "8".
				// setText re-enters this watcher with offset 0, so the nested call does nothing
				// and a second leading zero is removed by the inner check here.
				if (start > 0) {
					String text = input.getText().toString();
					if (text.startsWith("0")) {
						text = text.replaceFirst("0", "");
						input.setText(text);
						if (text.startsWith("0")) {
							text = text.replaceFirst("0", "");
							input.setText(text);
						}
					}
				}
			}
		});
	}

	@Override
	public void onPaySuccess() {
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	public void onPayFailure() {

	}

	@OnClick(R.id.btn_next)
	public void next() {
		final String inputStr = input.getText().toString();
		// Empty input stops here with a toast and no request.
		if (StringUtils.isEmpty(inputStr)) {
			showShortToast("请输入充值金额");
			return;
		}

		try {
			// An amount equal to zero is refused. Text that does not parse as a number is not
			// refused here and goes on to the server as typed.
			if (Double.parseDouble(inputStr) == 0.0d) {
				showShortToast("充值金额至少大于0");
				return;
			}
		} catch (Exception ex) {

		}

		ApiClient.checkPayPassword(new JSONResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				// The flag sits inside "message". If that object is missing, nothing happens; an
				// absent flag defaults to true, so the password dialog is shown.
				JSONObject message = response.optJSONObject("message");
				if (message != null) {
					boolean hasPayPassword = message.optBoolean(
							"has_pay_password", true);
					if (!hasPayPassword) {
						// No payment password is set yet, so the user is sent to set one instead
						// of being asked for it.
						handlePaySuccess();
					} else {
						showRechargeDialog(inputStr);
					}
				}
			}

			@Override
			public void onNotMeetCondition() {
				// The server's unmet-condition reply leads to phone binding before any recharge.
				gotoBindPhone();
			}

		});
	}

	/**
	 * Prompts the user to set a payment password and opens the page for it in WebBrowserActivity;
	 * it completes no payment itself.
	 */
	public void handlePaySuccess() {
		showShortToast("请设置充值密码");
		Intent intent = new Intent();
		intent.setClass(RechargeActivity.this, WebBrowserActivity.class);
		intent.putExtra("url", "https://m.app.example/account/pay_password");
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivity(intent);
	}

	public void gotoBindPhone() {
		showShortToast("请先绑定手机号");
		Intent intent = new Intent();
		intent.setClass(RechargeActivity.this, RegisterByPhoneActivity.class);
		intent.putExtra("type", 1);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		// Request code 1 is matched in onActivityResult; RegisterByPhoneActivity returns RESULT_OK
		// after a successful bind.
		startActivityForResult(intent, 1);
	}

	/**
	 * Shows the amount and a password field in a dialog. An empty password is refused with a
	 * toast; otherwise the dialog is removed before the recharge request is sent.
	 */
	public void showRechargeDialog(final String inputStr) {
		View contentView = getLayoutInflater().inflate(
				R.layout.recharge_dialog_layout, null);
		TextView tvTopup = (TextView) contentView
				.findViewById(R.id.tv_topup_money);
		tvTopup.setText("充值 ¥" + inputStr);
		final EditText pwd = (EditText) contentView
				.findViewById(R.id.et_input);
		contentView.findViewById(R.id.tv_recharge_pay).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						String password = pwd.getText().toString();
						if (TextUtils.isEmpty(password)) {
							showShortToast("请输入充值密码");
							return;
						}
						removeDialog();
						verifyPayPassword(password, inputStr);
					}
				});
		showDialog(contentView);
		// Focus and the keyboard request for the password field are delayed 800 ms after the
		// dialog is shown.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				pwd.setFocusable(true);
				pwd.setFocusableInTouchMode(true);
				pwd.requestFocus();
				InputMethodManager imm = (InputMethodManager) pwd.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(pwd, InputMethodManager.SHOW_IMPLICIT);
			}
		}, 800);
	}

	/**
	 * pwd is the payment password and inputStr the amount text. A progress dialog shows from
	 * onBeforeParseJSON until onComplete, and errors become a toast.
	 */
	public void verifyPayPassword(String pwd, String inputStr) {
		ApiClient.recharge(pwd, inputStr, new JSONResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				onResponse(response, rechargeType);
			}

			@Override
			public void onBeforeParseJSON() {
				showProgressDialog();
			}

			@Override
			public void onComplete() {
				hideProgressDialog();
			}

			@Override
			public void onException(java.lang.Exception ex) {
				showShortToast(ApiClientHelper.getErrorMessage(ex));
			}
		});

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the phone-binding request (code 1) continues on to setting
		// the payment password.
		if(resultCode == RESULT_OK){
			if(requestCode == 1){
				handlePaySuccess();
			}
		}
	}
}
