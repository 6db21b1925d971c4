/*
 * First-run guide: three pager pages, with icons and a page indicator that depend on a random
 * choice made for each instance, plus ways to start, skip, log in, register or sign in with
 * WeChat. Login, register and the start and skip buttons mark the guide done in PrefUtils and
 * finish; start and skip only go on while the user agreement is accepted, which toggleAgreement
 * flips and shows. WeChat sign-in marks the guide done, sends an auth request and stays open under
 * a loading dialog that onResume dismisses. A broadcast registered in onCreate and unregistered in
 * onDestroy finishes the guide, and the back key is swallowed.
 */
package com.dorvevik.mind;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.adapter.GuidePagerAdapter;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.PayHelper;
import com.dorvevik.mind.utils.PrefUtils;

import java.util.ArrayList;
import java.util.Random;

public class GuideForNew extends Activity {


    private Button startButton, agreeButton;
    private ViewPager viewPager;
    LinearLayout indicatorLayout;

    /**
     * The three inflated page views, handed as they are to the pager adapter.
     */
    ArrayList pageViews = new ArrayList();

    /**
     * Indexed by page: page i shows activeIconIds[i] when useAltLayout is true, otherwise
     * inactiveIconIds[i], so both arrays need one entry for each of the three pages.
     */
    private int[] activeIconIds = new int[]{R.drawable.icon_person, R.drawable.icon_heart_active, R.drawable.icon_save_active};
    private int[] inactiveIconIds = new int[]{R.drawable.icon_person_no, R.drawable.icon_guide_heart_no, R.drawable.icon_save_no};
    private String eventName = "First_Login";
    ArrayList pages = new ArrayList();
    private TextView skipText;
    /**
     * Starts accepted. toggleAgreement flips it, and enterMain and the bottom bar refuse to go on
     * while it is false.
     */
    boolean agreed = true;
    private LinearLayout bottomBar;


