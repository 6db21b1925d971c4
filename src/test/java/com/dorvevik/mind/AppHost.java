package com.dorvevik.mind;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import apistub.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host here: Robolectric plays Android. As the start command
 * ({@code mvn -B test -Dtest=AppHost}) it starts the API stand-in, launches the manifest's
 * launcher activity (or the activity named by -Dactivity, with -Dextras=k=v,k=v and -Ddata=URI),
 * follows each activity that the app starts next and prints each screen's class and visible texts.
 * The tests use the same steps.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    /** The setting that the app reads its API base URL from. */
    public static final String API_URL = "mind.api.url";

    private static ApiServer server;

    /** The API stand-in, started once per test run; the app's API setting points at it. */
    public static synchronized ApiServer server() {
        if (server == null) {
            server = ApiServer.start();
            System.setProperty(API_URL, server.baseUrl());
        }
        return server;
    }

    /** Before the app is created: the tests' classes start the stand-in the same way. */
    @BeforeClass
    public static void startServer() {
        server();
    }

    /**
     * The phone's external storage is mounted, as on the phones the app is written for (Robolectric
     * leaves it "removed" and resets it after each test): the app keeps its caches there.
     */
    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void start() {
        mountStorage();
        String name = System.getProperty("activity");
        Intent intent;
        if (name == null || name.isEmpty()) {
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        } else {
            intent = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                    name.startsWith(".") ? "com.dorvevik.mind" + name : name);
        }
        String extras = System.getProperty("extras");
        if (extras != null && !extras.isEmpty()) {
            for (String pair : extras.split(",")) {
                String[] kv = pair.split("=", 2);
                intent.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        String data = System.getProperty("data");
        if (data != null && !data.isEmpty()) {
            intent.setData(Uri.parse(data));
        }
        // -Dstarts=N starts the app N times in one run, as a user does again later (same storage)
        for (int i = 0; i < Integer.getInteger("starts", 1); i++) {
            follow(new Intent(intent), Integer.getInteger("screens", 6));
        }
    }

    /** Starts the intent's activity, then each one the app starts next, printing every screen. */
    public static List<Activity> follow(Intent intent, int screens) {
        List<Activity> shown = new ArrayList<>();
        while (intent != null && shown.size() < screens) {
            Activity activity = launch(intent);
            shown.add(activity);
            System.out.println(describe(activity));
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return shown;
    }

    /** Creates, starts and resumes the intent's activity, then lets its work settle. */
    public static Activity launch(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(
                    intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            settle(activity);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("no such activity: " + intent.getComponent(), e);
        }
    }

    /**
     * Runs the main looper while the app's requests come back from the stand-in, up to a few
     * seconds of the app's time, or until the activity starts another.
     */
    public static void settle(Activity activity) {
        int seen = -1;
        // a start that was not taken before does not end the wait
        Intent pending = shadowOf(activity).peekNextStartedActivity();
        for (int i = 0, quiet = 0; (i < 60 || quiet < 5 && i < 150)
                && shadowOf(activity).peekNextStartedActivity() == pending; i++) {
            // on a slow machine, goes on while the stand-in is still being asked
            int asked = server().calls().size();
            quiet = asked == seen && server().busy() == 0 ? quiet + 1 : 0;
            seen = asked;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity's class and the texts that a person sees on it, its dialog and its toast. */
    public static String describe(Activity activity) {
        StringBuilder sb = new StringBuilder("== ").append(activity.getClass().getName()).append('\n');
        texts(activity.getWindow().getDecorView(), sb);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            sb.append("-- dialog ").append(dialog.getClass().getName()).append('\n');
            texts(dialog.getWindow().getDecorView(), sb);
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            sb.append("-- toast: ").append(toast).append('\n');
        }
        return sb.toString();
    }

    /** The visible texts under the view, one a line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        texts(view, sb);
        return sb.toString();
    }

    private static void texts(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                sb.append("  ").append(text.toString().trim()).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), sb);
            }
        }
    }
}
