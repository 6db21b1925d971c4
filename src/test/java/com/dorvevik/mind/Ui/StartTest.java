package com.dorvevik.mind.Ui;

import android.app.Activity;
import android.app.Dialog;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** B01: the start from the launcher. */
public class StartTest extends AppTest {

    @After
    public void resetSettings() {
        server().store().settings().addProperty("auto_update", false);
    }

    @Test
    public void firstRunGoesFromSplashToTheIntro() {
        List<Activity> shown = AppHost.follow(intent(SplashActivity.class), 2);
        assertEquals(SplashActivity.class, shown.get(0).getClass());
        assertEquals(Launch.class, shown.get(1).getClass());
        assertTrue(server().calls().contains("GET v1/setting/info"));
    }

    @Test
    public void withTheGuideDoneSplashOpensTheHomeTabFilledFromTheServer() {
        guideDone();
        List<Activity> shown = AppHost.follow(intent(SplashActivity.class), 2);
        assertEquals(MainActivity.class, shown.get(1).getClass());
        assertTrue(server().calls().toString(), server().calls().contains("GET v1/layout/index")
                || server().calls().contains("POST v1/layout/index"));
    }

    @Test
    public void aNewerVersionOnTheServerShowsTheUpdateDialog() {
        server().store().settings().addProperty("auto_update", true);
        server().store().settings().addProperty("version_number", 99);
        Activity splash = AppHost.launch(intent(SplashActivity.class));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(null, shadowOf(splash).peekNextStartedActivity());
    }
}
