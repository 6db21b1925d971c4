/*
 * Privacy screen with three entries: a share-authorization switch shown only to logged-in users,
 * and two rows that open the blacklist and butler-permission screens. The switch shows
 * isShareAuthRequired and, on each change, writes the inverted value through setShareWithoutAuth.
 */
package com.dorvevik.mind;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ToggleButton;

import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.utils.ThemeUtils;

/**
 * 隐私权限设置
 */
public class PrivacySettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int userTheme = ThemeUtils
                .getThemeId(getApplicationContext());
        setTheme(userTheme);// set theme before super.onCreate()

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_privacy);
        setTitle("隐私");

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 初始化预设
     */
    private void initViews() {
        // 1、默认分享、是否需要授权
        findViewById(R.id.shareSettingLL).setVisibility(isLoggedIn() ? View.VISIBLE : View.GONE);
        // The switch is set up even when its row is hidden for logged-out users.
        ToggleButton t = (ToggleButton) findViewById(R.id.shareSettingBtn);
        boolean f = PrefUtils.isShareAuthRequired(getApplicationContext());
        // Checked means authorization is required.
        t.setChecked(f);
        t.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Checked writes "without auth" as false and unchecked writes true, so the stored
                // value is always the inverse of the switch.
                if (isChecked) {
                    PrefUtils.setShareWithoutAuth(getApplicationContext(),
                            false);
                } else {
                    PrefUtils.setShareWithoutAuth(getApplicationContext(),
                            true);

                }

            }
        });

        // 2、黑名单管理
        findViewById(R.id.blacklistSettingLL)
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Each row starts its screen with the application context.
                        Intent i = new Intent(getApplicationContext(),
                                AccountBlacklistActivity.class);
                        startActivity(i);
                    }
                });

        // 3、管家权限管理
        findViewById(R.id.butlerSettingLL).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent i = new Intent(
                                getApplicationContext(),
                                ButlerAuthSettingActivity.class);
                        startActivity(i);

                    }
                });
    }

}
