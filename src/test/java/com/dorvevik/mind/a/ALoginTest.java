package com.dorvevik.mind.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.FindbackUserActivity;
import com.dorvevik.mind.LoginActivity;
import com.dorvevik.mind.NewPhoneRegistActivity;
import com.dorvevik.mind.NewSetPasswordActivity;
import com.dorvevik.mind.R;
import com.dorvevik.mind.utils.PrefUtils;
import com.google.gson.JsonElement;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register a phone number, log in with account and password, the app's own field checks, WeChat. */
public class ALoginTest extends AppTest {

    private static String newPhone() {
        return "139" + String.format("%08d", (long) (Math.random() * 1e8));
    }

    private static void fill(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Registers the phone through A's own screens: the code by SMS (after the picture code), then a password. */
    static void register(String phone, String password) {
        Activity reg = AppHost.launch(intent(NewPhoneRegistActivity.class));
        fill(reg, R.id.phone, phone);
        reg.findViewById(R.id.phone_regist_get_check_code_button).performClick();
        AppHost.settle(reg);
        AlertDialog captcha = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(AppHost.describe(reg), captcha);
        JsonElement last = null;
        for (JsonElement e : server().store().json("a_captchas")) last = e;
        ((EditText) captcha.findViewById(R.id.verify_input)).setText(last.getAsJsonObject().get("code").getAsString());
        captcha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(reg);
        assertNotNull(AppHost.describe(reg), server().smsCode(phone));
        fill(reg, R.id.phone_regist_check_code, server().smsCode(phone));
        ((android.widget.CheckBox) reg.findViewById(R.id.phone_regist_check_button)).setChecked(true);
        reg.findViewById(R.id.register_button).performClick();
        Intent next = shadowOf(reg).getNextStartedActivity();
        assertNotNull(AppHost.describe(reg), next);
        assertEquals(NewSetPasswordActivity.class.getName(), next.getComponent().getClassName());
        Activity set = AppHost.launch(next);
        ViewGroup root = (ViewGroup) set.findViewById(android.R.id.content);
        ViewGroup form = (ViewGroup) root.getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(password);
        ((EditText) form.getChildAt(1)).setText(password);
        form.getChildAt(2).performClick();
        AppHost.settle(set);
        assertEquals(AppHost.describe(set), "注册成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewPhoneRegistersWithItsCodeAndLogsInWithItsPassword() {
        String phone = newPhone();
        register(phone, "secret12");
        assertEquals("secret12", server().store().userByPhone(phone).get("password").getAsString());
        PrefUtils.setLoggedIn(app(), false);

        Activity login = AppHost.launch(intent(LoginActivity.class));
        fill(login, R.id.login_account, phone);
        fill(login, R.id.login_password, "secret12");
        login.findViewById(R.id.login_find_password).performClick();
        AppHost.settle(login);
        assertTrue(server().calls().contains("POST a/v1/user/login"));
        assertTrue(PrefUtils.isLoggedIn(app()));
        assertTrue(login.isFinishing());
    }

    @Test
    public void aPhoneLogsInWithItsSmsCode() {
        String phone = newPhone();
        Activity login = AppHost.launch(intent(LoginActivity.class));
        fill(login, R.id.phoneEdit, phone);
        login.findViewById(R.id.getCodeText).performClick();
        AppHost.settle(login);
        assertNotNull(AppHost.describe(login), server().smsCode(phone));
        fill(login, R.id.codeEdit, server().smsCode(phone));
        ((android.widget.CheckBox) login.findViewById(R.id.agreeCheck)).setChecked(true);
        for (android.support.v4.app.Fragment f : ((LoginActivity) login).getSupportFragmentManager().getFragments()) {
            if (f instanceof com.dorvevik.mind.fragement.FastLoginFragment) f.getView().findViewById(R.id.loginBtn).performClick();
        }
        AppHost.settle(login);
        assertTrue(server().calls().contains("POST a/v1/user/login_code"));
        assertTrue(AppHost.describe(login), PrefUtils.isLoggedIn(app()));
        assertEquals(phone, PrefUtils.getUserInfo(app()).getPhone());
    }

    @Test
    public void anEmptyPasswordIsRefusedBeforeAnyRequest() {
        Activity login = AppHost.launch(intent(LoginActivity.class));
        int before = server().calls().size();
        fill(login, R.id.login_account, newPhone());
        login.findViewById(R.id.login_find_password).performClick();
        AppHost.settle(login);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server().calls().size());
        assertFalse(PrefUtils.isLoggedIn(app()));
    }

    @Test
    public void aMalformedPhoneGetsNoCode() {
        Activity reg = AppHost.launch(intent(NewPhoneRegistActivity.class));
        fill(reg, R.id.phone, "12345");
        reg.findViewById(R.id.phone_regist_get_check_code_button).performClick();
        assertEquals("输入的手机号格式不对", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weixinSignInReportsItIsNotInstalled() {
        Activity guide = AppHost.launch(intent(com.dorvevik.mind.GuideForNew.class));
        guide.findViewById(R.id.bottom_start_bar).performClick();
        assertEquals("尚未安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFoundBackAccountsNewPasswordGoesWithTheCodeSentToIt() {
        String phone = newPhone();
        register(phone, "secret12");
        PrefUtils.setLoggedIn(app(), false);
        List<String> codes = asked("a/v1/user/password/reset", "code");
        FindbackUserActivity find = (FindbackUserActivity) AppHost.launch(intent(FindbackUserActivity.class));
        fill(find, R.id.et_phone, phone);
        find.findViewById(R.id.btn_next).performClick();
        AppHost.settle(find);
        String code = server().smsCode(phone);
        assertNotNull(AppHost.describe(find), code);
        String name = server().store().userByPhone(phone).get("nick_name").getAsString();
        ViewGroup names = (ViewGroup) find.findViewById(R.id.lv_list);
        for (int i = 0; i < names.getChildCount(); i++) {
            if (name.equals(((TextView) names.getChildAt(i)).getText().toString())) names.getChildAt(i).performClick();
        }
        find.findViewById(R.id.btn_next).performClick();
        AppHost.settle(find);
        find.showPasswordStep(server().store().userByPhone(phone).get("uid").getAsString());
        fill(find, R.id.et_pwd, "secret34");
        fill(find, R.id.et_verify_code, code);
        find.findViewById(R.id.tv_confirm_btn).performClick();
        AppHost.settle(find);
        assertEquals(AppHost.describe(find), Collections.singletonList(code), codes);
        assertEquals("secret34", server().store().userByPhone(phone).get("password").getAsString());
    }
}
