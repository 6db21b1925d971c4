package com.dorvevik.mind.Ui.PassPort;

import android.app.Activity;
import android.content.Intent;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register by SMS code, set a password, find (reset) it; a wrong code is refused. */
public class RegisterTest extends AppTest {

    @Before
    public void loggedOut() {
        Accounts.freshDatabase();
    }

    @Test
    public void aNewPhoneRegistersByCodeAndSetsAPassword() {
        String phone = Accounts.newPhone();
        LoginActivity login = Accounts.loginBySms(phone);
        assertNotNull(server().store().userByPhone(phone));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(SetPassWord.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("type", 0));
        Activity set = AppHost.launch(next);
        Accounts.type(set, R.id.editText12, "first123");
        Accounts.type(set, R.id.editText13, "first123");
        Accounts.click(set, R.id.commitBtn);
        assertEquals("first123", server().store().userByPhone(phone).get("password").getAsString());
        assertNotNull(Accounts.dbUser());
    }

    /** Opens find-password from the login screen's password form and asks for a code. */
    private Activity findPassword(String phone) {
        Accounts.registerWithPassword(phone, "first123");
        LoginActivity login = (LoginActivity) AppHost.launch(intent(LoginActivity.class));
        Accounts.type(login, R.id.login_username, phone);
        Accounts.click(login, R.id.login_switch_mode);
        Accounts.click(login, R.id.fpwdBtn);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RegAndVerActivity.class.getName(), next.getComponent().getClassName());
        Activity reg = AppHost.launch(next);
        Accounts.click(reg, R.id.getVerBtn);
        return reg;
    }

    @Test
    public void findPasswordResetsIt() {
        String phone = Accounts.newPhone();
        Activity reg = findPassword(phone);
        Accounts.type(reg, R.id.verText, server().smsCode(phone));
        Accounts.click(reg, R.id.next);
        Activity set = AppHost.launch(shadowOf(reg).getNextStartedActivity());
        Accounts.type(set, R.id.editText12, "second123");
        Accounts.type(set, R.id.editText13, "second123");
        Accounts.click(set, R.id.commitBtn);
        assertEquals("second123", server().store().userByPhone(phone).get("password").getAsString());
        assertTrue(server().calls().contains("POST v1/login/find_password"));
        assertNotNull(Accounts.dbUser());
    }

    @Test
    public void resetFromTheNewLogInSendsTheCodeToTheNumberTypedForTheReset() {
        String first = Accounts.newPhone(), reset = Accounts.newPhone();
        Activity login = AppHost.launch(intent(LoginActivity1.class));
        Accounts.type(login, R.id.phoneNum, first);
        Accounts.click(login, R.id.tv_password);
        Accounts.click(login, R.id.btn_next);
        Accounts.click(login, R.id.tv_forgetpwd);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_reset).performClick();
        AppHost.settle(login);
        Accounts.type(login, R.id.phoneNum, reset);
        Accounts.click(login, R.id.btn_next);
        assertNotNull(server().smsCode(reset));
        assertNull(server().smsCode(first));
    }

    @Test
    public void aWrongCodeIsRefused() {
        String phone = Accounts.newPhone();
        Activity reg = findPassword(phone);
        String code = server().smsCode(phone);
        Accounts.type(reg, R.id.verText, code.equals("000000") ? "111111" : "000000");
        Accounts.click(reg, R.id.next);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(reg).getNextStartedActivity());
        assertEquals("first123", server().store().userByPhone(phone).get("password").getAsString());
    }
}
