package com.dorvevik.mind.session;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.StatisticsUploader;
import com.dorvevik.mind.Ui.SplashActivity;
import com.dorvevik.mind.Ui.goods.GoodsDetailActivity;
import com.dorvevik.mind.stats.model.ClickTask;
import com.dorvevik.mind.stats.model.CrashTask;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import apistub.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Usage statistics are kept in the stat cache and posted to the server at the next start. */
public class StatisticsTest extends AppTest {

    private static boolean hasEvent(String json, String name) {
        return json.contains("\"name\":\"" + name + "\"");
    }

    @Test
    public void anOpenedGoodsIsCachedThenPostedAtTheNextStart() {
        AppHost.launch(intent(SplashActivity.class));            // the app's start sets the statistics up
        AppHost.launch(intent(GoodsDetailActivity.class).putExtra("goods_id", 1));
        JSONArray cached = StatCacheFile.readRecords(app());
        assertTrue(cached.toString(), hasEvent(cached.toString(), "goods_detail"));

        int before = server().store().json("stats").size();
        AppHost.launch(intent(SplashActivity.class));            // the next start uploads the cache
        JsonArray posted = server().store().json("stats");
        boolean init = false;
        StringBuilder all = new StringBuilder();
        for (int i = before; i < posted.size(); i++) {
            JsonElement e = posted.get(i);
            all.append(e);
            init |= e.getAsJsonObject().get("type").getAsInt() == 1;   // the start (init) record
        }
        assertTrue(all.toString(), hasEvent(all.toString(), "goods_detail"));
        assertTrue(all.toString(), init);
        assertFalse(StatCacheFile.hasCache(app()));
    }

    @Test
    public void aRecordAddedWhileTheUploadIsOnItsWayIsKeptForTheNextOne() throws Exception {
        final CountDownLatch taken = new CountDownLatch(1);
        final CountDownLatch hold = new CountDownLatch(1);
        final ApiServer.Handler report = ReflectionHelpers.callInstanceMethod(server(), "find",
                ClassParameter.from(String.class, "service/report"));
        server().register("service/report", r -> {
            taken.countDown();
            hold.await(5, TimeUnit.SECONDS);
            return report.handle(r);
        });
        try {
            StatManager.start(app());                            // the start record goes out
            assertTrue(taken.await(5, TimeUnit.SECONDS));
            StatisticsUploader.BehaviourRecord.record("", "", "7", app());   // a goods opened meanwhile
            hold.countDown();
            for (int i = 0; i < 100 && StatCacheFile.readRecords(app()).length() > 1; i++) {
                Thread.sleep(30);
            }
            String cached = StatCacheFile.readRecords(app()).toString();
            assertTrue(cached, hasEvent(cached, "goods_detail"));
        } finally {
            hold.countDown();
            server().register("service/report", report);
        }
    }

    @Test
    public void aCrashRecordIsToldFromAClickRecordByItsType() throws Exception {
        int crash = new CrashTask() { }.toJson().getInt("type");
        assertNotEquals(new ClickTask() { }.toJson().getInt("type"), crash);
        assertEquals(4, crash);                                  // the code the cache reads back as a crash
    }
}
