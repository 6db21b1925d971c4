package com.dorvevik.mind;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CheckBox;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.utils.PrefUtils;

/**
 * Authorization guide screen. The "uri" extra is handed to the submit button's listener.
 */
public class GuideAuthActivity extends Activity {

    CheckBox agreeBox;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_auth);
        // These PrefUtils calls run on every creation, before any view is set up.
        PrefUtils.c(3);
        PrefUtils.j();
        String gotoURL = getIntent().getStringExtra("uri");
        findViewById(R.id.btn_back).setOnClickListener(new GuideBackClickListener(this));
        agreeBox = (CheckBox) findViewById(R.id.cb_agree);
        agreeBox.setOnCheckedChangeListener(new AgreeCheckedListener(this));
        findViewById(R.id.btn_submit).setOnClickListener(new GuideConfirmClickListener(this, gotoURL));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The event fires only if the box is still checked when the activity is destroyed, not
        // each time it is toggled.
        if(agreeBox!=null&&agreeBox.isChecked())
        {
            MobclickAgent.onEvent(getApplication(), "A_alertwindow", "30days");
        }
    }
}
