/*
 * Binds a phone number to the account with a verification code and returns RESULT_OK to the caller
 * when the server accepts it. The send-code link checks the number and offers a voice or SMS code.
 * A successful SMS request starts a 30-second SendCodeTimer that disables the link and restores it
 * at the end. The register button checks the number and code and calls registerOrBind, which
 * finishes with RESULT_OK on success; RechargeActivity relies on that result to continue. The
 * timer is cancelled in onDestroy because it updates this screen's views.
 */
package com.dorvevik.mind;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.api.VerifyType;
import com.dorvevik.mind.utils.DialogUtils;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.utils.ThemeUtils;


import org.json.JSONObject;
import android.os.CountDownTimer;

public class RegisterByPhoneActivity extends BaseActivity {

	private static String[] titles = new String[] { "注册", "绑定手机", "更改绑定手机" };
	EditText phoneInput;
	TextView sendCodeButton;
	EditText codeInput;

	String phoneNumber;
	String pageName = "RegisterByPhoneActivity";
	/**
	 * Null until the first SMS code is sent; it is cancelled in onDestroy and in resetCountDown.
	 */
	SendCodeTimer countDownTimer = null;
	/**
	 * Shared listener for the send-code link, so resetCountDown can reattach it after
	 * startCountDown removes it.
	 */
	View.OnClickListener sendCodeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			phoneNumber = phoneInput.getText().toString().trim();
			// A number that fails the check stops here with a toast and no code is requested.
			if (!StringUtils.isPhoneNumber(phoneNumber)) {
				showShortToast("无效的手机号码");
				return;
			}
			showVerifyTypeDialog();
		}
	};
	/**
	 * Seconds left on the resend timer; onFinish sets it back to 30.
	 */
	int countDownSeconds = 30;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so the layout is inflated with it.
		setTheme(ThemeUtils.getThemeResId(getApplicationContext()));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_by_phone_layout);

		// If present, the data URI's "intent" query value is parsed as JSON; a parse failure is
		// only printed and does not stop the screen.
		Uri uri = getIntent().getData();
		if (uri != null) {
			String act = uri.getQueryParameter("intent");
			if (StringUtils.isNotEmpty(act)) {
				try {
					String s = act;
					JSONObject o = new JSONObject(s);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		setTitle("完善用户资料");
		initViews();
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

	@Override
	protected void onDestroy() {
		// Cancelling stops ticks that would otherwise keep updating sendCodeButton after the
		// screen is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}


	public void initViews() {
		phoneInput = (EditText) findViewById(R.id.phone);
		phoneInput.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				phoneInput.setCursorVisible(true);
			}
		});
		final Button registerButton = ((Button) findViewById(R.id.btn_register));

		sendCodeButton = (TextView) findViewById(R.id.tv_send_code);
		codeInput = (EditText) findViewById(R.id.code);
		codeInput.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				codeInput.setCursorVisible(true);
			}
		});
		sendCodeButton.setOnClickListener(sendCodeListener);
		findViewById(R.id.set_pwd).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens whatever handles this action string; nothing comes back to this screen.
				Intent intent = new Intent("note.do.action.set.password");
				startActivity(intent);
			}
		});
		TextView tv_reg_hint = (TextView) findViewById(R.id.tv_reg_hint);
		String hintStr = getIntent().getStringExtra("hintStr");
		// The hint and the set-password link appear only when the caller passes a non-empty
		// "hintStr".
		if (StringUtils.isNotEmpty(hintStr)) {
			tv_reg_hint.setText(hintStr);
			tv_reg_hint.setVisibility(View.VISIBLE);
			findViewById(R.id.set_pwd).setVisibility(View.VISIBLE);
		}
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getApplicationContext(),
						"Bind_register_enter");
				phoneNumber = phoneInput.getText().toString().trim();
				String code = codeInput.getText().toString().trim();
				if (!StringUtils.isPhoneNumber(phoneNumber)) {
					showShortToast("无效的手机号码");
					return;
				}
				// The code is checked with hasLength(code, 6), and a failing code stops here with
				// a toast.
				if (!StringUtils.hasLength(code, 6)) {
					showShortToast("无效的4位数验证码");
					return;
				}
				// The bind is sent without a password.
				registerOrBind(code, phoneNumber, null);
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		MobclickAgent
				.onEvent(getApplicationContext(), "Bind_register", "exit");
	}

	public void showVerifyTypeDialog() {
		// The dialog title is empty, and each choice sends the code to phoneNumber as last read by
		// the send-code listener.
		DialogUtils.showChoiceDialog(this, "", "没收到验证码？", "免费语音验证码",
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						sendVoiceCode(phoneNumber);
					}
				}, "发送短信验证码", new OnClickListener() {
					@Override
					public void onClick(View v) {
						sendSmsCode(phoneNumber);
					}
				});
	}

	/**
	 * Grays the link, starts a 30-second timer ticking each second and removes the click listener.
	 * No new code can be asked for until onFinish restores it.
	 */
	public void startCountDown() {
		sendCodeButton.setBackgroundResource(R.drawable.btn_gray_inactived_bg);
		sendCodeButton.setTextColor(getResources().getColor(R.color.text_disabled));
		countDownTimer = new SendCodeTimer(this, 30 * 1000, 1000);
		countDownTimer.start();
		sendCodeButton.setOnClickListener(null);
	};

	public void sendVoiceCode(String phone) {
		ApiClient.sendVoiceCode(phone, VerifyType.TYPE_VERIFY,
				new JSONResponseHandler() {

					// A voice code request starts no countdown, so the link stays active after it.
					@Override
					public void onSuccess(JSONObject response) {
					}

					@Override
					public void onException(java.lang.Exception ex) {
						showShortToast(ApiClientHelper.getErrorMessage(ex));
					}
				});
	}

	public void sendSmsCode(String phone) {
		ApiClient.sendSmsCode(phone, VerifyType.TYPE_VERIFY,
				new JSONResponseHandler() {

					@Override
					public void onSuccess(JSONObject response) {
						// Only a successful SMS request starts the countdown; a failure shows the
						// error and leaves the link active.
						startCountDown();
					}

					@Override
					public void onException(java.lang.Exception ex) {
						showShortToast(ApiClientHelper.getErrorMessage(ex));
					}
				});
	}

	/**
	 * Stops any running timer and returns the link to its green, clickable state with the shared
	 * listener.
	 */
	public void resetCountDown() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		sendCodeButton.setText("获取验证码");
		sendCodeButton
				.setTextColor(getResources().getColor(R.color.dialog_green));
		sendCodeButton.setBackgroundResource(R.drawable.btn_green_bg);
		sendCodeButton.setClickable(true);
		sendCodeButton.setOnClickListener(sendCodeListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any child that returns RESULT_OK closes this screen with RESULT_OK too, whatever the
		// request code.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}

	}

	public void registerOrBind(String code, final String phone,
			String password) {

		// On success the toast is shown and RESULT_OK set before finishing; no error callback is
		// overridden here.
		ApiClient.bindPhone(phone, code, password, new JSONResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				showShortToast("成功");
				setResult(RESULT_OK);
				finish();
			}
		});

	}

	/** Counts the wait before another code may be asked for on the send button, then restores it. */
	static class SendCodeTimer extends CountDownTimer {
		final RegisterByPhoneActivity a;

		SendCodeTimer(RegisterByPhoneActivity a, long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			this.a = a;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds left, rounded down: with 29,400 ms left the link shows "29秒后重发".
			a.countDownSeconds = (int) (millisUntilFinished / 1000);
			a.sendCodeButton.setText(a.countDownSeconds + "秒后重发");
		}

		@Override
		public void onFinish() {
			// Restores the default count and calls resetCountDown, which re-enables the link.
			a.countDownSeconds = 30;
			a.resetCountDown();
		}
	}
}
