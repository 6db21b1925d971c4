package com.dorvevik.mind.Ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.Fragment.ChooseGiftFragment;
import com.dorvevik.mind.Ui.Fragment.HomeFragment;
import com.dorvevik.mind.Ui.Fragment.NoticeFra;
import com.dorvevik.mind.Ui.Fragment.ServicesFragment;
import com.dorvevik.mind.Ui.Fragment.UserCenterFragment;
import com.dorvevik.mind.Ui.NewUser.NewUserPreImport;
import com.dorvevik.mind.Ui.NewUser.NewUserSetGender;
import com.dorvevik.mind.dao.DBUser;
import com.dorvevik.mind.dao.DBUserDetails;
import com.dorvevik.mind.util.AppUtils;

/**
 * 主界面: hosts the five tabs (home, gift chooser, reminders, services, user centre) above a bottom tab
 * bar. The extra "from" names the tab to show: homefra, referfra (gift chooser), explosion
 * (reminders) or usercenter; anything else keeps the current tab (home on a fresh start).
 */
public class MainActivity extends BaseFragmentActivity {

    public static final int TAB_HOME = 0;
    public static final int TAB_GIFT = 1;
    public static final int TAB_NOTICE = 2;
    public static final int TAB_SERVICES = 3;
    public static final int TAB_USER_CENTER = 4;

    /**
     * Steps of the gift-reminder guide, read by GiftSexSelActivity and GiftBirthdaySelActivity:
     * index 0 gender, 1 birthday, 2 nickname. A 1 means the step is still to be shown, a 0 that
     * the user's profile already holds it. Refreshed from the stored user on every resume.
     */
    public static int[] queue = new int[]{1, 1, 1};

    private static final String[] TAB_TITLES = new String[]{"首页", "选礼", "提醒", "服务", "我的"};
    /** Sent by ChooseGiftFragment: extra isHide hides (true) or shows (false) the tab bar. */
    public static final String ACTION_CHANGE_TAB_BAR = "cn.dorvevik.mind.broadcastreceiverregister.CHANGETABBARSTATE";
    /** Sent after a payment when the user goes on shopping: back to the home tab. */
    public static final String ACTION_BACK_HOME = "cn.dorvevik.mind.broadcastreceiverregister.PAY_SUCCESS_BACKHOME_TAB0";

    /** The onboarding (own profile, then importing contacts) that a user without the beginner guide goes through. */
    private static final int REQUEST_ONBOARDING = 2030;
    private static final int REQUEST_IMPORT = 2031;

    private static final String TAB_TAG = "main_tab_";
    private static final String STATE_TAB = "current_tab";
    /** Two back presses within this time leave the app. */
    private static final long EXIT_INTERVAL = 2000;

    private final TextView[] tabViews = new TextView[TAB_TITLES.length];
    private View messageDot;
    private View tabBar;
    private int containerId;
    private int currentTab = -1;
    private long lastBackTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(buildContentView());

        int tab = TAB_HOME;
        if (savedInstanceState != null) {
            tab = savedInstanceState.getInt(STATE_TAB, TAB_HOME);
        }
        int fromTab = tabFromIntent(getIntent());
        selectTab(fromTab >= 0 ? fromTab : tab);

        // Log in keeps the server's beginner_guide_status as "guide"; the guide is offered once.
        SharedPreferences guide = getSharedPreferences("user_guide", MODE_PRIVATE);
        // Reaching this screen puts the intro behind the user: the splash skips it from now on.
        guide.edit().putBoolean("isOneState", true).commit();
        if (savedInstanceState == null && isLogin() && !guide.getBoolean("guide", false)) {
            guide.edit().putBoolean("guide", true).commit();
            startAnimatedActivityForResult(new Intent(this, NewUserSetGender.class), REQUEST_ONBOARDING);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CHANGE_TAB_BAR);
        filter.addAction(ACTION_BACK_HOME);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(tabReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(tabReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(tabReceiver);
        super.onDestroy();
    }

    private final BroadcastReceiver tabReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_CHANGE_TAB_BAR.equals(intent.getAction())) {
                tabBar.setVisibility(intent.getBooleanExtra("isHide", false) ? View.GONE : View.VISIBLE);
            } else if (ACTION_BACK_HOME.equals(intent.getAction())) {
                tabBar.setVisibility(View.VISIBLE);
                selectTab(TAB_HOME);
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        int fromTab = tabFromIntent(intent);
        if (fromTab >= 0) {
            selectTab(fromTab);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ONBOARDING && resultCode == RESULT_OK) {
            startAnimatedActivityForResult(new Intent(this, NewUserPreImport.class), REQUEST_IMPORT);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateGuideQueue();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_TAB, currentTab);
    }

