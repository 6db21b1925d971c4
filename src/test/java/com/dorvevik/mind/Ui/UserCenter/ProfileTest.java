package com.dorvevik.mind.Ui.UserCenter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.widget.PopupWindow;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.MainActivity;
import com.dorvevik.mind.Ui.PassPort.Accounts;
import com.dorvevik.mind.Ui.popup.DatePopup;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user centre and the profile: nickname, gender, birthday, avatar, phone binding, log out. */
public class ProfileTest extends AppTest {
    private String phone;

    @Before
    public void loggedIn() {
        Accounts.freshDatabase();
        phone = Accounts.newPhone();
        shadowOf(Accounts.loginBySms(phone)).clearNextStartedActivities();   // the set-password offer
    }

    private JsonObject serverUser() {
        return server().store().userByPhone(phone);
    }

    /** Opens the screen that the account screen starts on a click of this row. */
    private Activity open(Activity account, int row) {
        Accounts.click(account, row);
        return AppHost.launch(shadowOf(account).getNextStartedActivity());
    }

    private String userCentre() {
        return AppHost.describe(AppHost.launch(intent(MainActivity.class).putExtra("from", "usercenter")));
    }

    @Test
    public void aNewNicknameIsSavedAndTheUserCentreShowsItAfterReload() {
        Activity account = AppHost.launch(intent(AccountManager.class));
        Activity nick = open(account, R.id.nick_relative);
        Accounts.type(nick, R.id.editText14, "小明同学");
        Accounts.click(nick, R.id.title_right_text_1);
        assertTrue(nick.isFinishing());
        assertEquals("小明同学", serverUser().get("nick_name").getAsString());
        assertTrue(userCentre().contains("小明同学"));
    }

    @Test
    public void aTooShortNicknameIsRefusedBeforeAnyRequest() {
        Activity nick = AppHost.launch(intent(ChangeNickName.class));
        int asked = server().calls().size();
        Accounts.type(nick, R.id.editText14, "ab");
        Accounts.click(nick, R.id.title_right_text_1);
        assertEquals("昵称不能小于4个字符", ShadowToast.getTextOfLatestToast());
        assertFalse(server().calls().subList(asked, server().calls().size()).contains("POST v1/user/nick_name"));
    }

    @Test
    public void genderAndBirthdayAreSaved() {
        Activity account = AppHost.launch(intent(AccountManager.class));
        Activity sex = open(account, R.id.sex_relative);
        Accounts.click(sex, R.id.change_sex_woman_layout);
        assertEquals(2, serverUser().get("gender").getAsInt());

        Accounts.click(account, R.id.birth_relative);
        DatePopup date = ReflectionHelpers.getField(account, "datePop");
        date.setDate("1990-05-20", 1);
        date.getContentView().findViewById(R.id.pop_date_confrim).performClick();
        AppHost.settle(account);
        assertEquals("1990-05-20 00:00:00", serverUser().get("birthday").getAsString());
    }

    @Test
    public void aBirthdayPickedOnTheSolarWheelIsSavedAsPicked() {
        Activity account = AppHost.launch(intent(AccountManager.class));
        Accounts.click(account, R.id.birth_relative);
        DatePopup date = ReflectionHelpers.getField(account, "datePop");
        assertTrue(((android.widget.RadioButton) date.getContentView().findViewById(R.id.pop_date_calendar_radio)).isChecked());
        ((com.dorvevik.mind.widget.WheelView.DateSelectorWheelView) date.getContentView()
                .findViewById(R.id.pop_date_calendar_wheel)).setDate("1988-11-03");
        LoggedIn.click(date.getContentView(), "确定");
        AppHost.settle(account);
        assertEquals("1988-11-03 00:00:00", serverUser().get("birthday").getAsString());
    }

    @Test
    public void aCroppedPictureIsUploadedAsTheAvatar() {
        Activity account = AppHost.launch(intent(AccountManager.class));
        Accounts.click(account, R.id.portrait_relative);
        PopupWindow pop = ReflectionHelpers.getField(account, "pop");
        pop.getContentView().findViewById(R.id.tv_pop_address_comfirm).performClick();
        Intent pick = shadowOf(account).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(account).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://media/external/images/media/1")));
        Intent crop = shadowOf(account).getNextStartedActivity();
        Bitmap picture = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        shadowOf(account).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        AppHost.settle(account);
        String avatar = serverUser().get("avatar").getAsString();
        assertFalse(avatar.isEmpty());
        assertTrue(server().calls().contains("POST v1/upload/image"));
    }

    @Test
    public void anotherPhoneIsBoundWithItsCode() {
        String other = Accounts.newPhone();
        Activity bind = AppHost.launch(intent(BindPhoneNum.class));
        Accounts.type(bind, R.id.editText15, other);
        Accounts.click(bind, R.id.textView50);
        Accounts.type(bind, R.id.editText16, server().smsCode(other));
        Accounts.click(bind, R.id.title_right_text_1);
        assertTrue(bind.isFinishing());
        assertNull(server().store().userByPhone(phone));
        assertTrue(server().store().userByPhone(other) != null);
    }

    @Test
    public void logOutReturnsToTheLoggedOutUserCentre() {
        Activity account = AppHost.launch(intent(AccountManager.class));
        Accounts.click(account, R.id.exitBtn);
        PopupWindow pop = ReflectionHelpers.getField(account, "pop");
        pop.getContentView().findViewById(R.id.tv_pop_address_comfirm).performClick();
        assertTrue(account.isFinishing());
        assertNull(Accounts.dbUser());
        Activity main = AppHost.launch(intent(MainActivity.class).putExtra("from", "usercenter"));
        assertTrue(main.findViewById(R.id.tv_unloginTips).isShown());
    }

    /** WeChat's bind answer is taken from the app itself, never from another app on the device. */
    @Test
    public void aBindAnswerFromAnotherAppBindsNothingWhileTheAppsOwnBinds() throws Exception {
        List<String> bound = asked("v1/user/bind_open", "open_id");
        Activity account = AppHost.launch(intent(AccountManager.class));
        Intent answer = new Intent("cn.dorvevik.mind.broadcastreceiverregister.BINDCALLBACK").putExtra("accessToken", "t");
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app().getPackageManager()).installPackage(other);
        app().createPackageContext(other.packageName, 0).sendBroadcast(new Intent(answer).putExtra("openid", "other"));
        app().sendBroadcast(new Intent(answer).setPackage(app().getPackageName()).putExtra("openid", "own"));
        AppHost.settle(account);
        assertEquals(Collections.singletonList("own"), bound);
    }
}
