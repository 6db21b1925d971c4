package com.dorvevik.mind;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.api.ApiClient;

/**
 * The last step of registering by phone: the number's code (phone, verifyCode, ticket from
 * NewPhoneRegistActivity) signs the new account in, then the chosen password is set on it.
 * RESULT_OK once both are done.
 */
public class NewSetPasswordActivity extends BaseActivity {

	EditText passwordInput;
	EditText confirmInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("设置密码");
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(32, 32, 32, 32);
		passwordInput = new EditText(this);
		passwordInput.setHint("请设置6-16位密码");
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		root.addView(passwordInput);
		confirmInput = new EditText(this);
		confirmInput.setHint("请再次输入密码");
		confirmInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		root.addView(confirmInput);
		Button done = new Button(this);
		done.setText("完成注册");
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		root.addView(done);
		setContentView(root);
	}

	void submit() {
		final String password = passwordInput.getText().toString();
		if (password.length() < 6 || password.length() > 16) {
			showShortToast("密码长度为6-16位");
			return;
		}
		if (!password.equals(confirmInput.getText().toString())) {
			showShortToast("两次输入的密码不一致");
			return;
		}
		Intent intent = getIntent();
		String phone = intent.getStringExtra("phone");
		String code = intent.getStringExtra("verifyCode");
		String ticket = intent.getStringExtra("ticket");
		if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
			showShortToast("请求参数错误");
			return;
		}
		showLoadingDialog("注册中...");
		ApiClient.loginByCode(phone, code, ticket, new ApiCallback() {
			@Override
			public void success(Object obj) {
				ApiClient.changePassword(password, new ApiCallback() {
					@Override
					public void success(int status, org.json.JSONObject data, org.json.JSONObject raw) {
						dismissLoadingDialog();
						if (isFinishing()) {
							return;
						}
						showShortToast("注册成功");
						sendBroadcast(new Intent("com.octinn.login"));
						if (getIntent().getBooleanExtra("fromStart", false)) {
							startActivity(new Intent(NewSetPasswordActivity.this, MainFrameActivity.class)
									.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
						}
						setResult(RESULT_OK);
						finish();
					}

					@Override
					public void failure(int errorCode, String msg) {
						dismissLoadingDialog();
						showShortToast(msg);
					}
				});
			}

			@Override
			public void failure(int errorCode, String msg) {
				dismissLoadingDialog();
				showShortToast(msg);
			}
		});
	}
}
