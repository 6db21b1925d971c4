package com.dorvevik.mind.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.CustomizeActivity;
import com.dorvevik.mind.FilterActivity;
import com.dorvevik.mind.LoginActivity;
import com.dorvevik.mind.NewShoppingCarOrderActivity;
import com.dorvevik.mind.R;
import com.dorvevik.mind.ShopConsultActivity;
import com.dorvevik.mind.ShopEvaluateActivity;
import com.dorvevik.mind.ShopItemDetailActivity;
import com.dorvevik.mind.WeixinOrderConfirmActivity;
import com.dorvevik.mind.entity.MindInfo;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import apistub.AHandlers;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The goods detail. */
public class GoodsDetailTest extends AppTest {

    @Test
    public void theDetailShowsItsSkusAndIsFavourited() {
        long uid = OrderTest.loginByPhone("13900000018");
        Activity detail = AppHost.launch(intent(ShopItemDetailActivity.class).putExtra("itemId", 1));
        String shown = AppHost.texts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("永生花礼盒") && shown.indexOf("立即购买") == shown.lastIndexOf("立即购买"));
        detail.findViewById(2131560468).performClick();   // 请选择 opens the choice panel
        shown = AppHost.texts(detail.findViewById(2131560462));
        assertTrue(shown, shown.contains("标准") && shown.contains("¥199.00") && shown.contains("加入购物车"));
        assertEquals("热卖 永生花礼盒", ((TextView) detail.findViewById(R.id.sd_tips)).getText().toString());
        detail.findViewById(2131559012).performClick();
        AppHost.settle(detail);
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server().store().json("a_favourites", uid).get(0).getAsJsonObject().get("itemId").getAsInt());
    }

    @Test
    public void buyNowOpensTheOrderFormWithTheGoods() {
        OrderTest.loginByPhone("13900000028");
        Activity detail = AppHost.launch(intent(ShopItemDetailActivity.class).putExtra("itemId", 1));
        detail.findViewById(2131559015).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertNotNull(AppHost.describe(detail), next);
        Activity order = AppHost.launch(next);
        assertEquals(NewShoppingCarOrderActivity.class, order.getClass());
        String shown = AppHost.texts(order.getWindow().getDecorView());
        assertTrue(shown, shown.contains("永生花礼盒（标准）  ¥199.00 x1") && shown.contains("应付总额: ￥199.00"));
    }

    @Test
    public void aMindServiceRemovedOnTheOrderFormLeavesTheTotal() {
        OrderTest.loginByPhone("13900000029");
        Activity detail = AppHost.launch(intent(ShopItemDetailActivity.class).putExtra("itemId", 1));
        detail.findViewById(2131559015).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        Activity order = AppHost.launch(next.putExtra("MindInfo", new Gson().fromJson("{service: {price: 20}}", MindInfo.class)));
        assertTrue(AppHost.texts(order.getWindow().getDecorView()).contains("应付总额: ￥219.00"));
        order.findViewById(R.id.mind_service_layout).performClick();
        Intent mind = shadowOf(order).getNextStartedActivity();
        shadowOf(order).receiveResult(mind, Activity.RESULT_OK, new Intent().putExtra("supportMind", true));
        AppHost.settle(order);
        assertTrue(AppHost.texts(order.getWindow().getDecorView()).contains("应付总额: ￥199.00"));
    }

    @Test
    public void buyNowOnAGoodsOpenedFromTheGoodsListOpensTheOrderForm() throws Exception {
        OrderTest.loginByPhone("13900000419");
        String link = "mind://goods/filter?intent=" + URLEncoder.encode("{\"cate\":\"flower\",\"cityId\":110100}", "utf-8");
        Activity goods = AppHost.launch(intent(FilterActivity.class).setData(Uri.parse(link)));
        GridView grid = (GridView) goods.findViewById(R.id.gridView);
        grid.getAdapter().getView(0, null, grid).performClick();   // 永生花礼盒: the list hands the detail its unitId
        Activity detail = AppHost.launch(shadowOf(goods).getNextStartedActivity());
        detail.findViewById(R.id.sd_buy_btn).performClick();
        Activity order = AppHost.launch(shadowOf(detail).getNextStartedActivity());
        assertEquals(NewShoppingCarOrderActivity.class, order.getClass());
        String shown = AppHost.texts(order.getWindow().getDecorView());
        assertTrue(shown, shown.contains("永生花礼盒（标准）  ¥199.00 x1"));
    }

    @Test
    public void anotherStyleIsChosenCustomizedAndOrdered() {
        long uid = OrderTest.loginByPhone("13900000019");
        Activity customize = AppHost.launch(intent(CustomizeActivity.class).putExtra("goodsId", 3)
                .putExtra("unitId", "30").putExtra("cityId", 110100).putExtra("amount", 1));
        String shown = AppHost.texts(customize.getWindow().getDecorView());
        assertTrue(shown, shown.contains("照片款") && shown.contains("最多不可超过12个字符"));

        customize.findViewById(R.id.style_desc).performClick();
        Intent choose = shadowOf(customize).getNextStartedActivity();
        Activity styles = AppHost.launch(choose);
        GridView grid = (GridView) styles.findViewById(R.id.grid);
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        shadowOf(customize).receiveResult(choose, shadowOf(styles).getResultCode(), shadowOf(styles).getResultIntent());
        shown = AppHost.texts(customize.getWindow().getDecorView());
        assertTrue(shown, shown.contains("文字款") && shown.contains("定制区2,最多不可超过16个字符"));

        LinearLayout fields = (LinearLayout) customize.findViewById(R.id.container);
        ((EditText) fields.getChildAt(1).findViewById(R.id.custom_text)).setText("生日快乐");
        ((EditText) fields.getChildAt(2).findViewById(R.id.custom_text)).setText("永远爱你");
        customize.findViewById(R.id.submit_button).performClick();
        AppHost.settle(customize);
        assertEquals("定制信息已提交", ShadowToast.getTextOfLatestToast());
        JsonObject line = server().store().json("a_orders", uid).get(0).getAsJsonObject()
                .getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals(3, line.get("itemId").getAsInt());
        assertEquals("[\"生日快乐\",\"永远爱你\"]", line.get("customs").toString());
    }

    @Test
    public void withoutANetworkARetryLoadsTheGoodsOnceTheNetworkIsBack() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity detail = AppHost.launch(intent(ShopItemDetailActivity.class).putExtra("itemId", 1));
        View offline = detail.findViewById(2131559006);
        String shown = AppHost.texts(offline);
        assertTrue(shown, shown.contains("网络连接失败，请检查网络设置") && shown.contains("重试"));
        detail.findViewById(2131559900).performClick();
        assertEquals("网络连接失败，请检查网络设置", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(network);
        detail.findViewById(2131559900).performClick();
        AppHost.settle(detail);
        assertEquals(View.GONE, offline.getVisibility());
        shown = AppHost.texts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("永生花礼盒") && !shown.contains("重试"));
    }

    @Test
    public void aSpecIsChosenAndTheQuantityGoesUp() {
        Activity detail = AppHost.launch(intent(ShopItemDetailActivity.class).putExtra("itemId", 1));
        ExpandableListView specs = (ExpandableListView) detail.findViewById(2131560469);
        View options = specs.getExpandableListAdapter().getChildView(0, 0, true, null, specs);
        CartTest.byText(options, "标准").performClick();
        detail.findViewById(2131560472).performClick();
        detail.findViewById(2131560472).performClick();
        assertEquals("3", ((TextView) detail.findViewById(2131560471)).getText().toString());
    }

    @Test
    public void withNoUnitChosenBuyGiftAndServiceAskForOneInsteadOfCrashing() {
        OrderTest.loginByPhone("13900000421");
        // the link names a unit the goods no longer has, so no option starts chosen
        Activity detail = AppHost.launch(intent(ShopItemDetailActivity.class).putExtra("itemId", 1).putExtra("unitId", "12"));
        Button wx = (Button) detail.findViewById(R.id.sd_wx_order_btn);
        wx.performClick();
        for (View tap : new View[]{detail.findViewById(R.id.sd_buy_btn), wx, detail.findViewById(R.id.sd_member_layout)}) {
            tap.performClick();
            assertEquals("请选择规格", ShadowToast.getTextOfLatestToast());
            assertEquals(null, shadowOf(detail).getNextStartedActivity());
            ShadowToast.reset();
        }
    }

    @Test
    public void afterAnOrderTheReloadedGoodsStillCapTheQuantityAtTheStock() {
        OrderTest.loginByPhone("13900000422");
        Activity detail = AppHost.launch(intent(ShopItemDetailActivity.class).putExtra("itemId", 1));
        TextView quantity = (TextView) detail.findViewById(2131560471);
        for (int i = 0; i < 100; i++) {
            detail.findViewById(2131560472).performClick();
        }
        String stock = quantity.getText().toString();   // plus stops at the stock (50 before any order)
        detail.findViewById(R.id.sd_buy_btn).performClick();
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), Activity.RESULT_OK, null);
        AppHost.settle(detail);   // the order page's OK reloads the goods
        for (int i = 0; i < 100; i++) {
            detail.findViewById(2131560472).performClick();
        }
        assertEquals(stock, quantity.getText().toString());
        assertEquals("库存不足", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void goodsReloadedAfterAnOrderKeepOneDetailTabAndTheirReviewsOnce() {
        long uid = OrderTest.loginByPhone("13900000423");
        AHandlers.insert(server().store(), "a_comments", uid, review(1, "花很新鲜，包装也精致", "小米"));
        Activity detail = AppHost.launch(intent(ShopItemDetailActivity.class).putExtra("itemId", 1));
        LinearLayout reviews = (LinearLayout) detail.findViewById(R.id.sd_comment_items);
        int shown = reviews.getChildCount();
        detail.findViewById(R.id.sd_buy_btn).performClick();
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(), Activity.RESULT_OK, null);
        AppHost.settle(detail);   // the order page's OK reloads the goods
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.sd_view_pager)).getAdapter().getCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.sd_tab_text).getVisibility());
        assertTrue(shown > 0 && reviews.getChildCount() == shown);
    }

    @Test
    public void theDetailDataIsSetOnTheDetailPageOnceItHasLoaded() {
        Activity detail = AppHost.launch(intent(ShopItemDetailActivity.class).putExtra("itemId", 1));
        WebView web = (WebView) detail.findViewById(R.id.detail_web_view);
        String page = "file:///android_asset/www/cakeMain.html";
        assertEquals(page, shadowOf(web).getLastLoadedUrl());   // still loading: no script yet
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        String script = shadowOf(web).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:data=\"") && script.contains("goods?id=1"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://shop.example/a"));
        assertEquals("http://shop.example/a", shadowOf(detail).getNextStartedActivity().getDataString());
    }

    @Test
    public void goodsOfferingTheCardAndVoiceServiceOpenIt() {
        OrderTest.loginByPhone("13900000023");
        Activity detail = AppHost.launch(intent(ShopItemDetailActivity.class).putExtra("itemId", 1));
        assertEquals(View.VISIBLE, detail.findViewById(2131560473).getVisibility());
        detail.findViewById(2131560475).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(com.dorvevik.mind.MindServiceActivity.class.getName(), next.getComponent().getClassName());
        String shown = AppHost.texts(AppHost.launch(next).getWindow().getDecorView());
        assertTrue(shown, shown.contains("手写贺卡") && shown.contains("写下你的祝福") && shown.contains("语音祝福")
                && shown.contains("录一段话给TA") && shown.contains("礼品包装") && shown.contains("已选0项目"));
    }

    @Test
    public void theConsultListShowsTheUsersQuestionWithTheShopsReply() {
        long uid = OrderTest.loginByPhone("13900000020");
        JsonObject asked = new JsonObject();
        asked.addProperty("itemId", 2);
        asked.addProperty("name", "小米");
        asked.addProperty("lastMessage", "可以刻字吗");
        asked.addProperty("lastTime", 1764547200);
        asked.addProperty("reply", "可以,下单时备注即可");
        AHandlers.insert(server().store(), "a_consults", uid, asked);
        Activity consult = AppHost.launch(intent(ShopConsultActivity.class).putExtra("goodsId", 2));
        ListView list = (ListView) consult.findViewById(R.id.listView);
        Adapter rows = list.getAdapter();
        String shown = AppHost.texts(rows.getView(list.getHeaderViewsCount(), null, list));
        assertTrue(shown, shown.contains("小米：可以刻字吗") && shown.contains("回复：可以,下单时备注即可"));
    }

    @Test
    public void theWeChatGiftFormPlacesAnUnpaidWeChatOrderAndShowsIt() {
        long uid = OrderTest.loginByPhone("13900000417");
        Activity detail = AppHost.launch(intent(ShopItemDetailActivity.class).putExtra("itemId", 1));
        // 微信下单 shows the selection and becomes 微信送礼, which opens the form with the spec chosen
        Button wx = (Button) detail.findViewById(R.id.sd_wx_order_btn);
        wx.performClick();
        assertEquals("微信送礼", wx.getText().toString());
        AppHost.settle(detail);
        CartTest.byText(detail.getWindow().getDecorView(), "豪华").performClick();
        wx.performClick();
        Activity form = AppHost.launch(shadowOf(detail).getNextStartedActivity());
        assertEquals("￥299.0", ((TextView) form.findViewById(R.id.goods_unitprice)).getText().toString());
        assertEquals("￥299.00", ((TextView) form.findViewById(R.id.goods_subtotal)).getText().toString());
        ((CheckBox) form.findViewById(R.id.shouquan_check)).setChecked(true);
        form.findViewById(R.id.goods_btn_order).performClick();
        // the form has the login screen confirm the user first; signed in, it answers OK
        Intent login = shadowOf(form).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        shadowOf(form).receiveResult(login, Activity.RESULT_OK, null);
        AppHost.settle(form);
        JsonObject order = server().store().json("a_orders", uid).get(0).getAsJsonObject();
        assertEquals(1, order.get("orderType").getAsInt());
        assertEquals(1, order.get("state").getAsInt());   // to pay: the Alipay stand-in answers cancelled
        JsonObject line = order.getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals(1, line.get("itemId").getAsInt());
        assertEquals("11", line.get("skuId").getAsString());
        assertEquals(299, order.get("price").getAsDouble(), 0);
        Activity confirm = AppHost.launch(shadowOf(form).getNextStartedActivity());
        assertEquals(WeixinOrderConfirmActivity.class, confirm.getClass());
        String shown = AppHost.texts(confirm.getWindow().getDecorView());
        assertTrue(shown, shown.contains("永生花礼盒") && shown.contains("待付款") && shown.contains("￥299"));
    }

    @Test
    public void aCodeCouponAboveTheOrderPriceCannotBeChosenFromTheList() {
        OrderTest.loginByPhone("13900000418");
        Activity choose = AppHost.launch(intent(com.dorvevik.mind.ExchangeCouponsActivity.class)
                .putExtra("price", 100.0).putExtra("goodsId", "1").putExtra("unitId", "11"));
        LinearLayout root = (LinearLayout) ((android.view.ViewGroup) choose.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) CartTest.byHint(root, "输入优惠码兑换")).setText("BIRTHDAY30");
        CartTest.byText(root, "兑换").performClick();
        AppHost.settle(choose);
        ListView list = (ListView) root.getChildAt(2);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertFalse(choose.isFinishing());
        assertEquals("该优惠券不能用于此订单", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aFingerScrollsTheDetailDownToTheWeChatOrderAndTapsIt() {
        Activity detail = AppHost.launch(intent(ShopItemDetailActivity.class).putExtra("itemId", 1));
        // 微信下单 lies below the window: a finger drags the page up, slowly, until it shows whole
        Button wx = (Button) detail.findViewById(R.id.sd_wx_order_btn);
        View page = detail.findViewById(R.id.sd_scroll);
        assertFalse(onScreen(wx));
        for (int drags = 0; drags < 8 && !onScreen(wx); drags++) {
            dragUp(page, 550, 100);
        }
        assertTrue(onScreen(wx));
        wx.performClick();
        assertEquals("微信送礼", wx.getText().toString());
    }

    @Test
    public void theReviewsOpenFromTheDetailAndListTheGoodsComments() {
        long uid = OrderTest.loginByPhone("13900000418");
        JsonObject review = review(1, "花很新鲜，包装也精致", "小米");
        AHandlers.insert(server().store(), "a_comments", uid, review);
        // position 2, as the goods' links carry it, has the detail open its reviews (openEvaluate)
        Activity detail = AppHost.launch(intent(ShopItemDetailActivity.class).putExtra("itemId", 1).putExtra("position", 2));
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShopEvaluateActivity.class.getName(), open.getComponent().getClassName());
        Activity reviews = AppHost.launch(open);
        ListView list = (ListView) reviews.findViewById(R.id.pull_to_refresh_listview);
        String shown = AppHost.texts(list);
        assertTrue(shown, shown.contains("小米") && shown.contains("花很新鲜，包装也精致"));
    }

    @Test
    public void aLaterPageOfReviewsLostToTheNetworkLeavesTheReviewsShown() {
        long uid = OrderTest.loginByPhone("13900000419");
        JsonObject review = review(2, "送给妈妈的生日礼物", "小红");
        for (int i = 0; i < 20; i++) AHandlers.insert(server().store(), "a_comments", uid, review);   // a full first page
        Activity reviews = AppHost.launch(intent(ShopEvaluateActivity.class).putExtra("goodsId", 2));
        asked("a/v1/comment/list", "page");                       // the usual answer comes back after the test
        java.util.List<String> pages = new java.util.concurrent.CopyOnWriteArrayList<>();
        server().register("a/v1/comment/list", r -> {                // the network fails
            pages.add(r.str("page"));
            return new apistub.ApiServer.Raw(502, "text/html", "Bad Gateway".getBytes());
        });
        ListView list = (ListView) reviews.findViewById(R.id.pull_to_refresh_listview);
        list.setSelection(list.getCount() - 1);                   // the footer asks for the next page
        AppHost.settle(reviews);
        assertEquals("[1]", pages.toString());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(AppHost.texts(list).contains("送给妈妈的生日礼物"));
    }

    @Test
    public void aLoginCancelledFromBuyNowLeavesTheDetailAndALoginThereOpensTheOrderForm() {
        Activity detail = AppHost.launch(intent(ShopItemDetailActivity.class).putExtra("itemId", 1));
        detail.findViewById(2131559015).performClick();
        Intent login = shadowOf(detail).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        shadowOf(detail).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
        detail.findViewById(2131559015).performClick();
        login = shadowOf(detail).getNextStartedActivity();
        OrderTest.loginByPhone("13900000420");
        shadowOf(detail).receiveResult(login, Activity.RESULT_OK, null);
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(NewShoppingCarOrderActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A text review of the goods, without pictures, as the comments table stores it. */
    private static JsonObject review(int itemId, String content, String user) {
        JsonObject review = new JsonObject();
        review.addProperty("itemId", itemId);
        review.addProperty("content", content);
        review.addProperty("user", user);
        review.add("images", new JsonArray());
        review.addProperty("time", 1764547200);
        return review;
    }
}
