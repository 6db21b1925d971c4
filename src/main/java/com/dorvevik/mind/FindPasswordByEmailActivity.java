/*
 * Sends a password reset email. An "email" extra prefills and locks the address; submit checks its
 * format, calls the server with a loading dialog, and on success tells the user where the mail
 * went and closes.
 */
package com.dorvevik.mind;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.EditText;

import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.utils.StringUtils;

public class FindPasswordByEmailActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // 去掉标题栏
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_find_password_by_email);

    findViewById(R.id.back).setOnClickListener(new EmailBackClickListener(this));
    emailInput = (EditText) findViewById(R.id.input_email);
    if (getIntent() != null) {
      email = getIntent().getStringExtra("email");
      if (!TextUtils.isEmpty(email)) {
        emailInput.setText(email);
        emailInput.setEnabled(false);
      }
    }

    findViewById(R.id.submit_right).setOnClickListener(new SubmitEmailClickListener(this));
  }

  public void submitEmail(String email) {
    // An invalid address is rejected with a toast and no request is made.
    if (!StringUtils.isEmail(email)) {
      showShortToast("请输入正确的邮箱！");
      return;
    }
    ApiClient.findPasswordByEmail(
        email,
        new SubmitEmailCallback(this, email));
  }

  private String email;
  EditText emailInput;

  static class EmailBackClickListener implements android.view.View.OnClickListener {
    final FindPasswordByEmailActivity a;

    EmailBackClickListener(FindPasswordByEmailActivity a) {
      this.a = a;
    }

    @Override
    public void onClick(android.view.View v) {
      a.finish();
    }
  }

  static class SubmitEmailClickListener implements android.view.View.OnClickListener {
    final FindPasswordByEmailActivity a;

    SubmitEmailClickListener(FindPasswordByEmailActivity a) {
      this.a = a;
    }

    @Override
    public void onClick(android.view.View v) {
      // The address is trimmed before it is checked.
      a.submitEmail(a.emailInput.getText().toString().trim());
    }
  }

  /** The reset mail is on its way: the user is told where, and the screen closes. */
  static class SubmitEmailCallback extends com.dorvevik.mind.api.ApiCallback {
    final FindPasswordByEmailActivity a;
    final String email;

    SubmitEmailCallback(FindPasswordByEmailActivity a, String email) {
      this.a = a;
      this.email = email;
    }

    @Override
    public void onStart() {
      a.showLoading();
    }

    @Override
    public void success(int code, org.json.JSONObject data, org.json.JSONObject rawJson) {
      a.dismissLoadingDialog();
      a.showShortToast("重置密码邮件已发送到" + email + "，请查收");
      a.finish();
    }

    @Override
    public void failure(int errorCode, String msg) {
      a.dismissLoadingDialog();
      a.showShortToast(msg);
    }
  }
}
