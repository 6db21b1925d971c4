/*
 * Explains automatic date adjustment for special birthdays and lets the user switch it on or off.
 * The value read from PrefUtils at start is kept in initialEnabled. Each tap flips enabled, stores
 * it at once, and refreshes the button and status line. Leaving by the back key or the up button
 * returns RESULT_OK when the final state differs from the starting one, and RESULT_CANCELED
 * otherwise. Switching twice therefore reports no change.
 */
package com.dorvevik.mind;

import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.utils.ThemeUtils;
import android.view.View;

public class SpecialBirthdayNotice extends BaseActivity {
    String pageName = "SpecialBirthdayNotice";

    /**
     * The current state; BirthdayToggleClickListener writes it.
     */
    boolean enabled;
    private boolean initialEnabled;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only back is consumed here and closes the screen; other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only a net change counts: on, off and back on again gives RESULT_CANCELED.
            if (this.initialEnabled != this.enabled) {// 有改动
                setResult(RESULT_OK);
            } else {
                setResult(RESULT_CANCELED);
            }

            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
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
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        VdsAgent.onOptionsItemSelected(this, item);
        switch (item.getItemId()) {
            case android.R.id.home:
                if (this.initialEnabled != this.enabled) {// 有改动
                    setResult(RESULT_OK);
                } else {
                    setResult(RESULT_CANCELED);
                }

                // After finish the item still goes to super and to the analytics agent below.
                finish();
                break;

            default:
                break;
        }
        boolean handled = super.onOptionsItemSelected(item);
        VdsAgent.handleClickResult(new Boolean(handled));
        return handled;
    }

    @Override
    protected void onCreate(Bundle arg0) {

        super.setTheme(ThemeUtils.getThemeId(getApplicationContext()));

        super.onCreate(arg0);
        setContentView(R.layout.activity_special_birthday_notice);

        this.setTitle("温馨提示");

        this.enabled = PrefUtils.isSpecialBirthdayEnabled(this);
        // The starting value, compared on exit to decide the result.
        this.initialEnabled = this.enabled;

        final Button toggle = (Button) findViewById(R.id.setting);
        // The button names the action a tap would take, so its label and colour are the opposite
        // of the current state.
        toggle.setText(this.enabled ? "关闭此功能" : "开启此功能");
        if (this.enabled) {
            toggle.setBackgroundResource(R.drawable.btn_green_xml);
        } else {
            toggle.setBackgroundResource(R.drawable.btn_red_xml);
        }

        TextView content = (TextView) findViewById(R.id.content);
        // Html.fromHtml renders the font tag so the middle sentence shows in red.
        content.setText(Html.fromHtml("心意点点针对这种情况，推出智能调整提醒日期功能，" +
                "<font color=\"#ff0303\">特殊生日会自动提前一天提醒</font>，我们建议您开启此功能，以便到时给亲友送上祝福。"));

        final TextView statusInfo = (TextView) findViewById(R.id.status_info);
        statusInfo.setText(this.enabled ? "· 您已经开启此功能" : "· 您尚未开启此功能");

        // The listener gets both views so it can update them after each flip.
        toggle.setOnClickListener(new BirthdayToggleClickListener(this, statusInfo, toggle));

    }

    /** Flips the setting, keeps it, and shows the button and status line for the new state. */
    static class BirthdayToggleClickListener implements View.OnClickListener {
        final SpecialBirthdayNotice a;
        final TextView statusInfo;
        final Button toggle;

        BirthdayToggleClickListener(SpecialBirthdayNotice a, TextView statusInfo, Button toggle) {
            this.a = a;
            this.statusInfo = statusInfo;
            this.toggle = toggle;
        }

        @Override
        public void onClick(View v) {
            a.enabled = !a.enabled;
            // The new value is stored on every tap, so it is kept however the screen is closed.
            PrefUtils.setSpecialBirthdayAdjust(a.getApplicationContext(), a.enabled);
            toggle.setText(a.enabled ? "关闭此功能" : "开启此功能");
            toggle.setBackgroundResource(a.enabled ? R.drawable.btn_green_xml : R.drawable.btn_red_xml);
            statusInfo.setText(a.enabled ? "· 您已经开启此功能" : "· 您尚未开启此功能");
        }
    }
}
