package com.dorvevik.mind.a;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ToggleButton;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.NotifySettingActivity;
import com.dorvevik.mind.PreferSettingActivity;
import com.dorvevik.mind.PrivacySettingActivity;
import com.dorvevik.mind.R;
import com.dorvevik.mind.dao.DaoManager;
import com.dorvevik.mind.dao.PersonProvider;
import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.entity.UserInfo;
import com.dorvevik.mind.service.CoreService;
import com.dorvevik.mind.utils.PrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The background service and its reminders, the reminder settings, the records' provider. */
public class ABackgroundTest extends AppTest {

    private static Person record(String name, Calendar day, int remindDays) {
        Person p = new Person();
        p.setName(name);
        p.setYear(1990);
        p.setMonth(day.get(Calendar.MONTH) + 1);
        p.setDay(day.get(Calendar.DAY_OF_MONTH));
        p.setRemindDays(remindDays);
        DaoManager.getInstance().insert(p);
        return p;
    }

    private static Calendar inDays(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        return day;
    }

    private static Notification notice(String title) {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification x : shadowOf(nm).getAllNotifications()) {
            if (title.equals(String.valueOf(x.extras.getCharSequence(Notification.EXTRA_TITLE)))) return x;
        }
        return null;
    }

    @Test
    public void afterBootCoreServiceRemindsOneThreeAndSevenDaysBeforeOnTheTick() {
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf((android.app.Application) app()).getNextStartedService();
        assertNotNull(started);
        assertEquals(CoreService.class.getName(), started.getComponent().getClassName());

        // 139: a bit for the day itself and for 1, 3 and 7 days before, as the newcomer's guide keeps it
        for (int days : new int[]{1, 2, 3, 7}) record("周" + days, inDays(days), 139);
        PrefUtils.setRemindMinute(app(), 0);
        Robolectric.buildService(CoreService.class, started).create().startCommand(0, 1);
        app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = notice("生日提醒");
        assertNotNull(n);
        String text = String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
        assertTrue(text, text.contains("周11天后生日") && text.contains("周33天后生日") && text.contains("周77天后生日"));
        assertFalse(text, text.contains("周2"));
    }

    @Test
    public void theAlwaysOnNoticeShowsWhileTheSettingIsOnAndGoesWhenItIsOff() {
        record("吴小晴", inDays(5), 0);
        Robolectric.buildService(CoreService.class).create().startCommand(0, 1);
        Activity notify = AppHost.launch(intent(NotifySettingActivity.class));
        notify.findViewById(R.id.action_open).performClick();
        app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = notice(app().getString(R.string.app_name));
        assertNotNull(n);
        assertEquals("吴小晴5天后生日", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        notify.findViewById(R.id.action_close).performClick();
        app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, notice(app().getString(R.string.app_name)));
    }

    @Test
    public void theNotifyPreferAndPrivacySettingsAreKeptAndShownAgain() {
        Activity notify = AppHost.launch(intent(NotifySettingActivity.class));
        notify.findViewById(R.id.action_open).performClick();
        assertTrue(PrefUtils.isNotifyResident(app()));

        Activity prefer = AppHost.launch(intent(PreferSettingActivity.class));
        ToggleButton lunar = (ToggleButton) prefer.findViewById(R.id.setting_p_switch_example_5);
        boolean was = lunar.isChecked();
        lunar.performClick();
        prefer = AppHost.launch(intent(PreferSettingActivity.class));
        assertEquals(!was, ((ToggleButton) prefer.findViewById(R.id.setting_p_switch_example_5)).isChecked());

        Activity privacy = AppHost.launch(intent(PrivacySettingActivity.class));
        ToggleButton share = (ToggleButton) privacy.findViewById(R.id.shareSettingBtn);
        assertTrue(share.isChecked());
        share.performClick();
        assertFalse(PrefUtils.isShareAuthRequired(app()));
        privacy = AppHost.launch(intent(PrivacySettingActivity.class));
        assertFalse(((ToggleButton) privacy.findViewById(R.id.shareSettingBtn)).isChecked());
    }

    @Test
    public void thePersonProviderAnswersTheOwnBirthdayAndTheStoredRecords() {
        UserInfo me = new UserInfo();
        me.setYear(1988);
        me.setMonth(5);
        me.setDay(17);
        PrefUtils.saveUserInfo(app(), me);
        record("孙小月", Calendar.getInstance(), 3);
        Robolectric.setupContentProvider(PersonProvider.class, "com.octinn.provider.Person");

        Cursor own = app().getContentResolver().query(PersonProvider.CONTENT_URI, null, "localid=0", null, null);
        assertTrue(own.moveToFirst());
        assertEquals(1988, own.getInt(0));
        assertEquals(5, own.getInt(1));
        assertEquals(17, own.getInt(2));

        Cursor rows = app().getContentResolver().query(PersonProvider.CONTENT_URI, new String[]{"name", "remind_days"},
                "name=?", new String[]{"孙小月"}, null);
        assertTrue(rows.moveToFirst());
        assertEquals(3, rows.getInt(1));
    }
}
