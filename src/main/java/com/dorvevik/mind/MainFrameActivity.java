/*
 * Hosts four tab fragments in one container and switches between them by showing the chosen one
 * and hiding the others. onCreate binds the views, then initData creates and adds the fragments
 * before refreshLevel reads the launching intent to pick the starting tab. onNewIntent repeats
 * that pick when the activity is reused. Clicks on the bottom tab layouts call selectTab, which
 * keeps currentPosition, the tab icons and fragment visibility in step. Tab indices 0 to 3 are
 * home, article, gift and center, and each fragment's position and tag suffix use the same index.
 */
package com.dorvevik.mind;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.fragement.ArticleFragment;
import com.dorvevik.mind.fragement.BaseHomeFragment;
import com.dorvevik.mind.fragement.CenterFragment;
import com.dorvevik.mind.fragement.GiftFragment;
import com.dorvevik.mind.fragement.HomeFragment;
import com.dorvevik.mind.utils.ActivityUtils;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.utils.TabIconHelper;
import com.dorvevik.mind.utils.ThemeUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MainFrameActivity extends MainActionActivity {


    @BindView(R.id.containerLayout)
    FrameLayout containerLayout;
    @BindView(R.id.bottomHomeIcon)
    ImageView bottomHomeIcon;
    @BindView(R.id.bottomHomeLayout)
    FrameLayout bottomHomeLayout;
    @BindView(R.id.bottomBirthIcon)
    ImageView bottomBirthIcon;
    @BindView(R.id.bottomBirthDot)
    ImageView bottomBirthDot;
    @BindView(R.id.bottomBirthLayout)
    FrameLayout bottomBirthLayout;
    @BindView(R.id.bottomActivityLayout)
    FrameLayout bottomActivityLayout;
    @BindView(R.id.bottomActivityIcon)
    ImageView bottomActivityIcon;

    @BindView(R.id.bottomGiftIcon)
    ImageView bottomGiftIcon;
    @BindView(R.id.bottomGiftDot)
    ImageView bottomGiftDot;


    @BindView(R.id.bottomGiftLayout)
    FrameLayout bottomGiftLayout;
    @BindView(R.id.bottomCenterIcon)
    ImageView bottomCenterIcon;
    @BindView(R.id.bottomCenterDot)
    ImageView bottomCenterDot;
    @BindView(R.id.bottomCenterLayout)
    FrameLayout bottomCenterLayout;

    @BindView(R.id.bottomLayout)
    LinearLayout bottomLayout;

    @BindView(R.id.selectAll)
    CheckBox selectAll;

    @BindView(R.id.convertLayout)
    TextView convertLayout;
    @BindView(R.id.alarmLayout)
    TextView alarmLayout;
    @BindView(R.id.deleteLayout)
    TextView deleteLayout;
    @BindView(R.id.managerLayout)
    LinearLayout managerLayout;
    @BindView(R.id.root)
    LinearLayout root;

    /**
     * Index of the selected tab, 0 to 3; the broadcast receiver reads it to redraw the icons.
     */
    int currentPosition;
    private String routeParam;

    /**
     * Prefix of the fragment tags: with index i it gives "mainFrame0" to "mainFrame3", which
     * checkCacheExpiry uses to find and remove earlier fragments.
     */
    private final String frameTag = "mainFrame";

    /**
     * Holds the four tab fragments; updateFragmentVisibility casts each to BaseHomeFragment and
     * matches it by getPosition, not by its place in the list.
     */
    private ArrayList fragments = new ArrayList();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Theme and window features are set before super.onCreate and setContentView, since a
        // window feature must be requested before content is added.
        setTheme(ThemeUtils.getThemeResId(getApplicationContext()));
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFormat(PixelFormat.TRANSPARENT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_frame);
        // Binding must follow setContentView so the views exist; initData must run before
        // refreshLevel because selectTab walks the fragments list that initData fills.
        ButterKnife.bind(this);
        initData();
        refreshLevel();
    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        // Without setIntent, refreshLevel's getIntent would still return the intent that first
        // launched the activity, and the new tab choice would be ignored.
        setIntent(intent);
        refreshLevel();
    }

    private void initData() {
        ActivityUtils.init(this);
        checkCacheExpiry();
        try {
            // Any exception from registration is swallowed so startup continues.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
        }
    }

    private void refreshLevel() {
        Intent i = getIntent();
        // A "type" of 1 is reported as a LocalNotification event with type alarm; any other value,
        // including the default -1, reports nothing.
        int type = i.getIntExtra("type", -1);

        if (type == 1) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("type", "alarm");
            MobclickAgent.onEvent(getApplicationContext(), "LocalNotification", map);
        }
        // The "position" extra, default 0, picks the tab unless the data URI's "intent" parameter
        // holds JSON with its own position.
        currentPosition = i.getIntExtra("position", 0);
        Uri data = getIntent().getData();
        if (data != null) {
            // Only a non-empty "r" replaces routeParam, so a later link without it keeps the
            // earlier value.
            if (StringUtils.isNotEmpty(data.getQueryParameter("r"))) {
                routeParam = data.getQueryParameter("r");
            }
            String intent_data = data.getQueryParameter("intent");
            if (StringUtils.isNotEmpty(intent_data)) {
                try {
                    JSONObject intent_json = new JSONObject(intent_data);
                    // optInt gives 0 for a missing or non-numeric field; e.g. {"position":5} gives
                    // 5, which the range check turns into 0, while {"position":2} opens the gift
                    // tab. Malformed JSON is caught and leaves the value from the extra.
                    currentPosition = intent_json.optInt("position");
                    if (currentPosition > 3 || currentPosition < 0) {// 不支持的跳转
                        currentPosition = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        selectTab(currentPosition);
    }

    /**
     * Creates the four tab fragments, gives each the position index that selectTab compares
     * against, and installs them all in one transaction.
     */
    private void checkCacheExpiry() {

        homeFragment = new HomeFragment();
        secondFragment = new ArticleFragment();
        thirdFragment = new GiftFragment();
        fourthFragment = new CenterFragment();

        homeFragment.setPosition(0);
        secondFragment.setPosition(1);
        thirdFragment.setPosition(2);
        fourthFragment.setPosition(3);

        fragments.add(homeFragment);
        fragments.add(secondFragment);
        fragments.add(thirdFragment);
        fragments.add(fourthFragment);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Fragments with these tags may already exist after the fragment manager restores state,
        // so they are removed first to avoid stacking duplicates in the container.
        for (int i = 0; i < 4; i++) {
            Fragment old = getSupportFragmentManager().findFragmentByTag(frameTag + i);
            if (old != null) {
                ft.remove(old);
            }
        }

        // Added in the order 0, 1, 3, 2, which only sets drawing order, since selectTab hides all
        // but one.
        ft.add(R.id.containerLayout, homeFragment, frameTag + 0);
        ft.add(R.id.containerLayout, secondFragment, frameTag + 1);
        ft.add(R.id.containerLayout, fourthFragment, frameTag + 3);
        ft.add(R.id.containerLayout, thirdFragment, frameTag + 2);

        // commitAllowingStateLoss does not throw if state has already been saved; the commit runs
        // later on the main thread, ahead of the selectTab transaction queued after it.
        ft.commitAllowingStateLoss();
    }

    @OnClick(R.id.bottomHomeLayout)
    public void clickHome() {
        selectTab(0);
        reportEvent("tab_main");
        reportEventOnce("store");
        MyApplication.getInstance().clearNotice(6);
    }

    @OnClick(R.id.bottomBirthLayout)
    public void clickActivity() {
        // The activity URL is opened only when non-empty; tab 1 is selected in both cases.
        String activeURL = TabIconHelper.getInstance().getActivityUrl();
        if (!TextUtils.isEmpty(activeURL)) {
            openUrl(activeURL);
        }
        selectTab(1);
    }

    @OnClick(R.id.bottomGiftLayout)
    public void clickGift() {
        reportEvent("tab_gift");
        // Uses homeFragment, created in checkCacheExpiry, so this relies on initData having run;
        // the gift dot is hidden on every click.
        homeFragment.scheduleAlarm();
        bottomGiftDot.setVisibility(View.GONE);
        selectTab(2);
        showAdPopup(homeFragment.getEntity());
    }

    @OnClick(R.id.bottomCenterLayout)
    public void clickCenter() {
        selectTab(3);
        reportEvent("tab_center");
        reportEventOnce("uc");
    }


    private void selectTab(int currentPosition) {

        // The parameter shadows the field, so the field is set explicitly here for the receiver
        // and later calls.
        this.currentPosition = currentPosition;
        updateTabIcons(currentPosition);
        updateFragmentVisibility(currentPosition);
    }

    private void updateFragmentVisibility(int currentPosition) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // The shown fragment gets incrementIndex and every hidden one gets onDataLoaded on every
        // selection, including a tap on the tab already selected; all changes go in one commit.
        for (int i = 0; i < fragments.size(); i++) {
            BaseHomeFragment fragment = (BaseHomeFragment) fragments.get(i);
            if (fragment.getPosition() == currentPosition) {
                ft.show(fragment);
                fragment.incrementIndex();
            } else {
                ft.hide(fragment);
                fragment.onDataLoaded();
            }
        }

        ft.commitAllowingStateLoss();
    }

    private void updateTabIcons(int currentPosition) {
        // Only the icon whose index matches is selected; e.g. position 2 selects gift and leaves
        // home, article and center unselected, and the activity icon is always unselected.
        TabIconHelper helper = TabIconHelper.getInstance();
        helper.setTabIcon(bottomHomeIcon, currentPosition == 0, "home");
        helper.setTabIcon(bottomBirthIcon, currentPosition == 1, "article");
        helper.setTabIcon(bottomGiftIcon, currentPosition == 2, "gift");
        helper.setTabIcon(bottomCenterIcon, currentPosition == 3, "center");
        helper.setTabIcon(bottomActivityIcon, false, "activity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The three calls share one try, so if one throws the later ones are skipped and the
        // exception is swallowed.
        try {
            EventBus.getDefault().unregister(this);
            MyApplication.getInstance().clearCaches();
            unregisterReceiver(receiver);
        } catch (Exception e) {

        }
    }

    /**
     * Redraws the tab icons from currentPosition on any broadcast it receives; onDestroy
     * unregisters it.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refresh the tab icons when a notice arrives
            updateTabIcons(currentPosition);
        }
    };

}
