/*
 * Shows an authorization guide that has to be agreed to before going on. Opening it stores guide
 * state 3 and the current time through PrefUtils. The submit button follows the agree box; pressed
 * with the box checked, it opens the uri extra as a view intent, or MainFrameActivity if no app
 * handles it, and then closes. Leaving with the box checked logs an analytics event.
 */
package com.dorvevik.mind;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.utils.PrefUtils;

public class GuideAuthActivity extends Activity {

    CheckBox agreeBox;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_auth);
        PrefUtils.setAuthGuideState(3);
        PrefUtils.setAuthGuideTime();
        // May be null or empty, in which case submit only closes the guide.
        String gotoURL = getIntent().getStringExtra("uri");
        findViewById(R.id.btn_back).setOnClickListener(new GuideBackClickListener(this));
        agreeBox = (CheckBox) findViewById(R.id.cb_agree);
        agreeBox.setOnCheckedChangeListener(new AgreeCheckedListener(this));
        findViewById(R.id.btn_submit).setOnClickListener(new GuideConfirmClickListener(this, gotoURL));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checked on destroy, so the event counts whether the guide was left by submit or by the
        // back button.
        if(agreeBox!=null&&agreeBox.isChecked())
        {
            MobclickAgent.onEvent(getApplication(), "A_alertwindow", "30days");
        }
    }

    static class GuideBackClickListener implements android.view.View.OnClickListener {
        final GuideAuthActivity a;

        GuideBackClickListener(GuideAuthActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(android.view.View v) {
            a.finish();
        }
    }

    /** Going on needs the terms agreed to: the button follows the box. */
    static class AgreeCheckedListener implements android.widget.CompoundButton.OnCheckedChangeListener {
        final GuideAuthActivity a;

        AgreeCheckedListener(GuideAuthActivity a) {
            this.a = a;
        }

        @Override
        public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
            a.findViewById(R.id.btn_submit).setEnabled(isChecked);
        }
    }

    /** Opens the page the guide was for (a data intent), then closes. */
    static class GuideConfirmClickListener implements android.view.View.OnClickListener {
        final GuideAuthActivity a;
        final String uri;

        GuideConfirmClickListener(GuideAuthActivity a, String uri) {
            this.a = a;
            this.uri = uri;
        }

        @Override
        public void onClick(android.view.View v) {
            // The box is checked again because the button's enabled state only follows the box
            // after a change; before that it is whatever the layout sets.
            if (!a.agreeBox.isChecked()) {
                android.widget.Toast.makeText(a, "请先同意授权协议", android.widget.Toast.LENGTH_SHORT).show();
                return;
            }
            if (uri != null && uri.length() > 0) {
                try {
                    a.startActivity(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(uri)));
                } catch (android.content.ActivityNotFoundException e) {
                    a.startActivity(new android.content.Intent(a, MainFrameActivity.class));
                }
            }
            a.finish();
        }
    }
}
