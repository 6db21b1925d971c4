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

/**
 * Resets a password using a phone number, an SMS code and a new password.
 */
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
    // A phone number passed in is shown and cannot be edited.
    if (getIntent() != null) {
      phone = getIntent().getStringExtra("phone");
      if (!TextUtils.isEmpty(phone)) {
        phoneInput.setText(phone);
        phoneInput.setEnabled(false);
      }
    }
    showPasswordCheck.setOnCheckedChangeListener(new PasswordVisibilityListener(this));

    findViewById(R.id.submit).setOnClickListener(new CancelClickListener(this));
    sendCodeButton.setOnClickListener(new SendCodeClickListener(this));

    passwordInput.addTextChangedListener(new PasswordTextWatcher(this));
    findViewById(R.id.back).setOnClickListener(new PasswordBackClickListener(this));

  }

  /**
   * 验证表单
   */
  public boolean validateInput() {
    // Checks run in order and only the first failure shows a toast. Values are trimmed, so
    // whitespace-only input counts as empty.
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
    // The button is disabled before the request so repeated taps do not resend. The timer restarts
    // for 30 seconds with 1-second ticks.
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

  /**
   * 30 matches the timer's 30 * 1000 ms duration.
   */
  int countdown = 30;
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

  String pageName = "FindPasswordActivity";

  EditText phoneInput;
  String phone;
  EditText passwordInput;
  private EditText codeInput;
  private CheckBox showPasswordCheck;
  String countryCode;
  Button sendCodeButton;
}
