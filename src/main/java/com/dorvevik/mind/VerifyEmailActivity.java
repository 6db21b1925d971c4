/*
 * Form for binding, changing or re-verifying the account email, with the intent's "type" picking
 * the mode. Type 0 shows a blank input, and type 1 also shows the current email from PrefUtils.
 * Type 2 fills the input with that email, hides the icon and labels the menu action 重新发送 instead
 * of 完成. That action runs submitEmail, which checks network, emptiness and format before
 * ApiClient.bindEmail. On success EmailSendCallback returns RESULT_OK and closes.
 */
package com.dorvevik.mind;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.utils.ThemeUtils;
import org.json.JSONObject;
import com.dorvevik.mind.api.ApiCallback;

/**
 * 验证绑定邮箱
 */
public class VerifyEmailActivity extends BaseActivity {

    EditText emailInput;
    String pageName = "VerifyEmailActivity";
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeUtils.getThemeResId(getApplicationContext()));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_email);

        emailInput = (EditText) findViewById(R.id.input_email);
        ImageView icon = (ImageView) findViewById(R.id.account_icon);
        TextView emailText = (TextView) findViewById(R.id.email_text);
        // Read here, before the menu is built, because onCreateOptionsMenu picks its label from
        // it.
        type = getIntent().getIntExtra("type", 0);
        TextView tipText = (TextView) findViewById(R.id.email_status_text);
        String email = PrefUtils.getAccount(getApplicationContext()).getEmail();
        String title = "";
        // Any other type value keeps the empty title and the default views.
        switch (type) {
            case 0:  // 0: 绑定邮箱
                title = "绑定邮箱";
                break;
            case 1:  // 1: 修改绑定邮箱
                title = "修改绑定邮箱";
                emailText.setVisibility(View.VISIBLE);
                emailText.setText(email);
                break;
            case 2:  // 2: 邮箱未验证
                title = "邮箱未验证";
                tipText.setText("您的邮箱还未验证，请登录您的邮箱查收邮件并验证");
                emailInput.setText(email);
                icon.setVisibility(View.GONE);
                break;
        }
        setTitle(title);
    }

    public void submitEmail() {
        if (!ApiClient.isNetworkAvailable(getApplicationContext())) {
            showShortToast("请检查网络设置");
            return;
        }
        // Surrounding spaces are trimmed, so an input of only spaces counts as empty.
        String email = emailInput.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            showShortToast("还没输入邮箱呢");
            return;
        }
        if (!StringUtils.isEmail(email)) {
            showShortToast("您输入的邮箱格式不对");
            return;
        }
        ApiClient.bindEmail(email, new EmailSendCallback(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Id 1 is the value that onOptionsItemSelected matches.
        MenuItem menuItem = menu.add(0, 1, 0, type == 2 ? "重新发送" : "完成");
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        VdsAgent.onOptionsItemSelected(this, item);
        if (item.getItemId() == 1) {
            submitEmail();
        }
        boolean handled = super.onOptionsItemSelected(item);
        VdsAgent.handleClickResult(new Boolean(handled));
        return handled;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so each visit is timed under the page name.
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    /** The verification mail went out: says so and closes; a refusal shows the server's message. */
    static class EmailSendCallback extends ApiCallback {
        final VerifyEmailActivity a;

        EmailSendCallback(VerifyEmailActivity a) {
            this.a = a;
        }

        @Override
        public void onStart() {
            a.showLoadingDialog("正在发送...");
        }

        @Override
        public void success(int code, JSONObject data, JSONObject rawJson) {
            // The dialog shown in onStart is dismissed even when the activity is already
            // finishing.
            a.dismissLoadingDialog();
            if (a.isFinishing()) {
                return;
            }
            a.showShortToast("验证邮件已发送，请登录您的邮箱查收");
            a.setResult(RESULT_OK);
            a.finish();
        }

        @Override
        public void failure(int errorCode, String msg) {
            a.dismissLoadingDialog();
            if (!a.isFinishing()) {
                a.showShortToast(msg);
            }
        }
    }
}
