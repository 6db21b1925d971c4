/*
 * Runs the phone-number step of three flows, chosen by the type extra: 0 registers a new account,
 * 5 completes a social login, and 3 changes the bound number, while -1 closes the screen at once.
 * Tapping the send-code control checks the number's format and whether it is registered, then
 * fetches a picture code. Once that code is typed, a code is sent by SMS, and its ticket is stored
 * while a 30-second countdown runs. After the countdown, the same control offers a voice call or
 * another SMS instead. Submitting validates the agreement, code, ticket and number, then hands off
 * by type: the password screen for 0, a social login for 5, a rebind for 3.
 */
package com.dorvevik.mind;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.api.LoginType;
import com.dorvevik.mind.net.JsonRequest;
import com.dorvevik.mind.utils.AsyncTaskRunner;
import com.dorvevik.mind.utils.DialogUtils;
import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.utils.ThemeUtils;

import org.json.JSONException;
import org.json.JSONObject;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.CompoundButton;
import com.dorvevik.mind.api.ApiCallback;

public class NewPhoneRegistActivity extends BaseActivity {
    /**
     * Flow selector read from the intent: 0 register, 5 finish a social login, 3 change the bound
     * number.
     */
    int type;
    private TextView boundPhoneText;
    TextView sendCodeView;
    EditText phoneInput;
    EditText codeInput;
    CheckBox agreeCheck;
    Button submitButton;
    /**
     * Seconds left before another code can be asked for; it is 30 at rest and between countdowns
     * and is updated on each tick.
     */
    int countdownSeconds;
    EditText areaCodeInput;
    private TextView overseasHint;
    private CheckBox privacyCheck;
    PhoneCountDownTimer countDownTimer;
    private final int defaultType = 0;
    /**
     * Ticket returned when an SMS or voice code is sent; submitting is refused while it is empty.
     */
    String ticket;
    /**
     * snsId, snsType and token come from the intent and are sent unchanged in the social login
     * payload.
     */
    String snsId;
    int snsType;
    /**
     * When true, a successful login or bind also opens MainFrameActivity.
     */
    boolean fromStart;
    String token;
    boolean forLog;

    public NewPhoneRegistActivity() {
        countdownSeconds = 30;
        fromStart = false;
        forLog = false;
    }

    private final String eventName = "New_Registration";

