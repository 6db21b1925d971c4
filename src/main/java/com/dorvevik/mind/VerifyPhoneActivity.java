package com.dorvevik.mind;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.api.VerifyType;
import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.utils.DialogUtils;
import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.utils.ThemeUtils;

/**
 * 手机号验证
 */
public class VerifyPhoneActivity extends BaseActivity {

    String phone;
    String ticket;
    private EditText codeInput;
    private Button confirmButton;
    private TextView tipView;
    private VerifyType verifyType;
    TextView resendView;
    String pageName = "VerifyPhoneActivity";
    CountDownTimer timer = null;
    int countdownSeconds = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeUtils.getThemeResId(getApplicationContext()));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone);
        setTitle("手机验证");
        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        ticket = intent.getStringExtra("ticket");
        // The extra is an ordinal of VerifyType; a value outside its range throws here, and a
        // missing extra gives the first constant.
        verifyType = VerifyType.values()[intent.getIntExtra("type", 0)];
        bindViews();
        // 倒计时
        timer = new VerifyCountdownTimer(this, 30000L, 1000L);
        timer.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    private void bindViews() {
        tipView = (TextView) findViewById(R.id.verify_tip);
        codeInput = (EditText) findViewById(R.id.input_code);
        resendView = (TextView) findViewById(R.id.resend);
        confirmButton = (Button) findViewById(R.id.confirm_bt);
        // Masks the four digits after the first three, e.g. 13812345678 shows as 138****5678.
        tipView.setText(String.format("我们给您的手机%s发送了一条验证短信，包含4位数字验证码，请填写在下边：",
                phone.replaceAll("(?<=\\G.{3})(\\d{1})(\\d{3})", "****")));
        Log.e("VerifyPhoneActivity", "phone->" + phone);
        confirmButton.setOnClickListener(new VerifyPhoneConfirmClickListener(this));
        codeInput.setOnEditorActionListener(new VerifyPhoneEditorActionListener(this));
    }

    /**
     * 显示确认来电 dialog
     */
    public void showConfirmDialog() {
        // Cancel passes no listener.
        DialogUtils.showChoiceDialog(
                this,
                "点击确认按钮之后，本应用将通过电话告知您验证码，请注意接听来电",
                "确认", new VerifyPhoneConfirmDialogListener(this),
                "取消", null);
    }

    /**
     * 发送语音验证码
     */
    public void requestVoiceCode() {
        ApiClient.requestVoiceCode(phone, verifyType, new VerifyCodeSendCallback(this));
    }


    /**
     * 验证手机号
     */
    public void verifyCode() {
        // Only emptiness is checked locally; length and digits are not.
        String code = codeInput.getText().toString();
        if (TextUtils.isEmpty(code)) {
            showShortToast("请填写验证码");
            return;
        }
        Person person = PrefUtils.getPerson(getApplicationContext());
        String derivationAbc = "111111";
        ApiClient.verifyPhone(phone, code, ticket, derivationAbc, person, new VerifyCodeCallback2(this));
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        VdsAgent.onOptionsItemSelected(this, item);
        if (item.getItemId() == android.R.id.home) {
            showExitDialog();
            VdsAgent.handleClickResult(new Boolean(true));
            return true;
        }
        boolean handled = super.onOptionsItemSelected(item);
        VdsAgent.handleClickResult(new Boolean(handled));
        return handled;
    }

    /**
     * The back key and the home button (onOptionsItemSelected) both open the exit dialog instead
     * of leaving, so leaving mid-verification always needs a confirmation.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showExitDialog() {
        DialogUtils.showTitledDialog(this,
                "", "\n " +
                        "就快要订购成功啦 \n " +
                        "不要走嘛~\n", "继续订购",
                new ExitDialogContinueListener(this),
                "稍后再来",
                new ExitDialogLaterListener(this),
                null);
    }

    /**
     * Resend goes by SMS while requestVoiceCode goes by phone call; both send the same phone and
     * verifyType.
     */
    public void resendCode() {
        ApiClient.requestSmsCode(phone, verifyType, new ResendCodeCallback(this));
    }
}
