/*
 * Rebinds the user's phone number through a verification-code flow on one screen. A text watcher
 * limits the phone field to 11 characters, and onClick serves three targets: the SMS-code button,
 * the voice-code link and the title bar's submit text. Each click first checks that the phone
 * field is non-empty and a valid number. A successful SMS request starts a countdown on btnVerify,
 * whose label the voice-code case reads to tell whether it may send. A successful submit writes
 * the new number into the local user details and returns RESULT_OK to the caller.
 */
package com.dorvevik.mind.Ui.UserCenter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevik.mind.ApiConfig;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.dao.DBUserDetails;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.util.Validator;
import com.dorvevik.mind.widget.CountDownButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BindPhoneNum extends BaseFragmentActivity implements View.OnClickListener {
    private EditText etPhone;
    private EditText etVerify;
    private Button btnVerify;
    private LinearLayout layout;
    private TextView sendCode;
    private int second = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone_num);
        AppUtils.applyTypeface(this, (ViewGroup) getWindow().getDecorView());
        setCustomTitle("修改绑定手机号");
        find(R.id.title_bar).setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        setLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Passing this routes the submit text into onClick, where its id selects the bind request.
        setRightButton("提交", this);
        initView();
    }

    private void countDown() {
        // When the countdown ends, onFinish restores the exact label "获取验证码". The send_code case
        // compares against that label to decide whether the voice request may go out.
        CountDownButton countDownButton = new CountDownButton(this, btnVerify, "重新获取", 60, 1);
        countDownButton.setCountDownListener(new CountDownButton.CountDownListener() {
            @Override
            public void onFinish() {
                btnVerify.setVisibility(View.VISIBLE);
                btnVerify.setText("获取验证码");
            }
        });
        countDownButton.start();
    }

    private void initView() {
        etPhone = (EditText) findViewById(R.id.editText15);
        etPhone.addTextChangedListener(new TextWatcher() {
            private CharSequence lastText;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lastText = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = etPhone.getSelectionStart();
                selectionEnd = etPhone.getSelectionEnd();
                // lastText is set in onTextChanged, so it already holds the edited text here. With
                // a collapsed cursor, typing a 12th digit at the end leaves the cursor at 12.
                // delete(11, 12) then removes that digit and brings the field back to 11
                // characters.
                if (lastText.length() > 11) {
                    s.delete(selectionStart - 1, selectionEnd);
                    // setText re-enters this watcher, so keep the end position first
                    int end = selectionEnd;
                    etPhone.setText(s);
                    // The cursor is clamped to the new length so that setSelection never gets an
                    // index past the end.
                    etPhone.setSelection(Math.min(end, etPhone.getText().length()));
                }
            }
        });
        etVerify = (EditText) findViewById(R.id.editText16);
        btnVerify = (Button) findViewById(R.id.textView50);
        layout = (LinearLayout) findViewById(R.id.layout);
        sendCode = (TextView) findViewById(R.id.send_code);
        sendCode.setOnClickListener(this);
        btnVerify.setOnClickListener(this);

        // The phone is prefilled from the details' city field, which is where a successful bind
        // stores the number.
        if (dbUser != null && dbUser.getDetails() != null && !TextUtils.isEmpty(dbUser.getDetails().getCity()))
            etPhone.setText(dbUser.getDetails().getCity());

        btnVerify.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // This validation runs before the switch, so it applies to all three click targets,
        // including submit.
        final String phone = etPhone.getText().toString().trim();
        String verify = etVerify.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            AppUtils.showToast("手机号码不能为空");
            return;
        } else if (!Validator.isPhoneNumber(phone)) {
            AppUtils.showToast(getString(R.string.toast_loading_name_error));
            return;
        }
        switch (v.getId()) {
            case R.id.textView50://发送验证码
                // The entered number is compared with the stored mobile field. Re-requesting a
                // code for the same number is refused before any network call.
                String oldPhone = databaseManager.getDBUserDetailById(dbUser.getUserId()).getMobile();
                if (!TextUtils.isEmpty(oldPhone) && oldPhone.equals(phone)) {
                    AppUtils.showToast("请选择不同的手机号");
                    return;
                }
                // The hidden layout is revealed as soon as a code is requested, before the reply
                // arrives.
                layout.setVisibility(View.VISIBLE);
                showProgressBar();
                Map<String, String> parm1 = new HashMap<String, String>();
                parm1.put("user_name", phone);
                parm1.put("sms_type", "3");
                ApiClient.post2(this, "v1/sms", Boolean.valueOf(false), "v1/sms", parm1, new RequestCallback() {
                    @Override
                    public void requestError(RequestError error) {
                        if (isProgressBarShown())
                            hideProgressBar();
                        showToast(error.toString());
                    }

                    @Override
                    public void requestSuccess(JSONObject response) {
                        if (isProgressBarShown())
                            hideProgressBar();
                        AuthUtil.logoutIfExpired(BindPhoneNum.this, response);
                        try {
                            // getString throws when status is absent, which lands in the catch and
                            // shows the network-error toast. A numeric status of 200 is coerced to
                            // the string "200", so it passes.
                            if (response.getString("status").equals("200"))
                                countDown();
                            else
                                AppUtils.showToast(response.optString("msg"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast(R.string.network_error);
                        }
                    }
                });
                break;
            case R.id.send_code:
                // While a countdown runs, the remaining seconds are cut from the label between the
                // first "(" and "秒". For a label like "重新获取(45秒)" this yields "45".
                if (!btnVerify.getText().toString().equals("获取验证码")) {
                    int start = btnVerify.getText().toString().indexOf("(") + 1;
                    int end = btnVerify.getText().toString().indexOf("秒");
                    showToast("请" + btnVerify.getText().toString().substring(start, end) + "秒后点我接收语音验证");
                    return;
                }
                Map<String, String> parm2 = new HashMap<String, String>();
                parm2.put("user_name", phone);
                parm2.put("sms_type","3");
                // This request goes to an absolute URL built by ApiConfig for "v1/sms/index" and
                // shows no progress bar. The hide calls in its callbacks therefore only act when
                // another request has one showing.
                ApiClient.postToUrl(this, "", Boolean.valueOf(false), "v1/sms/index", parm2, ApiConfig.buildUrl("v1/sms/index"), new RequestCallback() {
                    @Override
                    public void requestError(RequestError error) {
                        if (isProgressBarShown())
                            hideProgressBar();
                        showToast(error.toString());
                    }

                    @Override
                    public void requestSuccess(JSONObject response) {
                        if (isProgressBarShown())
                            hideProgressBar();
                        AuthUtil.logoutIfExpired(BindPhoneNum.this, response);
                        try {
                            if (response.getString("status").equals("200")) {
                                showToast("请注意接听电话");
                            } else
                                AppUtils.showToast(response.optString("msg"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast(R.string.network_error);
                        }
                    }
                });
                break;
            case R.id.title_right_text_1://提交
                // A verification code is required only for submit, after the shared phone checks
                // have passed.
                if (TextUtils.isEmpty(verify)) {
                    AppUtils.showToast("验证码不能为空");
                    return;
                }
                showProgressBar();
                Map<String, String> parm = new HashMap<String, String>();
                parm.put("token", dbUser.getToken());
                parm.put("user_name", phone);
                parm.put("code", verify);
                ApiClient.post2(this, "v1/user/bind_mobile", Boolean.valueOf(false), "v1/user/bind_mobile", parm, new RequestCallback() {
                    @Override
                    public void requestError(RequestError error) {
                        if (isProgressBarShown())
                            hideProgressBar();
                        showToast(error.toString());
                    }

                    @Override
                    public void requestSuccess(JSONObject response) {
                        if (isProgressBarShown())
                            hideProgressBar();
                        AuthUtil.logoutIfExpired(BindPhoneNum.this, response);
                        // Any token in the response is saved before the status is checked, so it
                        // is stored even when the bind fails.
                        AuthUtil.saveTokenFromResponse(BindPhoneNum.this, response, getDbUser());
                        String result = response.optString("msg");
                        int status = response.optInt("status");
                        if (status == 200) {//绑定成功
                            DBUserDetails besb = databaseManager.getDBUserDetailById(dbUser.getUserId());
                            // The new number is written to both the city and nickname fields of
                            // the local details. onCreate prefills from city on the next visit.
                            besb.setCity(phone);
                            besb.setNickname(phone);
                            databaseManager.updateUserDetails(besb);
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            AppUtils.showToast(result);
                        }
                    }
                });
                break;
        }
    }
}
