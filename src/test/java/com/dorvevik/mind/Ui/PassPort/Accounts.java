package com.dorvevik.mind.Ui.PassPort;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.R;
import com.dorvevik.mind.dao.DBUser;
import com.dorvevik.mind.model.DatabaseManager;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Test steps shared by the account tests: a fresh phone number, and a log in through the app's own login screen. */
public final class Accounts {
    private static final AtomicInteger SEQ = new AtomicInteger((int) (System.currentTimeMillis() % 1000000));

    private Accounts() {}

    /**
     * Drops the greenDAO singleton kept from an earlier test's app (on a phone one process holds one app),
     * so that this test starts logged out with its own database; a test class calls it before each test.
     */
    public static void freshDatabase() {
        DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).closeDbConnections();
    }

    /** A phone number that no test has used yet in this run. */
    public static String newPhone() {
        return String.format("137%08d", SEQ.incrementAndGet());
    }

    /** Opens the login screen, asks for an SMS code, types it and logs in; returns the login screen. */
    public static LoginActivity loginBySms(String phone) {
        LoginActivity login = (LoginActivity) AppHost.launch(new android.content.Intent(
                RuntimeEnvironment.getApplication(), LoginActivity.class));
        type(login, R.id.login_username, phone);
        click(login, R.id.login_verify_button);
        type(login, R.id.login_verify_input, AppHost.server().smsCode(phone));
        click(login, R.id.loginBtn);
        pastTheGuide();
        return login;
    }

    /** Registers a new phone by SMS log in, sets the password on the screen that follows, then logs out. */
    public static void registerWithPassword(String phone, String password) {
        LoginActivity login = loginBySms(phone);
        Activity set = AppHost.launch(org.robolectric.Shadows.shadowOf(login).getNextStartedActivity());
        type(set, R.id.editText12, password);
        type(set, R.id.editText13, password);
        click(set, R.id.commitBtn);
        DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).deleteUsers();
    }

    /** Logs in on the password form of the login screen; returns the login screen. */
    public static LoginActivity loginByPassword(String phone, String password) {
        LoginActivity login = (LoginActivity) AppHost.launch(new android.content.Intent(
                RuntimeEnvironment.getApplication(), LoginActivity.class));
        type(login, R.id.login_username, phone);   // the phone form's number goes over to the password form
        click(login, R.id.login_switch_mode);
        type(login, R.id.login_password, password);
        click(login, R.id.loginBtn);
        pastTheGuide();
        return login;
    }

    /** Marks the beginner guide as done, so that the main screen does not start the onboarding. */
    public static void pastTheGuide() {
        RuntimeEnvironment.getApplication().getSharedPreferences("user_guide", 0).edit()
                .putBoolean("guide", true).commit();
    }

    /** The user that the app keeps in greenDAO, or null when logged out. */
    public static DBUser dbUser() {
        List<DBUser> users = DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).listUsers();
        return users == null || users.isEmpty() ? null : users.get(0);
    }

    /** Types into the first shown EditText with this id (the login pager holds both forms). */
    public static void type(Activity a, int id, String text) {
        ((EditText) shown(a.getWindow().getDecorView(), id)).setText(text);
    }

    public static void click(Activity a, int id) {
        shown(a.getWindow().getDecorView(), id).performClick();
        AppHost.settle(a);
    }

    private static View shown(View root, int id) {
        if (root.getId() == id && root.isShown()) return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = shown(g.getChildAt(i), id);
                if (v != null) return v;
            }
        }
        return null;
    }
}
