package com.dorvevik.mind.pushNotification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.Ui.Test.TestActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The developer's test screens. */
public class TestScreensTest extends AppTest {

    @Test
    public void theTestScreenShowsItsPictureFromTheApiServer() {
        Activity test = AppHost.launch(intent(TestActivity.class));
        assertTrue(test.findViewById(android.R.id.content) != null);
        assertTrue(((android.view.ViewGroup) test.findViewById(android.R.id.content)).getChildAt(0) instanceof ImageView);
        assertTrue(server().calls().toString(), server().calls().contains("GET static/gallery/2.webp"));
    }

    @Test
    public void theLocalNotificationOpensThePushScreen() throws Exception {
        AppHost.launch(intent(PushNoification.class));
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1000);
        assertEquals("测试展开title", shadowOf(notification).getContentTitle().toString());
        notification.contentIntent.send();                      // touching it
        Intent next = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PushNoification.PushActivity.class.getName(), next.getComponent().getClassName());
        String shown = AppHost.describe(AppHost.launch(next));
        assertTrue(shown, shown.contains("测试展开title") && shown.contains("测试展开内容"));
    }
}
