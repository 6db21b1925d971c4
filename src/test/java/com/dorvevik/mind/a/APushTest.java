package com.dorvevik.mind.a;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.SettingActivity;
import com.dorvevik.mind.ShopConsultMessageActivity;
import com.dorvevik.mind.receiver.MessageReceiver;
import com.dorvevik.mind.service.ActionService;
import com.dorvevik.mind.service.WebActionService;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Push messages and the web actions. */
public class APushTest extends AppTest {

    private static Application application() {
        return (Application) app();
    }

    private static MiPushMessage message(String content) throws Exception {
        MiPushMessage m = new MiPushMessage();
        Field f = MiPushMessage.class.getDeclaredField("content");
        f.setAccessible(true);
        f.set(m, content);
        return m;
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** The screen WebActionService starts for the url, sent with the event. */
    private static Intent openedByWebAction(String url, String event) {
        Intent i = new Intent(app(), WebActionService.class).putExtra("url", url).putExtra("event", event);
        Robolectric.buildService(WebActionService.class, i).create().startCommand(0, 1);
        return shadowOf(application()).getNextStartedActivity();
    }

    @Test
    public void aPushMessageIsPostedThroughActionServiceOrOpensItsLink() throws Exception {
        shadowOf(application()).clearStartedServices();
        new MessageReceiver().onReceiveMessage(app(), message(
                "{\"id\":\"m1\",\"type\":\"notify\",\"title\":\"新消息\",\"content\":\"您的礼物已发货\"}"));
        Intent service = shadowOf(application()).getNextStartedService();
        assertEquals(ActionService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(ActionService.class, service).create().startCommand(0, 1);
        assertEquals("您的礼物已发货", text(notifications().get(notifications().size() - 1)));

        shadowOf(application()).clearStartedServices();
        new MessageReceiver().onReceiveMessage(app(), message(
                "{\"id\":\"m2\",\"type\":\"open\",\"uri\":\"birthdayplus://consultgoodsmsg\"}"));
        Robolectric.buildService(ActionService.class, shadowOf(application()).getNextStartedService())
                .create().startCommand(0, 2);
        Intent opened = shadowOf(application()).getNextStartedActivity();
        assertEquals("xydd://consultgoodsmsg", opened.getDataString());
        assertEquals(ShopConsultMessageActivity.class.getName(),
                opened.resolveActivity(app().getPackageManager()).getClassName());
    }

    @Test
    public void theProxyReceiverStartsTheNamedScreenOrPostsItsNotice() {
        Intent push = new Intent("com.octinn.birthdayplus.action.PUSH").setPackage(app().getPackageName())
                .putExtra("action", "a1").putExtra("compontentName", "SettingActivity").putExtra("fromNotify", true);
        app().sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(application()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(SettingActivity.class.getName(), started.getComponent().getClassName());

        app().sendBroadcast(new Intent(push).putExtra("fromNotify", false).putExtra("msg", "生日快到了"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("生日快到了", text(notifications().get(notifications().size() - 1)));
    }

    @Test
    public void theWebActionServiceOpensItsUrl() {
        Intent opened = openedByWebAction("xydd://consultgoodsmsg",
                "{\"name\":\"open\",\"category\":\"web\",\"params\":{\"from\":\"h5\"}}");
        assertEquals("xydd://consultgoodsmsg", opened.getDataString());
    }

    @Test
    public void aWebActionWhoseEventHasANumericParamStillOpensItsUrl() {
        Intent opened = openedByWebAction("xydd://consultgoodsmsg",
                "{\"name\":\"open\",\"category\":\"web\",\"params\":{\"count\":3}}");
        assertEquals("xydd://consultgoodsmsg", opened.getDataString());
    }
}
