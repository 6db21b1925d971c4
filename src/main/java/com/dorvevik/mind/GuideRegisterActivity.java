/*
 * Registration guide with three choices: sign in, register by phone, or read the user agreement.
 * Opening it logs the Reg_guide analytics event. Sign-in and register log the same event with a
 * login or register label, start their screen through startActivityWithType with type 0 and close
 * the guide. The agreement opens in WebBrowserActivity and leaves the guide open.
 */
package com.dorvevik.mind;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

public class GuideRegisterActivity extends BaseActivity {

    private ImageView logoImage;
    private TextView registerText;
    private Button actionButton;
    private TextView loginText;
    private TextView agreementText;
    /**
     * One event id covers opening the guide and both choices; the choices are told apart only by
     * their labels.
     */
    private final String eventId = "Reg_guide";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_register);
        MobclickAgent.onEvent(this.getApplicationContext(),eventId);
        initViews();
    }

    public void initViews(){
        loginText = (TextView) findViewById(R.id.g_login_text);
        logoImage = (ImageView) findViewById(R.id.g_logo);
        registerText = (TextView) findViewById(R.id.regist_text);
        actionButton = (Button) findViewById(R.id.g_action_button);
        agreementText = (TextView) findViewById(R.id.agreement);
        // The underline flag is added to the paint flags, so flags already set
        // on the paint, such as anti-aliasing, are kept.
        agreementText.getPaint().setFlags(agreementText.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        loginText.setOnClickListener(new RegisterLoginTextListener(this));
        actionButton.setOnClickListener(new RegisterButtonListener(this));
        agreementText.setOnClickListener(new RegisterAgreementListener(this));
    }

    /**
     * FLAG_ACTIVITY_NO_USER_ACTION keeps this launch from counting as the user leaving, so
     * onUserLeaveHint is not called on this activity. The type extra is the only one sent, and
     * both callers pass 0.
     */
    private void startActivityWithType(Class activity,int type)
    {
        Intent i = new Intent();
        i.setClass(this, activity);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        i.putExtra("type",type);
        startActivity(i);
    }

    /** Already have an account: sign in. */
    static class RegisterLoginTextListener implements android.view.View.OnClickListener {
        final GuideRegisterActivity a;

        RegisterLoginTextListener(GuideRegisterActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(android.view.View v) {
            MobclickAgent.onEvent(a.getApplicationContext(), a.eventId, "login");
            a.startActivityWithType(LoginActivity.class, 0);
            // Finishing after the start means going back from the login screen does not return to
            // this guide.
            a.finish();
        }
    }

    /** Register with a phone number. */
    static class RegisterButtonListener implements android.view.View.OnClickListener {
        final GuideRegisterActivity a;

        RegisterButtonListener(GuideRegisterActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(android.view.View v) {
            MobclickAgent.onEvent(a.getApplicationContext(), a.eventId, "register");
            a.startActivityWithType(NewPhoneRegistActivity.class, 0);
            // Finishing after the start means going back from registration does not return to this
            // guide.
            a.finish();
        }
    }

    /** The user agreement, from the app's assets. */
    static class RegisterAgreementListener implements android.view.View.OnClickListener {
        final GuideRegisterActivity a;

        RegisterAgreementListener(GuideRegisterActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(android.view.View v) {
            // The agreement opens from the app's assets with no event logged, and the guide stays
            // open underneath it.
            a.startActivity(new Intent(a, WebBrowserActivity.class).putExtra("url", "file:///android_asset/agreement.html"));
        }
    }
}
