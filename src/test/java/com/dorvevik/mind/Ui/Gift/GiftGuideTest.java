package com.dorvevik.mind.Ui.Gift;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.MainActivity;
import com.dorvevik.mind.Ui.UserCenter.LoggedIn;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gift-reminder guide in the order that MainActivity.queue gives. */
public class GiftGuideTest extends AppTest {

    private static Activity next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return AppHost.launch(intent);
    }

    @Test
    public void genderBirthdayNicknameImportAndDoneAreEachSavedOnTheServer() {
        LoggedIn.login("13800000031");
        // what MainActivity leaves for a user whose profile has none of the three yet
        MainActivity.queue[0] = 1;
        MainActivity.queue[1] = 1;
        MainActivity.queue[2] = 1;
        // as its starter does: the guide's texts from v1/user_relation/info go along as "hint"
        UserRelationHint hint;
        try {
            hint = UserRelationHint.parseJsonData(new org.json.JSONObject(LoggedIn.post("v1/user_relation/info",
                    "token=" + LoggedIn.token()).getAsJsonObject("data").toString()));
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
        Activity gender = AppHost.launch(intent(GiftSexSelActivity.class).putExtra("hint", hint));
        gender.findViewById(R.id.man_sel).performClick();
        AppHost.settle(gender);
        assertEquals(1, server().store().userByPhone("13800000031").get("gender").getAsInt());

        Activity birthday = next(gender, GiftBirthdaySelActivity.class);
        birthday.findViewById(R.id.birthday_sel_confirm).performClick();
        AppHost.settle(birthday);
        assertTrue(!server().store().userByPhone("13800000031").get("birthday").getAsString().isEmpty());

        Activity nickname = next(birthday, GiftNicknameWriteActivity.class);
        ((EditText) nickname.findViewById(R.id.gift_nickname_name)).setText("小明同学");
        nickname.findViewById(R.id.gift_nickname_confirm).performClick();
        AppHost.settle(nickname);
        assertEquals("小明同学", server().store().userByPhone("13800000031").get("nick_name").getAsString());

        Activity importing = next(nickname, GiftImportLinkManActivity.class);
        importing.findViewById(R.id.next).performClick();
        next(importing, GiftGuideCompleteActivity.class);
        JsonObject user = server().store().userByPhone("13800000031");
        assertTrue(user.toString(), user.get("beginner_guide_status").getAsBoolean());
    }

    @Test
    public void theGuideOpenedByNameGoesFromGenderThroughAPhoneContactToItsCompletion() {
        LoggedIn.login("13800000034");
        app().getSharedPreferences("user_guide", 0).edit().putBoolean("guide", false).commit();
        // the app's start keeps the server's settings (page addresses) on the phone
        Activity splash = AppHost.launch(intent(com.dorvevik.mind.Ui.SplashActivity.class));
        while (shadowOf(splash).getNextStartedActivity() != null) {
            // the screens that the start goes on to are not followed here
        }
        com.dorvevik.mind.Ui.NewUser.OnboardingTest.phoneContacts();
        // a user whose profile holds the birthday and nickname already
        MainActivity.queue[0] = 1;
        MainActivity.queue[1] = 0;
        MainActivity.queue[2] = 0;
        Activity gender = AppHost.launch(intent(GiftSexSelActivity.class));
        gender.findViewById(R.id.woman_sel).performClick();
        AppHost.settle(gender);
        assertEquals(2, server().store().userByPhone("13800000034").get("gender").getAsInt());

        Activity importing = next(gender, GiftImportLinkManActivity.class);
        importing.findViewById(R.id.determine).performClick();
        Intent listing = shadowOf(importing).getNextStartedActivity();
        Activity contacts = AppHost.launch(listing);
        android.widget.ListView list = contacts.findViewById(R.id.newuser_import_listview);
        list.performItemClick(null, 0, 0);
        Intent editing = shadowOf(contacts).getNextStartedActivity();
        Activity edit = AppHost.launch(editing);
        edit.findViewById(R.id.gift_edit_relation_text).performClick();
        ReminderTest.pick("朋友");
        AppHost.settle(edit);
        ReminderTest.pickDate(edit, "1990-02-14");
        edit.findViewById(R.id.title_right_text_1).performClick();
        AppHost.settle(edit);
        com.google.gson.JsonArray saved = server().store().json("relations",
                server().store().userByPhone("13800000034").get("uid").getAsLong());
        assertTrue(ShadowToast.getTextOfLatestToast() + saved, saved.size() == 1
                && saved.get(0).getAsJsonObject().get("Date_time").getAsString().startsWith("1990-02-14"));
        shadowOf(contacts).receiveResult(editing, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        contacts.finish();
        shadowOf(importing).receiveResult(listing, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
        assertTrue(importing.isFinishing());
        next(contacts, GiftGuideCompleteActivity.class);
        assertTrue(server().store().userByPhone("13800000034").get("beginner_guide_status").getAsBoolean());
    }

    @Test
    public void aTooShortNicknameIsRefusedBeforeAnythingIsSent() {
        LoggedIn.login("13800000032");
        Activity nickname = AppHost.launch(intent(GiftNicknameWriteActivity.class));
        ((EditText) nickname.findViewById(R.id.gift_nickname_name)).setText("ab");
        nickname.findViewById(R.id.gift_nickname_confirm).performClick();
        AppHost.settle(nickname);
        assertEquals("昵称不能小于4个字符", ShadowToast.getTextOfLatestToast());
        assertTrue(server().store().userByPhone("13800000032").get("nick_name").getAsString().startsWith("用户"));
    }
}
