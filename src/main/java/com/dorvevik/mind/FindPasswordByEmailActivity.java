package com.dorvevik.mind;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.EditText;

import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.utils.StringUtils;

/**
 * Requests a password reset by email. An email passed in is shown and cannot be edited.
 */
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
    // An invalid address stops here with a toast, and no request is sent.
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
}
