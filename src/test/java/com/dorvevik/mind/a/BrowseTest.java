package com.dorvevik.mind.a;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.FilterActivity;
import com.dorvevik.mind.GiftTopicActivity;
import com.dorvevik.mind.GiftwareFilterActivity;
import com.dorvevik.mind.GuessLovelyActivity;
import com.dorvevik.mind.R;
import com.dorvevik.mind.ShopItemDetailActivity;
import com.dorvevik.mind.StrategyFloatingActivity;
import com.dorvevik.mind.WebBrowserActivity;
import com.dorvevik.mind.dao.DaoManager;
import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.entity.StrategyInfo;
import com.dorvevik.mind.view.SwipeFlingAdapterView;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;
import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browsing the shop: topics, the goods list and its filters, the gift filter, guess-you-like, the strategy overlay. */
public class BrowseTest extends AppTest {

    /** The texts of the rows the adapter draws. */
    private static String shown(Adapter adapter) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            sb.append(AppHost.texts(adapter.getView(i, null, null)));
        }
        return sb.toString();
    }

    @Test
    public void aTopicListsItsGoodsAndOneOpensItsDetail() throws Exception {
        Activity topic = AppHost.launch(intent(GiftTopicActivity.class).putExtra("target", "1"));
        ListView list = (ListView) topic.findViewById(R.id.list_items);
        int first = list.getHeaderViewsCount();
        assertEquals(2, list.getAdapter().getCount() - first - list.getFooterViewsCount());
        assertEquals("永生花礼盒", ((JSONObject) list.getAdapter().getItem(first)).getString("name"));
        assertEquals("手工巧克力", ((JSONObject) list.getAdapter().getItem(first + 1)).getString("name"));
        assertEquals("永生花礼盒", list.getAdapter().getView(first, null, list).getContentDescription());
        assertEquals("手工巧克力", list.getAdapter().getView(first + 1, null, list).getContentDescription());

        list.getAdapter().getView(first + 1, null, list).performClick();
        Intent next = shadowOf(topic).getNextStartedActivity();
        assertEquals(ShopItemDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("itemId", 0));
    }

    @Test
    public void aPriceTickedInTheFilterMenuNarrowsTheGoodsList() throws Exception {
        String link = "mind://goods/filter?intent="
                + URLEncoder.encode("{\"cate\":\"custom\",\"cityId\":110100}", "utf-8");
        Activity goods = AppHost.launch(intent(FilterActivity.class).setData(Uri.parse(link)));
        Adapter adapter = ((GridView) goods.findViewById(R.id.gridView)).getAdapter();
        assertEquals(2, adapter.getCount());
        assertTrue(shown(adapter), shown(adapter).contains("定制马克杯") && shown(adapter).contains("纪念日相册"));

        goods.findViewById(R.id.filter_layout).performClick();
        AppHost.settle(goods);
        Intent open = shadowOf(goods).getNextStartedActivity();
        Activity menu = AppHost.launch(open);
        ListView groups = (ListView) menu.findViewById(R.id.listView);
        groups.getAdapter().getView(groups.getHeaderViewsCount() + 1, null, groups).performClick();
        ListView prices = (ListView) shadowOf(menu.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.listView);
        prices.getAdapter().getView(0, null, prices).performClick();
        menu.findViewById(R.id.cancel_btn).performClick();
        shadowOf(goods).receiveResult(open, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        AppHost.settle(goods);

        assertEquals(1, adapter.getCount());
        assertTrue(shown(adapter), shown(adapter).contains("定制马克杯"));
    }

    @Test
    public void aPriceRangeTypedInTheFilterMenuNarrowsTheGoodsList() throws Exception {
        String link = "mind://goods/filter?intent="
                + URLEncoder.encode("{\"cate\":\"custom\",\"cityId\":110100}", "utf-8");
        Activity goods = AppHost.launch(intent(FilterActivity.class).setData(Uri.parse(link)));
        Adapter adapter = ((GridView) goods.findViewById(R.id.gridView)).getAdapter();
        goods.findViewById(R.id.filter_layout).performClick();
        AppHost.settle(goods);
        Intent open = shadowOf(goods).getNextStartedActivity();
        Activity menu = AppHost.launch(open);
        ListView groups = (ListView) menu.findViewById(R.id.listView);
        groups.getAdapter().getView(groups.getHeaderViewsCount() + 1, null, groups).performClick();
        View popup = shadowOf(menu.getApplication()).getLatestPopupWindow().getContentView();
        ListView prices = (ListView) popup.findViewById(R.id.listView);
        View range = prices.getAdapter().getView(prices.getAdapter().getCount() - 1, null, prices);
        android.widget.EditText min = (android.widget.EditText) range.findViewById(R.id.min_price_input);
        min.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        min.setText("100");
        ((android.widget.EditText) range.findViewById(R.id.max_price_input)).setText("200");
        popup.findViewById(R.id.price_confirm_btn).performClick();
        menu.findViewById(R.id.cancel_btn).performClick();
        shadowOf(goods).receiveResult(open, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
        AppHost.settle(goods);

        assertEquals(1, adapter.getCount());
        assertTrue(shown(adapter), shown(adapter).contains("纪念日相册"));
    }

    @Test
    public void guessCardsShowTheGoodsTheVetoMovesOnAndTheNextPageIsAskedForWhenTheyRunLow() throws Exception {
        CartTest.login("guess");
        Activity guess = AppHost.launch(intent(GuessLovelyActivity.class));
        SwipeFlingAdapterView cards = (SwipeFlingAdapterView) guess.findViewById(R.id.swipeView);
        assertEquals(6, cards.getAdapter().getCount());
        assertTrue(AppHost.texts(cards.getSelectedView()), AppHost.texts(cards.getSelectedView()).contains("永生花礼盒"));

        guess.findViewById(R.id.iv_delate).performClick();
        AppHost.settle(guess);
        assertTrue(AppHost.texts(cards.getSelectedView()), AppHost.texts(cards.getSelectedView()).contains("手工巧克力"));
        // the vetoed goods is told to the stand-in as a left swipe (reason 1)
        JsonObject report = server().store().json("a_reports", OrderTest.uid("guess")).get(0).getAsJsonObject();
        assertEquals(1, report.get("itemId").getAsInt());
        assertEquals(1, report.get("reason").getAsInt());

        for (int i = 0; i < 3; i++) {
            guess.findViewById(R.id.iv_delate).performClick();
            AppHost.settle(guess);
        }
        // the first page gave all six goods; with two left the next page (empty) is asked for once
        assertEquals(2, cards.getAdapter().getCount());
        assertTrue(AppHost.texts(cards.getSelectedView()), AppHost.texts(cards.getSelectedView()).contains("纪念日相册"));
        int asked = 0;
        for (String call : server().calls()) asked += call.equals("POST a/v1/goods/guess") ? 1 : 0;
        assertEquals(2, asked);
    }

    @Test
    public void theGuessCardDrawnOnTopIsTheFirstGoodsAndTheOneThatIsSwiped() throws Exception {
        CartTest.login("guesstop");
        Activity guess = AppHost.launch(intent(GuessLovelyActivity.class));
        SwipeFlingAdapterView cards = (SwipeFlingAdapterView) guess.findViewById(R.id.swipeView);
        // the last child is drawn last, over the others
        View top = cards.getChildAt(cards.getChildCount() - 1);
        assertTrue(AppHost.texts(top), AppHost.texts(top).contains("永生花礼盒"));
        assertEquals(cards.getSelectedView(), top);
    }

    @Test
    public void aGenderTickedInTheGiftFilterNarrowsTheStrategiesAndClearBringsThemBack() throws Exception {
        Activity gifts = AppHost.launch(intent(GiftwareFilterActivity.class));
        ListView list = (ListView) ((PullToRefreshListView) gifts.findViewById(R.id.pull_to_refresh_listview))
                .getRefreshableView();
        assertTrue(shown(list.getAdapter()), shown(list.getAdapter()).contains("送妈妈的生日礼物")
                && shown(list.getAdapter()).contains("男友生日怎么过") && shown(list.getAdapter()).contains("蛋糕怎么选"));

        tickFirstGender(gifts);
        AppHost.settle(gifts);
        assertTrue(shown(list.getAdapter()), !shown(list.getAdapter()).contains("送妈妈的生日礼物")
                && shown(list.getAdapter()).contains("男友生日怎么过") && shown(list.getAdapter()).contains("蛋糕怎么选"));

        gifts.findViewById(R.id.btn_clear).performClick();
        AppHost.settle(gifts);
        assertTrue(shown(list.getAdapter()), shown(list.getAdapter()).contains("送妈妈的生日礼物")
                && shown(list.getAdapter()).contains("男友生日怎么过") && shown(list.getAdapter()).contains("蛋糕怎么选"));
    }

    @Test
    public void aGiftFilterLostToTheNetworkLeavesNoEmptyAlertOverTheNextFiltersStrategies() {
        Activity gifts = AppHost.launch(intent(GiftwareFilterActivity.class));
        asked("a/v1/strategy/search", "page");                  // the usual answer comes back after the test
        apistub.ApiServer.Handler answer = ReflectionHelpers.callInstanceMethod(server(), "find",
                ReflectionHelpers.ClassParameter.from(String.class, "a/v1/strategy/search"));
        java.util.concurrent.atomic.AtomicInteger calls = new java.util.concurrent.atomic.AtomicInteger();
        server().register("a/v1/strategy/search", r -> calls.getAndIncrement() == 0   // the first filter is lost
                ? new apistub.ApiServer.Raw(502, "text/html", "Bad Gateway".getBytes()) : answer.handle(r));
        tickFirstGender(gifts);
        AppHost.settle(gifts);
        View alert = gifts.findViewById(R.id.search_empty_alert);
        assertEquals(View.VISIBLE, alert.getVisibility());

        gifts.findViewById(R.id.btn_clear).performClick();
        AppHost.settle(gifts);
        assertEquals(View.GONE, alert.getVisibility());
    }

    @Test
    public void aPullAfterTheFirstStrategiesWereLostToTheNetworkAsksForThemAgain() {
        java.util.List<String> pages = asked("a/v1/strategy/search", "page");   // the usual answer comes back after the test
        apistub.ApiServer.Handler answer = ReflectionHelpers.callInstanceMethod(server(), "find",
                ReflectionHelpers.ClassParameter.from(String.class, "a/v1/strategy/search"));
        java.util.concurrent.atomic.AtomicInteger calls = new java.util.concurrent.atomic.AtomicInteger();
        server().register("a/v1/strategy/search", r -> calls.getAndIncrement() == 0   // the first page is lost
                ? new apistub.ApiServer.Raw(502, "text/html", "Bad Gateway".getBytes()) : answer.handle(r));
        Activity gifts = AppHost.launch(intent(GiftwareFilterActivity.class));
        PullToRefreshListView pull = (PullToRefreshListView) gifts.findViewById(R.id.pull_to_refresh_listview);
        dragUp(pull, 300, 120);                                   // a pull at the end of the list
        AppHost.settle(gifts);
        assertEquals("[0]", pages.toString());
        assertTrue(shown(pull.getRefreshableView().getAdapter()).contains("送妈妈的生日礼物"));
    }

    @Test
    public void theStrategyOverlayOpensItsStrategyAndGoesAwayByItself() {
        StrategyInfo info = new StrategyInfo();
        info.setTitle("送妈妈的生日礼物");
        info.setDescription("温暖实用的十件好礼");
        info.setLogo(server().baseUrl() + "static/a/s1.png");
        info.setUri(server().baseUrl() + "h5/a/strategy?id=1");
        Intent open = intent(StrategyFloatingActivity.class).putExtra("mainTopAction", info);

        Activity overlay = Robolectric.buildActivity(StrategyFloatingActivity.class, open).setup().get();
        assertTrue(AppHost.texts(overlay.getWindow().getDecorView()).contains("温暖实用的十件好礼"));
        overlay.findViewById(R.id.top_action_layout).performClick();
        Intent web = shadowOf(overlay).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server().baseUrl() + "h5/a/strategy?id=1", web.getStringExtra("url"));
        assertTrue(overlay.isFinishing());

        // left alone, it closes after five seconds
        assertTrue(AppHost.launch(open).isFinishing());
    }

    @Test
    public void theGiftFilterForABirthdayShowsTheNameAndTheAgeToCome() {
        LocalDate soon = LocalDate.now().plusDays(5);
        Person p = new Person();
        p.setName("寿星李四");
        p.setYear(1990);
        p.setMonth(soon.getMonthValue());
        p.setDay(soon.getDayOfMonth());
        DaoManager.getInstance().save(p, true);
        Activity gifts = AppHost.launch(intent(GiftwareFilterActivity.class).putExtra("localId", (long) p.getLocalId()));
        assertEquals("寿星李四", ((TextView) gifts.findViewById(R.id.text_person_name)).getText().toString());
        assertEquals("5天后" + p.getAge() + "岁生日", ((TextView) gifts.findViewById(R.id.text_date_label)).getText().toString());
    }

    @Test
    public void belowApi17TheGoodsDetailPageGetsNoScriptBridge() {
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN);
        try {
            Activity detail = AppHost.launch(intent(ShopItemDetailActivity.class).putExtra("itemId", 1));
            WebView page = ReflectionHelpers.getField(detail, "webView");
            assertNull(shadowOf(page).getJavascriptInterface("oiwvjsbridge"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /** In the gift filter's gender panel, 男 (the first) is ticked and the panel confirmed. */
    private static void tickFirstGender(Activity gifts) {
        gifts.findViewById(R.id.layout_filter_gender).performClick();
        View panel = shadowOf(gifts.getApplication()).getLatestPopupWindow().getContentView();
        GridView genders = (GridView) ((ViewGroup) panel.findViewById(R.id.layout_filter_container)).getChildAt(0)
                .findViewById(R.id.myGridView);
        genders.performItemClick(genders.getAdapter().getView(0, null, genders), 0, 0);   // 男
        panel.findViewById(R.id.btn_ok).performClick();
    }
}