    /**
     * Chosen once per activity instance, so a recreated guide may show the other variant. True
     * shows the indicator and the active icons.
     */
    boolean useAltLayout = new Random().nextBoolean();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_guide_new);
        trackFirstLogin("view");
        // wxApi has to be created and registered here before weixinLogin can send its request.
        wxApi = WXAPIFactory.createWXAPI(GuideForNew.this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // killReceiver is built when the activity is constructed, so it already exists here;
        // onDestroy unregisters it.
        registerReceiver(killReceiver, new IntentFilter("com.octinn.kill_guide"));
        skipText = (TextView) findViewById(R.id.skip_text);
        indicatorLayout = (LinearLayout) findViewById(R.id.g_pager_controller);
        viewPager = (ViewPager) findViewById(R.id.guide_pager);
        agreeButton = (Button) findViewById(R.id.agree_button);
        pageViews = new ArrayList();
        // Turns off Umeng's automatic duration tracking for activities; onResume and onPause
        // report the page by class name instead.
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.onEvent(GuideForNew.this, "GuideStart");
        indicatorLayout.setVisibility(useAltLayout ? View.VISIBLE : View.GONE);
        for (int i = 0; i < 3; i++) {
            View view = getLayoutInflater().inflate(R.layout.guide_page_item_layout, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.guide_item_icon);
            imageView.setBackgroundResource(useAltLayout ? activeIconIds[i] : inactiveIconIds[i]);
            pageViews.add(view);
        }
        viewPager.setAdapter(new GuidePagerAdapter(pageViews));
        viewPager.setOnPageChangeListener(new GuidePageChangeListener(this));
        agreeButton.setOnClickListener(new GuideStartClickListener(this));
        startButton = (Button) findViewById(R.id.start_button);
        // The start button's listener tracks skip and then calls enterMain, the same path as
        // agreeButton apart from the event label.
        startButton.setOnClickListener(new GuideSkipClickListener(this));

        TextView userOrder = (TextView) findViewById(R.id.user_order_auth);
        // The HTML u tag underlines the agreement label so it reads as a link.
        userOrder.setText(Html.fromHtml("<u>" + "用户协议" + "</u>"));
        userOrder.setOnClickListener(new AgreementClickListener(this));
        ImageView agreeBtn = (ImageView) findViewById(R.id.auth_box);
        agreeBtn.setOnClickListener(new AgreeToggleClickListener(this,agreeBtn));
        bottomBar = (LinearLayout) findViewById(R.id.bottom_start_bar);


        TextView loginText = (TextView) findViewById(R.id.login_text);
        TextView registerText = (TextView) findViewById(R.id.register_text);
        bottomBar.setOnClickListener(new BottomBarClickListener(this));
        loginText.setOnClickListener(new LoginClickListener(this));
        registerText.setOnClickListener(new RegisterClickListener(this));

    }

    private void toggleAgreement(ImageView agreeBtn) {

        // Refused shows the light shapes and the unchecked icon; accepted shows the main and dark
        // shapes and the checked icon. Only startButton, the box and the bottom bar are restyled.
        agreed=!agreed;
        if(!agreed)
        {
            startButton.setBackgroundResource(R.drawable.shape_light);
            agreeBtn.setBackgroundResource(R.drawable.icon_alert_no);
            bottomBar.setBackgroundResource(R.drawable.shape_light);
        }else {
            startButton.setBackgroundResource(R.drawable.shape_main);
            agreeBtn.setBackgroundResource(R.drawable.icon_alert_corret);
            bottomBar.setBackgroundResource(R.drawable.shape_dark);
        }
    }

    BroadcastReceiver killReceiver = new KillGuideReceiver(this);


    /**
     * Marks the guide done before login happens, then replaces this screen with LoginActivity and
     * passes fromStart.
     */
    final void goToLogin() {
        PrefUtils.setGuideDone(this
                .getApplicationContext());
        Intent i = new Intent();
        i.setClass(this, LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        i.putExtra("fromStart", true);
        startActivity(i);
        overridePendingTransition(AppUtils.getCloseEnterAnim(getApplicationContext()), AppUtils.getCloseExitAnim(getApplicationContext()));
        finish();
    }


    public void enterMain() {
        // While the agreement is refused, a toast is shown and nothing else happens; otherwise the
        // guide is marked done and replaced by MainFrameActivity.
        if(!agreed)
        {
            VdsAgent.showToast(Toast.makeText(this,"请先同意用户协议",Toast.LENGTH_SHORT));
            return;
        }
        PrefUtils.setGuideDone(this
                .getApplicationContext());


        Intent i = new Intent();
        i.setClass(this, MainFrameActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivity(i);
        overridePendingTransition(AppUtils.getCloseEnterAnim(getApplicationContext()), AppUtils.getCloseExitAnim(getApplicationContext()));
        finish();

    }



    final void weixinLogin() {

        // Network is checked first, then whether WeChat is installed, each with its own toast.
        // Only then is the guide marked done and a snsapi_userinfo auth request sent with state
        // start. This method does not finish the activity.
        if (!ApiClient.isNetworkAvailable(GuideForNew.this)) {
            showToast("没有连接网络");
            return;
        }
        if (!isWeixinInstalled()) {
            showToast("尚未安装微信");
            return;
        }
        PrefUtils.setGuideDone(this
                .getApplicationContext());
        MobclickAgent.onEvent(GuideForNew.this,
                "weixin_auth");

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "start";
        wxApi.sendReq(req);

        showLoadingDialog();
        MobclickAgent.onEvent(GuideForNew.this, "weixin_login");
    }

    public void trackFirstLogin(String action) {
        AppUtils.onEvent(this, eventName, action);
    }

    public void showToast(String msg) {
        VdsAgent.showToast(Toast.makeText(GuideForNew.this, msg, Toast.LENGTH_SHORT));
    }

    private Dialog loadingDialog;

    public void showLoadingDialog() {

        // The dialog is created and shown only while none exists. onResume dismisses it and
        // clears the reference, so a later call shows a new one.
        if (loadingDialog == null) {

            loadingDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
            View view = getLayoutInflater().inflate(R.layout.loading, null);
            dialogImage = (ImageView) view.findViewById(R.id.parsentImage);
            Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.animation);
            dialogImage.startAnimation(operatingAnim);
            WindowManager.LayoutParams lp = loadingDialog.getWindow().getAttributes();
            // The dialog fills the window and dims what is behind it to half.
            lp.width = WindowManager.LayoutParams.FILL_PARENT;
            lp.height = WindowManager.LayoutParams.FILL_PARENT;
            lp.x = 0;
            lp.y = 0;
            lp.gravity = Gravity.CENTER;
            lp.dimAmount = 0.5f;
            loadingDialog.getWindow().setAttributes(lp);
            loadingDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            loadingDialog.setContentView(view);
            loadingDialog.setCanceledOnTouchOutside(true);
            VdsAgent.showDialog(loadingDialog);
        }
    }

    private ImageView dialogImage;
    IWXAPI wxApi;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(killReceiver);
    }

    private boolean isWeixinInstalled() {
        // weixinLogin stops with a toast when this check returns false.
        PayHelper helper = PayHelper.a(this);
        return helper.a();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so back does not close the guide; only its buttons or
        // the broadcast do.
        if (keyCode == KeyEvent.KEYCODE_HOME
                || keyCode == KeyEvent.KEYCODE_BACK) {

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.dorvevik.stats.Analytics.onResume(getApplicationContext());
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(getLocalClassName());
        if (loadingDialog != null) {
            // dialogImage is set together with the dialog in showLoadingDialog. The reference is
            // cleared either way, so the next showLoadingDialog builds a new dialog.
            if (dialogImage != null) {
                loadingDialog.dismiss();
                dialogImage.clearAnimation();
            }
            loadingDialog = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.dorvevik.stats.Analytics.onPause(getApplicationContext());
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(getLocalClassName());
    }

    /** The guide's pages, one view each. */
    static class GuidePagerAdapter extends android.support.v4.view.PagerAdapter {
        final ArrayList views;

        GuidePagerAdapter(ArrayList views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is keyed by its own view, which is what instantiateItem returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(android.view.ViewGroup container, int position) {
            View view = (View) views.get(position);
            // A view can have only one parent, so destroyItem removes it again before the pager
            // adds it back.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(android.view.ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /** Marks the page's dot in the indicator and counts the page seen. */
    static class GuidePageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        final GuideForNew a;

        GuidePageChangeListener(GuideForNew a) {
            this.a = a;
        }

        @Override
        public void onPageSelected(int position) {
            // Marks only the dot at the selected position. With the indicator hidden, the loop
            // still runs over whatever children the layout has.
            for (int i = 0; i < a.indicatorLayout.getChildCount(); i++) {
                a.indicatorLayout.getChildAt(i).setSelected(i == position);
            }
            // Positions count from 0, so the first page is tracked as page1 and the third as
            // page3.
            a.trackFirstLogin("page" + (position + 1));
        }
    }

    /** Starts using the app. */
    static class GuideStartClickListener implements View.OnClickListener {
        final GuideForNew a;

        GuideStartClickListener(GuideForNew a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.trackFirstLogin("start");
            a.enterMain();
        }
    }

    /** Skips the guide. */
    static class GuideSkipClickListener implements View.OnClickListener {
        final GuideForNew a;

        GuideSkipClickListener(GuideForNew a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.trackFirstLogin("skip");
            a.enterMain();
        }
    }

    /** The bottom bar signs in with WeChat, once the agreement is accepted. */
    static class BottomBarClickListener implements View.OnClickListener {
        final GuideForNew a;

        BottomBarClickListener(GuideForNew a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            if (!a.agreed) {
                a.showToast("请先同意用户协议");
                return;
            }
            a.trackFirstLogin("weixin");
            a.weixinLogin();
        }
    }

    static class AgreementClickListener implements View.OnClickListener {
        final GuideForNew a;

        AgreementClickListener(GuideForNew a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            // Opens the agreement bundled in the app's assets in WebBrowserActivity, passed
            // through the url extra; the guide stays open.
            a.startActivity(new Intent(a, WebBrowserActivity.class).putExtra("url", "file:///android_asset/agreement.html"));
        }
    }

    static class AgreeToggleClickListener implements View.OnClickListener {
        final GuideForNew a;
        final ImageView box;

        AgreeToggleClickListener(GuideForNew a, ImageView box) {
            this.a = a;
            this.box = box;
        }

        @Override
        public void onClick(View v) {
            a.toggleAgreement(box);
        }
    }

    static class LoginClickListener implements View.OnClickListener {
        final GuideForNew a;

        LoginClickListener(GuideForNew a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.trackFirstLogin("login");
            a.goToLogin();
        }
    }

    static class RegisterClickListener implements View.OnClickListener {
        final GuideForNew a;

        RegisterClickListener(GuideForNew a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.trackFirstLogin("register");
            // Marks the guide done, starts phone registration and closes the guide.
            PrefUtils.setGuideDone(a.getApplicationContext());
            a.startActivity(new Intent(a, NewPhoneRegistActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION));
            a.finish();
        }
    }

    /** Sent once the user has got in another way (login, WeChat): the guide closes. */
    static class KillGuideReceiver extends BroadcastReceiver {
        final GuideForNew a;

        KillGuideReceiver(GuideForNew a) {
            this.a = a;
        }

        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            // Only finishes; the guide-done flag is left as it is.
            a.finish();
        }
    }
}
