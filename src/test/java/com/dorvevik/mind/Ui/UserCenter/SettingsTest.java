package com.dorvevik.mind.Ui.UserCenter;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.PassPort.Accounts;
import com.dorvevik.mind.Ui.SplashActivity;
import com.dorvevik.mind.Ui.UserCenter.activity.FeekAdjuestActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: reminder lead time, about and the update check, feedback, customer service. */
public class SettingsTest extends AppTest {

    @Before
    public void freshApp() {
        Accounts.freshDatabase();
    }

    @After
    public void resetSettings() {
        server().store().settings().addProperty("auto_update", false);
        server().store().settings().addProperty("version_number", 1);
    }

    private String login() {
        String phone = Accounts.newPhone();
        shadowOf(Accounts.loginBySms(phone)).clearNextStartedActivities();
        return phone;
    }

    /** Opens the screen that the settings screen starts on a click of this row. */
    private Activity fromSettings(int row) {
        Activity options = AppHost.launch(intent(OptionActivity.class));
        Accounts.click(options, row);
        return AppHost.launch(shadowOf(options).getNextStartedActivity());
    }

    private static boolean checked(Activity noticeTime, int row) {
        ListView list = noticeTime.findViewById(R.id.set_notice_time_listview);
        return ((RadioButton) list.getAdapter().getView(row, null, list)
                .findViewById(R.id.item_notice_time_check)).isChecked();
    }

    @Test
    public void theReminderLeadTimeIsSavedOnTheServerAndShownAgain() {
        String phone = login();
        Activity times = AppHost.launch(intent(SetNoticeTime.class));
        assertFalse(checked(times, 5));
        ListView list = times.findViewById(R.id.set_notice_time_listview);
        list.performItemClick(null, 4, 4);                              // half a month
        list.performItemClick(null, 5, 5);                              // 30 days
        Accounts.click(times, R.id.title_right_text_1);
        assertEquals("[0,1,7,15,30]", server().store().userByPhone(phone).get("remind_periods").toString());
        Activity again = AppHost.launch(intent(SetNoticeTime.class));
        assertTrue(checked(again, 4) && checked(again, 5));
    }

    @Test
    public void aboutShowsTheVersionAndChecksForAnUpdate() {
        AppHost.launch(intent(SplashActivity.class));   // the start asks for the settings too
        Activity about = fromSettings(R.id.about_layout);
        assertTrue(AppHost.describe(about).contains("版本1.0"));
        Accounts.click(about, R.id.update_version_relative);
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        JsonObject settings = server().store().settings().deepCopy();
        try {
            server().store().settings().addProperty("auto_update", true);
            server().store().settings().addProperty("version_number", 99);
            Accounts.click(about, R.id.update_version_relative);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        } finally {                                     // the next tests' server offers no update
            server().store().settings().add("auto_update", settings.get("auto_update"));
            server().store().settings().add("version_number", settings.get("version_number"));
        }
    }

    @Test
    public void feedbackIsSentAndStored() {
        String phone = login();
        Activity feedback = fromSettings(R.id.comment_layout);
        Accounts.type(feedback, R.id.et_feek_adjust_context, "提醒能不能早一点");
        Accounts.click(feedback, R.id.title_right_text_1);
        assertTrue(feedback.isFinishing());
        long uid = server().store().userByPhone(phone).get("uid").getAsLong();
        JsonObject stored = server().store().json("feedback", uid).get(0).getAsJsonObject();
        assertEquals("提醒能不能早一点", stored.get("Content").getAsString());
    }

    @Test
    public void tooShortFeedbackIsRefusedBeforeAnyRequest() {
        Activity feedback = AppHost.launch(intent(FeekAdjuestActivity.class));
        Accounts.type(feedback, R.id.et_feek_adjust_context, "好");
        Accounts.click(feedback, R.id.title_right_text_1);
        assertEquals("您的意见输入不满4个字符", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void customerServiceDialsTheNumberAndTheChatStandInOpensNothing() {
        login();
        Activity service = AppHost.launch(intent(CustomerServiceActivity.class));
        Accounts.click(service, R.id.online_layout);
        assertNull(shadowOf(service).getNextStartedActivity());
        Accounts.click(service, R.id.phone_layout);
        Intent dial = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertTrue(dial.getDataString(), dial.getDataString().matches("tel:[0-9-]+"));
    }
}
