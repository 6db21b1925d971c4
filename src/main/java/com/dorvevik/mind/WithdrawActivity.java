/*
 * Runs the wallet withdrawal screen: it shows the withdrawable balance, warns when the account is
 * not ready for withdrawal, and carries a withdrawal through two server steps. refresh checks the
 * binding (first locally, then with the server) and loads the balance. The withdraw button sends
 * the typed amount to ApiClient.checkWithdraw; if that passes, a dialog asks for a code, and the
 * code goes to ApiClient.submitWithdraw. The code returned by that call is shown, copied to the
 * clipboard and can be carried into WeChat. Server callbacks are static nested classes that hold
 * the activity and check isFinishing before touching its views, and refusals from either step are
 * routed through handleResult by error code.
 */
package com.dorvevik.mind;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.growingio.android.sdk.agent.VdsAgent;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.entity.AccountBinding;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.StringUtils;
import android.text.Editable;
import android.text.TextWatcher;
import org.json.JSONObject;
import com.dorvevik.mind.api.ApiCallback;

public class WithdrawActivity extends BaseActivity {

    @BindView(R.id.hint_tv)
    TextView hintTv;
    @BindView(R.id.description)
    TextView descTv;

    /**
     * Request codes that HintClickListener (1) and ActionClickListener (2) pass to
     * startActivityForResult; onActivityResult rechecks the binding for either one.
     */
    private final int valueOne = 1, valueTwo = 2;

    /**
     * ButterKnife.bind must follow setContentView so that hintTv, descTv and the two click
     * handlers find their views. The amount field is looked up directly and gets AmountWatcher
     * before the first refresh.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        ButterKnife.bind(this);
        ((EditText) findViewById(R.id.edittext)).addTextChangedListener(new AmountWatcher(this));
        setTitle("钱包提现");

        refresh();
    }

    /**
     * Issues both requests one after the other; each callback updates only its own view, the hint
     * or the balance line.
     */
    public void refresh() {
        checkBinding();
        loadWithdrawInfo();
    }

    /**
     * With no stored login id, the hint is shown at once and the server is not asked. Any non-null
     * id goes to checkWechatBinding, whose callback hides or shows the hint.
     */
    private void checkBinding() {
        String loginId = AppUtils.getString(AccountBinding.LOGIN_ID_KEY);
        if (loginId == null) {
            showBindHint();
        } else {
            ApiClient.checkWechatBinding(new BindingCheckCallback(this));
        }
    }

    public void loadWithdrawInfo() {
        ApiClient.getBalance(new BalanceCallback(WithdrawActivity.this));
    }

    /**
     * Bound to the withdraw button by WithdrawActivity_ViewBinding. An empty amount stops with a
     * toast; otherwise the text, already held to two decimals by AmountWatcher, goes unparsed to
     * the pre-check.
     */
    @OnClick(R.id.withdraw_btn)
    public void next() {
        EditText et = (EditText) findViewById(R.id.edittext);
        String amountText = et.getText().toString();
        if (StringUtils.isEmpty(amountText)) {
            showToast("请输入提现数目");
            return;
        }
        requestWithdraw(amountText);
    }

    /**
     * Makes the hint visible with a red underlined link rendered through Html.fromHtml. The whole
     * TextView then opens the account page with request code 1, so the binding is checked again on
     * return.
     */
    final void showBindHint() {
        hintTv.setVisibility(View.VISIBLE);
        hintTv.setText(Html.fromHtml("由于钱包提现方式采取微信钱包企业转账方式，需要先绑定微信与关注小星助手公众号，点击查看 <font color='red'><u>提现说明</u></font>"));
        hintTv.setOnClickListener(new HintClickListener(this));
    }

    /**
     * The amount is only displayed here. WithdrawConfirmListener keeps it together with the code
     * field, which belongs to the inflated dialog layout and is a different view from the
     * activity's own hint_tv and edittext.
     */
    final void showConfirmDialog(String amountText) {
        LayoutInflater factory = getLayoutInflater();
        View layout = factory.inflate(R.layout.dialog_confirm_withdraw, null);
        TextView tv = (TextView) layout.findViewById(R.id.hint_tv);
        tv.setText("提现¥ " + amountText);
        EditText codeEt = (EditText) layout.findViewById(R.id.edittext);
        View nextBtn = layout.findViewById(R.id.next_btn);
        nextBtn.setOnClickListener(new WithdrawConfirmListener(this, codeEt, amountText));
        showDialog(layout);
    }

