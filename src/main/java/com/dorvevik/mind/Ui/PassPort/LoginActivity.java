/*
 * Signs a user in with a phone and SMS code, with a phone and password, or through QQ or WeChat
 * authorization, then pulls the account profile and pushes locally saved settings and cart items
 * to the server before closing. Each successful login reaches sendGetUserInfoRequest, which stores
 * the profile in the local database and then runs uploadImg (when a local avatar path is saved) or
 * sendUserInfo directly; sendUserInfo runs addGoods when a local cart exists, and the chain
 * finishes in closeSelf. The QQ route goes through the SDK listener, initOpenidAndToken,
 * getUserInfo and postOpenInfo, while the WeChat route comes back as a broadcast caught by
 * OauthReceiver. Two pages of a view pager hold the code form and the password form. The shared
 * fields settings, user, is_reg, phone and verify carry state between these asynchronous
 * callbacks, so the order in which they are assigned matters.
 */
package com.dorvevik.mind.Ui.PassPort;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.open.utils.Util;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.dorvevik.mind.ApiConfig;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.WebViewShow;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.dao.DBAddress;
import com.dorvevik.mind.dao.DBGoods;
import com.dorvevik.mind.dao.DBLinkManWithRemark;
import com.dorvevik.mind.dao.DBUser;
import com.dorvevik.mind.dao.DBUserCoupon;
import com.dorvevik.mind.dao.DBUserDetails;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.util.Logger;
import com.dorvevik.mind.util.Validator;
import com.dorvevik.mind.widget.CountDownButton;
import com.dorvevik.mind.widget.ClickEffic.AutoButtonView;
import com.dorvevik.mind.widget.OverrideViewPager.NoTouchViewPager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 统一登录
 */
public class LoginActivity extends BaseFragmentActivity implements OnClickListener {


    /**
     * WeChat API handle created and registered in onCreate; onClick uses it to check that the
     * WeChat app is installed and to send the authorization request.
     */
    private IWXAPI wxApi;

    /**
     * QQ SDK entry point, static so it is built once by initQQOauth and shared by every instance
     * of this activity; it holds the access token and open id that getUserInfo and postOpenInfo
     * read.
     */
    public static Tencent mTencent;
    /**
     * Profile values gathered by the QQ or WeChat flows. Both social buttons reset them to null
     * before starting, so a bind screen or gender update never receives values from an earlier
     * attempt. After getUserInfo, qqGender holds "1" or "2" for the two recognised gender texts.
     */
    private String qqToken, qqName, qqGender, qqExpires, qqOpenId, qqAvatar;

    /**
     * True while page 0 (phone plus verification code) is in use, false for page 1 (phone plus
     * password); it is flipped only by the login_switch_mode click, after the pages have been
     * swapped.
     */
    private boolean isNoPassMode = true;

    private NoTouchViewPager viewPager;

    /**
     * etName is rebound to the username field of whichever page selPager1 or selPager2 selected
     * last. etPwd stays null until the password page has been selected once, which is why the
     * login click guards it.
     */
    private EditText etName, etPwd;
    private EditText verifyInput;
    private Button verifyBtn;

    private TextView forgetBtn, noPassLogin;

    private TextView agreementTV;
    private TextView sendCode;
    /**
     * Code-input layout on page 0, made visible by the verify button click once a code is
     * requested.
     */
    private LinearLayout layout;


    private LinearLayout verifyLayout;
    /**
     * Supplies the two login pages; index 0 is the code form and index 1 the password form,
     * matching selPager1 and selPager2.
     */
    private LoginPagerAdapter adapter = null;

    private LinearLayout move_layou;
    private ImageButton backBtn;

    /**
     * Reused for several preference files (user_guide, usersetting); whichever method ran last
     * decides which file settings points to, and sendUserInfo relies on sendGetUserInfoRequest
     * having just pointed it at usersetting.
     */
    private SharedPreferences settings = null;
    private Editor editor = null;

    /**
     * Builds the QQ SDK instance only while the static field is null, so recreated activities
     * reuse it. If creation throws, mTencent stays null and the QQ button later reports that QQ is
     * not installed.
     */
    private void initQQOauth() {
        if (mTencent == null) {
            try {
                mTencent = Tencent.createInstance("QQ_APP_ID", getApplicationContext());
            } catch (Exception e) {
                Logger.log("zb", "初始化QQ认证失败");
            }
        }
    }

    private void initQQWeibo() {
    }

    /**
     * Set from the code-login response. When true, closeSelf opens SetPassWord with the saved
     * phone and code instead of finishing, and clears the flag first so the next pass through
     * closeSelf finishes normally.
     */
    private boolean is_reg = false;

    /**
     * Base QQ SDK listener: a null response or a JSON object with no keys gets an alert, an SDK
     * error shows its message as a toast, and any other object goes to handleResult, which
     * subclasses override.
     */
    class LoginResultListener implements IUiListener {
        @Override
        public void onCancel() {
            Logger.log("zb", "login  onCancel");
        }

        @Override
        public void onComplete(Object response) {
            if (response == null) {
                Util.showAlert(LoginActivity.this, "返回为空", "登录失败");
                return;
            }
            // The cast assumes the SDK hands back a JSONObject; length() == 0 then catches an
            // object that has no keys at all.
            JSONObject jsonResponse = (JSONObject) response;
            if (jsonResponse.length() == 0) {
                Util.showAlert(LoginActivity.this, "返回为空", "登录失败");
                return;
            }
            handleResult(jsonResponse);
        }

        protected void handleResult(JSONObject response) {
        }

        @Override
        public void onError(UiError error) {
            showToast(error.errorMessage);
        }
    }

    /**
     * Passed both to mTencent.login and to Tencent.onActivityResultData, so the QQ login result
     * reaches initOpenidAndToken whichever way the SDK reports it.
     */
    IUiListener loginListener = new LoginResultListener() {
        @Override
        protected void handleResult(JSONObject response) {
            initOpenidAndToken(response);
        }
    };

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            String uid = data.getString("response");

