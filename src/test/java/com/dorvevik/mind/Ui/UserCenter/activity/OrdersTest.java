package com.dorvevik.mind.Ui.UserCenter.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import android.support.v4.app.Fragment;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.UserCenter.LoggedIn;
import com.dorvevik.mind.Ui.UserCenter.activity.order.MyOrderActivity;
import com.google.gson.JsonElement;
import static com.dorvevik.mind.Ui.UserCenter.LoggedIn.placeOrder;
import com.google.gson.JsonObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My orders, order detail, cancel, after-sale. */
public class OrdersTest extends AppTest {

    private static int status(long uid, long oid) {
        for (JsonElement e : server().store().json("orders", uid)) {
            if (e.getAsJsonObject().get("Oid").getAsLong() == oid) {
                return e.getAsJsonObject().get("Order_status").getAsInt();
            }
        }
        return -1;
    }

    /** The tab's list once its segment is touched (the tabs are built when first shown). */
    private static ExpandableListView tab(Activity orders, int position) {
        orders.findViewById(new int[]{R.id.order_seg_1, R.id.order_seg_2, R.id.order_seg_3, R.id.order_seg_4}[position])
                .performClick();
        AppHost.settle(orders);
        for (Fragment f : ((MyOrderActivity) orders).getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("position") == position) {
                return f.getView().findViewById(R.id.fra_order_list);
            }
        }
        throw new AssertionError("no tab " + position);
    }

    private static String groups(ExpandableListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
            sb.append(AppHost.texts(list.getExpandableListAdapter().getGroupView(i, false, null, list)));
        }
        return sb.toString();
    }

    private Activity detail(long oid) {
        return AppHost.launch(intent(OrderDetailActivity.class).putExtra("order_id", oid));
    }

    /** The after-sale screen opened from the first line of the order, once it is received. */
    private Activity afterSale(long oid) {
        server().setPaid(oid);
        server().advanceOrder(oid);
        server().advanceOrder(oid);
        Activity detail = detail(oid);
        ListView goods = detail.findViewById(R.id.order_detail_goods_list);
        goods.getAdapter().getView(0, null, goods).findViewById(R.id.item_apply_sales).performClick();
        return AppHost.launch(shadowOf(detail).getNextStartedActivity());
    }

    /** Picks the reason in the row on the reasons screen the after-sale screen opens, and hands it back. */
    private static void chooseReason(Activity service, int row) {
        service.findViewById(R.id.rl_apply_service_choose_type).performClick();
        Intent toReasons = shadowOf(service).getNextStartedActivity();
        Activity reasons = AppHost.launch(toReasons);
        ListView lv = reasons.findViewById(R.id.lv_service_reason);
        lv.getAdapter().getView(row, null, lv).findViewById(R.id.service_reason_item_ll).performClick();
        shadowOf(service).receiveResult(toReasons, Activity.RESULT_OK, shadowOf(reasons).getResultIntent());
    }

    @Test
    public void theListsByStatusShowTheOrdersAndOpenTheirDetail() {
        LoggedIn.login("13800000131");
        long unpaid = placeOrder(LoggedIn.token());
        long shipped = placeOrder(LoggedIn.token());
        server().setPaid(shipped);
        server().advanceOrder(shipped);
        Activity orders = AppHost.launch(intent(MyOrderActivity.class));
        String all = groups(tab(orders, 0)), toPay = groups(tab(orders, 1)), toReceive = groups(tab(orders, 2));
        assertTrue(all, all.contains("" + unpaid) && all.contains("" + shipped));
        assertTrue(toPay, toPay.contains("" + unpaid) && !toPay.contains("" + shipped));
        assertTrue(toReceive, toReceive.contains("" + shipped) && !toReceive.contains("" + unpaid));

        ExpandableListView list = tab(orders, 1);
        list.performItemClick(list.getExpandableListAdapter().getGroupView(0, false, null, list), 0, 0);
        Intent next = shadowOf(orders).getNextStartedActivity();
        assertEquals(unpaid, next.getLongExtra("order_id", 0));
        Activity detail = AppHost.launch(next);
        String shown = AppHost.texts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("" + unpaid) && !shown.contains("开发票"));   // invoicing only once received
    }

    @Test
    public void aTabWithNoOrdersShowsItsTipAndTheNextTabOpens() {
        LoggedIn.login("13800000135");
        placeOrder(LoggedIn.token());
        Activity orders = AppHost.launch(intent(com.dorvevik.mind.Ui.UserCenter.activity.MyOrderActivity.class));
        orders.findViewById(R.id.rl_user_center_comfirm).performClick();   // 待收货: none
        AppHost.settle(orders);
        android.widget.TextView tip = orders.findViewById(R.id.my_order_no_tip);
        assertEquals("您还没有待收货订单哦!", tip.getText().toString());
        assertTrue(onScreen(tip));
        orders.findViewById(R.id.tv_user_center_finish).performClick();
        AppHost.settle(orders);
        assertEquals("您还没有已完成订单哦!", tip.getText().toString());
        assertTrue(onScreen(tip));
    }

    @Test
    public void cancellingAnUnpaidOrderClosesItOnTheServer() {
        long uid = LoggedIn.login("13800000132");
        long oid = placeOrder(LoggedIn.token());
        Activity detail = detail(oid);
        detail.findViewById(R.id.order_detail_cancel).performClick();
        PopupWindow confirm = shadowOf((android.app.Application) app()).getLatestPopupWindow();
        LoggedIn.click(confirm.getContentView(), "确定");
        AppHost.settle(detail);
        assertEquals(6, status(uid, oid));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void anAfterSaleRequestSendsItsReasonAndPhoto() {
        long uid = LoggedIn.login("13800000133");
        long oid = placeOrder(LoggedIn.token());
        Activity service = afterSale(oid);

        chooseReason(service, 1);                                            // 收到商品破损

        GridView photos = service.findViewById(R.id.noScrollgridview);
        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
        PopupWindow choose = shadowOf((android.app.Application) app()).getLatestPopupWindow();
        LoggedIn.click(choose.getContentView(), "拍照");
        Intent camera = shadowOf(service).getNextStartedActivity();
        shadowOf(service).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));

        service.findViewById(R.id.tv_apply_service_submit).performClick();
        AppHost.settle(service);
        JsonObject sale = server().store().json("orders", uid).get(0).getAsJsonObject().getAsJsonObject("After_sale");
        assertEquals("收到商品破损", sale.get("reason").getAsString());
        assertEquals(1, sale.getAsJsonArray("images").size());
        assertEquals(5, status(uid, oid));
    }

    @Test
    public void anAfterSaleSubmittedBeforeChoosingAReasonGoesOutOnceItIsChosen() {
        long uid = LoggedIn.login("13800000137");
        long oid = placeOrder(LoggedIn.token());
        Activity service = afterSale(oid);
        GridView photos = service.findViewById(R.id.noScrollgridview);
        photos.performItemClick(photos.getAdapter().getView(0, null, photos), 0, 0);
        LoggedIn.click(shadowOf((android.app.Application) app()).getLatestPopupWindow().getContentView(), "拍照");
        shadowOf(service).receiveResult(shadowOf(service).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        service.findViewById(R.id.tv_apply_service_submit).performClick();   // no reason yet
        AppHost.settle(service);

        chooseReason(service, 1);                                            // 收到商品破损
        service.findViewById(R.id.tv_apply_service_submit).performClick();
        AppHost.settle(service);
        JsonObject sale = server().store().json("orders", uid).get(0).getAsJsonObject().getAsJsonObject("After_sale");
        assertTrue(sale != null && "收到商品破损".equals(sale.get("reason").getAsString()));
        assertEquals(1, sale.getAsJsonArray("images").size());
    }

    @Test
    public void afterARotationAResultOnATabReloadsTheFirstTab() {
        LoggedIn.login("13800000138");
        placeOrder(LoggedIn.token());
        org.robolectric.android.controller.ActivityController<MyOrderActivity> screen = org.robolectric.Robolectric
                .buildActivity(MyOrderActivity.class, intent(MyOrderActivity.class)).setup();
        AppHost.settle(screen.get());
        screen.recreate();
        AppHost.settle(screen.get());
        tab(screen.get(), 2);                                                     // the tab that opened a detail
        long later = placeOrder(LoggedIn.token());
        ExpandableListView all = null;
        for (Fragment f : screen.get().getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("position") == 0) {
                all = f.getView().findViewById(R.id.fra_order_list);
            }
        }
        assertFalse(groups(all).contains("" + later));
        for (Fragment f : screen.get().getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("position") == 2) {
                f.onActivityResult(2013, Activity.RESULT_OK, null);                // back from an order's detail
            }
        }
        AppHost.settle(screen.get());
        assertTrue(groups(all).contains("" + later));
    }

    @Test
    public void aShippedLineOpensItsTrackingPageWithTheExpressInfo() throws Exception {
        LoggedIn.login("13800000134");
        long oid = placeOrder(LoggedIn.token());
        server().setPaid(oid);
        server().advanceOrder(oid);
        Activity detail = detail(oid);
        ListView goods = detail.findViewById(R.id.order_detail_goods_list);
        android.widget.TextView logistics = goods.getAdapter().getView(0, null, goods).findViewById(R.id.item_bill_goods_opration);
        assertEquals("查看物流", logistics.getText().toString());
        logistics.performClick();
        Intent page = shadowOf(detail).getNextStartedActivity();
        assertEquals(com.dorvevik.mind.Ui.WebViewShow.class.getName(), page.getComponent().getClassName());
        try (java.util.Scanner html = new java.util.Scanner(new java.net.URL(page.getStringExtra("web_url")).openStream(), "UTF-8")) {
            String shown = html.useDelimiter("\\A").next();
            assertTrue(shown, shown.contains("SF" + (1000000000L + oid)) && shown.contains("顺丰速运"));
        }
    }

    @Test
    public void afterARefusedPayAnotherOrderCanStillBePaid() {
        LoggedIn.login("13800000136");
        long first = placeOrder(LoggedIn.token());
        placeOrder(LoggedIn.token());
        Activity orders = AppHost.launch(intent(com.dorvevik.mind.Ui.UserCenter.activity.MyOrderActivity.class));
        ListView list = orders.findViewById(R.id.lv_user_center);
        LoggedIn.post("v1/order/del", "token=" + LoggedIn.token() + "&oid=" + first);   // closed meanwhile
        int before = java.util.Collections.frequency(server().calls(), "POST v1/order/prepay");
        for (int row = 1; row >= 0; row--) {                                          // the closed one first
            list.getAdapter().getView(row, null, list).findViewById(R.id.tv_my_gift_pay).performClick();
            GridView choices = grid(orders.getWindow().getDecorView());
            choices.performItemClick(null, 1, 1);                                     // Alipay
            AppHost.settle(orders);
        }
        assertEquals(before + 2, java.util.Collections.frequency(server().calls(), "POST v1/order/prepay"));
    }

    private static GridView grid(View view) {
        if (view instanceof GridView) return (GridView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                GridView g = grid(((android.view.ViewGroup) view).getChildAt(i));
                if (g != null) return g;
            }
        }
        return null;
    }
}
