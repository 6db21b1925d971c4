package com.dorvevik.mind;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.utils.PrefUtils;

public class ChangePasswordActivity extends BaseActivity {
	EditText newPasswordInput;
	String storedPasswordHash;
	boolean isModify;
	private EditText confirmPasswordInput;
	private EditText oldPasswordInput;
	String pageName = "ChangePasswordActivity";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		isModify = getIntent().getBooleanExtra("passwordStatus", false);
		findViewById(R.id.back).setOnClickListener(new PasswordBackListener(this));
		findViewById(R.id.submit_button).setOnClickListener(
				new PasswordSubmitListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName);
		oldPasswordInput = (EditText) findViewById(R.id.pre_password_input);
		oldPasswordInput.requestFocus();
		newPasswordInput = (EditText) findViewById(R.id.new_password_input);
		newPasswordInput.setOnClickListener(new NewPasswordClickListener(this));
		newPasswordInput.addTextChangedListener(new PasswordTextWatcher(this));

		confirmPasswordInput = (EditText) findViewById(R.id.confirm_password_input);
		findViewById(R.id.passwordPrefContainer).setVisibility(isModify ? View.VISIBLE : View.GONE);
		// Load stored password hash from preference.
		storedPasswordHash = PrefUtils.getPasswordHash(getApplicationContext());
		((Button) findViewById(R.id.submit_button)).setText(isModify ? "修改" : "确定");
	}

	/**
	 * Submit password. This method would check the old password if user is
	 * trying to modify it.
	 */
	final void submitPassword() {
		if (isModify) {
			if (TextUtils.isEmpty(oldPasswordInput.getText().toString().trim())) {
				showShortToast("请输入旧密码");
				oldPasswordInput.requestFocus();
				return;
			}
			String storeHash = storedPasswordHash;
			int hostCode = oldPasswordInput.getText().toString().trim().hashCode();
			String inputHash = "" + hostCode;
			if (!storeHash.equals(inputHash)) {
				showShortToast("输入的旧密码不正确，请重新输入");
				oldPasswordInput.setText("");
				oldPasswordInput.requestFocus();
				return;
			}
		}
		if (TextUtils.isEmpty(newPasswordInput.getText().toString().trim())) {
			showShortToast("请输入新密码");
			newPasswordInput.requestFocus();
		} else if (TextUtils.isEmpty(confirmPasswordInput.getText().toString().trim())) {

			showShortToast("请再次输入新密码");
			confirmPasswordInput.requestFocus();
		} else if (!newPasswordInput.getText().toString().trim().equals(
				confirmPasswordInput.getText().toString().trim())) {

			showShortToast("两次输入的新密码不一样，请检查一下");
		} else if (!ApiClient.isNetworkAvailable(getApplicationContext())) {
			showShortToast("网络连接有问题，请检查网络设置后重试");
		} else {
			ApiClient.changePassword(newPasswordInput.getText().toString(),
					new PasswordChangeCallback(this));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}

}
