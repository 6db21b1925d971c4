package com.dorvevik.mind.Ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.PassPort.LoginActivity1;
import com.dorvevik.mind.Ui.goods.Shopper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start from the launcher. */
public class StartTest extends AppTest {

    @After
    public void resetSettings() {
        server().store().settings().addProperty("auto_update", false);
    }

    @Test
    public void firstRunGoesFromSplashToTheIntro() {
        List<Activity> shown = AppHost.follow(intent(SplashActivity.class), 2);
        assertEquals(SplashActivity.class, shown.get(0).getClass());
        assertEquals(Launch.class, shown.get(1).getClass());
        assertTrue(server().calls().contains("GET v1/setting/info"));
    }

    @Test
    public void withTheGuideDoneSplashOpensTheHomeTabFilledFromTheServer() {
        guideDone();
        List<Activity> shown = AppHost.follow(intent(SplashActivity.class), 2);
        assertEquals(MainActivity.class, shown.get(1).getClass());
        assertTrue(server().calls().toString(), server().calls().contains("GET v1/layout/index")
                || server().calls().contains("POST v1/layout/index"));
    }

    @Test
    public void aNewerVersionOnTheServerShowsTheUpdateDialog() {
        server().store().settings().addProperty("auto_update", true);
        server().store().settings().addProperty("version_number", 99);
        Activity splash = AppHost.launch(intent(SplashActivity.class));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());
    }

    @Test
    public void aLoggedInStartSendsThePushTokenOfThisDevice() {
        android.provider.Settings.Secure.putString(app().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        com.dorvevik.mind.Ui.PassPort.Accounts.loginBySms(com.dorvevik.mind.Ui.PassPort.Accounts.newPhone());
        int before = server().calls().size();
        AppHost.launch(intent(SplashActivity.class));
        assertTrue(server().calls().subList(before, server().calls().size()).contains("POST v1/common/app_token"));
        long uid = com.dorvevik.mind.Ui.PassPort.Accounts.dbUser().getUserInfo().getUserId();
        assertEquals("9774d56d682e549c", server().store().json("app_tokens", uid).get(0).getAsJsonObject().get("app_token").getAsString());
    }

    @Test
    public void afterTheIntrosTryNowTheNextStartSkipsTheIntro() {
        Activity intro = AppHost.follow(intent(SplashActivity.class), 2).get(1);
        intro.findViewById(R.id.tv_skip).performClick();
        AppHost.launch(shadowOf(intro).getNextStartedActivity());
        assertEquals(MainActivity.class, AppHost.follow(intent(SplashActivity.class), 2).get(1).getClass());
    }

    @Test
    public void aFailedUserInfoAfterTheWeChatSignInHidesTheProgress() {
        String token = Shopper.login().getToken();
        Launch intro = (Launch) AppHost.launch(intent(Launch.class));
        intro.findViewById(R.id.rl_wechatlogin).performClick();
        server().expireToken(token);
        intro.sendBroadcast(new Intent("cn.dorvevik.mind.broadcastreceiverregister.WXOAUTHCALLBACK"));
        AppHost.settle(intro);
        assertTrue(server().calls().contains("POST v2/user"));
        assertFalse(intro.isProgressBarShown());
    }

    @Test
    public void aCouponLinkThatCameInLoggedOutOpensAfterTheLogIn() {
        guideDone();
        Activity splash = AppHost.launch(intent(SplashActivity.class).setData(Uri.parse("http://wechat.shop.example/coupon?app=1")));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_normal).performClick();
        Activity login = AppHost.launch(shadowOf(main.get()).getNextStartedActivity());
        assertEquals(LoginActivity1.class, login.getClass());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        Shopper.login();
        login.finish();
        main.pause().resume();
        assertEquals(com.dorvevik.mind.Ui.UserCenter.activity.coupon.MyCouponActivity.class.getName(),
                shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theUpdateIsDownloadedWhereTheDialogInstallsItFrom() throws InterruptedException {
        server().store().settings().addProperty("auto_update", true);
        server().store().settings().addProperty("version_number", 99);
        Activity splash = AppHost.launch(intent(SplashActivity.class));
        ShadowDialog.getLatestDialog().findViewById(R.id.down_bt).performClick();
        AppHost.settle(splash);
        Intent install = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        File apk = new File(install.getData().getPath());
        for (int i = 0; i < 50 && apk.length() < 4; i++) {
            Thread.sleep(50);
        }
        assertEquals(4, apk.length());
    }
}