    /**
     * The title feature and theme are set before super.onCreate and setContentView, which is when
     * they take effect.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(ThemeUtils.getThemeId(getApplicationContext()));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_phone_registeration_layout);
        type = getIntent().getIntExtra("type", this.defaultType);
        snsId = getIntent().getStringExtra("snsId");
        snsType = getIntent().getIntExtra("snsType", 0);
        token = getIntent().getStringExtra("token");
        fromStart = getIntent().getBooleanExtra("fromStart", false);
        forLog = getIntent().getBooleanExtra("forLog", false);
        // -1 is refused at once; any other value not handled below still shows the layout with its
        // default visibilities.
        if (type == -1) {
            showShortToast("不支持的类型");
            finish();
            return;
        }
        TextView titleView = (TextView) findViewById(R.id.top_title);
        boundPhoneText = (TextView) findViewById(R.id.user_phone);
        phoneInput = ((EditText) findViewById(R.id.phone));
        codeInput = ((EditText) findViewById(R.id.phone_regist_check_code));
        codeInput.setOnClickListener(new CodeFieldClickListener(this));
        sendCodeView = ((TextView) findViewById(R.id.phone_regist_get_check_code_button));
        agreeCheck = ((CheckBox) findViewById(R.id.phone_regist_check_button));
        phoneInput.addTextChangedListener(new PhoneTextWatcher(this));
        phoneInput.setOnClickListener(new PhoneFieldClickListener(this));
        overseasHint = ((TextView) findViewById(R.id.overseas_hint));
        areaCodeInput = ((EditText) findViewById(R.id.area_code));
        areaCodeInput.setOnClickListener(new AreaCodeClickListener(
                this));
        privacyCheck = ((CheckBox) findViewById(R.id.agree_privacy_check));
        privacyCheck
                .setOnCheckedChangeListener(new PrivacyCheckListener(this));
        submitButton = (Button) findViewById(R.id.register_button);
        agreeCheck.setOnCheckedChangeListener(new AgreementCheckListener(
                this));
        submitButton.setOnClickListener(new SubmitClickListener(this));
        findViewById(R.id.back_button).setOnClickListener(
                new BackClickListener(this));
        findViewById(R.id.close_button).setOnClickListener(
                new CloseClickListener(this));
        TextView privacyText = (TextView) findViewById(R.id.view_statement);
        TextView agreementText = (TextView) findViewById(R.id.view_pact);
        privacyText.setText(Html.fromHtml("<u>同意心意点点</u>"));
        agreementText.setText(Html.fromHtml("<u>用户协议</u>"));
        agreementText.setOnClickListener(new AgreementLinkListener(
                this));
        // Only type 0 shows the bottom bar. Types 0 and 5 offer the overseas link, while type 3
        // shows the currently bound number and a privacy note instead.
        if (type == 0) {
            findViewById(R.id.bottom_view).setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);
            submitButton.setText("注册");
            titleView.setText("新用户注册");
            boundPhoneText.setVisibility(View.GONE);
            overseasHint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            overseasHint.getPaint().setAntiAlias(true);
            overseasHint.setText("海外手机用户请点这里");
            overseasHint
                    .setOnClickListener(new OverseasHintListener(this));
            findViewById(R.id.phone_tip).setVisibility(View.VISIBLE);
            sendCodeView
                    .setOnClickListener(new SendCodeListener(this, false));
        } else if (type == 5) {
            if (snsType == LoginType.weixin.getValue()) {
                MobclickAgent.onEvent(getApplicationContext(), "weixin_login",
                        "completeinfo");
            }
            titleView.setText("完善资料");
            findViewById(R.id.phone_tip).setVisibility(View.VISIBLE);
            findViewById(R.id.check_agreement_bottom).setVisibility(
                    View.VISIBLE);
            overseasHint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 设置下划线
            overseasHint.getPaint().setAntiAlias(true); // 抗锯齿
            overseasHint.setText("海外手机用户请点这里");
            overseasHint.setVisibility(View.VISIBLE);
            overseasHint
                    .setOnClickListener(new OverseasHintListener(this));
            boundPhoneText.setVisibility(View.GONE);
            sendCodeView
                    .setOnClickListener(new SendCodeListener(this, false));
            submitButton.setVisibility(View.VISIBLE);
            submitButton.setText("完成");
        } else if (type == 3) {
            String phone = PrefUtils.getUser(getApplicationContext())
                    .getPhone();
            titleView.setText("修改绑定");
            findViewById(R.id.phone_tip).setVisibility(View.GONE);
            overseasHint.setVisibility(View.VISIBLE);
            overseasHint
                    .setText("手机号码只会用于帮助用户更好地体验心意点点，不做其他用途，心意点点尊重并会保护您的隐私。");
            boundPhoneText.setVisibility(View.VISIBLE);
            boundPhoneText.setText("绑定手机号:" + phone);
            sendCodeView
                    .setOnClickListener(new SendCodeListener(this, false));
        }
        // The back arrow appears only when changing a bound number.
        findViewById(R.id.back_button).setVisibility(
                (type == 3) ? View.VISIBLE : View.GONE);
    }

    /**
     * Closes the screen; the extra exit event is logged only for the weixin login type.
     */
    final void exitRegistration() {
        finish();
        if (snsType == LoginType.weixin.getValue()) {
            MobclickAgent.onEvent(getApplicationContext(), "weixin_login",
                    "exit");
        }
    }

    /**
     * Back logs the registration exit and, through exitRegistration, the social-login exit as
     * well.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exitRegistration();
        MobclickAgent.onEvent(getApplicationContext(),
                "New_Registration", "exit");
    }

    /**
     * The refresh token and phone are kept on the callback, and the client id is read from
     * preferences on each call.
     */
    public void bindAccount(final String phone, String verifyCode,
                            final String ticket, String refreshToken) {
        ApiClient.bindAccount(phone, verifyCode, ticket, refreshToken,
                PrefUtils.getClientId(getApplicationContext()),
                new BindAccountCallback(this, refreshToken, phone));
    }

