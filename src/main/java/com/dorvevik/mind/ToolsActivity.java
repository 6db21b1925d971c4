/*
 * Toolbox screen with six rows, each wired in onCreate to a listener that calls one open method.
 * Every open method first logs a Toolbox_action analytics event that names the tool, and all six
 * set the AppUtils transition animations. Five of them start a screen: CalendarActivity,
 * AboutDateActivity, FamousManSplashActivity, WhoRememberMeActivity or SeeZodiacActivity. Each
 * started screen uses SINGLE_TOP and NO_USER_ACTION, and AboutDateActivity and
 * FamousManSplashActivity also get an int "type" of 1.
 */
package com.dorvevik.mind;

import android.content.Intent;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.utils.AppUtils;
import android.view.View;

/**
 * 工具列表
 */
public class ToolsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools);
        setTitle("工具箱");
        // Rows map in order: item1 calendar, item2 AboutDateActivity, item3
        // FamousManSplashActivity, item4 WhoRememberMeActivity, item5 openFate, item6
        // SeeZodiacActivity.
        findViewById(R.id.item1).setOnClickListener(new ToolboxItem1ClickListener(this));
        findViewById(R.id.item2).setOnClickListener(new ToolboxItem2ClickListener(this));
        findViewById(R.id.item3).setOnClickListener(new ToolboxItem3ClickListener(this));
        findViewById(R.id.item4).setOnClickListener(new ToolboxItem4ClickListener(this));
        findViewById(R.id.item5).setOnClickListener(new ToolboxItem5ClickListener(this));
        findViewById(R.id.item6).setOnClickListener(new ToolboxItem6ClickListener(this));
    }

    final void openWhoRememberMe() {
        trackToolEvent("newBirth");
        Intent intent = new Intent(ToolsActivity.this, WhoRememberMeActivity.class);
        // NO_USER_ACTION keeps this screen's onUserLeaveHint from firing for the switch.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        // SINGLE_TOP reuses the target when it already sits on top of the task instead of stacking
        // a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // Must follow startActivity directly so that the app's animation pair replaces the default
        // transition.
        overridePendingTransition(AppUtils.getEnterAnim(getApplicationContext()), AppUtils.getExitAnim(getApplicationContext()));
    }


    final void trackToolEvent(String action) {
        // All tools share one event id, and the action string tells them apart in the analytics
        // data.
        MobclickAgent.onEvent(getApplicationContext(), "Toolbox_action", action);
    }

    // 缘分
    final void openFate() {
        trackToolEvent("fate");
        overridePendingTransition(AppUtils.getEnterAnim(getApplicationContext()), AppUtils.getExitAnim(getApplicationContext()));
    }

    /**
     * Builds the intent empty and sets the class afterwards, which gives the same explicit intent
     * as the constructor form used for the calendar.
     */
    final void openDataMain() {
        trackToolEvent("dataMain");
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.setClass(this, AboutDateActivity.class);
        intent.putExtra("type", 1);
        startActivity(intent);
        overridePendingTransition(AppUtils.getEnterAnim(getApplicationContext()), AppUtils.getExitAnim(getApplicationContext()));
    }

    final void openStarPages() {
        trackToolEvent("starPages");
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.setClass(this, FamousManSplashActivity.class);
        intent.putExtra("type", 1);
        startActivity(intent);
        overridePendingTransition(AppUtils.getEnterAnim(getApplicationContext()), AppUtils.getExitAnim(getApplicationContext()));
    }

    // 日历
    final void openCalendar() {
        trackToolEvent("calendar");
        Intent intent = new Intent(ToolsActivity.this, CalendarActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(AppUtils.getEnterAnim(getApplicationContext()), AppUtils.getExitAnim(getApplicationContext()));
    }

    /** 生肖星座查询 */
    final void openZodiac() {
        trackToolEvent("zodiac");
        Intent intent = new Intent(ToolsActivity.this, SeeZodiacActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(AppUtils.getEnterAnim(getApplicationContext()), AppUtils.getExitAnim(getApplicationContext()));
    }

    /** 日历 */
    static class ToolboxItem1ClickListener implements View.OnClickListener {
        final ToolsActivity a;

        ToolboxItem1ClickListener(ToolsActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.openCalendar();
        }
    }

    /** 日期计算 */
    static class ToolboxItem2ClickListener implements View.OnClickListener {
        final ToolsActivity a;

        ToolboxItem2ClickListener(ToolsActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.openDataMain();
        }
    }

    /** 名人生日 */
    static class ToolboxItem3ClickListener implements View.OnClickListener {
        final ToolsActivity a;

        ToolboxItem3ClickListener(ToolsActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.openStarPages();
        }
    }

    /** 谁记了我的生日 */
    static class ToolboxItem4ClickListener implements View.OnClickListener {
        final ToolsActivity a;

        ToolboxItem4ClickListener(ToolsActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.openWhoRememberMe();
        }
    }

    /** 缘分 */
    static class ToolboxItem5ClickListener implements View.OnClickListener {
        final ToolsActivity a;

        ToolboxItem5ClickListener(ToolsActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.openFate();
        }
    }

    /** 生肖星座查询 */
    static class ToolboxItem6ClickListener implements View.OnClickListener {
        final ToolsActivity a;

        ToolboxItem6ClickListener(ToolsActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.openZodiac();
        }
    }
}
