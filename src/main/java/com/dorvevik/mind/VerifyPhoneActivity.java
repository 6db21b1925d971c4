/*
 * Phone verification step. The caller passes the number, a ticket and a VerifyType ordinal, and
 * the screen asks for the code sent by SMS. A 30-second VerifyCountdownTimer keeps the resend line
 * inert. When it ends, a tap offers a new SMS or, after a confirm prompt, a voice call, and each
 * successful send restarts the timer. The code goes to ApiClient.verifyPhone with the ticket and
 * the stored Person; success cancels the timer and returns RESULT_OK with the phone. Back and the
 * up arrow both open a dialog whose 稍后再来 choice leaves with RESULT_CANCELED.
 */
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
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import org.json.JSONObject;
import com.dorvevik.mind.api.ApiCallback;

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
    /**
     * One timer at a time: each replacement cancels the old one first, and onDestroy, a successful
     * verify and the 稍后再来 choice all cancel it.
     */
    CountDownTimer timer = null;
    /**
     * Seconds left as last shown on the resend line; set back to 30 when the countdown ends.
     */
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
        // The int extra is used as a VerifyType ordinal. A missing extra gives the first constant,
        // and a value outside the enum throws.
        verifyType = VerifyType.values()[intent.getIntExtra("type", 0)];
        // Views must be bound before the timer is built, because its constructor clears
        // resendView's listener.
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

    @Override
    protected void onDestroy() {
        // Stops the ticks, which would otherwise keep writing to the views of a destroyed
        // activity.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    private void bindViews() {
        tipView = (TextView) findViewById(R.id.verify_tip);
        codeInput = (EditText) findViewById(R.id.input_code);
        resendView = (TextView) findViewById(R.id.resend);
        confirmButton = (Button) findViewById(R.id.confirm_bt);
        // The phone extra must be present, since replaceAll on null throws. The pattern masks the
        // middle four digits: for 13812345678 the first match begins three characters in and
        // replaces 1234, giving 138****5678. A further match would need three more characters
        // followed by four digits, which are not left.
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
        // The 取消 choice has no listener and only closes the prompt.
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
        // VerifyCodeSendCallback restarts the countdown once the call is arranged.
        ApiClient.requestVoiceCode(phone, verifyType, new VerifyCodeSendCallback(this));
    }


    /**
     * 验证手机号
     */
    public void verifyCode() {
        String code = codeInput.getText().toString();
        // An empty code is stopped here with a hint, and no request is sent.
        if (TextUtils.isEmpty(code)) {
            showShortToast("请填写验证码");
            return;
        }
        Person person = PrefUtils.getPerson(getApplicationContext());
        String derivationAbc = "111111";
        ApiClient.verifyPhone(phone, code, ticket, derivationAbc, person, new VerifyCodeCallback(this));
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        VdsAgent.onOptionsItemSelected(this, item);
        // The up arrow is treated like back: it asks before leaving and reports the click as
        // handled.
        if (item.getItemId() == android.R.id.home) {
            showExitDialog();
            VdsAgent.handleClickResult(new Boolean(true));
            return true;
        }
        boolean handled = super.onOptionsItemSelected(item);
        VdsAgent.handleClickResult(new Boolean(handled));
        return handled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so leaving goes through the exit dialog instead.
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

    public void resendCode() {
        // ResendCodeCallback restarts the countdown once the SMS is on its way.
        ApiClient.requestSmsCode(phone, verifyType, new ResendCodeCallback(this));
    }

    /** The code was sent again: the wait before another one starts over. */
    final void restartCountdown() {
        // The old timer is cancelled first so that two timers never write the resend line at once.
        if (timer != null) {
            timer.cancel();
        }
        timer = new VerifyCountdownTimer(this, 30000L, 1000L);
        timer.start();
    }

    /** Counts the wait on the resend line; then it offers a new code by SMS or by call. */
    static class VerifyCountdownTimer extends CountDownTimer {
        final VerifyPhoneActivity a;

        VerifyCountdownTimer(VerifyPhoneActivity a, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.a = a;
            // Clearing the listener here keeps the resend line inert for the whole countdown;
            // onFinish installs the new listener.
            a.resendView.setOnClickListener(null);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds, rounded down: 12400 ms left shows 12.
            a.countdownSeconds = (int) (millisUntilFinished / 1000);
            a.resendView.setText(a.countdownSeconds + "秒后可重新获取验证码");
        }

        @Override
        public void onFinish() {
            // Reset for the next round; the line now becomes tappable and offers a new SMS or a
            // voice call.
            a.countdownSeconds = 30;
            a.resendView.setText("没收到验证码？");
            a.resendView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtils.showChoiceDialog(a, "没收到验证码？", "重新发送短信", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            a.resendCode();
                        }
                    }, "语音验证码", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            a.showConfirmDialog();
                        }
                    });
                }
            });
        }
    }

    static class VerifyPhoneConfirmClickListener implements View.OnClickListener {
        final VerifyPhoneActivity a;

        VerifyPhoneConfirmClickListener(VerifyPhoneActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.verifyCode();
        }
    }

    /** The keyboard's done key verifies too. */
    static class VerifyPhoneEditorActionListener implements TextView.OnEditorActionListener {
        final VerifyPhoneActivity a;

        VerifyPhoneEditorActionListener(VerifyPhoneActivity a) {
            this.a = a;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Done, Go or a hardware Enter key all verify; other actions are left to the default
            // handling.
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                a.verifyCode();
                return true;
            }
            return false;
        }
    }

    /** "确认" of the call prompt: asks for the code by voice call. */
    static class VerifyPhoneConfirmDialogListener implements DialogInterface.OnClickListener {
        final VerifyPhoneActivity a;

        VerifyPhoneConfirmDialogListener(VerifyPhoneActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            a.requestVoiceCode();
        }
    }

    /** A voice code is on its way. */
    static class VerifyCodeSendCallback extends ApiCallback {
        final VerifyPhoneActivity a;

        VerifyCodeSendCallback(VerifyPhoneActivity a) {
            this.a = a;
        }

        @Override
        public void handleResult(int status, Object data, JSONObject raw, Object parsed) {
            // Nothing changes on screen once the activity is finishing.
            if (!a.isFinishing()) {
                a.showShortToast("请注意接听来电");
                a.restartCountdown();
            }
        }

        @Override
        public void handleFailure(int status, String msg, boolean network) {
            if (!a.isFinishing()) {
                a.showShortToast(msg);
            }
        }
    }

    /** A new SMS code is on its way. */
    static class ResendCodeCallback extends ApiCallback {
        final VerifyPhoneActivity a;

        ResendCodeCallback(VerifyPhoneActivity a) {
            this.a = a;
        }

        @Override
        public void handleResult(int status, Object data, JSONObject raw, Object parsed) {
            if (!a.isFinishing()) {
                a.showShortToast("验证码已发送");
                a.restartCountdown();
            }
        }

        @Override
        public void handleFailure(int status, String msg, boolean network) {
            if (!a.isFinishing()) {
                a.showShortToast(msg);
            }
        }
    }

    /** The phone is verified: the caller gets RESULT_OK. */
    static class VerifyCodeCallback extends ApiCallback {
        final VerifyPhoneActivity a;

        VerifyCodeCallback(VerifyPhoneActivity a) {
            this.a = a;
        }

        @Override
        public void onStart() {
            a.showLoadingDialog("验证中...");
        }

        @Override
        public void handleResult(int status, Object data, JSONObject raw, Object parsed) {
            // The dialog from onStart is dismissed before the finishing check, so it never stays
            // up.
            a.dismissLoadingDialog();
            if (a.isFinishing()) {
                return;
            }
            // Stops the countdown before finishing so no tick runs against the closing screen.
            if (a.timer != null) {
                a.timer.cancel();
            }
            a.showShortToast("验证成功");
            Intent intent = new Intent();
            // The verified number goes back under "phone" with RESULT_OK.
            intent.putExtra("phone", a.phone);
            a.setResult(RESULT_OK, intent);
            a.finish();
        }

        @Override
        public void handleFailure(int status, String msg, boolean network) {
            a.dismissLoadingDialog();
            if (!a.isFinishing()) {
                a.showShortToast(msg);
            }
        }
    }

    /** "继续订购": stays. */
    static class ExitDialogContinueListener implements DialogInterface.OnClickListener {
        final VerifyPhoneActivity a;

        ExitDialogContinueListener(VerifyPhoneActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /** "稍后再来": leaves without verifying. */
    static class ExitDialogLaterListener implements DialogInterface.OnClickListener {
        final VerifyPhoneActivity a;

        ExitDialogLaterListener(VerifyPhoneActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Cancels the countdown before leaving, just as a successful verify does.
            if (a.timer != null) {
                a.timer.cancel();
            }
            a.setResult(RESULT_CANCELED);
            a.finish();
        }
    }
}