    /**
     * Without a network only a toast is shown; with one, a picture code is requested and shown by
     * VerifyCodeCallback.
     */
    public void requestVerifyCode() {
        if (snsType == LoginType.weixin.getValue()) {
            MobclickAgent.onEvent(getApplicationContext(), "weixin_login",
                    "want_code");
        }
        if (!ApiClient.isNetworkAvailable(getApplicationContext())) {
            showShortToast("获取验证码失败，请检查网络链接");
        } else {
            ApiClient.requestVerifyCode(new VerifyCodeCallback(
                    this));
        }
    }

    /**
     * Keeps only the text after the first comma, so a prefix such as data:image/png;base64, is
     * dropped; with no comma, the whole text is decoded. Returns null when the text is not valid
     * Base64 (the exception is caught) or the bytes are not an image. An empty string decodes to
     * zero bytes and also gives null.
     */
    public Bitmap decodeBase64Image(String base64Str) {
        String[] parts = base64Str.split(",");
        String base64Data = parts.length > 1 ? parts[1] : base64Str;
        Bitmap bitmap = null;
        try {
            byte[] imageBytes = Base64.decode(base64Data, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(imageBytes, 0,
                    imageBytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * The bitmap and id go to the confirm listener, so an empty answer can show the same picture
     * again.
     */
    public void showCaptchaDialog(Bitmap captchaBitmap, final String captchaId) {
        View dialogView = getLayoutInflater().inflate(R.layout.verify_layout,
                null);
        final EditText captchaInput = (EditText) dialogView
                .findViewById(R.id.verify_input);
        ImageView captchaImageView = (ImageView) dialogView
                .findViewById(R.id.verify_pic);
        captchaImageView.setImageBitmap(captchaBitmap);
        DialogUtils.showViewDialog(this, "验证", dialogView, "确定",
                new CaptchaConfirmListener(this,
                        captchaInput, captchaBitmap, captchaId));
    }

    /**
     * An empty number is ignored without any message; the area code is only kept on the callback.
     */
    public void checkPhoneRegistered(final String phone, String areaCode) {
        if (StringUtils.isEmpty(phone)) {
            return;
        }
        ApiClient.checkPhoneRegistered(phone, new PhoneCheckCallback(
                this, phone, areaCode));
    }

    /**
     * The bind button leads to a code request, and the other button leaves for the login screen.
     */
    public void showBindDialog(String prompt) {
        DialogUtils.showTitledDialog(this, "", prompt, "绑定",
                new BindDialogConfirmListener(this), "手机号直接登录",
                new DirectLoginListener(this));
    }

    /**
     * Sends the code request with the picture code's id as the ticket and the text typed from the
     * picture; the ticket used at submit comes back in VoiceCodeCallback.
     */
    public void submitVerify(String ticket, String verifyCode) {
        ApiClient.sendSmsCode(phoneInput.getText().toString(
                ).trim(), type, ticket, verifyCode,
                new VoiceCodeCallback(this));
    }

    /**
     * Asks for the code by phone call; the ticket in the response replaces the stored one.
     */
    public void requestVoiceCode() {
        ApiClient.sendVoiceCode(phoneInput.getText().toString()
                .trim(), type, new VoiceRequestCallback(this));
    }

    public void showVoiceCodeHint() {
        // 点击确认按钮之后，心意点点将通过电话告知您验证码，请注意接听来电
        DialogUtils.showMessageDialog(this,
                "点击确认按钮之后，心意点点将通过电话告知您验证码，请注意接听来电", "确认",
                new VoiceHintConfirmListener(this), "取消", null);
    }

    /**
     * Offered once a countdown has ended: voice goes through the call hint first, and SMS goes
     * through the picture code again.
     */
    public void showNoCodeDialog() {
        // 没收到验证码？
        DialogUtils.showTitledDialog(this, "", "没收到验证码？",
                "免费语音验证码", new NoCodeVoiceListener(this),
                "发送短信验证码", new NoCodeSmsListener(this));
    }

    /**
     * Checks in this order and stops at the first failure with its toast: agreement ticked, code
     * typed, ticket present, number well formed. The ticket check fails until a code request has
     * succeeded, even if a code was typed.
     */
    public boolean validateInput() {
        if (!agreeCheck.isChecked()) {
            showShortToast("请先同意心意点点协议");
            return false;
        }
        String verifyCode = codeInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        if (StringUtils.isEmpty(verifyCode)) {
            showShortToast("请输入验证码");
            return false;
        }
        if (StringUtils.isEmpty(ticket)) {
            showShortToast("验证码不对");
            return false;
        }
        if (!StringUtils.isPhoneNumber(phone)) {
            showShortToast("输入的手机号格式不对");
            return false;
        }
        return true;
    }

    /**
     * Repeats the checks of validateInput except the agreement, then routes by type; types other
     * than 0, 5 and 3 do nothing here.
     */
    public void submitForm() {
        String verifyCode = codeInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        if (StringUtils.isEmpty(verifyCode)) {
            showShortToast("请输入验证码");
            return;
        }
        if (StringUtils.isEmpty(ticket)) {
            showShortToast("验证码不对");
            return;
        }
        if (!StringUtils.isPhoneNumber(phone)) {
            showShortToast("输入的手机号格式不对");
            return;
        }
        // Registration continues on the password screen with request code 0; its RESULT_OK also
        // closes this screen, in onActivityResult.
        if (type == defaultType) {
            Intent intent = new Intent();
            intent.setClass(this, NewSetPasswordActivity.class);
            intent.putExtra("ticket", ticket);
            intent.putExtra("verifyCode", verifyCode);
            intent.putExtra("phone", phone);
            intent.putExtra("fromStart", fromStart);
            startActivityForResult(intent, 0);
        } else if (type == 5) {
            loginWithSns(false);
        } else if (type == 3) {
            verifyBinding();
        }
    }

    /**
     * Sends the new number with the typed code and the stored ticket; on success
     * BindVerifyCallback returns the number to the caller.
     */
    public void verifyBinding() {
        String verifyCode = codeInput.getText().toString().trim();
        String phone = phoneInput.getText().toString().trim();
        ApiClient.bindPhone(phone, verifyCode, ticket,
                new BindVerifyCallback(this, phone));
    }

    /**
     * All values are sent as strings, and forceConnect becomes 1 or 0. If building the JSON fails,
     * nothing is sent.
     */
    public void loginWithSns(boolean forceConnect) {
        String phone = phoneInput.getText().toString().trim();
        String verifyCode = codeInput.getText().toString().trim();
        JSONObject payload = new JSONObject();
        try {
            payload.put("sns_type", snsType + "");
            payload.put("sns_id", snsId);
            payload.put("access_token", token);
            payload.put("login", phone);
            payload.put("force_connect", forceConnect ? "1" : "0");
            payload.put("code", verifyCode);
            payload.put("ticket", ticket);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        JsonRequest jsonRequest = new JsonRequest(payload.toString());
        ApiClient.snsLogin(jsonRequest, new LoginCallback(
                this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 is the password screen, and its success is passed on to this screen's caller.
        if (resultCode == RESULT_OK && requestCode == 0) {
            setResult(RESULT_OK);
            finish();
        } else if (resultCode == RESULT_OK
                && requestCode == 0) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer keeps its ticks from writing to the views of a destroyed screen.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        new AsyncTaskRunner(null).stop();
    }

    /**
     * Cancels any running timer first, so two timers never update the button at once, then counts
     * 30 seconds in 1-second steps.
     */
    public void restartCountdown() {
        countdownSeconds = 30;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new PhoneCountDownTimer(this,
                countdownSeconds * 1000, 1000L);
        countDownTimer.start();
    }

    /** The phone typed (trimmed). */
    final String typedPhone() {
        return phoneInput.getText().toString().trim();
    }

    /** Logged in (or bound): the user is told, the caller gets RESULT_OK. */
    final void onLoggedIn() {
        sendBroadcast(new Intent("com.octinn.login"));
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Only a flow started from app launch goes on to the main screen; in every case the result
        // is RESULT_OK and the screen closes.
        if (fromStart) {
            Intent intent = new Intent(this, MainFrameActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivity(intent);
        }
        setResult(RESULT_OK);
        finish();
    }

    /** Base of the callbacks: a refusal shows the server's message. */
    abstract static class RegistCallback extends ApiCallback {
        final NewPhoneRegistActivity a;

        RegistCallback(NewPhoneRegistActivity a) {
            this.a = a;
        }

        /**
         * Dismissal runs on every failure, so the loading dialog shown by LoginCallback does not
         * stay up; the server's message is not shown once the screen is closing.
         */
        @Override
        public void failure(int errorCode, String msg) {
            a.dismissLoadingDialog();
            if (!a.isFinishing()) {
                a.showShortToast(msg);
            }
        }
    }

    /** Counts the wait on the send button; then a tap offers the code by voice or SMS again. */
    static class PhoneCountDownTimer extends CountDownTimer {
        final NewPhoneRegistActivity a;

        PhoneCountDownTimer(NewPhoneRegistActivity a, int millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.a = a;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds, rounded down: 29,400 ms left shows 29.
            a.countdownSeconds = (int) (millisUntilFinished / 1000);
            a.sendCodeView.setText(a.countdownSeconds + "秒后重发");
            a.sendCodeView.setEnabled(false);
        }

        @Override
        public void onFinish() {
            a.countdownSeconds = 30;
            a.sendCodeView.setEnabled(true);
            a.sendCodeView.setText("重新获取");
            // From here on, the control no longer asks for a code directly: every later tap opens
            // the no-code dialog, and restartCountdown does not put the first listener back.
            a.sendCodeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    a.showNoCodeDialog();
                }
            });
        }
    }

    /** Asks for a code (by voice, or first checking the number, by SMS). */
    static class SendCodeListener implements View.OnClickListener {
        final NewPhoneRegistActivity a;
        final boolean voice;

        SendCodeListener(NewPhoneRegistActivity a, boolean voice) {
            this.a = a;
            this.voice = voice;
        }

        @Override
        public void onClick(View v) {
            // The format check runs before anything is sent or logged.
            String phone = a.typedPhone();
            if (!StringUtils.isPhoneNumber(phone)) {
                a.showShortToast("输入的手机号格式不对");
                return;
            }
            MobclickAgent.onEvent(a.getApplicationContext(), "New_Registration", "send_code");
            // Each listener set up in onCreate passes false, so those taps take the registration
            // check.
            if (voice) {
                a.showVoiceCodeHint();
            } else {
                a.checkPhoneRegistered(phone, a.areaCodeInput.getText().toString().trim());
            }
        }
    }

    /**
     * Whether the number has an account: a new account (type 0) needs a free number; completing
     * a social login with a taken number offers to bind it; otherwise the code is asked for.
     */
    static class PhoneCheckCallback extends RegistCallback {
        final String phone;
        final String areaCode;

        PhoneCheckCallback(NewPhoneRegistActivity a, String phone, String areaCode) {
            super(a);
            this.phone = phone;
            this.areaCode = areaCode;
        }

        @Override
        public void success(int code, JSONObject data, JSONObject rawJson) {
            if (a.isFinishing()) {
                return;
            }
            // A missing registered field reads as false, so a code is requested. For example, a
            // taken number on type 0 only shows a toast, on type 5 asks to bind, and on type 3
            // still gets a code.
            boolean registered = data.optBoolean("registered");
            if (registered && a.type == 0) {
                a.showShortToast("该手机号已注册，请直接登录");
            } else if (registered && a.type == 5) {
                a.showBindDialog("手机号" + phone + "已注册，是否绑定到该账号？");
            } else {
                a.requestVerifyCode();
            }
        }
    }

    /** The picture code to type before an SMS code is sent. */
    static class VerifyCodeCallback extends RegistCallback {
        VerifyCodeCallback(NewPhoneRegistActivity a) {
            super(a);
        }

        @Override
        public void success(int code, JSONObject data, JSONObject rawJson) {
            if (a.isFinishing()) {
                return;
            }
            // A missing image field reads as an empty string and decodes to null, which ends here
            // with a toast.
            Bitmap image = a.decodeBase64Image(data.optString("image"));
            if (image == null) {
                a.showShortToast("获取验证码失败");
                return;
            }
            // This ticket identifies the picture code and is sent back with the typed answer.
            a.showCaptchaDialog(image, data.optString("ticket"));
        }
    }

    /** The picture code typed: the SMS code is sent with it. */
    static class CaptchaConfirmListener implements DialogInterface.OnClickListener {
        final NewPhoneRegistActivity a;
        final EditText input;
        final Bitmap bitmap;
        final String captchaId;

        CaptchaConfirmListener(NewPhoneRegistActivity a, EditText input, Bitmap bitmap, String captchaId) {
            this.a = a;
            this.input = input;
            this.bitmap = bitmap;
            this.captchaId = captchaId;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            String code = input.getText().toString().trim();
            // An empty answer shows the same picture again instead of sending.
            if (TextUtils.isEmpty(code)) {
                a.showShortToast("请输入图中的验证码");
                a.showCaptchaDialog(bitmap, captchaId);
                return;
            }
            a.submitVerify(captchaId, code);
        }
    }

    /** The SMS code is on its way; its ticket is kept for the submit. */
    static class VoiceCodeCallback extends RegistCallback {
        VoiceCodeCallback(NewPhoneRegistActivity a) {
            super(a);
        }

        @Override
        public void success(int code, JSONObject data, JSONObject rawJson) {
            if (a.isFinishing()) {
                return;
            }
            // A response without a ticket keeps the previous one.
            a.ticket = data.optString("ticket", a.ticket);
            a.showShortToast("验证码已发送");
            a.restartCountdown();
            a.codeInput.requestFocus();
        }
    }

    /** The code comes by phone call. */
    static class VoiceRequestCallback extends RegistCallback {
        VoiceRequestCallback(NewPhoneRegistActivity a) {
            super(a);
        }

        @Override
        public void success(int code, JSONObject data, JSONObject rawJson) {
            if (a.isFinishing()) {
                return;
            }
            a.ticket = data.optString("ticket", a.ticket);
            a.showShortToast("请注意接听来电");
            // The voice path restarts the same countdown as the SMS path.
            a.restartCountdown();
        }
    }

    static class VoiceHintConfirmListener implements DialogInterface.OnClickListener {
        final NewPhoneRegistActivity a;

        VoiceHintConfirmListener(NewPhoneRegistActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Confirming places the voice request; the cancel button has no listener and just
            // closes the hint.
            a.requestVoiceCode();
        }
    }

    static class NoCodeVoiceListener implements DialogInterface.OnClickListener {
        final NewPhoneRegistActivity a;

        NoCodeVoiceListener(NewPhoneRegistActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Goes through the confirmation hint before any call is asked for.
            a.showVoiceCodeHint();
        }
    }

    static class NoCodeSmsListener implements DialogInterface.OnClickListener {
        final NewPhoneRegistActivity a;

        NoCodeSmsListener(NewPhoneRegistActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Another SMS means a new picture code first.
            a.requestVerifyCode();
        }
    }

    /** "绑定": the social account is joined to the number's account. */
    static class BindDialogConfirmListener implements DialogInterface.OnClickListener {
        final NewPhoneRegistActivity a;

        BindDialogConfirmListener(NewPhoneRegistActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Binding starts with a code request through the picture-code step; the rest follows
            // the normal type 5 submit.
            a.requestVerifyCode();
        }
    }

    /** "手机号直接登录": the login screen instead. */
    static class DirectLoginListener implements DialogInterface.OnClickListener {
        final NewPhoneRegistActivity a;

        DirectLoginListener(NewPhoneRegistActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(a, LoginActivity.class);
            // The typed number is carried over to the login screen, and this screen closes.
            intent.putExtra("phone", a.typedPhone());
            a.startActivity(intent);
            a.finish();
        }
    }

    /** Logged in through the social account and the number. */
    static class LoginCallback extends RegistCallback {
        LoginCallback(NewPhoneRegistActivity a) {
            super(a);
        }

        @Override
        public void onStart() {
            // The loading dialog is closed either in success here or in the base failure handler.
            a.showLoadingDialog("登录中...");
        }

        @Override
        public void success(Object obj) {
            a.dismissLoadingDialog();
            if (!a.isFinishing()) {
                a.showShortToast("登录成功");
                a.onLoggedIn();
            }
        }
    }

    /** The number was bound to the account. */
    static class BindAccountCallback extends RegistCallback {
        final String refreshToken;
        final String phone;

        BindAccountCallback(NewPhoneRegistActivity a, String refreshToken, String phone) {
            super(a);
            this.refreshToken = refreshToken;
            this.phone = phone;
        }

        @Override
        public void success(Object obj) {
            // Success ends the flow the same way as a login: broadcast, result and close.
            if (!a.isFinishing()) {
                a.showShortToast("绑定成功");
                a.onLoggedIn();
            }
        }
    }

    /** The new number replaced the bound one. */
    static class BindVerifyCallback extends RegistCallback {
        final String phone;

        BindVerifyCallback(NewPhoneRegistActivity a, String phone) {
            super(a);
            this.phone = phone;
        }

        @Override
        public void success(int code, JSONObject data, JSONObject rawJson) {
            if (a.isFinishing()) {
                return;
            }
            // The result returns the new number to the caller under the key phone.
            a.boundPhoneText.setText("绑定手机号:" + phone);
            a.showShortToast("修改成功");
            Intent result = new Intent();
            result.putExtra("phone", phone);
            a.setResult(RESULT_OK, result);
            a.finish();
        }
    }

    static class SubmitClickListener implements View.OnClickListener {
        final NewPhoneRegistActivity a;

        SubmitClickListener(NewPhoneRegistActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            // validateInput runs first, and submitForm repeats most of its checks.
            if (a.validateInput()) {
                a.submitForm();
            }
        }
    }

    /** The submit button is usable with an 11-digit number and the agreement accepted. */
    static void refreshSubmit(NewPhoneRegistActivity a) {
        // Counts trimmed characters, so any 11 of them are enough: 13800000000 enables the button,
        // while 7 digits or an unticked agreement disable it.
        a.submitButton.setEnabled(a.agreeCheck.isChecked() && a.typedPhone().length() >= 11);
    }

    static class PhoneTextWatcher implements TextWatcher {
        final NewPhoneRegistActivity a;

        PhoneTextWatcher(NewPhoneRegistActivity a) {
            this.a = a;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Re-evaluated on each edit of the number.
            refreshSubmit(a);
        }
    }

    static class AgreementCheckListener implements CompoundButton.OnCheckedChangeListener {
        final NewPhoneRegistActivity a;

        AgreementCheckListener(NewPhoneRegistActivity a) {
            this.a = a;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Re-evaluated whenever the agreement changes, including when the privacy box ticks
            // it.
            refreshSubmit(a);
        }
    }

    /** Accepting the privacy statement accepts the agreement too. */
    static class PrivacyCheckListener implements CompoundButton.OnCheckedChangeListener {
        final NewPhoneRegistActivity a;

        PrivacyCheckListener(NewPhoneRegistActivity a) {
            this.a = a;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // setChecked fires AgreementCheckListener when the state changes, so the submit button
            // follows the privacy box too.
            a.agreeCheck.setChecked(isChecked);
        }
    }

    /** Opens the user agreement page. */
    static class AgreementLinkListener implements View.OnClickListener {
        final NewPhoneRegistActivity a;

        AgreementLinkListener(NewPhoneRegistActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(a, WebBrowserActivity.class);
            // The agreement is a page bundled in the app's assets.
            intent.putExtra("url", "file:///android_asset/agreement.html");
            a.startActivity(intent);
        }
    }

    /** Numbers abroad are typed with their area code. */
    static class OverseasHintListener implements View.OnClickListener {
        final NewPhoneRegistActivity a;

        OverseasHintListener(NewPhoneRegistActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.areaCodeInput.setVisibility(View.VISIBLE);
            a.areaCodeInput.requestFocus();
            a.showShortToast("请先填写国家或地区代码");
        }
    }

    static class CodeFieldClickListener implements View.OnClickListener {
        final NewPhoneRegistActivity a;

        CodeFieldClickListener(NewPhoneRegistActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            // The cursor appears once the field is tapped.
            a.codeInput.setCursorVisible(true);
        }
    }

    static class PhoneFieldClickListener implements View.OnClickListener {
        final NewPhoneRegistActivity a;

        PhoneFieldClickListener(NewPhoneRegistActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.phoneInput.setCursorVisible(true);
        }
    }

    static class AreaCodeClickListener implements View.OnClickListener {
        final NewPhoneRegistActivity a;

        AreaCodeClickListener(NewPhoneRegistActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.areaCodeInput.setCursorVisible(true);
        }
    }

    static class BackClickListener implements View.OnClickListener {
        final NewPhoneRegistActivity a;

        BackClickListener(NewPhoneRegistActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            // Takes the same path as the system back key.
            a.onBackPressed();
        }
    }

    static class CloseClickListener implements View.OnClickListener {
        final NewPhoneRegistActivity a;

        CloseClickListener(NewPhoneRegistActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            // Unlike back, this skips the superclass and goes straight to exitRegistration.
            MobclickAgent.onEvent(a.getApplicationContext(), "New_Registration", "exit");
            a.exitRegistration();
        }
    }
}
