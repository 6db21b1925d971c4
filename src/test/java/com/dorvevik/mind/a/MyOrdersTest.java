package com.dorvevik.mind.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevik.mind.AfterSaleActivity;
import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.LogisticActivity;
import com.dorvevik.mind.OrderConfirmActivity;
import com.dorvevik.mind.OrderListActivity;
import com.dorvevik.mind.R;
import com.dorvevik.mind.fragement.OrderListFragment;
import com.dorvevik.mind.fragement.WeixinOrderSendListFragment;
import com.dorvevik.mind.view.ColoredRatingBar;
import com.google.gson.JsonArray;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import apistub.AHandlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My orders. */
public class MyOrdersTest extends AppTest {

    /** The first view under root tagged with the value. */
    static View byTag(View root, Object tag) {
        if (tag.equals(root.getTag())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = byTag(((ViewGroup) root).getChildAt(i), tag);
                if (v != null) return v;
            }
        }
        return null;
    }

    static String order(long uid, int state) {
        return order(uid, state, 0);
    }

    /** Stores an order of the user in the state (1 to pay, 2 to ship, 3 shipped) and type (1 a WeChat gift), placed in Beijing, as the shop would have it. */
    static String order(long uid, int state, int type) {
        JsonObject row = new JsonParser().parse("{\"items\":[{\"itemId\":2,\"name\":\"手工巧克力\",\"price\":88.0,"
                + "\"count\":1,\"skuId\":\"20\"}],\"goodsAmount\":88.0,\"freight\":10,\"discount\":0.0,"
                + "\"totalAmount\":98.0,\"price\":98.0,\"coupons\":[],\"cityId\":110100,"
                + "\"receiverAddress\":{\"name\":\"王小明\",\"phone\":\"13800000001\",\"province\":\"北京\",\"city\":\"北京\","
                + "\"district\":\"朝阳区\",\"cityId\":110100,\"region\":10105,\"detail\":\"建国路1号\"},"
                + "\"logistic\":[{\"time\":\"2024-05-01 10:00\",\"text\":\"商品已发出\"}]}").getAsJsonObject();
        row.addProperty("state", state);
        row.addProperty("orderType", type);
        row.addProperty("createTime", System.currentTimeMillis() / 1000);
        row.addProperty("expireTime", System.currentTimeMillis() / 1000 + 1800);
        return AHandlers.insert(server().store(), "a_orders", uid, row).get("id").getAsString();
    }

    static JsonObject stored(long uid, String id) {
        for (JsonElement e : server().store().json("a_orders", uid)) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) return e.getAsJsonObject();
        }
        throw new AssertionError("no order " + id);
    }

    /** The sent gift orders' list (it asks its host for the order list's listener), its first row tapped: the order's actions are offered. */
    private static Activity sentOrderTapped() {
        Activity host = AppHost.launch(intent(OrderListActivity.class));
        WeixinOrderSendListFragment sent = new WeixinOrderSendListFragment();
        ((FragmentActivity) host).getSupportFragmentManager().beginTransaction().add(android.R.id.content, sent).commitNow();
        AppHost.settle(host);
        ListView rows = (ListView) sent.getView().findViewById(R.id.listview);
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        AppHost.settle(host);
        return host;
    }

    /** The order list's rows in the tab that shows. */
    private static ListView shownList(Activity list) {
        ViewPager pager = (ViewPager) list.findViewById(R.id.pager);
        OrderListFragment tab = (OrderListFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        return ((PullToRefreshListView) tab.getView().findViewById(R.id.order_list_view)).getRefreshableView();
    }

    @Test
    public void aGuestsMyOrdersAskForALogInFirst() {
        Activity list = AppHost.launch(intent(OrderListActivity.class));
        assertEquals(com.dorvevik.mind.LoginActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theOrderTabsSpanTheScreenAndEachOpensItsList() {
        long uid = OrderTest.loginByPhone("13900000415");
        for (int state = 1; state <= 4; state++) order(uid, state);
        Activity list = AppHost.launch(intent(OrderListActivity.class));
        View strip = list.findViewById(R.id.order_indicator);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) strip).getChildAt(0);
        assertEquals(list.getWindow().getDecorView().getWidth(), strip.getWidth());
        assertEquals(strip.getWidth(), tabs.getWidth());
        ViewPager pager = (ViewPager) list.findViewById(R.id.pager);
        String[] shows = {"已完成", "待付款", "待发货", "已发货", "已完成"};
        int[] rows = {4, 1, 1, 1, 1};
        for (int i = 0; i < 5; i++) {
            View tab = tabs.getChildAt(i);
            assertTrue(onScreen(tab) && tab.getWidth() >= strip.getWidth() / 6);
            tab.performClick();
            AppHost.settle(list);
            assertEquals(i, pager.getCurrentItem());
            ListView shown = shownList(list);
            assertEquals(rows[i], shown.getAdapter().getCount() - shown.getHeaderViewsCount() - shown.getFooterViewsCount());
            String first = AppHost.texts(shown.getAdapter().getView(shown.getHeaderViewsCount(), null, shown));
            assertTrue(first, first.contains(shows[i]));
        }
    }

    @Test
    public void anUnpaidOrderIsShownAndCancelled() {
        long uid = OrderTest.loginByPhone("13900000015");
        String id = order(uid, 1);
        Activity detail = AppHost.launch(intent(OrderConfirmActivity.class).putExtra("orderId", id));
        assertTrue(AppHost.texts(detail.getWindow().getDecorView()).contains("待付款"));
        byTag(detail.getWindow().getDecorView(), 1).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        CartTest.byText(confirm.getWindow().getDecorView(), "确定").performClick();
        AppHost.settle(detail);
        assertTrue(AppHost.texts(detail.getWindow().getDecorView()).contains("已关闭"));
        JsonArray mine = server().store().json("a_orders", uid);
        assertEquals(5, mine.get(0).getAsJsonObject().get("state").getAsInt());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aShippedOrderIsReceivedEvaluatedAndItsLogisticsShown() {
        long uid = OrderTest.loginByPhone("13900000115");
        String id = order(uid, 3);
        List<String> detailCities = asked("a/v1/order/detail", "city_id"), reviewCities = asked("a/v1/comment/add", "city_id");
        Activity list = AppHost.launch(intent(OrderListActivity.class));
        ListView rows = shownList(list);
        assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).performClick();
        Activity detail = AppHost.launch(shadowOf(list).getNextStartedActivity());
        String shown = AppHost.texts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("已发货") && shown.contains("北京 北京 朝阳区 建国路1号"));
        // the order's city: the detail is asked for it and its goods link carries it
        assertEquals(Collections.singleton("110100"), new HashSet<>(detailCities));
        ListView goods = (ListView) detail.findViewById(R.id.list_goods);
        goods.getAdapter().getView(0, null, goods).performClick();
        assertEquals(110100, shadowOf(detail).getNextStartedActivity().getIntExtra("cityId", 0));
        // logistics: the page the server names for it
        byTag(detail.getWindow().getDecorView(), 11).performClick();
        assertEquals(server().baseUrl() + "h5/a/order/logistic?order_id=" + id, shadowOf(detail).getNextStartedActivity().getDataString());

        byTag(detail.getWindow().getDecorView(), 3).performClick();
        CartTest.byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        AppHost.settle(detail);
        assertEquals(4, stored(uid, id).get("state").getAsInt());

        byTag(detail.getWindow().getDecorView(), 4).performClick();
        Activity evaluate = AppHost.launch(shadowOf(detail).getNextStartedActivity());
        for (int bar : new int[]{R.id.desc_rating, R.id.service_rating, R.id.shipping_rating, R.id.special_rating}) {
            ((ColoredRatingBar) evaluate.findViewById(bar)).setRating(4f);
        }
        ((EditText) evaluate.findViewById(R.id.comment_str)).setText("巧克力很好吃，包装也很精美，下次还会再买");
        // 提交 lies below the window at 360x640: a finger drags the page up, slowly, until it shows whole
        View submit = evaluate.findViewById(R.id.submit_btn), page = ((ViewGroup) evaluate.findViewById(android.R.id.content)).getChildAt(0);
        assertFalse(onScreen(submit));
        for (int drags = 0; drags < 5 && !onScreen(submit); drags++) {
            dragUp(page, 400, 250);
        }
        assertTrue(onScreen(submit));
        submit.performClick();
        AppHost.settle(evaluate);
        JsonObject comment = server().store().json("a_comments", uid).get(0).getAsJsonObject();
        assertEquals(id, comment.get("orderId").getAsString());
        assertEquals("巧克力很好吃，包装也很精美，下次还会再买", comment.get("content").getAsString());
        assertEquals(4.0, comment.getAsJsonObject("evaluation").get("desc").getAsDouble(), 0.0);
        assertEquals("[110100]", reviewCities.toString());
        assertTrue(evaluate.isFinishing());

        // nothing in A opens the tracking page; it takes the order id as its extra
        Activity logistic = AppHost.launch(intent(LogisticActivity.class).putExtra("orderId", id));
        assertEquals("心意快递 XY" + id, logistic.getTitle().toString());
        String traces = AppHost.texts(logistic.getWindow().getDecorView());
        assertTrue(traces, traces.indexOf("已签收") >= 0 && traces.indexOf("已签收") < traces.indexOf("商品已发出"));
    }

    @Test
    public void aRefundAskedForAPaidGiftOrderIsListedUnderAfterSale() {
        long uid = OrderTest.loginByPhone("13900000215");
        String id = order(uid, 2);
        // the detail's refund action opens the refund page the server names for it
        Activity detail = AppHost.launch(intent(OrderConfirmActivity.class).putExtra("orderId", id));
        byTag(detail.getWindow().getDecorView(), 10).performClick();
        assertEquals(server().baseUrl() + "h5/a/order/refund?order_id=" + id, shadowOf(detail).getNextStartedActivity().getDataString());
        Activity host = sentOrderTapped();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        AppHost.settle(host);
        assertEquals(6, stored(uid, id).get("state").getAsInt());

        Activity afterSale = AppHost.launch(intent(AfterSaleActivity.class));
        assertTrue(AppHost.texts(afterSale.getWindow().getDecorView()).contains("退款中"));
    }

    @Test
    public void aWeixinGiftOrderIsPaidOnThePayScreenWithItsRule() {
        long uid = OrderTest.loginByPhone("13900000315");
        String id = order(uid, 1, 1);
        Activity host = sentOrderTapped();
        // 去支付
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Activity pay = AppHost.launch(shadowOf(host).getNextStartedActivity());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.rule).getVisibility());
        assertTrue(((TextView) pay.findViewById(R.id.rule)).getText().toString().contains("由好友填写收货地址"));
        assertEquals(1, stored(uid, id).get("state").getAsInt());
    }
}
