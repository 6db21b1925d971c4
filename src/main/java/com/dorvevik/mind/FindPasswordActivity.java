/*
 * Resets a forgotten password by phone. The user enters a phone number, requests an SMS code, then
 * enters the code and a new password and submits. A 30-second CountDownTimer keeps the send button
 * disabled between requests and restores it at the end, or at once when sending fails. A
 * successful reset stores a hash of the new password and finishes with RESULT_OK.
 */
package com.dorvevik.mind;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.api.VerifyType;
import com.dorvevik.mind.utils.StringUtils;

public class FindPasswordActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // 去掉标题栏
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_findpassword);
    phoneInput = (EditText) findViewById(R.id.phone);
    codeInput = (EditText) findViewById(R.id.code);
    passwordInput = (EditText) findViewById(R.id.password);
    sendCodeButton = (Button) findViewById(R.id.send_code);
    showPasswordCheck = (CheckBox) findViewById(R.id.show_password);
    // A phone number passed in is shown and locked.
    if (getIntent() != null) {
      phone = getIntent().getStringExtra("phone");
      if (!TextUtils.isEmpty(phone)) {
        phoneInput.setText(phone);
        phoneInput.setEnabled(false);
      }
    }
    showPasswordCheck.setOnCheckedChangeListener(new PasswordVisibilityListener(this));

    // The submit button validates first and resets only when every field passes.
    findViewById(R.id.submit).setOnClickListener(new CancelClickListener(this));
    sendCodeButton.setOnClickListener(new SendCodeClickListener(this));

    passwordInput.addTextChangedListener(new PasswordTextWatcher(this));
    findViewById(R.id.back).setOnClickListener(new PasswordBackClickListener(this));

  }

  /**
   * 验证表单
   */
  public boolean validateInput() {
    // Checks run in order and only the first failure is toasted; the password is only required to
    // be non-empty after trimming.
    if (!StringUtils.isPhoneNumber(phoneInput.getText()
        .toString().trim())) {
      showShortToast("请输入正确的手机号");
    } else if (StringUtils.isEmpty(codeInput.getText()
        .toString().trim())) {
      showShortToast("验证码为空");
    } else if (StringUtils.isEmpty(passwordInput
        .getText().toString().trim())) {
      showShortToast("密码为空");
    } else {
      return true;
    }
    return false;
  }

  /**
   * 提交重置密码
   */
  public void submitReset(String newPassword) {
    // The password is trimmed here, and ResetPasswordCallback trims its copy again before hashing.
    ApiClient.resetPassword(newPassword.trim(),
        phoneInput.getText()
            .toString().trim(),
        codeInput.getText().toString()
            .trim(), countryCode,
        new ResetPasswordCallback(this, newPassword));
  }

  /**
   * 发送验证码
   */
  public void sendCode(String phone) {
    // The timer restarts from the full 30 seconds, and the button stays disabled until onFinish.
    sendCodeButton.setClickable(false);
    if (codeTimer != null)
      codeTimer.cancel();
    countdown = 30;
    codeTimer.start();
    sendCodeButton.setClickable(false);
    sendCodeButton.setFocusable(false);
    ApiClient.sendVerifyCode(
        phone,
        VerifyType.TYPE_FINDPASSWORD,
        new SendCodeCallback(this));
  }

  int countdown = 30;
  /**
   * 30 000 ms ticking each second; built with the activity at field initialisation.
   */
  CodeCountDownTimer codeTimer = new CodeCountDownTimer(this,
      30 * 1000, 1000);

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
  public void onDestroy() {
    // Cancelled so no tick touches the button after the activity is gone.
    codeTimer.cancel();
    super.onDestroy();
  }

  /**
   * Same name for page start and end so the analytics pair up.
   */
  String pageName = "FindPasswordActivity";

  EditText phoneInput;
  String phone;
  EditText passwordInput;
  private EditText codeInput;
  private CheckBox showPasswordCheck;
  String countryCode;
  Button sendCodeButton;

  /** Counts the resend wait down on the button; at the end the button works again. */
  static class CodeCountDownTimer extends android.os.CountDownTimer {
    final FindPasswordActivity a;

    CodeCountDownTimer(FindPasswordActivity a, int millisInFuture, int countDownInterval) {
      super(millisInFuture, countDownInterval);
      this.a = a;
    }

    @Override
    public void onTick(long millisUntilFinished) {
      // Example: 29 400 ms left gives 29 and "29秒后重发".
      a.countdown = (int) (millisUntilFinished / 1000);
      a.sendCodeButton.setText(a.countdown + "秒后重发");
    }

    @Override
    public void onFinish() {
      a.countdown = 0;
      a.sendCodeButton.setText("重新获取");
      a.sendCodeButton.setClickable(true);
      a.sendCodeButton.setFocusable(true);
    }
  }

  static class PasswordBackClickListener implements android.view.View.OnClickListener {
    final FindPasswordActivity a;

    PasswordBackClickListener(FindPasswordActivity a) {
      this.a = a;
    }

    @Override
    public void onClick(android.view.View v) {
      a.finish();
    }
  }

  /** Shows the password in clear while the box is checked. */
  static class PasswordVisibilityListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    final FindPasswordActivity a;

    PasswordVisibilityListener(FindPasswordActivity a) {
      this.a = a;
    }

    @Override
    public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
      a.passwordInput.setTransformationMethod(isChecked
          ? android.text.method.HideReturnsTransformationMethod.getInstance()
          : android.text.method.PasswordTransformationMethod.getInstance());
      // Switching the transformation resets the cursor, so it is moved back to the end.
      a.passwordInput.setSelection(a.passwordInput.getText().length());
    }
  }

  /** The submit button: a valid form resets the password. */
  static class CancelClickListener implements android.view.View.OnClickListener {
    final FindPasswordActivity a;

    CancelClickListener(FindPasswordActivity a) {
      this.a = a;
    }

    @Override
    public void onClick(android.view.View v) {
      if (a.validateInput()) {
        a.submitReset(a.passwordInput.getText().toString());
      }
    }
  }

  static class SendCodeClickListener implements android.view.View.OnClickListener {
    final FindPasswordActivity a;

    SendCodeClickListener(FindPasswordActivity a) {
      this.a = a;
    }

    @Override
    public void onClick(android.view.View v) {
      String phone = a.phoneInput.getText().toString().trim();
      if (!StringUtils.isPhoneNumber(phone)) {
        a.showShortToast("请输入正确的手机号");
        return;
      }
      a.sendCode(phone);
    }
  }

  /** A password is at most 16 characters. */
  static class PasswordTextWatcher implements android.text.TextWatcher {
    final FindPasswordActivity a;

    PasswordTextWatcher(FindPasswordActivity a) {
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
      // Pasting 20 characters keeps the first 16; the delete fires this method again, but at 16 it
      // stops.
      if (s.length() > 16) {
        s.delete(16, s.length());
        a.showShortToast("密码最多16位");
      }
    }
  }

  /** The code was sent; on failure the button can be pressed again at once. */
  static class SendCodeCallback extends com.dorvevik.mind.api.ApiCallback {
    final FindPasswordActivity a;

    SendCodeCallback(FindPasswordActivity a) {
      this.a = a;
    }

    @Override
    public void success(int code, org.json.JSONObject data, org.json.JSONObject rawJson) {
      a.showShortToast("验证码已发送");
    }

    @Override
    public void failure(int errorCode, String msg) {
      // The timer is stopped and onFinish called directly, so the button works again immediately.
      a.codeTimer.cancel();
      a.codeTimer.onFinish();
      a.showShortToast(msg);
    }
  }

  /** The password is reset: back to signing in with it. */
  static class ResetPasswordCallback extends com.dorvevik.mind.api.ApiCallback {
    final FindPasswordActivity a;
    final String password;

    ResetPasswordCallback(FindPasswordActivity a, String password) {
      this.a = a;
      this.password = password;
    }

    @Override
    public void onStart() {
      a.showLoading();
    }

    @Override
    public void success(int code, org.json.JSONObject data, org.json.JSONObject rawJson) {
      a.dismissLoadingDialog();
      // Stores the decimal string of the trimmed password's hashCode.
      com.dorvevik.mind.utils.PrefUtils.setPasswordHash(a.getApplicationContext(), "" + password.trim().hashCode());
      a.showShortToast("密码已重置，请重新登录");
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
