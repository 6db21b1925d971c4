/*
 * Takes a new password at the end of either the code-login flow or the password-reset flow, using
 * LoginActivity1's isVerCodeLogin to tell them apart. In code-login mode, Confirm posts the
 * password straight to v1/login/reset_password with the stored token; on success it opens
 * MainActivity and closes the login activity. Skip does the same without setting a password. In
 * reset mode the page is relabelled and Skip is hidden. Confirm then only checks the length,
 * stores the password in the activity and moves to page 4.
 */
package com.dorvevik.mind.Ui.PassPort.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragment;
import com.dorvevik.mind.Ui.MainActivity;
import com.dorvevik.mind.Ui.PassPort.LoginActivity1;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.widget.CenterTextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPasswordFragment extends BaseFragment {

    CenterTextView ctvHint;
    EditText etPassword;
    Button btnConfirm;
    TextView tvSkip;
    ImageView ivTogglePwd;

    private void resetPassword(String phone, String password){
        Map<String, String> params = new HashMap<>();
        // The stored user's token identifies the account, and the same password is sent as both
        // password and re_password.
        params.put("token", getDbUser3().getToken());
        params.put("password", password);
        params.put("re_password", password);

        final Context context = getView().getContext();
        ApiClient.post2(context, "v1/login/reset_password", false, "v1/login/reset_password", params, new RequestCallback() {
            @Override
            public void requestError(RequestError error) {
                // The progress bar is hidden only if one is already showing; this method never
                // shows one itself.
                if (isProgressBarShown3())hideProgressBar3();
                showToast(R.string.network_error);
            }

            @Override
            public void requestSuccess(JSONObject response) {
                if (isProgressBarShown3())hideProgressBar3();

                // The token is saved from every response that reaches this callback, before the
                // status is looked at.
                AuthUtil.saveTokenFromResponse(context, response, getDbUser3());

                try {
                    if (response.getString("status").equals("200")) {
                        // Code-login mode continues into the app, while reset mode only confirms
                        // the change with a toast. In both cases the login activity then closes.
                        if(getLoginActivity().isVerCodeLogin()){
                            startActivityWithAnim(new Intent(getLoginActivity(), MainActivity.class));
                        }else{
                            showToast("密码修改成功");
                        }
                        getLoginActivity().finish();
                    } else {
                        // Other statuses show the server's msg and keep the page open so the user
                        // can retry.
                        showToast(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(R.string.network_error);

                }
            }
        });
    }

    private LoginActivity1 getLoginActivity(){
        return (LoginActivity1)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_setpwd, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ctvHint = findViewSafely(R.id.ctv_hint);
        etPassword = findViewSafely(R.id.password);
        etPassword.requestFocus();
        btnConfirm = findViewSafely(R.id.btn_confirm);
        tvSkip = findViewSafely(R.id.tv_skip);
        ivTogglePwd = findViewSafely(R.id.iv_hw);
        // Reset mode changes the hint and button caption and hides Skip, so the skip handler below
        // can only be reached in code-login mode.
        if(!getLoginActivity().isVerCodeLogin()){
            ctvHint.setText("请设置新密码");
            btnConfirm.setText("下一步");
            tvSkip.setVisibility(View.GONE);
        }

        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text enables Confirm; the length rule below applies only in reset
                // mode.
                if (!TextUtils.isEmpty(s)) {
                    btnConfirm.setEnabled(true);
                } else {
                    btnConfirm.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = etPassword.getText().toString();

                // Code-login mode posts right away, with no local length check.
                if(getLoginActivity().isVerCodeLogin()){
                    SetPasswordFragment.this.resetPassword(getLoginActivity().getPhoneNum(), password);
                }else{
                    // Accepted lengths are 6 to 15 inclusive: 5 or 16 characters get the toast,
                    // while 6 or 15 go through. Only the length is checked here, not the
                    // characters.
                    if(password.length() < 6 || password.length() > 15){
                        showToast("请输入6-15位数字、字母组合");
                    }else{
                        // The password is kept in the activity for page 4 rather than sent from
                        // this page.
                        getLoginActivity().setNewPWD(password);
                        getLoginActivity().setMcurrent(4);
                    }
                }
            }
        });
        ivTogglePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check uses the state before the flip: a selected icon means plain text, so a
                // click switches it back to masked.
                if(ivTogglePwd.isSelected()){
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }else{
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                ivTogglePwd.setSelected(!ivTogglePwd.isSelected());
            }
        });
        tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip opens MainActivity only in code-login mode; the login activity is finished
                // either way.
                if(getLoginActivity().isVerCodeLogin()){
                    startActivityWithAnim(new Intent(getLoginActivity(), MainActivity.class));
                }
                getLoginActivity().finish();
            }
        });
    }


}
