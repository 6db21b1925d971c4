/*
 * Collects a new password twice, checks it locally, and posts it to the find-password endpoint
 * (type 2) or the reset-password endpoint (any other type). Type 2 sends the phone number and code
 * from the intent. Other types send the stored user's token. On status 200 it saves the returned
 * token and uid as the local user, stores the beginner-guide flag, then fetches the full profile.
 * Only when that profile is saved does it finish with RESULT_OK. Type 1 also shows a skip link
 * that finishes with RESULT_OK without posting anything.
 */
package com.dorvevik.mind.Ui.PassPort;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvevik.mind.ApiConfig;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.dao.DBUser;
import com.dorvevik.mind.dao.DBUserCoupon;
import com.dorvevik.mind.dao.DBUserDetails;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetPassWord extends BaseFragmentActivity implements View.OnClickListener {
    private EditText pwdText, confimText;
    private String phoneNum, verCode, pwd, confim;
    /**
     * Is -1 when the extra is absent; that value gets no title text or skip link but still takes
     * the reset branch in commitAction.
     */
    private int type;
    private TextView nextSkip;

    /**
     * type=1,重置密码，
     * type=2 找回密码
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pass_word);
        AppUtils.applyTypeface(this, (ViewGroup) getWindow().getDecorView());

        nextSkip = (TextView) find(R.id.next_skip);
        TextView nameText = (TextView) findViewById(R.id.naneText);
        Intent getData = getIntent();
        type = getData.getIntExtra("type", -1);

        if (type == 2) {
            nameText.setText("请设置一个新密码");
        } else if (type == 1) {
            nameText.setText("如果您习惯使用密码登录，\n请设置一个密码");
            nameText.setVisibility(View.VISIBLE);
            nextSkip.setVisibility(View.VISIBLE);
            nextSkip.setOnClickListener(this);
        }

        phoneNum = getData.getStringExtra("phoneNum");
        verCode = getData.getStringExtra("verCode");

        pwdText = (EditText) findViewById(R.id.editText12);
        confimText = (EditText) findViewById(R.id.editText13);
        Button commit = (Button) findViewById(R.id.commitBtn);
        commit.setOnClickListener(this);


        // The title bar's left button is hidden, so this screen offers no title-bar back control.
        find(R.id.title_left_1).setVisibility(View.GONE);

        setHint();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for request code 100 is passed up to this screen's caller and closes
        // the screen; every other result is ignored.
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == 100) {
                    setResult(RESULT_OK);
                    finish();
                }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commitBtn:
                // The checks run in order: empty password, then length from 6 to 15 inclusive,
                // then empty confirmation, then equality. Only the length is checked, not which
                // kinds of characters are used. For example, "abc12" (5 characters) fails the
                // length check, while "abc123" passes and moves on to the confirmation.
                pwd = pwdText.getText().toString();
                confim = confimText.getText().toString();

                if (TextUtils.isEmpty(pwd)) {
                    pwdText.requestFocus();
                    Toast.makeText(this, getString(R.string.hint_login_pwd), Toast.LENGTH_SHORT).show();
                } else if (pwd.length() < 6 || pwd.length() > 15) {
                    AppUtils.showToast("密码应为6-15位字母、数字、符号组合，请重新设定");
                } else {
                    if (TextUtils.isEmpty(confim)) {
                        Toast.makeText(this, getString(R.string.hint_login_pwd_again), Toast.LENGTH_SHORT).show();
                    } else {
                        if (!pwd.equals(confim)) {
                            Toast.makeText(this, getString(R.string.hint_login_pwd_same), Toast.LENGTH_SHORT).show();
                        } else {
                            commitAction();
                        }
                    }
                }

                break;
            // Skipping reports success without setting any password.
            case R.id.next_skip:
                setResult(RESULT_OK);
                overrideFinish();
                break;
        }
    }

    /**
     * 重置密码和找回密码都调用
     */
    private void commitAction() {
        showProgressBar();
        String url;
        Map<String, String> params = new HashMap<>();
        if (type == 2) {
            url = "v1/login/find_password";    //find_password 找回
            params.put("user_name", phoneNum);
            // This reads the same extra that onCreate stored in verCode.
            params.put("code", getIntent().getStringExtra("verCode"));
            params.put("password", pwd);
            params.put("re_password", confim);
        } else {
            url = "v1/login/reset_password";  //reset_password 重置
            // The stored user's name holds the login token, as the success handler below sets it
            // with setName(token).
            params.put("token", getDbUser().getName());
            params.put("password", pwd);
            params.put("re_password", confim);
        }

        ApiClient.post2(this, url, false, url, params, new RequestCallback() {
            @Override
            public void requestError(RequestError e) {
                // The bar is hidden only if it is still shown, because either callback may run
                // after it has already been hidden.
                if (isProgressBarShown()) {
                    hideProgressBar();
                }
                showToast(e.toString());
            }

            @Override
            public void requestSuccess(JSONObject response) {
                if (isProgressBarShown()) {
                    hideProgressBar();
                }
                // The token is saved from the response before the status is checked, so it is
                // saved whatever the status.
                AuthUtil.saveTokenFromResponse(SetPassWord.this, response, getDbUser());
                try {
                    // The status is compared as the string "200". If the key is missing, getString
                    // throws, and the catch below shows the network-error toast.
                    if (response.getString("status").equals("200")) {
                        JSONObject data = (JSONObject) response.get("data");
                        saveBeginnerGuideStatus(data);

                        // 获得用户id
                        long uid = data.optLong("uid");
                        // Both id and detailsId are set to the uid, and the name holds the new
                        // token. optLong gives 0 when "uid" is absent.
                        DBUser dbUser = new DBUser();
                        dbUser.setId(uid);
                        dbUser.setDetailsId(uid);
                        dbUser.setName(data.getString("token"));
                        dbUser.setLevel(ApiConfig.TYPE_3);
                        databaseManager.insertUser(dbUser);

                        // A details row with only the uid is written first, so the profile request
                        // can fill it in later.
                        DBUserDetails tempDetails = new DBUserDetails();
                        tempDetails.setId(uid);
                        databaseManager.insertOrUpdateUserDetails(tempDetails);
                        // The follow-up request takes its token from getDbUser(), so it is sent
                        // only after the new user row is inserted.
                        sendGetUserInfoRequest();

                    }
                    // The server's msg is shown whatever the status, next to any later toasts from
                    // the profile request.
                    showToast(response.getString("msg"));
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(R.string.network_error);
                }
            }
        });

    }

    private void saveBeginnerGuideStatus(JSONObject data) {
        // Defaults to false when the flag is absent; commit writes the preference synchronously.
        boolean beginnerGuideStatus = data.optBoolean("beginner_guide_status", false);
        SharedPreferences sp = getSharedPreferences("user_guide", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("guide", beginnerGuideStatus);
        editor.commit();//提交修改
    }

    private void sendGetUserInfoRequest() {
        Map<String, String> params = new HashMap<>();
        params.put("token", getDbUser().getName());
        ApiClient.post2(this, "v1/user", false, "v1/user", params, new RequestCallback() {

            @Override
            public void requestError(RequestError e) {
                showToast(e.toString());
            }

            @Override
            public void requestSuccess(JSONObject response) {
                if (isProgressBarShown()) {
                    hideProgressBar();
                }

                // optInt gives 0 when "status" is missing, which falls into the branch that shows
                // msg as a toast.
                int status = response.optInt("status");
                String verCode = response.optString("msg");
                // The expiry check runs before the status is looked at, on every successful
                // response.
                AuthUtil.logoutIfExpired(SetPassWord.this, response);

                try {
                    if (status == 200) {
                        JSONObject data = response.optJSONObject("data");

                        DBUser dbUser = new DBUser();
                        dbUser.setName(data.getString("token"));
                        dbUser.setId(data.optLong("uid"));
                        dbUser.setDetailsId(data.optLong("uid"));
                        // The stored user is updated with the token and uid from this response.
                        databaseManager.updateUser(dbUser);

                        JSONObject userData = data.optJSONObject("user");
                        // "user_open" is optional; each element is stored under the uid, with its
                        // "Id" as the id and its "Type" as the amount. If the "user" object is
                        // missing, the next call throws and the parse-error toast is shown.
                        JSONArray UserOpenArray = userData.optJSONArray("user_open");
                        if (UserOpenArray != null) {
                            for (int i = 0; i < UserOpenArray.length(); i++) {
                                JSONObject dataObj = UserOpenArray.getJSONObject(i);
                                DBUserCoupon dbUserCoupon = new DBUserCoupon();
                                dbUserCoupon.setUserId(data.optLong("uid"));
                                dbUserCoupon.setId(dataObj.optLong("Id"));
                                dbUserCoupon.setAmount(dataObj.optInt("Type"));
                                databaseManager.insertOrUpdateBindStatus(dbUserCoupon);
                            }
                        }
                        if (data != null) {
                            DBUserDetails dbUserDetails = new DBUserDetails();
                            // The strict get calls throw when a key is absent, so any missing
                            // profile field ends in the parse-error toast and the screen stays
                            // open.
                            dbUserDetails.setPhone(userData.getString("avatar"));
                            dbUserDetails.setEmail(userData.getString("birthday"));
                            dbUserDetails.setAge(userData.getInt("birthday_type"));
                            dbUserDetails.setHeight(userData.getInt("gender"));
                            dbUserDetails.setVip(userData.getBoolean("has_password"));
                            dbUserDetails.setAvatar(userData.getString("nick_name"));
                            dbUserDetails.setNickname(userData.getString("user_name"));
                            dbUserDetails.setUserId(dbUser.getId());
                            dbUserDetails.setId(dbUser.getId());
                            databaseManager.insertOrUpdateUserDetails(dbUserDetails);
                            // This is the only path in this request that finishes the screen with
                            // RESULT_OK.
                            setResult(RESULT_OK);
                            overrideFinish();
                        } else {
                            AppUtils.showToast("获取用户信息失败");
                        }
                    } else {
                        AppUtils.showToast(verCode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast("服务器解析错误");
                }

            }
        });

    }

    /**
     * Types 1 and 2 get the same two hints; any other type keeps the hints from the layout.
     */
    private void setHint() {
        if (type == 1) {
            pwdText.setHint("请输入密码");
            confimText.setHint("请再次输入密码");
        } else if (type == 2) {
            pwdText.setHint("请输入密码");
            confimText.setHint("请再次输入密码");
        }
    }

}
