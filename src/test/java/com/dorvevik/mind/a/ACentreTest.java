package com.dorvevik.mind.a;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorvevik.mind.AddbirthdayActivity;
import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.ChooseCityActivity;
import com.dorvevik.mind.FeedbackActivity;
import com.dorvevik.mind.LoginActivity;
import com.dorvevik.mind.MainFrameActivity;
import com.dorvevik.mind.PerfectUserActivity;
import com.dorvevik.mind.R;
import com.dorvevik.mind.SettingActivity;
import com.dorvevik.mind.WebBrowserActivity;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.entity.UserInfo;
import com.dorvevik.mind.utils.PrefUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The personal centre, the settings, the feedback. */
public class ACentreTest extends AppTest {

    /** A new account, registered through A's screens, whose profile (name, birthday) is saved on the server. */
    private static String signedInWithProfile(String name) {
        String phone = "137" + String.format("%08d", (long) (Math.random() * 1e8));
        ALoginTest.register(phone, "secret12");
        UserInfo me = PrefUtils.getUserInfo(app());
        me.setName(name);
        me.setYear(1992);
        me.setMonth(4);
        me.setDay(5);
        PrefUtils.saveUserInfo(app(), me);
        ApiClient.uploadUser(null);
        for (int i = 0; i < 50 && !server().calls().contains("POST a/v1/user/update"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return phone;
    }

    @Test
    public void theCentreTabShowsTheSignedInAccount() {
        String phone = signedInWithProfile("林小夏");
        UserInfo bare = new UserInfo();
        bare.setToken(PrefUtils.getToken(app()));
        PrefUtils.saveUserInfo(app(), bare);
        Activity main = AppHost.launch(intent(MainFrameActivity.class).putExtra("position", 3));
        assertEquals("林小夏", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        assertTrue(server().store().userByPhone(phone).get("birthday").getAsString().equals("1992-04-05"));
    }

    @Test
    public void aNewUsersCompletedProfileOpensTheOwnBirthdayFromTheCentre() {
        String phone = "137" + String.format("%08d", (long) (Math.random() * 1e8));
        ALoginTest.register(phone, "secret12");
        Activity perfect = AppHost.launch(intent(PerfectUserActivity.class).putExtra("hasPhone", true)
                .putExtra("token", PrefUtils.getToken(app())));
        ((EditText) perfect.findViewById(R.id.fragment_per_user_name_input_et)).setText("许小满");
        ((RadioButton) perfect.findViewById(R.id.fragment_per_user_man_rb)).setChecked(true);
        perfect.findViewById(R.id.fragment_per_user_next_tv).performClick();
        android.view.View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((NumberPicker) ((ViewGroup) ((ViewGroup) ANewcomerTest.byText(picker, "确定").getParent().getParent())
                .getChildAt(1)).getChildAt(0)).setValue(1992);
        ANewcomerTest.byText(picker, "确定").performClick();
        perfect.findViewById(R.id.fragment_per_user_next_bt).performClick();
        Intent next = shadowOf(perfect).getNextStartedActivity();
        assertNotNull(AppHost.describe(perfect), next);
        assertEquals(1992, PrefUtils.getUserInfo(app()).getYear());
        assertEquals(Person.GENDER_MALE, PrefUtils.getUserInfo(app()).getGender());

        Activity main = AppHost.launch(next.putExtra("position", 3));
        assertEquals("许小满", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        main.findViewById(R.id.user_icon).performClick();
        Intent own = shadowOf(main).getNextStartedActivity();
        assertNotNull(AppHost.describe(main), own);
        assertEquals(AddbirthdayActivity.class.getName(), own.getComponent().getClassName());
        // the server keeps 1 for a man
        assertEquals(1, server().store().userByPhone(phone).get("gender").getAsInt());
    }

    @Test
    public void theCouponsEntryOpensTheLoginOnceForAUserWithoutAPhone() {
        Activity main = AppHost.launch(intent(MainFrameActivity.class).putExtra("position", 3));
        main.findViewById(R.id.coupon_post_ll).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertNotNull(AppHost.describe(main), login);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aNewUserWhoChoseNoGenderIsAskedForIt() {
        ALoginTest.register("137" + String.format("%08d", (long) (Math.random() * 1e8)), "secret12");
        Activity perfect = AppHost.launch(intent(PerfectUserActivity.class).putExtra("hasPhone", true)
                .putExtra("token", PrefUtils.getToken(app())));
        AppHost.settle(perfect);
        ((EditText) perfect.findViewById(R.id.fragment_per_user_name_input_et)).setText("许小满");
        perfect.findViewById(R.id.fragment_per_user_next_bt).performClick();
        assertEquals("请设置性别", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theChosenCityIsSavedAndShownAgain() {
        Activity settings = AppHost.launch(intent(SettingActivity.class));
        settings.findViewById(R.id.chooseCity).performClick();
        Intent choose = shadowOf(settings).getNextStartedActivity();
        Activity chooser = AppHost.launch(choose);
        GridView hot = (GridView) chooser.findViewById(R.id.hot_city_grid);
        assertNotNull(AppHost.describe(chooser), hot);
        hot.performItemClick(hot.getChildAt(1), 1, 1);
        String city = PrefUtils.getCity(app()).getName();
        assertTrue(chooser.isFinishing());
        shadowOf(settings).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        assertEquals(city, ((TextView) settings.findViewById(R.id.cityName)).getText().toString());
        Activity again = AppHost.launch(intent(SettingActivity.class));
        assertEquals(city, ((TextView) again.findViewById(R.id.cityName)).getText().toString());
        assertTrue(!"北京".equals(city));
    }

    /** A page opened by a link keeps its encoded query values when the referrer is put in. */
    @Test
    public void aLinkedPageKeepsItsEncodedQueryWhenTheReferrerIsPutIn() {
        String page = server().baseUrl() + "h5/a/strategy?q=a%26b&r=old";
        Activity web = AppHost.launch(intent(WebBrowserActivity.class).setData(Uri.parse(
                "xydd://web?intent=" + Uri.encode("{\"url\":\"" + page + "\"}") + "&r=centre")));
        WebView view = ReflectionHelpers.getField(web, "webView");
        assertEquals(server().baseUrl() + "h5/a/strategy?q=a%26b&r=centre", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void feedbackIsSentAndListed() {
        signedInWithProfile("周小北");
        Activity feedback = AppHost.launch(intent(FeedbackActivity.class));
        ((EditText) feedback.findViewById(R.id.input_et)).setText("希望能增加农历提醒");
        feedback.findViewById(R.id.conform_btn).performClick();
        AppHost.settle(feedback);
        assertEquals("反馈已发送，谢谢您的建议", ShadowToast.getTextOfLatestToast());
        assertTrue(server().calls().contains("POST a/v1/feedback/add"));
        String shown = AppHost.texts(feedback.findViewById(R.id.lv_me));
        assertTrue(shown, shown.contains("希望能增加农历提醒"));
    }
}
