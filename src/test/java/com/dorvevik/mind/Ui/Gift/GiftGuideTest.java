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

/** B03: the gift-reminder guide in the order that MainActivity.queue gives. */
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
