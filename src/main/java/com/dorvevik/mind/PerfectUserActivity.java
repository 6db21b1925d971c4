/*
 * Runs a two-step registration completion in a pager: a phone step (FastLoginFragment), then a
 * birthday profile step (PerfectUserFragment), both given the "token" and "unionId" extras.
 * Swiping is off, so only advancePage moves forward, and a "hasPhone" extra starts on the second
 * step. Back, from the key or the bar, on the phone step shows a confirmation dialog whose buttons
 * stay or leave; on the second step it leaves at once. Leaving goes through finishRegistration,
 * which opens MainFrameActivity first when the flow was started with "fromStart". Analytics events
 * record views and exits of each step.
 */
package com.dorvevik.mind;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevik.mind.fragement.FastLoginFragment;
import com.dorvevik.mind.fragement.PerfectUserFragment;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.DialogUtils;
import com.dorvevik.mind.view.CustomViewPager;

import java.util.ArrayList;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

public class PerfectUserActivity extends BaseFragmentActivity {

    TextView tabPhone;
    TextView tabBirthday;
    private CustomViewPager pager;
    private FastLoginFragment loginFragment;
    private PerfectUserFragment profileFragment;
    /**
     * Pages in order: index 0 the phone step, 1 the profile step; handleBack and the tab listener
     * rely on these indices.
     */
    ArrayList pages = new ArrayList();
    private String unionId;
    private String token;
    boolean fromStart;
    private LinearLayout rootView;
    private final String successMessage = "完善手机即可成功注册<br/>还可获得200元新人红包";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_perfect_user);
        initViews();
    }

    public void initViews() {
        // Holds the back bar view; it only receives the back click listener.
        rootView = (LinearLayout) findViewById(R.id.bar_back);
        tabPhone = (TextView) findViewById(R.id.tab_phone);
        tabBirthday = (TextView) findViewById(R.id.tab_birth);
        pager = (CustomViewPager) findViewById(R.id.pager);
        fromStart = getIntent().getBooleanExtra("fromStart", false);
        unionId = getIntent().getStringExtra("unionId");
        token = getIntent().getStringExtra("token");
        loginFragment = FastLoginFragment.newInstanceWithToken(fromStart, true, token, unionId);
        profileFragment = PerfectUserFragment.newInstance(fromStart, token, unionId);
        pages.add(loginFragment);
        pages.add(profileFragment);
        // Swiping is off, so steps change only through setCurrentItem calls such as advancePage.
        pager.setCanTouch(false);
        pager.setAdapter(new RegisterPagerAdapter(this, getSupportFragmentManager()));
        pager.setOnPageChangeListener(new PageChangeListener(this));

        rootView.setOnClickListener(new BackBarClickListener(this));
        // A user who already has a phone skips straight to the profile step.
        if (getIntent().getBooleanExtra("hasPhone", false)) {
            advancePage();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean st = false;
        // Every back key event is consumed and routed to handleBack, so the system never finishes
        // the activity directly.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            handleBack();
            st = true;
        } else {
            st = super.onKeyDown(keyCode, event);
        }

        return st;
    }

    public void handleBack() {
        // On the phone step leaving needs confirmation; on the profile step it happens at once.
        if (pager.getCurrentItem() == 0) {
            AppUtils.reportEvent(this, "Finish_phone", "exit");
            DialogUtils.showConfirmDialog(this,
                    successMessage,
                    "继续完善", new ContinueListener(this), "返回", new ReturnListener(this));
            // Logs "view" when the dialog is shown; its buttons later log "continue" or "exit".
            reportFinishExit("view");
        } else if (pager.getCurrentItem() == 1) {//非首页
            AppUtils.reportEvent(this, "Finish_birth", "exit");
            finishRegistration();
        }
    }

    public void finishRegistration() {
        // From the startup flow the main screen opens before finishing; otherwise the screen just
        // closes.
        if (fromStart) {
            Intent i = new Intent();
            i.setClass(this, MainFrameActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivity(i);
            // Must follow startActivity to apply to that transition.
            overridePendingTransition(AppUtils.getOpenEnterAnim(getApplicationContext()), AppUtils.getOpenExitAnim(getApplicationContext()));
            this.finish();
        } else {
            this.finish();
        }
    }

    public void advancePage() {
        // Guards a call made before initViews has set the pager.
        if (pager != null) {
            AppUtils.reportEvent(this, "Finish_birth", "view");
            // On the last step ViewPager clamps the index, so the page stays put.
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        }
    }

    public void reportFinishExit(String action) {
        AppUtils.reportEvent(this, "Finish_phone_exit", action);
    }

    /** The two steps: phone, then birthday profile. */
    static class RegisterPagerAdapter extends FragmentPagerAdapter {
        final PerfectUserActivity a;

        RegisterPagerAdapter(PerfectUserActivity a, FragmentManager fm) {
            super(fm);
            this.a = a;
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) a.pages.get(position);
        }

        @Override
        public int getCount() {
            return a.pages.size();
        }
    }

    /** Highlights the tab of the step shown. */
    static class PageChangeListener implements ViewPager.OnPageChangeListener {
        final PerfectUserActivity a;

        PageChangeListener(PerfectUserActivity a) {
            this.a = a;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Exactly one tab is selected, matching the page index.
            a.tabPhone.setSelected(position == 0);
            a.tabBirthday.setSelected(position == 1);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /** The bar's back arrow acts as the back key. */
    static class BackBarClickListener implements View.OnClickListener {
        final PerfectUserActivity a;

        BackBarClickListener(PerfectUserActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.handleBack();
        }
    }

    /** "继续完善": stays on the phone step. */
    static class ContinueListener implements DialogInterface.OnClickListener {
        final PerfectUserActivity a;

        ContinueListener(PerfectUserActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            a.reportFinishExit("continue");
            // Only closes the dialog; the user stays on the phone step.
            dialog.dismiss();
        }
    }

    /** "返回": leaves the registration. */
    static class ReturnListener implements DialogInterface.OnClickListener {
        final PerfectUserActivity a;

        ReturnListener(PerfectUserActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            a.reportFinishExit("exit");
            a.finishRegistration();
        }
    }
}
