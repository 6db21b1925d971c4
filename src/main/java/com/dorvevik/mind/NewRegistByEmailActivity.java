package com.dorvevik.mind;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.utils.ThemeUtils;

/**
 * 邮箱注册
 * An e-mail and a password make a new account, which is then logged in (the session is kept by
 * ApiClient as for a login). Afterwards it goes on as the login screens do: fromStart enters the
 * main frame; otherwise the login page underneath is closed and RESULT_OK is set.
 */
public class NewRegistByEmailActivity extends BaseActivity {
	boolean fromStart;
	boolean forLog;
	EditText emailInput;
	EditText passwordInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(ThemeUtils.getTheme(getApplicationContext()));
		super.onCreate(savedInstanceState);
		setTitle("邮箱注册");
		fromStart = getIntent().getBooleanExtra("fromStart", false);
		forLog = getIntent().getBooleanExtra("forLog", false);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(32, 32, 32, 32);
		emailInput = new EditText(this);
		emailInput.setHint("请输入邮箱");
		emailInput.setSingleLine(true);
		emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		root.addView(emailInput);
		passwordInput = new EditText(this);
		passwordInput.setHint("请设置6位以上密码");
		passwordInput.setSingleLine(true);
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		root.addView(passwordInput);
		Button regist = new Button(this);
		regist.setText("注册");
		regist.setOnClickListener(new RegistClickListener(this));
		root.addView(regist);
		setContentView(root);
	}

	void regist() {
		String email = emailInput.getText().toString().trim();
		String password = passwordInput.getText().toString();
		if (!StringUtils.isEmail(email)) {
			showShortToast("请输入正确的邮箱！");
			return;
		}
		if (password.length() < 6) {
			showShortToast("密码不能少于6位");
			return;
		}
		ApiClient.registerByEmail(email, password, new RegistCallback(this));
	}

	/** Logged in as the new account: tell the app, close the login page, go on. */
	void onRegistered() {
		sendBroadcast(new Intent("com.octinn.login"));
		sendBroadcast(new Intent("com.octinn.kill_log"));
		if (fromStart) {
			PrefUtils.update(this);
			Intent intent = new Intent(this, MainFrameActivity.class);
			intent.putExtra("fromStart", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
		setResult(RESULT_OK);
		finish();
	}

	static class RegistClickListener implements View.OnClickListener {
		final NewRegistByEmailActivity a;

		RegistClickListener(NewRegistByEmailActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			a.regist();
		}
	}

	static class RegistCallback extends ApiCallback {
		final NewRegistByEmailActivity a;

		RegistCallback(NewRegistByEmailActivity a) {
			this.a = a;
		}

		@Override
		public void onStart() {
			a.showLoadingDialog("注册中...");
		}

		@Override
		public void success(Object obj) {
			a.dismissLoadingDialog();
			if (a.isFinishing()) {
				return;
			}
			a.showShortToast("注册成功");
			a.onRegistered();
		}

		@Override
		public void failure(int errorCode, String msg) {
			a.dismissLoadingDialog();
			a.showShortToast(msg);
		}
	}
}
