package com.dorvevik.mind;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.dorvevik.mind.dao.DaoManager;
import com.dorvevik.mind.model.DatabaseManager;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.util.AppUtils;

import apistub.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/** Base of the tests that run the app: the API stand-in is started before the app is created. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startServer() {
        AppHost.server();
    }

    /**
     * Each test starts as a freshly started app would, on a phone with its storage mounted: the
     * database singleton and the HTTP client (with its cache folder) of an earlier test's app are
     * dropped (one process holds one app on a phone), and the toast pause of AppUtils.showToast,
     * which runs on the wall clock, is over.
     */
    @Before
    public void freshStart() {
        AppHost.mountStorage();
        ReflectionHelpers.setStaticField(ApiClient.class, "client", null);
        DatabaseManager.getInstance(app()).closeDbConnections();
        DaoManager records = ReflectionHelpers.getStaticField(DaoManager.class, "instance");
        if (records != null) {
            records.reloadCache();
            ReflectionHelpers.setStaticField(DaoManager.class, "instance", null);
        }
        ReflectionHelpers.setStaticField(AppUtils.class, "lastToastTime", 0L);
    }

    /** The answers still on their way to this test's app are taken in by it, not by the next test's app. */
    @After
    public void takeInLateAnswers() throws InterruptedException {
        for (int i = 0, quiet = 0; quiet < 3 && i < 100; i++) {
            quiet = server().busy() == 0 ? quiet + 1 : 0;
            Thread.sleep(30);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        answers.forEach(server()::register);
        answers.clear();
    }

    private static final Map<String, ApiServer.Handler> answers = new HashMap<>();

    /** The field's value in each request to the path from now on in this test; the stand-in still answers them. */
    protected static List<String> asked(String path, String field) {
        ApiServer.Handler answer = ReflectionHelpers.callInstanceMethod(server(), "find", ClassParameter.from(String.class, path));
        answers.putIfAbsent(path, answer);
        List<String> seen = new CopyOnWriteArrayList<>();
        server().register(path, r -> { seen.add(r.str(field)); return answer.handle(r); });
        return seen;
    }

    protected static ApiServer server() {
        return AppHost.server();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Marks the intro as seen, as the main screen does once the user has come through it. */
    protected static void guideDone() {
        app().getSharedPreferences("user_guide", Context.MODE_PRIVATE).edit()
                .putBoolean("isOneState", true).commit();
    }

    /** Whether the view is shown whole inside its window, where a tap reaches it. */
    protected static boolean onScreen(View view) {
        Rect seen = new Rect();
        return view.isShown() && view.getGlobalVisibleRect(seen)
                && seen.height() == view.getHeight() && seen.width() == view.getWidth();
    }

    /** A finger drags the page up, slowly (down, three moves, up where it stopped), from y `from` to y `to`. */
    protected static void dragUp(View page, int from, int to) {
        long down = SystemClock.uptimeMillis(), t = down;
        int step = (from - to) / 3;
        for (int[] e : new int[][]{{0, from}, {2, from - step}, {2, to + step}, {2, to}, {1, to}}) {
            page.dispatchTouchEvent(MotionEvent.obtain(down, t += 200, e[0], 180, e[1], 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    protected static Intent intent(Class<?> cls) {
        return new Intent(app(), cls);
    }

    /** The screen started and settled, then recreated as on a rotation and settled again. */
    protected static <T extends android.app.Activity> T rotated(Class<T> cls) {
        org.robolectric.android.controller.ActivityController<T> screen = org.robolectric.Robolectric
                .buildActivity(cls, intent(cls)).setup();
        AppHost.settle(screen.get());
        screen.recreate();
        AppHost.settle(screen.get());
        return screen.get();
    }
}
