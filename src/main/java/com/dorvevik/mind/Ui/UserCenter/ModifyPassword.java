/*
 * Sets or changes the account password, depending on the int "type" extra. Type 1 asks for the old
 * password, shows the change title and sends old_password. Type 2 hides the old-password row and,
 * after a successful request, marks the local user record as VIP. onClick checks the fields in
 * order and stops at the first failure with a toast and a focus change; only when all checks pass
 * does sendResetPwdRequest post the new password.
 */
package com.dorvevik.mind.Ui.UserCenter;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.dao.DBUserDetails;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ModifyPassword extends BaseFragmentActivity implements View.OnClickListener {

    private EditText etOld;
    private EditText etNew;
    private EditText etNewComfirm;

    private void initView() {
        etOld = (EditText) findViewById(R.id.et_old_pwd);
        etNew = (EditText) findViewById(R.id.et_new_pwd);
        etNewComfirm = (EditText) findViewById(R.id.et_new_pwd_comfirm);
        View line = findViewById(R.id.modify_password_line_1);

        // -1 when the extra is missing; then the old-password row stays visible, but onClick does
        // not require it.
        int type = getIntent().getIntExtra("type", -1);
        LinearLayout oldPwdLayout = (LinearLayout) findViewById(R.id.oldpassword_linearlayout);

        if (type == 2) {
            line.setVisibility(View.GONE);
            oldPwdLayout.setVisibility(View.GONE);
        }

    }

    private void sendResetPwdRequest(String pwdOld, String pwdNew) {
        showProgressBar();
        Map<String, String> params = new HashMap<>();
        params.put("token", dbUser.getToken());
        // Only type 1 sends old_password; every other type resets the password without it.
        if (getIntent().getIntExtra("type", -1) == 1) {
            params.put("old_password", pwdOld);
        }
        params.put("password", pwdNew);
        // re_password repeats the new password, because onClick has already checked that the two
        // fields match.
        params.put("re_password", pwdNew);

        ApiClient.post2(this, "v1/login/reset_password", false, "v1/login/reset_password", params,
                new RequestCallback() {
                    @Override
                    public void requestError(RequestError error) {
                        showToast(error.toString());
                        if (isProgressBarShown()) {
                            hideProgressBar();
                        }
                    }

                    @Override
                    public void requestSuccess(JSONObject result) {
                        String msg = result.optString("msg");
                        int code = result.optInt("status");

                        if (isProgressBarShown()) {
                            hideProgressBar();
                        }
                        // The auth helpers run on every response, before the status is checked.
                        AuthUtil.logoutIfExpired(ModifyPassword.this, result);
                        AuthUtil.saveTokenFromResponse(ModifyPassword.this, result, getDbUser());

                        if (code == 200) {
                            int type = getIntent().getIntExtra("type", -1);
                            if (type == 2) {
                                // For type 2, the stored details are reloaded, flagged VIP, and
                                // written back with both id and userId taken from dbUser.getId().
                                DBUserDetails userDetails = databaseManager.getDBUserDetailById(dbUser.getUserId());
                                userDetails.setVip(true);
                                userDetails.setId(dbUser.getId());
                                userDetails.setUserId(dbUser.getId().longValue());
                                databaseManager.insertOrUpdateUserDetails(userDetails);
                            }

                            AppUtils.showToast(msg);
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            AppUtils.showToast(msg);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Stays null unless type is 1, and sendResetPwdRequest only reads it in that case.
        String pwdOld = null;
        if (getIntent().getIntExtra("type", -1) == 1) {
            pwdOld = etOld.getText().toString();
            if (TextUtils.isEmpty(pwdOld)) {
                etOld.requestFocus();
                AppUtils.showToast("请输入旧密码");
                return;
            }
        }

        String pwdNew = etNew.getText().toString();
        String pwdNewComfirm = etNewComfirm.getText().toString();

        if (TextUtils.isEmpty(pwdNew)) {
            etNew.requestFocus();
            AppUtils.showToast("请设置新密码");
            return;
        } else if (pwdNew.length() > 15 || pwdNew.length() < 6) {
            etNew.requestFocus();
            AppUtils.showToast("密码应为6-15位字母、数字、符号组合，请重新设定");
            return;
        }


        if (TextUtils.isEmpty(pwdNewComfirm)) {
            etNewComfirm.requestFocus();
            AppUtils.showToast("请再次输入新密码");
            return;
        }

        // Compared only after both fields are known to be non-empty, so the mismatch toast never
        // fires for a blank field.
        if (!(pwdNew.equals(pwdNewComfirm))) {
            AppUtils.showToast("您两次输入的新密码不一样");
            return;
        }

        sendResetPwdRequest(pwdOld, pwdNew);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        // Taken after setContentView, so the inflated layout exists when the typeface is applied
        // to it.
        ViewGroup viewGroup = (ViewGroup) getWindow().getDecorView();
        AppUtils.applyTypeface(this, viewGroup);

        if (getIntent().getIntExtra("type", -1) == 1) {
            setCustomTitle("修改密码");
            // The activity itself is the right button's listener, so its onClick is the submit
            // action.
            setRightButton("确认修改", this);
        } else {
            setCustomTitle("设置密码");
            setRightButton("确认提交", this);
        }
        setLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        find(R.id.title_bar).setBackgroundColor(
                ContextCompat.getColor(this, R.color.white));
        initView();


    }

}