    /**
     * Bound to call_btn by WithdrawActivity_ViewBinding; starts WalletCodeActivity without waiting
     * for a result.
     */
    @OnClick(R.id.call_btn)
    public void kouling() {
        Intent intent = new Intent(this, WalletCodeActivity.class);
        startActivity(intent);
    }

    /**
     * Second step, reached only from WithdrawConfirmListener after a code was entered;
     * WithdrawCallback shows a loading dialog while it runs.
     */
    private void submitWithdraw(String amountText, String code) {
        ApiClient.submitWithdraw(amountText, code,
                new WithdrawCallback(this, amountText));
    }

    /**
     * First step: the server vets the amount before any code is asked for. Success opens the
     * confirm dialog; failure goes to handleResult.
     */
    private void requestWithdraw(String amountText) {
        ApiClient.checkWithdraw(amountText,
                new SubmitWithdrawCallback(this, amountText));
    }

    /**
     * Any non-empty message is toasted first, then the code picks a follow-up: 1001 none, 1002 the
     * account page, 1003 and 1004 an action dialog labelled 绑定微信 or 打开微信 that carries the code,
     * and 1005 the in-app browser on a fixed page. Codes arrive as String.valueOf of the numeric
     * error, so a failure with 1003 becomes "1003". Any other code gets only the toast.
     */
    final void handleResult(String code, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            showToast(msg);
        }
        if ("1001".equals(code)) {
            // nothing to do
        } else if ("1002".equals(code)) {
            Intent intent = new Intent(this, AccountManagerActivity.class);
            startActivity(intent);
        } else if ("1003".equals(code)) {
            showActionDialog("绑定微信", code);
        } else if ("1004".equals(code)) {
            showActionDialog("打开微信", code);
        } else if ("1005".equals(code)) {
            Intent intent = new Intent();
            intent.setClass(this, WebBrowserActivity.class);
            intent.putExtra("url", "https://m.service.example/account/pay_password");
            // FLAG_ACTIVITY_NO_USER_ACTION keeps this activity from receiving onUserLeaveHint as
            // the browser opens.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivity(intent);
        }
    }

    /**
     * Shows the code returned by the server with the amount and puts the code on the clipboard,
     * using the code itself as the label. It offers two buttons: one only closes the dialog, the
     * other closes it and runs the opening-WeChat overlay.
     */
    final void showPasswordDialog(String code, String amountText) {
        LayoutInflater factory = getLayoutInflater();
        View layout = factory.inflate(R.layout.dialog_withdraw_success, null);
        TextView amountTv = (TextView) layout.findViewById(R.id.amount_tv);
        TextView koulingTv = (TextView) layout.findViewById(R.id.kouling_tv);
        koulingTv.setText(code);
        amountTv.setText("提现¥" + amountText);
        // Both branches copy the same code; the second uses ClipboardManager.setText, which takes
        // no label.
        if (Build.VERSION.SDK_INT > 11) {
            ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText(code, code));
        } else {
            ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            cm.setText(code);
        }
        View nextBtn = layout.findViewById(R.id.next_btn);
        nextBtn.setOnClickListener(new CopyConfirmListener(this));

        View shareTv = layout.findViewById(R.id.to_weixin_btn);
        shareTv.setOnClickListener(new OpenWeixinListener(this));
        showDialog(layout);
    }

    /**
     * Full-screen translucent overlay saying the code was copied. It reuses a call-dialog layout
     * with both buttons hidden and dims what is behind it by half. A Handler created here runs
     * DismissDialogTask after 2000 ms, which closes the overlay and opens WeChat.
     */
    final void showOpeningWeChatDialog() {
        Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        LayoutInflater factory = getLayoutInflater();
        View view = factory.inflate(R.layout.dialog_view_phone_office, null);
        TextView msg = (TextView) view.findViewById(R.id.message);
        view.findViewById(R.id.open_call).setVisibility(View.GONE);
        view.findViewById(R.id.cancel_call).setVisibility(View.GONE);
        msg.setText(Html.fromHtml("提现口令已复制，<br/>可直接粘贴<br/>正在打开微信..."));

        WindowManager.LayoutParams dialogWindowAttr = dialog.getWindow().getAttributes();
        dialogWindowAttr.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindowAttr.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindowAttr.x = 0;
        dialogWindowAttr.y = 0;
        dialogWindowAttr.gravity = Gravity.CENTER;
        dialogWindowAttr.dimAmount = 0.5f;
        dialog.getWindow().setAttributes(dialogWindowAttr);
        // FLAG_DIM_BEHIND is what makes the dimAmount set above take effect.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setContentView(view);
        // The overlay can be closed before the timer fires, which is why DismissDialogTask checks
        // isShowing.
        dialog.setCanceledOnTouchOutside(true);

        if (!(dialog instanceof Dialog)) {
            dialog.show();
        } else {
            VdsAgent.showDialog(dialog);
        }

        Handler handler = new Handler();
        handler.postDelayed(new DismissDialogTask(this, dialog), 2000L); // after 2s
    }

    /**
     * Either request code rechecks the binding whatever the resultCode, so backing out of the
     * account page also refreshes the hint; the balance is not reloaded here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == valueOne || requestCode == valueTwo) {
            checkBinding();
        }
    }

    /**
     * userData is the error code that led here; ActionClickListener uses it to decide whether the
     * button opens the account page or WeChat.
     */
    final void showActionDialog(String hint, String userData) {
        LayoutInflater factory = getLayoutInflater();
        View view = factory.inflate(R.layout.dialog_binding_hint, null);
        Button actionButton = (Button) view.findViewById(R.id.next_btn);
        actionButton.setText(hint);
        actionButton.setOnClickListener(new ActionClickListener(this, userData));
        showDialog(view);
    }

    /** Closes the dialog shown by showDialog. */
    final void closeDialog() {
        // Both a null dialog and one no longer showing are skipped, so this can be called when
        // nothing is open.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** Opens WeChat, where the withdraw code is pasted. */
    final void openWeixin() {
        // A null launch intent means the package is absent or has no launcher activity; only a
        // toast is shown then.
        Intent intent = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
        if (intent == null) {
            showShortToast("尚未安装微信");
            return;
        }
        startActivity(intent);
    }

    /** Without a WeChat binding and a followed public account, the hint explains what is missing. */
    static class BindingCheckCallback extends ApiCallback {
        final WithdrawActivity a;

        BindingCheckCallback(WithdrawActivity a) {
            this.a = a;
        }

        @Override
        public void success(int code, JSONObject data, JSONObject rawJson) {
            // The reply can arrive after the user has left; isFinishing skips the view work then.
            if (a.isFinishing()) {
                return;
            }
            // A missing bound flag reads as false and a missing subscribed flag as true. The hint
            // goes away only when both hold, so a reply with bound true and no subscribed key
            // hides it.
            if (data.optBoolean("bound") && data.optBoolean("subscribed", true)) {
                a.hintTv.setVisibility(View.GONE);
            } else {
                a.showBindHint();
            }
        }

        @Override
        public void failure(int errorCode, String msg) {
            // A failed check is treated like not bound, so the hint stays visible.
            if (!a.isFinishing()) {
                a.showBindHint();
            }
        }
    }

    /** Shows how much can be withdrawn. */
    static class BalanceCallback extends ApiCallback {
        final WithdrawActivity a;

        BalanceCallback(WithdrawActivity a) {
            this.a = a;
        }

        @Override
        public void success(int code, JSONObject data, JSONObject rawJson) {
            if (!a.isFinishing()) {
                // A missing balance falls back to 0 before formatting.
                a.descTv.setText("可提现余额：¥" + StringUtils.formatMoney(data.optDouble("balance", 0)));
            }
        }

        @Override
        public void failure(int errorCode, String msg) {
            if (!a.isFinishing()) {
                a.showShortToast(msg);
            }
        }
    }

    /** Keeps the amount to two decimals. */
    static class AmountWatcher implements TextWatcher {
        final WithdrawActivity a;

        AmountWatcher(WithdrawActivity a) {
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
            // Example: "12.345" gives dot 2 and 6-2-1 = 3 decimals, so everything from index 5 on
            // is deleted, leaving "12.34". The deletion re-enters afterTextChanged, and that pass
            // finds two decimals and stops. Text without a dot is left alone.
            int dot = s.toString().indexOf('.');
            if (dot >= 0 && s.length() - dot - 1 > 2) {
                s.delete(dot + 3, s.length());
            }
        }
    }

    /** The hint leads to binding WeChat; the binding is checked again on return. */
    static class HintClickListener implements View.OnClickListener {
        final WithdrawActivity a;

        HintClickListener(WithdrawActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            // Request code 1 (valueOne) makes onActivityResult recheck the binding when the
            // account page returns.
            a.startActivityForResult(new Intent(a, AccountManagerActivity.class), 1);
        }
    }

    /** Sends the withdrawal with the code typed in the confirm dialog. */
    static class WithdrawConfirmListener implements View.OnClickListener {
        final WithdrawActivity a;
        final EditText codeEt;
        final String amountText;

        WithdrawConfirmListener(WithdrawActivity a, EditText codeEt, String amountText) {
            this.a = a;
            this.codeEt = codeEt;
            this.amountText = amountText;
        }

        @Override
        public void onClick(View v) {
            // The code is trimmed, and a blank entry keeps the dialog open with a toast instead of
            // sending.
            String code = codeEt.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                a.showShortToast("请输入密码");
                return;
            }
            // The dialog is closed before the request goes out, so the same code cannot be sent
            // from it a second time.
            a.closeDialog();
            a.submitWithdraw(amountText, code);
        }
    }

    /** The withdrawal was made: its code is shown (and copied); a refusal is handled by its code. */
    static class WithdrawCallback extends ApiCallback {
        final WithdrawActivity a;
        final String amountText;

        WithdrawCallback(WithdrawActivity a, String amountText) {
            this.a = a;
            this.amountText = amountText;
        }

        @Override
        public void onStart() {
            // Puts up a loading dialog. Both success and failure dismiss it before their
            // isFinishing check, so it is not left behind.
            a.showLoadingDialog("提交中...");
        }

        @Override
        public void success(int code, JSONObject data, JSONObject rawJson) {
            a.dismissLoadingDialog();
            if (!a.isFinishing()) {
                // RESULT_OK tells the screen that started this one that a withdrawal went through.
                // The balance is then reloaded, and the returned code (empty if absent) is shown
                // and copied.
                a.setResult(RESULT_OK);
                a.loadWithdrawInfo();
                a.showPasswordDialog(data.optString("code"), amountText);
            }
        }

        @Override
        public void failure(int errorCode, String msg) {
            a.dismissLoadingDialog();
            if (!a.isFinishing()) {
                a.handleResult(String.valueOf(errorCode), msg);
            }
        }
    }

    /** The amount may be withdrawn: the confirm dialog asks for the code. */
    static class SubmitWithdrawCallback extends ApiCallback {
        final WithdrawActivity a;
        final String amountText;

        SubmitWithdrawCallback(WithdrawActivity a, String amountText) {
            this.a = a;
            this.amountText = amountText;
        }

        @Override
        public void success(int code, JSONObject data, JSONObject rawJson) {
            // No loading dialog is shown for this check; success only opens the confirm dialog
            // with the same amount.
            if (!a.isFinishing()) {
                a.showConfirmDialog(amountText);
            }
        }

        @Override
        public void failure(int errorCode, String msg) {
            if (!a.isFinishing()) {
                a.handleResult(String.valueOf(errorCode), msg);
            }
        }
    }

    /**
     * The plain button of the code dialog: it only closes the dialog, and the code stays on the
     * clipboard.
     */
    static class CopyConfirmListener implements View.OnClickListener {
        final WithdrawActivity a;

        CopyConfirmListener(WithdrawActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.closeDialog();
        }
    }

    /**
     * The WeChat button of the code dialog: it swaps the dialog for the overlay, which opens
     * WeChat after its delay.
     */
    static class OpenWeixinListener implements View.OnClickListener {
        final WithdrawActivity a;

        OpenWeixinListener(WithdrawActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.closeDialog();
            a.showOpeningWeChatDialog();
        }
    }

    /** Closes the "opening WeChat" overlay and opens WeChat. */
    static class DismissDialogTask implements Runnable {
        final WithdrawActivity a;
        final Dialog dialog;

        DismissDialogTask(WithdrawActivity a, Dialog dialog) {
            this.a = a;
            this.dialog = dialog;
        }

        @Override
        public void run() {
            // The isShowing guard covers an overlay that was already closed; WeChat opens only
            // while the activity is not finishing.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (!a.isFinishing()) {
                a.openWeixin();
            }
        }
    }

    /** 1003: bind WeChat (checked again on return); 1004: open WeChat to follow the account. */
    static class ActionClickListener implements View.OnClickListener {
        final WithdrawActivity a;
        final String userData;

        ActionClickListener(WithdrawActivity a, String userData) {
            this.a = a;
            this.userData = userData;
        }

        @Override
        public void onClick(View v) {
            a.closeDialog();
            // Only 1003 and 1004 reach showActionDialog, so the else branch serves 1004. 1003 uses
            // request code 2 (valueTwo) so the binding is rechecked on return.
            if ("1003".equals(userData)) {
                a.startActivityForResult(new Intent(a, AccountManagerActivity.class), 2);
            } else {
                a.openWeixin();
            }
        }
    }
}
