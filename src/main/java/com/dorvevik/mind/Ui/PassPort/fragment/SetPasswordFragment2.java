/*
 * Handles the step of the login activity where the user types the new password a second time,
 * resets the password, and then signs in with it. The typed text must equal the password the
 * activity already holds. resetPassword then posts it with the activity's phone number and
 * verification code. On a 200 status, loginWithPassword posts the phone number and password,
 * stores the returned token and uid in the local database, announces the login and closes the
 * activity. All flow state (phone number, new password, code, login mode) is read from the hosting
 * LoginActivity1 rather than kept in this fragment.
 */
package com.dorvevik.mind.Ui.PassPort.fragment;

import android.content.Context;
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

import com.igexin.sdk.PushManager;
import com.dorvevik.mind.ApiConfig;
import com.dorvevik.mind.Observable.LoginObservable;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragment;
import com.dorvevik.mind.Ui.PassPort.LoginActivity1;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.dao.DBUser;
import com.dorvevik.mind.dao.DBUserDetails;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.widget.CenterTextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPasswordFragment2 extends BaseFragment {
    
    CenterTextView mTvHint;
    EditText mEtPW;
    Button mBtnConfirm;
    TextView mTvSkip;
    ImageView mIvHW;
    
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_setpwd, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        mTvHint = (CenterTextView) findViewSafely(R.id.ctv_hint);
        mEtPW = (EditText) findViewSafely(R.id.password);
        mEtPW.requestFocus();
        mBtnConfirm = (Button) findViewSafely(R.id.btn_confirm);
        mTvSkip = (TextView) findViewSafely(R.id.tv_skip);
        mIvHW = (ImageView) findViewSafely(R.id.iv_hw);
        
        
        // Outside verification-code login mode, the hint text is replaced and the skip link is
        // hidden; in that mode the layout's own hint and skip link stay.
        if (!getLoginActivity().isVerCodeLogin()) {
            mTvHint.setText("请再次输入新密码");
            mTvSkip.setVisibility(View.GONE);
        }
        
        
        mEtPW.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the confirm button enabled only while the field holds at least one
                // character.
                if (!TextUtils.isEmpty(s)) {
                    mBtnConfirm.setEnabled(true);
                }else {
                    mBtnConfirm.setEnabled(false);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                
            }
        });
        
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                String newPW = mEtPW.getText().toString();
                // A mismatch with the password held by the activity only shows a toast, and no
                // request is sent.
                if (!newPW.equals(getLoginActivity().getNewPWD())) {
                    showToast("密码输入错误");
                    return;
                }
                String phoneNum = getLoginActivity().getPhoneNum();
                resetPassword(phoneNum, newPW);
            }
        });
        
        mIvHW.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The selected state means the password is currently shown as plain text. The
                // first tap on an unselected icon unmasks the text and marks the icon selected,
                // and the next tap masks it again.
                if (mIvHW.isSelected()) {
                    mEtPW.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }else {
                    mEtPW.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                mIvHW.setSelected(!mIvHW.isSelected());
            }
        });
        
    }
    
    private void resetPassword(final String phoneNum, final String newPW){
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_name", phoneNum);
        map.put("code", getLoginActivity().getVerCode());
        map.put("password", newPW);
        // Both password fields get the same value because the match was already checked locally
        // before this call.
        map.put("re_password", newPW);
        
        final Context context = getView().getContext();
        ApiClient.post2(context, "v1/login/find_password", false, "v1/login/find_password", map, new RequestCallback() {
            
            @Override
            public void requestSuccess(JSONObject response) {
                // The progress bar is hidden only if shown, since this request does not show it
                // itself.
                if (isProgressBarShown3()) {
                    hideProgressBar3();
                }
                // The token is saved from the response before the status is checked, so this runs
                // for non-200 replies too.
                AuthUtil.saveTokenFromResponse(context, response, getDbUser3());
                try {
                    // The status is compared as the string "200". A missing key makes getString
                    // throw, which lands in the catch and shows the generic network error.
                    if (response.getString("status").equals("200")) {
                        showToast("密码修改成功");
                        loginWithPassword(phoneNum, newPW);
                    }else {
                        showToast(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(R.string.network_error);
                }
            }
            
            @Override
            public void requestError(RequestError error) {
                showToast(error.toString());
                if (isProgressBarShown3()) {
                    hideProgressBar3();
                }
            }
        });
    }
    
    private void loginWithPassword(final String phoneNum, String password) {

        final Context context = getView().getContext();
        Map<String, String> map = new HashMap<String, String>();
        map.put("user_name", phoneNum);
        map.put("password", password);
        map.put("app_type", "2");
        // The push client id is added only when it is non-null; otherwise the login request is
        // sent without app_token.
        if (PushManager.getInstance().getClientid(context) != null) {
            map.put("app_token", PushManager.getInstance().getClientid(context));
        }

        // Shown before the request; each callback below hides it again if it is still visible.
        showProgressBar3();
        ApiClient.post2(context, "v1/login", false, "v1/login", map, new RequestCallback() {

            @Override
            public void requestError(RequestError error) {
                showToast(error.toString());
                if (isProgressBarShown3()) {
                    hideProgressBar3();
                }
            }

            @Override
            public void requestSuccess(JSONObject response) {
                if (isProgressBarShown3()) {
                    hideProgressBar3();
                }
                try {
                    if (response.getString("status").equals("200")) {
                        JSONObject data = (JSONObject) response.get("data");
                        DBUser user = new DBUser();
                        user.setLevel(ApiConfig.TYPE_3);
                        // The token is stored as the user's name. The uid becomes both the id and
                        // the details id, and optLong yields 0 if uid is missing.
                        user.setName(data.getString("token"));
                        user.setId(data.optLong("uid"));
                        user.setDetailsId(data.optLong("uid"));
                        getDatabaseManager2().insertUser(user);
                        
                        // The details row is keyed by the same uid, so user and details stay
                        // linked.
                        DBUserDetails detail = new DBUserDetails();
                        detail.setId(user.getDetailsId());
                        detail.setUserId(user.getDetailsId());
                        getDatabaseManager2().insertOrUpdateUserDetails(detail);
                        
                        // Listeners are told the login succeeded before the activity closes.
                        LoginObservable.getInstance().sendLoginMsg(true);
                        getLoginActivity().finish();
                    } else {
                        showToast(response.getString("msg"));
                        // The activity is closed on a non-200 status and on any exception as well,
                        // so the flow ends whatever the login outcome.
                        getLoginActivity().finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(R.string.network_error);
                    getLoginActivity().finish();
                }
            }
        });
    }
    
    /**
     * Assumes the host is LoginActivity1; any other host makes the cast throw.
     */
    private LoginActivity1 getLoginActivity(){
        return (LoginActivity1) getActivity();
    }
}
