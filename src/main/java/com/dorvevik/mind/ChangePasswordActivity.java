/*
 * Sets or changes the account password. The "passwordStatus" extra picks the mode. In change mode
 * the old-password field is shown, and the typed old password must match the value kept in
 * preferences. submitPassword checks the fields in a fixed order and only then calls
 * ApiClient.changePassword. Its callback stores the new password's String.hashCode as decimal
 * text, returns RESULT_OK and closes. The views and the stored value are looked up in onResume, so
 * they are refreshed each time the screen comes back.
 */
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
	/**
	 * Decimal text of String.hashCode of the trimmed password, read from preferences in onResume.
	 */
	String storedPasswordHash;
	/**
	 * True in change mode. It defaults to false (set mode) when the extra is missing.
	 */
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
		// The fields are assigned here rather than in onCreate. submitPassword relies on them, and
		// taps only arrive once the screen is resumed.
		oldPasswordInput = (EditText) findViewById(R.id.pre_password_input);
		oldPasswordInput.requestFocus();
		newPasswordInput = (EditText) findViewById(R.id.new_password_input);
		newPasswordInput.setOnClickListener(new NewPasswordClickListener(this));
		newPasswordInput.addTextChangedListener(new PasswordTextWatcher(this));

		confirmPasswordInput = (EditText) findViewById(R.id.confirm_password_input);
		// The old-password container is shown only in change mode.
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
			// The trimmed old input is hashed the same way and compared as text. For example,
			// "abc".hashCode() is 96354, so it matches a stored "96354". In change mode the stored
			// value must be non-null, because equals is called on it.
			String storeHash = storedPasswordHash;
			int hostCode = oldPasswordInput.getText().toString().trim().hashCode();
			String inputHash = "" + hostCode;
			if (!storeHash.equals(inputHash)) {
				showShortToast("输入的旧密码不正确，请重新输入");
				// A wrong old password clears the field and refocuses it for another try.
				oldPasswordInput.setText("");
				oldPasswordInput.requestFocus();
				return;
			}
		}
		// The checks run in order: new password empty, confirmation empty, the two differ, no
		// network. The first failure shows a toast and stops, and only when all pass is the
		// request sent.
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

	static class PasswordBackListener implements View.OnClickListener {
		final ChangePasswordActivity a;

		PasswordBackListener(ChangePasswordActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			a.finish();
		}
	}

	static class PasswordSubmitListener implements View.OnClickListener {
		final ChangePasswordActivity a;

		PasswordSubmitListener(ChangePasswordActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			a.submitPassword();
		}
	}

	/** Tapping the new password clears the confirmation, which must then be typed again. */
	static class NewPasswordClickListener implements View.OnClickListener {
		final ChangePasswordActivity a;

		NewPasswordClickListener(ChangePasswordActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			// Any tap on the new-password field wipes the confirmation, so the two must be typed
			// again together.
			a.confirmPasswordInput.setText("");
		}
	}

	/** A new password is 6 to 16 characters: longer input is cut and a hint shown. */
	static class PasswordTextWatcher implements android.text.TextWatcher {
		/**
		 * This is an upper bound only; no lower length is checked in this class.
		 */
		static final int MAX = 16;
		final ChangePasswordActivity a;

		PasswordTextWatcher(ChangePasswordActivity a) {
			this.a = a;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(android.text.Editable s) {
			if (s.length() > MAX) {
				// Text beyond index 16 is deleted, so 18 typed characters lose the last 2. The
				// edit fires this watcher again, but that pass sees length 16 and does nothing.
				s.delete(MAX, s.length());
				a.showShortToast("密码最多16位");
			}
		}
	}

	/** The password is changed: its hash is kept for the next change, and the screen closes. */
	static class PasswordChangeCallback extends com.dorvevik.mind.api.ApiCallback {
		final ChangePasswordActivity a;

		PasswordChangeCallback(ChangePasswordActivity a) {
			this.a = a;
		}

		@Override
		public void onStart() {
			// The loading dialog opens here and is dismissed in both success and failure.
			a.showLoading();
		}

		@Override
		public void success(int code, org.json.JSONObject data, org.json.JSONObject rawJson) {
			a.dismissLoadingDialog();
			// The saved value is taken from the trimmed new-password field as it reads when the
			// reply arrives.
			PrefUtils.setPasswordHash(a.getApplicationContext(),
					"" + a.newPasswordInput.getText().toString().trim().hashCode());
			a.showShortToast(a.isModify ? "密码修改成功" : "密码设置成功");
			a.setResult(RESULT_OK);
			a.finish();
		}

		@Override
		public void failure(int errorCode, String msg) {
			a.dismissLoadingDialog();
			a.showShortToast(msg);
		}
	}
}