    @Override
    public void onBackPressed() {
        long now = System.currentTimeMillis();
        if (now - lastBackTime < EXIT_INTERVAL) {
            AppUtils.startQuitActivity(this);
            finish();
        } else {
            lastBackTime = now;
            showToast("再按一次退出");
        }
    }

    /** Shows the marker on the user centre tab (unread messages, orders or coupons). */
    public void setMessageShow() {
        if (messageDot != null) {
            messageDot.setVisibility(View.VISIBLE);
        }
    }

    /** The tab that the "from" extra names, or -1 when there is none or it is unknown. */
    private int tabFromIntent(Intent intent) {
        if (intent == null) {
            return -1;
        }
        String from = intent.getStringExtra("from");
        if (TextUtils.isEmpty(from)) {
            return -1;
        }
        switch (from) {
            case "homefra":
                return TAB_HOME;
            case "referfra":
                return TAB_GIFT;
            case "explosion":
                return TAB_NOTICE;
            case "usercenter":
                return TAB_USER_CENTER;
            default:
                return -1;
        }
    }

    /** Adds the tab's fragment the first time it is shown and hides the others. */
    private void selectTab(int tab) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        for (int i = 0; i < TAB_TITLES.length; i++) {
            Fragment fragment = fm.findFragmentByTag(TAB_TAG + i);
            if (i == tab) {
                if (fragment == null) {
                    ft.add(containerId, createTabFragment(i), TAB_TAG + i);
                } else {
                    ft.show(fragment);
                }
            } else if (fragment != null) {
                ft.hide(fragment);
            }
        }
        ft.commitAllowingStateLoss();
        currentTab = tab;
        updateTabBar();
    }

    private Fragment createTabFragment(int tab) {
        switch (tab) {
            case TAB_GIFT:
                return new ChooseGiftFragment();
            case TAB_NOTICE:
                return new NoticeFra();
            case TAB_SERVICES:
                return new ServicesFragment();
            case TAB_USER_CENTER:
                return new UserCenterFragment();
            case TAB_HOME:
            default:
                return new HomeFragment();
        }
    }

    private void updateTabBar() {
        int selected = ContextCompat.getColor(this, R.color.c1);
        int normal = ContextCompat.getColor(this, R.color.c8);
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setTextColor(i == currentTab ? selected : normal);
            tabViews[i].setSelected(i == currentTab);
        }
    }

    /** Sets each guide step to 1 while the stored profile lacks it. */
    private void updateGuideQueue() {
        DBUser user = getDbUser();
        DBUserDetails details = user == null ? null : user.getDetails();
        if (details == null) {
            queue[0] = 1;
            queue[1] = 1;
            queue[2] = 1;
            return;
        }
        Integer gender = details.getGender();
        queue[0] = gender == null || gender == 0 ? 1 : 0;
        queue[1] = TextUtils.isEmpty(details.getBirthday()) ? 1 : 0;
        queue[2] = TextUtils.isEmpty(details.getNick_name()) ? 1 : 0;
    }

    /** The tab container above a bar of five text tabs, built in code (no layout names it). */
    private View buildContentView() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white));

        FrameLayout container = new FrameLayout(this);
        containerId = R.id.main_tab_container;
        container.setId(containerId);
        root.addView(container, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        View divider = new View(this);
        divider.setBackgroundColor(0xffe5e5e5);
        root.addView(divider, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1));

        LinearLayout tabBar = new LinearLayout(this);
        tabBar.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(tabBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dp(50)));
        this.tabBar = tabBar;

        for (int i = 0; i < TAB_TITLES.length; i++) {
            final int index = i;
            FrameLayout item = new FrameLayout(this);
            TextView title = new TextView(this);
            title.setText(TAB_TITLES[i]);
            title.setGravity(Gravity.CENTER);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            item.addView(title, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (index != currentTab) {
                        selectTab(index);
                    }
                }
            });
            tabViews[i] = title;

            if (i == TAB_USER_CENTER) {
                messageDot = new View(this);
                GradientDrawable dot = new GradientDrawable();
                dot.setShape(GradientDrawable.OVAL);
                dot.setColor(0xffff3b30);
                messageDot.setBackgroundDrawable(dot);
                messageDot.setVisibility(View.GONE);
                FrameLayout.LayoutParams dotParams = new FrameLayout.LayoutParams(dp(8), dp(8),
                        Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                dotParams.topMargin = dp(8);
                dotParams.leftMargin = dp(18);
                item.addView(messageDot, dotParams);
            }
            tabBar.addView(item, new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        return root;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
