package com.dorvevik.mind;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorvevik.mind.entity.UserInfo;
import com.dorvevik.mind.utils.AppUtils;

/**
 * Offers three ways to change the password. Each successful choice opens another screen and
 * finishes this one, so Back does not return here.
 */
public class NewChangePasswordActivity extends BaseActivity {

    private UserInfo user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_change_pwd);
        setTitle("修改密码");
        ButterKnife.bind(this);
        // Read once. Later changes to the user's phone or e-mail are not seen until the screen is
        // recreated.
        user = MyApplication.getInstance().getUserInfo();
    }


    @OnClick(R.id.former)
    public void changePwdForFormer() {
        AppUtils.onEvent(this, "password_modify", "oldpassword");
        Intent intent = new Intent();
        intent.setClass(this, ChangePasswordActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("passwordStatus", true);
        startActivity(intent);
        finish();
    }

    @OnClick(R.id.phone)
    public void changePwdForPhone() {
        // A bound phone is required. Otherwise the user gets a toast and stays on this screen.
        if (user != null && user.hasBoundPhone()) {
            AppUtils.onEvent(this, "password_modify", "phone");
            Intent intent = new Intent();
            intent.setClass(this, FindPasswordActivity.class);
            intent.putExtra("phone", user.getPhone());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            showShortToast("您还未绑定手机号");
        }
    }

    @OnClick(R.id.email)
    public void changePwdForEmail() {
        // Only a verified e-mail (status 1) can be used
        if (user != null && !TextUtils.isEmpty(user.getEmail()) && user.getEmailStatus() == 1) {
            AppUtils.onEvent(this, "password_modify", "email");
            Intent intent = new Intent();
            intent.setClass(this, FindPasswordByEmailActivity.class);
            intent.putExtra("email",user.getEmail());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            showShortToast("您还未绑定邮箱");
        }
    }

}
