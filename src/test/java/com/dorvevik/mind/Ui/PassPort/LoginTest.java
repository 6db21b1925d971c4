package com.dorvevik.mind.Ui.PassPort;

import android.app.Activity;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.MainActivity;
import com.dorvevik.mind.dao.DBUser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Log in with phone and password, with an SMS code, and through WeChat and QQ. */
public class LoginTest extends AppTest {

    @Before
    public void loggedOut() {
        Accounts.freshDatabase();
    }

    @Test
    public void passwordLogInSavesTheUserAndTheUserCentreShowsTheNickname() {
        String phone = Accounts.newPhone();
        Accounts.registerWithPassword(phone, "secret88");
        assertNull(Accounts.dbUser());
        Accounts.loginByPassword(phone, "secret88");
        DBUser user = Accounts.dbUser();
        assertNotNull(user);
        assertEquals(server().store().userByPhone(phone).get("uid").getAsLong(), (long) user.getId());
        Activity main = AppHost.launch(intent(MainActivity.class).putExtra("from", "usercenter"));
        assertTrue(AppHost.describe(main), AppHost.describe(main).contains("用户" + phone.substring(7)));
    }

    @Test
    public void smsCodeLogInSavesTheUser() {
        String phone = Accounts.newPhone();
        Accounts.loginBySms(phone);
        assertTrue(server().calls().contains("POST v1/login/sms"));
        assertEquals(server().store().userByPhone(phone).get("uid").getAsLong(), (long) Accounts.dbUser().getId());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        String phone = Accounts.newPhone();
        Accounts.registerWithPassword(phone, "secret88");
        Accounts.loginByPassword(phone, "secret99");
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(Accounts.dbUser());
    }

    @Test
    public void anEmptyPhoneIsRefusedBeforeAnyRequest() {
        LoginActivity login = (LoginActivity) AppHost.launch(intent(LoginActivity.class));
        int before = server().calls().size();
        Accounts.click(login, R.id.loginBtn);
        assertEquals(login.getString(R.string.hint_login_phone_num_2), ShadowToast.getTextOfLatestToast());
        assertEquals(before, server().calls().size());
    }

    @Test
    public void qqReportsNotInstalled() {
        LoginActivity login = (LoginActivity) AppHost.launch(intent(LoginActivity.class));
        Accounts.click(login, R.id.qqoauthBtn);
        assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());
        assertNull(Accounts.dbUser());
    }

    @Test
    public void weChatReportsNotInstalled() {
        LoginActivity login = (LoginActivity) AppHost.launch(intent(LoginActivity.class));
        Accounts.click(login, R.id.wxoauthBtn);
        assertEquals("您还未安装微信客户端呢", ShadowToast.getTextOfLatestToast());
        assertNull(Accounts.dbUser());
    }

    @Test
    public void theBackKeyWithoutLoggingInReportsNoLogIn() {
        LoginActivity login = (LoginActivity) AppHost.launch(intent(LoginActivity.class));
        login.onBackPressed();
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, org.robolectric.Shadows.shadowOf(login).getResultCode());
        assertNull(Accounts.dbUser());
    }
}