            String year, month, day;
            year = month = day = null;
            try {
                JSONObject jsonO;
                JSONObject jsonR = new JSONObject(uid);
                jsonO = jsonR.getJSONObject("data");
                year = jsonO.getString("birth_year") != null ? jsonO.getString("birth_year") : null;
                month = jsonO.getString("birth_month") != null ? jsonO.getString("birth_month") : null;
                day = jsonO.getString("birth_day") != null ? jsonO.getString("birth_day") : null;
            } catch (Throwable e) {
            }
            String bio = "";
            if (year != null) bio += year + "年";
            if (month != null) bio += month + "月";
            if (day != null) bio += day + "日";
        }
    };

    /**
     * Second QQ step: fetches the QQ profile with the token stored by initOpenidAndToken, keeps
     * nickname, gender and avatar url, and then calls postOpenInfo to trade the open id for an app
     * account. Returns silently when there is no SDK instance or no access token.
     */
    public void getUserInfo() {
        if (null == mTencent || TextUtils.isEmpty(mTencent.getAccessToken())) {
            return;
        }
        // The request is built from the SDK's token object, so it carries the token and open id
        // set in initOpenidAndToken.
        UserInfo userInfo = new UserInfo(this, mTencent.getQQToken());
        userInfo.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(final Object response) {

                if (null != response) {
                    try {
                        JSONObject json = (JSONObject) response;
                        Logger.log("zb", "qq详细信息->" + json.toString());
                        qqName = json.optString("nickname");
                        qqGender = json.optString("gender");
                        qqAvatar = json.optString("figureurl_qq_2");
                        // Maps the QQ gender text to server codes, "1" for the male text and "2"
                        // for the female text. Any other value stays as returned; later,
                        // Integer.parseInt in sendGetUserInfoRequest throws on it inside a catch,
                        // so no gender is sent.
                        if ("男".equals(qqGender))
                            qqGender = "1";
                        else if ("女".equals(qqGender))
                            qqGender = "2";
                        // postOpenInfo runs only with a non-empty open id and a positive expiry,
                        // which is sent as its decimal string together with type 2.
                        if (!TextUtils.isEmpty(mTencent.getOpenId())
                                && mTencent.getExpiresIn() > 0) {
                            postOpenInfo(mTencent.getOpenId(), 2, mTencent.getExpiresIn() + "");
                        }
                    } catch (Exception e) {
                        // A cast or parse failure here ends the QQ flow: the progress bar is
                        // hidden and a network error toast is shown.
                        e.printStackTrace();
                        if (isProgressBarShown()) {
                            hideProgressBar();
                        }
                        showToast(R.string.network_error);
                    }
                }
            }

            @Override
            public void onCancel() {
            }

            // An SDK error also ends the flow, hiding the progress bar started by the QQ button
            // and showing the SDK message.
            @Override
            public void onError(UiError e) {
                if (isProgressBarShown()) {
                    hideProgressBar();
                }
                showToast(e.errorMessage);
            }
        });
    }

    /**
     * First QQ step: reads access_token, expires_in and openid from the login result, stores them
     * on the SDK instance, then asks for the profile. A missing key makes getString throw; the
     * exception is caught and printed, so the flow simply stops. An empty value also stops it
     * without a message.
     */
    public void initOpenidAndToken(JSONObject jsonObject) {
        try {
            qqToken = jsonObject.getString("access_token");
            qqExpires = jsonObject.getString("expires_in");
            qqOpenId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(qqToken) && !TextUtils.isEmpty(qqExpires)
                    && !TextUtils.isEmpty(qqOpenId)) {
                mTencent.setAccessToken(qqToken, qqExpires);
                mTencent.setOpenId(qqOpenId);
                getUserInfo();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the broadcast registered in onCreate for the WeChat callback action. It copies the
     * gender and name extras into the profile fields and continues the shared chain with
     * sendGetUserInfoRequest, which does nothing unless a user with a token is already stored
     * locally.
     */
    private BroadcastReceiver OauthReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            qqGender = intent.getStringExtra("gender");
            qqName = intent.getStringExtra("name");
            Logger.log("zb", "====gender->" + qqGender + " ====name->" + qqName);

            sendGetUserInfoRequest();

        }
    };

    /**
     * 初始化
     */
    private void initView() {

        // The on-screen back button cancels the result and defers to
        // AppUtils.returnToMainOrFinish, unlike the hardware back key, which cancels requests and
        // just finishes.
        backBtn = (ImageButton) find(R.id.login_back);
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.setResult(Activity.RESULT_CANCELED);
                AppUtils.returnToMainOrFinish(LoginActivity.this);
            }
        });
        noPassLogin = (TextView) findViewById(R.id.login_switch_mode);
        verifyLayout = (LinearLayout) findViewById(R.id.login_verify_layout);
        viewPager = (NoTouchViewPager) find(R.id.viewPager);
        adapter = new LoginPagerAdapter(this);
        viewPager.setAdapter(adapter);
        // Binds the code-page fields first because isNoPassMode starts true.
        selPager1();
        AutoButtonView loginBtn = (AutoButtonView) findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(this);

        forgetBtn = (TextView) findViewById(R.id.fpwdBtn);
        forgetBtn.setOnClickListener(this);
        // Hidden at start because the forgotten-password link belongs to the password page; the
        // mode switch shows and hides it.
        forgetBtn.setVisibility(View.INVISIBLE);

        ImageView qqoauthBtn = (ImageView) findViewById(R.id.qqoauthBtn);
        qqoauthBtn.setOnClickListener(this);
        ImageView wxoauthBtn = (ImageView) findViewById(R.id.wxoauthBtn);
        wxoauthBtn.setOnClickListener(this);
        noPassLogin.setOnClickListener(this);

        agreementTV = (TextView) find(R.id.login_agreement);
        agreementTV.setOnClickListener(this);

    }

    /**
     * Writes the is_reg flag to the userInfo preferences with commit, which writes synchronously
     * before returning.
     */
    private void saveIsReg(boolean isReg) {
        SharedPreferences sp = getSharedPreferences("userInfo", Activity.MODE_PRIVATE);
        Editor edit = sp.edit();
        edit.putBoolean("is_reg", isReg);
        edit.commit();
    }

    /**
     * Binds the fields of page 0. The current username text is saved into phone before etName is
     * rebound, so a number typed on one page appears on the other: typing 12345678901 on the
     * password page and switching back fills the page 0 field with it.
     */
    private void selPager1() {
        View page = adapter.getPages()[0];
        if (etName != null)
            phone = etName.getText().toString();

        etName = (EditText) page.findViewById(R.id.login_username);
        if (!TextUtils.isEmpty(phone))
            etName.setText(phone);
        sendCode = (TextView) page.findViewById(R.id.send_code);

        layout = (LinearLayout) page.findViewById(R.id.layout);
        verifyInput = (EditText) page.findViewById(R.id.login_verify_input);
        verifyBtn = (Button) page.findViewById(R.id.login_verify_button);
        verifyBtn.setOnClickListener(this);
        sendCode = (TextView) page.findViewById(R.id.send_code);
        sendCode.setOnClickListener(this);
    }

    /**
     * Binds the fields of page 1, carrying the username across in the same way as selPager1.
     */
    private void selPager2() {
        View page = adapter.getPages()[1];
        if (etName != null)
            phone = etName.getText().toString();

        etName = (EditText) page.findViewById(R.id.login_username);
        if (!TextUtils.isEmpty(phone))
            etName.setText(phone);
        // Caps the password page's username at 11 characters: when an edit leaves more than 11,
        // afterTextChanged removes the character just before the cursor, writes the text back and
        // resets the cursor.
        etName.addTextChangedListener(new TextWatcher() {
            private CharSequence lastText;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // lastText is the live text that the following afterTextChanged inspects, so its
                // length already includes the edit.
                lastText = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = etName.getSelectionStart();
                selectionEnd = etName.getSelectionEnd();
                if (lastText.length() > 11) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    // setText re-enters this watcher; when a single extra character pushed the
                    // length to 12, the text is 11 long again, so the nested call makes no further
                    // change.
                    etName.setText(s);
                    etName.setSelection(tempSelection);
                }
            }
        });
        etPwd = (EditText) page.findViewById(R.id.login_password);
    }

    /**
     * Sets up layout and font, registers the WeChat app, builds the QQ instance and binds views,
     * then registers OauthReceiver for the WeChat callback action; onDestroy unregisters it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        AppUtils.applyTypeface(this, (ViewGroup) getWindow().getDecorView());
        wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "WECHAT_APP_ID", true);
        wxApi.registerApp("WECHAT_APP_ID");
        initQQOauth();
        initQQWeibo();
        initView();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("cn.dorvevik.mind.broadcastreceiverregister.WXOAUTHCALLBACK");
        // Highest priority, so for an ordered broadcast this receiver is offered it before
        // lower-priority receivers.
        mFilter.setPriority(Integer.MAX_VALUE);

        registerReceiver(OauthReceiver, mFilter);
        final WeakReference<Activity> reference = new WeakReference<Activity>(LoginActivity.this);

        // An intent extra type of 2 opens the screen in password mode. The mode-switch click is
        // posted to the main handler so it runs after onCreate returns, and the weak reference
        // skips it if the activity is gone by then.
        if (2 == (getIntent().getIntExtra("type", 0))) {
            ThreadManager.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (reference.get() != null) {
                        ((LoginActivity) reference.get()).onClick(noPassLogin);
                    }
                }
            });
        }
    }

    /**
     * Request code 11101 is routed to the QQ SDK so loginListener gets the QQ result. With
     * RESULT_OK, code 100 only marks this activity's result OK, and code 2002, used for the
     * forgotten-password screen and SetPassWord, restarts the chain at sendGetUserInfoRequest.
     * After SetPassWord returns OK, is_reg is already false, so the repeated chain ends with
     * closeSelf finishing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ 登录结果
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    LoginActivity.this.setResult(Activity.RESULT_OK);
                    break;
                case 2002:
                    sendGetUserInfoRequest();
                    break;
            }
        }
    }

    /**
     * Pairs with registerReceiver in onCreate; addressIsSave may then start an address fetch for
     * the stored user.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(OauthReceiver);
        addressIsSave();
    }

    /**
     * Clears a progress bar left from a QQ or WeChat attempt when the user comes back to this
     * screen.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (isProgressBarShown()) {
            hideProgressBar();
        }
    }

    /**
     * Cancels the requests ApiClient holds for this activity, then finishes with RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        ApiClient.cancelRequests(LoginActivity.this);
        LoginActivity.this.setResult(Activity.RESULT_CANCELED);
        LoginActivity.this.finish();
    }

    /**
     * Profile record shared by addressIsSave, sendGetUserInfoRequest, uploadImg and sendUserInfo.
     * sendGetUserInfoRequest fills it only while it is null, and sendUserInfo writes the local
     * settings into it before saving.
     */
    private DBUserDetails user;

    /**
     * Runs from onDestroy. When the stored user's details have no saved addresses, it requests the
     * first page of up to 20 addresses with the user's token and stores each under that user's id.
     * Nothing happens without a stored user or details record.
     */
    private void addressIsSave() {
        if (dbUser == null) {
            dbUser = getDbUser();
        }
        if (dbUser != null) {
            user = databaseManager.getDBUserDetailById(dbUser.getDetailsId());
            if (user != null) {
                if (user.getAddresses() == null
                        || user.getAddresses().size() == 0) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("token", dbUser.getName());
                    params.put("page", String.valueOf(1));
                    params.put("size", String.valueOf(20));
                    // A status other than 200 shows the server message; an exception while reading
                    // the list shows a parse-error toast.
                    ApiClient.post2(LoginActivity.this, "v1/address/list", false, "v1/address/list", params, new RequestCallback() {
                        @Override
                        public void requestSuccess(JSONObject response) {
                            int data = response.optInt("status");
                            String msg = response.optString("msg");

                            if (data == 200) {
                                try {
                                    JSONObject obj = null;
                                    obj = response.optJSONObject("data");
                                    if (obj != null) {
                                        JSONArray array = obj.optJSONArray("list");

                                        if (array != null) {
                                            for (int i = 0; i < array.length(); i++) {
                                                JSONObject object = array.optJSONObject(i);
                                                DBAddress address = DBAddress.fromJson(object);
                                                address.setDetailsId(user.getUserId());
                                                databaseManager.insertOrUpdateAddress(address);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    AppUtils.showToast("服务器解析出错");
                                }
                            } else {
                                AppUtils.showToast(msg);
                            }
                        }

                        @Override
                        public void requestError(RequestError error) {
                            LoginActivity.this.showToast(error.toString());
                        }
                    });
                }
            }
        }

    }

    /**
     * Dispatches the clicks registered in initView and selPager1. Each validation stops at the
     * first failure with a toast and sends no request.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginBtn:
                // The phone is checked for emptiness and then format. In password mode the
                // password must be non-empty, at least 6 characters and not blank; in code mode
                // the trimmed code must be non-empty, and phone and code are kept in fields for a
                // later SetPassWord launch.
                String name = etName.getText().toString();
                String password = "";
                if (etPwd != null) {
                    password = etPwd.getText().toString();
                }

                if (AppUtils.isAnyEmpty(name)) {
                    Toast.makeText(LoginActivity.this, getString(R.string.hint_login_phone_num_2), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!Validator.isPhoneNumber(name)) {
                    Toast.makeText(LoginActivity.this, getString(R.string.toast_loading_name_error), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!isNoPassMode) {
                    if (AppUtils.isAnyEmpty(password)) {
                        Toast.makeText(LoginActivity.this, getString(R.string.hint_login_pwd_2), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // A 5-character password stops here with a wrong-password toast, without
                    // contacting the server.
                    if (password.length() < 6) {
                        showToast("密码错误");
                        return;
                    }
                    if (!Validator.isNotBlank(password)) {
                        Toast.makeText(LoginActivity.this, getString(R.string.toast_loading_pwd_error), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    sendLoginRequest(name, password);
                } else {
                    String verifyCode = verifyInput.getText().toString().trim();
                    if (TextUtils.isEmpty(verifyCode)) {
                        showToast(getString(R.string.hint_vercode_null));
                        return;
                    }
                    phone = name;
                    verify = verifyCode;
                    sendLoginNoPassRequest(name, verifyCode);
                }
                break;

            case R.id.fpwdBtn:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("type", ApiConfig.REG_TYPE_FIND_PASSWORD);
                String mobile = etName.getText().toString().trim();
                // The number is forwarded only if AppUtils.isValidPhone accepts it. Request code
                // 2002 makes onActivityResult retry the profile fetch when that screen returns OK.
                if (AppUtils.isValidPhone(mobile)) {
                    bundle.putString("mobile", mobile);
                }
                intent.putExtras(bundle);
                intent.setClass(this, RegAndVerActivity.class);
                startAnimatedActivityForResult(intent, 2002);
                break;
            case R.id.login_switch_mode:
                // Swaps page and label first, rebinds fields through selPager1 or selPager2, and
                // only then flips isNoPassMode, so each branch tests the mode being left.
                if (isNoPassMode) {// show password mode
                    viewPager.setCurrentItem(1);
                    noPassLogin.setText("使用免密码登录");
                    selPager2();
                    forgetBtn.setVisibility(View.VISIBLE);
                } else {// show no password mode
                    viewPager.setCurrentItem(0);
                    noPassLogin.setText("使用密码登录");
                    selPager1();
                    forgetBtn.setVisibility(View.INVISIBLE);
                }
                isNoPassMode = !isNoPassMode;
                break;
            case R.id.login_agreement:

                // Opens the service agreement in WebViewShow, only with a network connection. The
                // url is the stored setting record's name when present, otherwise a built-in
                // address.
                if (!AppUtils.isNetworkConnected(this)) {
                    showToast("啊噢~网络开小差了，请稍后重试");
                    return;
                }

                Intent welIntent = new Intent();
                Bundle welBundle = new Bundle();
                DBLinkManWithRemark info = databaseManager.getSettingInfo();
                if (info != null && info.getName() != null) {
                    String url = info.getName();
                    welBundle.putString("web_url", url);
                } else {
                    welBundle.putString("web_url", "http://service.example/issue_1.html");
                }
                welBundle.putString("web_title", "服务协议");
                welBundle.putInt("flag", 1);
                welIntent.putExtras(welBundle);
                welIntent.setClass(this, WebViewShow.class);
                startAnimatedActivity(welIntent, 1);
                break;
            case R.id.qqoauthBtn:
                try {

                    // Cancels pending requests and clears the profile fields before a new QQ
                    // attempt.
                    ApiClient.cancelRequests(LoginActivity.this);
                    qqToken = null;
                    qqName = null;
                    qqGender = null;
                    qqAvatar = null;
                    qqExpires = null;
                    qqOpenId = null;
                    if (mTencent == null || !AppUtils.isQqInstalled(this)) {
                        AppUtils.showToast("未安装QQ");
                        return;
                    }
                    // Without a valid session the SDK login starts with scope all, and its result
                    // returns through onActivityResult code 11101. With a valid session the tap
                    // only logs out, so the next tap starts a fresh login.
                    if (!mTencent.isSessionValid()) {
                        if (!isProgressBarShown())
                            showProgressBar();
                        mTencent.login(this, "all", loginListener);
                    } else {
                        mTencent.logout(this);
                    }
                } catch (Exception e) {
                    Logger.log("mind", "qq auth error!");
                }
                break;
            // Clears stale state like the QQ branch, then starts WeChat authorization; the outcome
            // arrives through OauthReceiver.
            case R.id.wxoauthBtn:
                ApiClient.cancelRequests(LoginActivity.this);
                qqToken = null;
                qqName = null;
                qqGender = null;
                qqAvatar = null;
                qqExpires = null;
                qqOpenId = null;
                // The installed check runs only when wxApi exists.
                if (wxApi != null) {
                    if (!wxApi.isWXAppInstalled()) {
                        showToast("您还未安装微信客户端呢");
                        return;
                    }
                }
                // Requests the snsapi_userinfo scope. The progress bar stays up until the
                // broadcast-driven chain or onRestart hides it.
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "com.dorvevik.mind";
                try {
                    wxApi.sendReq(req);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!isProgressBarShown())
                    showProgressBar();
                break;

            // Requests an SMS code (type 4) only in code mode and reveals the code input layout.
            // The phone is trimmed before validation here, unlike in the login branch.
            case R.id.login_verify_button:
                String phoneNum = etName.getText().toString();
                if (!TextUtils.isEmpty(phoneNum)) {
                    phoneNum = phoneNum.trim();
                }

                if (TextUtils.isEmpty(phoneNum)) {
                    showToast(getString(R.string.hint_login_phone_num_2));
                    return;
                }

                if (!AppUtils.isValidPhone(phoneNum)) {
                    showToast(getString(R.string.toast_loading_name_error));
                    return;
                }

                if (isNoPassMode) {
                    layout.setVisibility(View.VISIBLE);
                    requestVerCode(phoneNum, 4);
                }
                break;
            // Requests a voice call instead of an SMS, also with type 4, but through postWithUrl
            // to a separate endpoint.
            case R.id.send_code:
                String number = etName.getText().toString();
                if (AppUtils.isAnyEmpty(number)) {
                    Toast.makeText(LoginActivity.this, getString(R.string.hint_login_phone_num_2), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!Validator.isPhoneNumber(number)) {
                    Toast.makeText(LoginActivity.this, getString(R.string.toast_loading_name_error), Toast.LENGTH_SHORT).show();
                    return;
                }

                // 倒计时未结束时提示剩余秒数
                if (!verifyBtn.getText().toString().equals("获取验证码")) {
                    // While the countdown runs, the verify button shows the remaining seconds. The
                    // text between "(" and "秒" goes into the toast; a label ending in "(45秒)"
                    // yields "45".
                    int startIndex = verifyBtn.getText().toString().indexOf("(") + 1;
                    int endIndex = verifyBtn.getText().toString().indexOf("秒");
                    showToast("请" + verifyBtn.getText().toString().substring(startIndex, endIndex) + "秒后点我接收语音验证");
                    return;
                } else {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_name", number);
                    params.put("sms_type", "4");
                    // Status "200" tells the user to expect the call; other statuses show the
                    // server message, and a parse failure shows a network error.
                    ApiClient.postWithUrl(LoginActivity.this, "", false, "v1/sms/index", params, ApiConfig.buildUrl("v1/sms/index"), new RequestCallback() {
                        @Override
                        public void requestSuccess(JSONObject response) {
                            Logger.debug(response.toString());
                            try {
                                if (response.getString("status").equals("200")) {
                                    showToast("请注意接听电话");
                                } else {
                                    showToast(response.getString("msg"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showToast(R.string.network_error);
                            }
                        }

                        @Override
                        public void requestError(RequestError error) {
                            LoginActivity.this.showToast(error.toString());
                        }
                    });
                }

                break;
            default:
                break;

        }
    }

    /**
     * Starts a CountDownButton on the verify button with the getVerCode label and the values 60
     * and 1. The send_code branch compares that button's text with a fixed idle label to tell
     * whether the countdown is still running.
     */
    private void countDown() {
        CountDownButton countDownButton = new CountDownButton(this, verifyBtn, getResources().getString(R.string.getVerCode), 60, 1);
        countDownButton.setCountDownListener(new CountDownButton.CountDownListener() {
            @Override
            public void onFinish() {
            }
        });
        countDownButton.start();
    }

    /**
     * Sends the SMS code request. Only a "200" status starts the countdown, so a rejected number
     * leaves the button usable and shows the server message.
     */
    private void requestVerCode(String userName, int flag) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_name", userName);
        params.put("sms_type", String.valueOf(flag));
        ApiClient.post2(this, "v1/sms", false, "v1/sms", params, new RequestCallback() {
            @Override
            public void requestSuccess(JSONObject response) {
                Logger.debug(response.toString());
                try {
                    if (response.getString("status").equals("200")) {
                        countDown();
                    } else {
                        showToast(response.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(R.string.network_error);
                }
            }

            @Override
            public void requestError(RequestError error) {
                LoginActivity.this.showToast(error.toString());
            }
        });
    }

    /**
     * Password login with a fixed app_type of 2. On status "200" it saves a DBUser whose name
     * holds the token and whose id and details id both hold uid, plus an empty details record with
     * that id, stores the guide flag, then continues with sendGetUserInfoRequest while the
     * progress bar stays up.
     */
    private void sendLoginRequest(String userName, String password) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_name", userName);
        params.put("password", password);
        params.put("app_type", "2");
        // app_token is omitted when getClientid returns null.
        if (PushManager.getInstance().getClientid(this) != null) {
            params.put("app_token", PushManager.getInstance().getClientid(this));
        }
        showProgressBar();
        ApiClient.post2(this, "v1/login", false, "v1/login", params, new RequestCallback() {
            @Override
            public void requestSuccess(JSONObject response) {
                try {
                    if (response.getString("status").equals("200")) {
                        // If data is not an object, the cast throws and the catch below hides the
                        // progress bar and shows a network error.
                        JSONObject data = (JSONObject) response.get("data");
                        DBUser user = new DBUser();
                        user.setLevel(ApiConfig.LOGIN_TYPE_ACCOUNT);
                        user.setName(data.getString("token"));
                        user.setId(data.optLong("uid"));
                        user.setDetailsId(data.optLong("uid"));
                        databaseManager.insertUser(user);
                        DBUserDetails details = new DBUserDetails();
                        details.setId(user.getDetailsId());
                        details.setUserId(user.getDetailsId());
                        databaseManager.insertOrUpdateUserDetails(details);

                        // beginner_guide_status defaults to false when absent and is saved as
                        // guide in the user_guide preferences.
                        boolean guide = data.optBoolean("beginner_guide_status", false);
                        settings = getSharedPreferences("user_guide", MODE_PRIVATE);
                        editor = settings.edit();
                        editor.putBoolean("guide", guide);
                        editor.commit();

                        sendGetUserInfoRequest();
                    } else {
                        hideProgressBar();
                        showToast(response.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    hideProgressBar();
                    showToast(R.string.network_error);
                }
            }

            @Override
            public void requestError(RequestError error) {
                LoginActivity.this.showToast(error.toString());
                if (isProgressBarShown()) {
                    hideProgressBar();
                }
            }
        });
    }

    /**
     * Code login; it matches sendLoginRequest except that it sends the code, and it also reads
     * is_reg, keeping it in the field for closeSelf and in the userInfo preferences through
     * saveIsReg.
     */
    private void sendLoginNoPassRequest(String userName, String code) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_name", userName);
        params.put("code", code);
        params.put("app_type", "2");
        if (PushManager.getInstance().getClientid(this) != null) {
            params.put("app_token", PushManager.getInstance().getClientid(this));
        }
        showProgressBar();
        ApiClient.post2(this, "v1/login/sms", false, "v1/login/sms", params,
                new RequestCallback() {
                    @Override
                    public void requestSuccess(JSONObject response) {
                        try {
                            if (response.getString("status").equals("200")) {
                                JSONObject data = (JSONObject) response
                                        .get("data");
                                DBUser user = new DBUser();
                                user.setLevel(ApiConfig.LOGIN_TYPE_ACCOUNT);
                                user.setName(data.getString("token"));
                                user.setId(data.optLong("uid"));
                                user.setDetailsId(data.optLong("uid"));
                                databaseManager.insertUser(user);
                                DBUserDetails details = new DBUserDetails();
                                details.setId(user.getDetailsId());
                                details.setUserId(user.getDetailsId());
                                databaseManager.insertOrUpdateUserDetails(details);
                                // is_reg defaults to false when the response lacks it, so
                                // closeSelf then finishes normally.
                                is_reg = data.optBoolean("is_reg", false);
                                boolean guide = data.optBoolean("beginner_guide_status", false);
                                settings = getSharedPreferences("user_guide", MODE_PRIVATE);
                                editor = settings.edit();
                                editor.putBoolean("guide", guide);
                                editor.commit();
                                saveIsReg(is_reg);
                                sendGetUserInfoRequest();
                            } else {
                                hideProgressBar();
                                showToast(response.getString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            hideProgressBar();
                            showToast(R.string.network_error);
                        }
                    }

                    @Override
                    public void requestError(RequestError error) {
                        LoginActivity.this.showToast(error.toString());
                        if (isProgressBarShown()) {
                            LoginActivity.this.hideProgressBar();
                        }
                    }
                });
    }

    /**
     * Shared second stage of every successful login. It needs a stored user whose name (the token)
     * is non-empty; otherwise it returns without touching the progress bar.
     */
    private void sendGetUserInfoRequest() {
        if (getDbUser() == null || TextUtils.isEmpty(getDbUser().getName())) {
            return;
        }
        if (!isProgressBarShown()) {
            showProgressBar();
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", getDbUser().getName());
        ApiClient.post2(LoginActivity.this, "v2/user", false, "v2/user", params,
                new RequestCallback() {
                    @Override
                    public void requestSuccess(JSONObject response) {

                        int data = response.optInt("status");
                        String msg = response.optString("msg");
                        // Runs before the status check so an expired token is handled whatever
                        // else the response holds.
                        AuthUtil.logoutIfExpired(LoginActivity.this, response);

                        try {
                            if (data == 200) {

                                JSONObject obj = response.optJSONObject("data");
                                DBUser user = new DBUser();
                                user.setName(obj.getString("token"));
                                user.setId(obj.optLong("uid"));
                                user.setDetailsId(obj.optLong("uid"));
                                // Refreshes the stored user's token and ids; unlike the inserts in
                                // the login calls, no level is set here.
                                databaseManager.updateUser(user);
                                JSONObject userobj = obj.optJSONObject("user");
                                JSONArray userOpen = userobj
                                        .optJSONArray("user_open");
                                    if (userOpen != null) {
                                        // Each user_open entry becomes a DBUserCoupon keyed by its
                                        // Id, with Type in amount and uid as user id, stored
                                        // through insertOrUpdateBindStatus.
                                        for (int k = 0; k < userOpen.length(); k++) {

                                            JSONObject open = userOpen
                                                    .getJSONObject(k);
                                            DBUserCoupon coupon = new DBUserCoupon();
                                            coupon.setUserId(obj.optLong("uid"));
                                            coupon.setId(open.optLong("Id"));
                                            coupon.setAmount(open.optInt("Type"));
                                            databaseManager.insertOrUpdateBindStatus(coupon);
                                        }
                                    }
                                if (obj != null) {
                                    // Server fields go into differently named columns: avatar into
                                    // phone, birthday into email, birthday_type into age, gender
                                    // into height, has_password into vip, nick_name into avatar,
                                    // user_name into nickname and birthday_wiki into remark. The
                                    // rest of this class reads them back with the same mapping.
                                    DBUserDetails details = new DBUserDetails();
                                    details.setPhone(userobj.getString("avatar"));
                                    details.setEmail(userobj.getString("birthday"));
                                    details.setAge(userobj.getInt("birthday_type"));
                                    details.setHeight(userobj.getInt("gender"));
                                    details.setVip(userobj.getBoolean("has_password"));
                                    details.setAvatar(userobj.getString("nick_name"));
                                    details.setNickname(userobj.getString("user_name"));
                                    details.setRemark(userobj.optString("birthday_wiki"));
                                    details.setUserId(user.getId());
                                    details.setId(user.getId());
                                    databaseManager.insertOrUpdateUserDetails(details);
                                    // Fills the shared user field only if addressIsSave has not
                                    // already done so; sendUserInfo later writes into this record.
                                    if (LoginActivity.this.user == null) {
                                        LoginActivity.this.user = details;
                                    }
                                } else {
                                    AppUtils.showToast("获取用户信息失败");
                                }
                                if (getDbUser() != null && getDbUser().getDetails() != null) {
                                    try {
                                        DBUserDetails details = getDbUser().getDetails();
                                        // Pushes the social gender only while the stored gender
                                        // (height) is 0, so a gender already on the account is
                                        // kept: qqGender "2" with height 0 sends gender 2.
                                        if (!TextUtils.isEmpty(qqGender)
                                                && details.getHeight() == 0) {
                                            sendSetGenderRequest(Integer.parseInt(qqGender));
                                        }
                                        if (!TextUtils.isEmpty(qqName)
                                                && TextUtils.isEmpty(details.getAvatar())) {
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                                // Points settings at the usersetting preferences, which
                                // sendUserInfo reads. A saved avatar path means the image is
                                // uploaded first and uploadImg then calls sendUserInfo.
                                settings = getSharedPreferences("usersetting", MODE_PRIVATE);
                                if (!TextUtils.isEmpty(settings.getString("avatar", ""))) {
                                    uploadImg();
                                } else {
                                    sendUserInfo();
                                }

                            } else {
                                AppUtils.showToast(msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppUtils.showToast("服务器解析错误");
                        }
                        // Hides the progress bar on every path through the success callback,
                        // including parse failures.
                        if (isProgressBarShown()) {
                            hideProgressBar();
                        }

                    }

                    @Override
                    public void requestError(RequestError error) {
                        LoginActivity.this.showToast(error.toString());
                        if (isProgressBarShown()) {
                            hideProgressBar();
                        }
                    }

                });
    }

    /**
     * 提交本地保存的个人信息设置
     */
    public void sendUserInfo() {
        // Sends the token plus each local setting that is set: non-zero gender, non-zero
        // birthday_type, a non-empty birthday with " 00:00:00" appended (B becomes "B 00:00:00"),
        // and with a local avatar the file name from the phone column. Matching values go into
        // user for the local update on success.
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", getDbUser().getName());
        if (settings.getInt("gender", 0) != 0) {
            params.put("gender", settings.getInt("gender", 0) + "");
            user.setHeight(settings.getInt("gender", 0));
        }
        if ((settings.getInt("birthday_type", 0) != 0)) {
            params.put("birthday_type", settings.getInt("birthday_type", 0) + "");
            user.setEmail(settings.getString("birthday", ""));
        }
        if (!TextUtils.isEmpty(settings.getString("birthday", ""))) {
            params.put("birthday", settings.getString("birthday", "") + " 00:00:00");
            user.setAge(settings.getInt("birthday_type", 0));
        }
        if (!TextUtils.isEmpty(settings.getString("avatar", ""))) {
            // Takes the text after the last "/": a phone value "cdn/x/a.jpg" gives "a.jpg". After
            // a failed upload the column still holds the profile avatar from
            // sendGetUserInfoRequest.
            params.put("avatar", user.getPhone().
                    split("/")[user.getPhone().split("/").length - 1]);
        }
        if (params.size() == 0) {
            LoginActivity.this.finish();
            return;
        }
        ApiClient.post2(LoginActivity.this,
                "v1/user/setting", false, "v1/user/setting", params,
                new RequestCallback() {
                    // On status 200 the local details are updated; a non-empty local cart then
                    // goes to addGoods, otherwise closeSelf ends the login. Other statuses leave
                    // the activity open.
                    @Override
                    public void requestSuccess(JSONObject response) {
                        hideProgressBar();
                        AuthUtil.logoutIfExpired(LoginActivity.this, response);
                        AuthUtil.saveTokenFromResponse(LoginActivity.this,
                                response, getDbUser());
                        String msg = response.optString("msg");
                        if (response.optInt("status") == 200) {
                            databaseManager.updateUserDetails(user);
                            List<DBGoods> list = databaseManager.getCartList();
                            if (list != null && list.size() > 0) {

                                addGoods(list);

                            } else {
                                closeSelf();
                            }

                        }

                    }

                    // A network error still ends the login through closeSelf.
                    @Override
                    public void requestError(RequestError error) {
                        if (isProgressBarShown()) {
                            hideProgressBar();
                        }
                        LoginActivity.this.showToast(error.toString());
                        closeSelf();
                    }

                });
    }

    /**
     * Phone and code from the last code-login attempt, passed to SetPassWord by closeSelf; phone
     * also carries the username text between the two pages.
     */
    private String phone = "";
    private String verify = "";

    /**
     * Uploads the image at the path saved under avatar in usersetting, together with the token.
     */
    private void uploadImg() {
        File file = new File(settings.getString("avatar", ""));

        Map<String, File> fileParams = new HashMap<String, File>();
        fileParams.put("image", file);
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", getDbUser().getName());
        ApiClient.uploadImage(file, params, new RequestCallback() {
            @Override
            public void requestSuccess(JSONObject response) {
                try {
                    if (response.getString("status").equals("200")) {

                        JSONObject data = (JSONObject) response.get("data");

                        String host = data.optString("domain");
                        String name = data.optString("name");
                        // Adds a "/" only when the domain lacks one: "cdn/x" and "a.jpg" give
                        // "cdn/x/a.jpg", and so does "cdn/x/". The url goes into the phone column
                        // of user.
                        host = host.endsWith("/") ? host + name : host + "/" + name;
                        user.setPhone(host);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (isProgressBarShown()) {
                        hideProgressBar();
                    }
                    showToast(R.string.network_error);
                }
                // sendUserInfo runs after a success, a failed status, a parse error or a request
                // error, so the chain always continues.
                sendUserInfo();
            }

            @Override
            public void requestError(RequestError error) {
                LoginActivity.this.showToast(error.toString());
                sendUserInfo();
            }
        });
    }

    /**
     * Sets the account gender; on status 200 the value is also stored in the local details' height
     * column. Errors are ignored.
     */
    private void sendSetGenderRequest(final int gender) {
        if (getDbUser() == null) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", getDbUser().getName());
        params.put("gender", String.valueOf(gender));
        ApiClient.post2(LoginActivity.this, "v1/user/gender", false,
                "v1/user/gender", params, new RequestCallback() {
                    @Override
                    public void requestSuccess(JSONObject response) {
                        int data = response.optInt("status");
                        AuthUtil.logoutIfExpired(LoginActivity.this, response);
                        AuthUtil.saveTokenFromResponse(LoginActivity.this,
                                response, getDbUser());
                        if (data == 200) {

                            try {
                                DBUserDetails details = getDbUser().getDetails();
                                details.setHeight(gender);
                                databaseManager.updateUserDetails(details);
                            } catch (Exception e) {
                            }

                        }
                    }

                    @Override
                    public void requestError(RequestError error) {
                    }

                });
    }

    private void sendSetNickNameRequest(final String nickName) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("nick_name", nickName);
        if (getDbUser() != null) {
            params.put("token", getDbUser().getName());
        }
        ApiClient.post2(LoginActivity.this, "v1/user/nick_name", false,
                "v1/user/nick_name", params, new RequestCallback() {
                    @Override
                    public void requestSuccess(JSONObject response) {
                        AuthUtil.logoutIfExpired(LoginActivity.this, response);
                        AuthUtil.saveTokenFromResponse(LoginActivity.this,
                                response, getDbUser());
                        String msg = response.optString("msg");
                        int data = response.optInt("status");
                        if (data == 200) {
                            if (getDbUser() != null
                                    && getDbUser().getDetails() != null) {
                                DBUserDetails details = getDbUser().getDetails();
                                details.setAvatar(nickName);
                                databaseManager.updateUserDetails(details);
                            }
                            return;
                        }
                    }

                    @Override
                    public void requestError(RequestError error) {
                    }

                });
    }

    /**
     * Exchanges a social open id for an app account, sending open_id, type, app_type 2, the QQ
     * access token when present and the push client id.
     */
    private void postOpenInfo(final String openId, int type, final String expires) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("open_id", openId);
        params.put("type", String.valueOf(type));
        params.put("app_type", "2");

        // Read once so the same token goes into the request and, on a 201 reply, into the bind
        // screen.
        final String sns_token = mTencent.getAccessToken();
        if (!TextUtils.isEmpty(sns_token)) {
            params.put("sns_token", sns_token);
        }
        if (PushManager.getInstance().getClientid(this) != null) {
            params.put("app_token", PushManager.getInstance().getClientid(this));
        }
        if (!isProgressBarShown())
            showProgressBar();
        ApiClient.post2(this, "v1/login/open", false, "v1/login/open", params, new RequestCallback() {
            @Override
            public void requestSuccess(JSONObject response) {
                try {
                    JSONObject data = response.optJSONObject("data");
                    if (response.getString("status").equals("200")) {
                        DBUser user = new DBUser();
                        user.setName(data.getString("token"));
                        user.setLevel(ApiConfig.LOGIN_TYPE_OPEN);
                        user.setId(data.optLong("uid"));
                        user.setDetailsId(data.optLong("uid"));
                        databaseManager.insertUser(user);
                        DBUserDetails details = new DBUserDetails();
                        details.setId(user.getDetailsId());
                        details.setUserId(user.getDetailsId());
                        details.setIdCard(openId);
                        details.setBio(expires);
                        databaseManager.insertOrUpdateUserDetails(details);
                        // Status "200" means the account exists: the user is stored with level
                        // LOGIN_TYPE_OPEN, the open id in id card and the expiry in bio, and the
                        // chain starts. settings is pointed at user_guide after this call; its
                        // callback repoints settings at usersetting before reading.
                        sendGetUserInfoRequest();
                        settings = getSharedPreferences("user_guide", MODE_PRIVATE);
                        editor = settings.edit();
                        boolean guide = data.optBoolean("beginner_guide_status", false);
                        editor.putBoolean("guide", guide);
                        editor.commit();
                    } else if (response.getString("status").equals("201")) {
                        settings = getSharedPreferences("user_guide", MODE_PRIVATE);
                        editor = settings.edit();
                        boolean guide;
                        // data may be absent on a "201" reply, so the guide flag then falls back
                        // to false.
                        if (data != null) {
                            guide = data.optBoolean("beginner_guide_status", false);
                            editor.putBoolean("guide", guide);
                        } else {
                            editor.putBoolean("guide", false);
                        }
                        editor.commit();
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", ApiConfig.REG_TYPE_OPEN_BIND);
                        bundle.putInt("loginType", ApiConfig.LOGIN_TYPE_OPEN);
                        bundle.putString("login_qq_open_id", openId);
                        bundle.putString("login_qq_open_expires", expires);
                        bundle.putString("name", qqName);
                        bundle.putString("gender", qqGender);
                        bundle.putString("avatar", qqAvatar);
                        bundle.putString("accessToken", sns_token);
                        intent.putExtras(bundle);
                        intent.setClass(LoginActivity.this, RegAndVerActivity.class);
                        // Status "201" means no linked account, so RegAndVerActivity opens in bind
                        // mode with the open id, expiry, profile fields and access token.
                        startAnimatedActivityForResult(intent, 2006);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LoginActivity.this.showToast(R.string.network_error);
                }
                if (isProgressBarShown())
                    hideProgressBar();
            }

            @Override
            public void requestError(RequestError error) {
                LoginActivity.this.showToast(error.toString());
                if (isProgressBarShown())
                    hideProgressBar();
            }
        });
    }

    /**
     * Final step of every login: marks islogin true in user_guide.
     */
    private void closeSelf() {
        settings = getSharedPreferences("user_guide", MODE_PRIVATE);
        editor = settings.edit();
        editor.putBoolean("islogin", true);
        editor.commit();
        // A fresh registration from code login goes to SetPassWord (type 1, with phone and code)
        // under request 2002; otherwise the result is OK and the activity finishes.
        if (is_reg) {
            is_reg = false;
            startAnimatedActivityForResult(new Intent(this, SetPassWord.class).putExtra("type", 1).putExtra("phoneNum", phone).putExtra("verCode", verify), 2002);
        } else {
            setResult(RESULT_OK);
            overrideFinish();
        }
    }

    //添加商品到服务器
    ArrayList<String> goodsId = new ArrayList<String>();
    /**
     * Index-aligned lists rebuilt by addGoods: position i of each describes the same cart entry.
     */
    ArrayList<String> goodsSubId = new ArrayList<String>();
    ArrayList<String> goodsNum = new ArrayList<String>();

    /**
     * Sends the whole local cart in one request. Missing sub ids become "0" to keep the lists
     * aligned: goods 5 with sub 7 and goods 9 without a sub give goods_id [5, 9] and goods_sub_id
     * [7, 0].
     */
    private void addGoods(List<DBGoods> list) {
        goodsId.clear();
        goodsSubId.clear();
        goodsNum.clear();
        for (DBGoods dbGoods : list) {
            goodsId.add(dbGoods.getGoodsId());
            if (!TextUtils.isEmpty(dbGoods.getGoodsSubId()))
                goodsSubId.add(dbGoods.getGoodsSubId());
            else
                goodsSubId.add("0");
            goodsNum.add(dbGoods.getGoodsNum());
        }
        Logger.debug(goodsId.toString() + "----------" + goodsSubId.toString() + "-----------------" + goodsNum.toString());

        showProgressBar();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", getDbUser().getName());
        params.put("goods_id", goodsId);
        params.put("goods_sub_id", goodsSubId);
        params.put("num", goodsNum);
        // postParams is used because the values are lists rather than strings.
        ApiClient.postParams(this, "v1/gift_basket/add", false, this, params, new RequestCallback() {
            @Override
            public void requestSuccess(JSONObject response) {
                hideProgressBar();
                AuthUtil.logoutIfExpired(LoginActivity.this, response);
                AuthUtil.saveTokenFromResponse(LoginActivity.this, response, getDbUser());
                String msg = response.optString("msg");
                int data = response.optInt("status");
                // On status 200 the local cart is deleted and closeSelf runs. Another status shows
                // the message and keeps the cart, and a request error only hides the progress bar.
                if (data == 200) {
                    //删除现有购物车
                    databaseManager.deleteAllCart();
                    closeSelf();

                } else {
                    LoginActivity.this.showToast(msg);
                }
            }

            @Override
            public void requestError(RequestError error) {
                if (isProgressBarShown())
                    hideProgressBar();
            }
        });
    }

}
