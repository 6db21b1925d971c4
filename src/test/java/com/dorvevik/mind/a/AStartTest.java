package com.dorvevik.mind.a;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppUpdateActivity;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.GuideForNew;
import com.dorvevik.mind.MainFrameActivity;
import com.dorvevik.mind.R;
import com.dorvevik.mind.SplashActivity;
import com.dorvevik.mind.utils.LoginStateListeners;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A's start, the main frame's tabs and the newcomer's guide. */
public class AStartTest extends AppTest {

    private static Fragment shown(FragmentActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f != null && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void splashFetchesTheConfigAndOpensTheMainFrameWhoseTabsSwitch() {
        List<Activity> shown = AppHost.follow(intent(SplashActivity.class), 2);
        assertTrue(server().calls().toString(), server().calls().contains("POST a/v1/config"));
        MainFrameActivity main = (MainFrameActivity) shown.get(1);
        assertEquals("HomeFragment", shown(main).getClass().getSimpleName());
        main.findViewById(R.id.bottomCenterLayout).performClick();
        AppHost.settle(main);
        assertEquals("CenterFragment", shown(main).getClass().getSimpleName());
    }

    @Test
    public void aNewerVersionOpensTheUpdateScreenOnceAtTheStart() {
        server().store().settings().addProperty("auto_update", true);
        server().store().settings().addProperty("version_number", 99);
        try {
            int before = server().calls().size();
            Activity main = AppHost.launch(intent(MainFrameActivity.class));
            int updates = 0;
            Intent update = null;
            for (int i = 0; i < 3; i++) {
                for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
                    if (AppUpdateActivity.class.getName().equals(next.getComponent().getClassName())) {
                        updates++;
                        update = next;
                    }
                }
                AppHost.settle(main);
            }
            assertEquals(1, updates);
            assertEquals(1, Collections.frequency(server().calls().subList(before, server().calls().size()),
                    "GET v1/setting/info"));
            List<String> texts = Arrays.asList(AppHost.texts(AppHost.launch(update).getWindow().getDecorView()).split("\n"));
            assertEquals(texts.toString(), 1, Collections.frequency(texts, "  确定"));    // one 确定, one 取消
            assertEquals(texts.toString(), 1, Collections.frequency(texts, "  取消"));
        } finally {
            server().store().settings().addProperty("auto_update", false);
        }
    }

    @Test
    public void aClosedMainFrameNoLongerHearsWhetherTheSignInIsValid() {
        List<?> listeners = ReflectionHelpers.getStaticField(LoginStateListeners.class, "listeners");
        int before = listeners.size();
        ActivityController<MainFrameActivity> main = Robolectric.buildActivity(MainFrameActivity.class,
                intent(MainFrameActivity.class)).setup();
        AppHost.settle(main.get());
        main.pause().stop().destroy();
        assertEquals(before, listeners.size());
    }

    @Test
    public void theGuideGoesToTheMainFrameOnlyOnceTheAgreementIsAccepted() {
        Activity guide = AppHost.launch(intent(GuideForNew.class));
        guide.findViewById(R.id.auth_box).performClick();
        guide.findViewById(R.id.agree_button).performClick();
        assertNull(shadowOf(guide).peekNextStartedActivity());
        assertEquals("请先同意用户协议", ShadowToast.getTextOfLatestToast());
        guide.findViewById(R.id.auth_box).performClick();
        guide.findViewById(R.id.agree_button).performClick();
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainFrameActivity.class.getName(), next.getComponent().getClassName());
        AppHost.launch(next);
    }
}
