package com.dorvevik.mind.Ui.goods;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.R;
import com.dorvevik.mind.dao.DBUser;
import com.dorvevik.mind.wxapi.WXPayEntryActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Write the order from the basket, submit, and the pay screen with its stand-ins. */
public class OrderPayTest extends AppTest {
    private DBUser user;

    @Before
    public void loggedIn() {
        user = Shopper.login();
    }

    @After
    public void unpaidAgain() {
        PayTask.setTestResult(null);
        Shopper.guest();
    }

    private String token() {
        return "token=" + user.getToken();
    }

    private void address() {
        Shopper.post("v1/address/add", token() + "&name=Li&mobile=13900000000&province_id=310000"
                + "&city_id=310100&area_id=310104&address=Road%201&is_default=1");
    }

    private Activity bill() {
        Shopper.post("v1/gift_basket/add", token() + "&goods_id=1&goods_sub_id=101&num=1");
        Activity cart = AppHost.launch(intent(ShoppingCartActivity.class));
        cart.findViewById(R.id.shopping_cart_submit).performClick();
        Intent next = shadowOf(cart).getNextStartedActivity();
        assertEquals(WriteBillActivity.class.getName(), next.getComponent().getClassName());
        return AppHost.launch(next);
    }

    private JsonObject order() {
        return server().store().json("orders", user.getId()).get(0).getAsJsonObject();
    }

    @Test
    public void anOrderFromTheBasketWithAddressAndCouponIsHeldUnpaidAndGoesToPay() {
        address();
        Shopper.post("v1/coupon/add_user_coupon", token() + "&coupon_id=1");
        Activity bill = bill();
        assertTrue(AppHost.texts(bill.getWindow().getDecorView()).contains("Li"));
        bill.findViewById(R.id.bill_coupon_layout).performClick();
        Intent pick = shadowOf(bill).getNextStartedActivity();
        Activity coupons = AppHost.launch(pick);
        ListView list = coupons.findViewById(R.id.lv);
        list.performItemClick(list.getChildAt(1), 1, 0);
        shadowOf(bill).receiveResult(pick, Activity.RESULT_OK, shadowOf(coupons).getResultIntent());
        AppHost.settle(bill);
        ((EditText) bill.findViewById(R.id.bill_leave_message)).setText("生日快乐");
        bill.findViewById(R.id.bill_confirm_button).performClick();
        AppHost.settle(bill);
        JsonObject order = order();
        assertEquals(1, order.get("Order_status").getAsInt());
        assertEquals("生日快乐", order.get("Order_remark").getAsString());
        assertTrue(order.get("Discount_price").getAsDouble() > 0);
        Intent pay = shadowOf(bill).getNextStartedActivity();
        assertEquals(PaySelActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(order.get("Oid").getAsString(), pay.getStringExtra("oid"));
        // the form shows, and hands the pay screen, the total that the server charges
        double charged = order.get("Actual_price").getAsDouble();
        assertEquals(String.format("¥%.2f", charged), ((TextView) bill.findViewById(R.id.bill_actually_price)).getText().toString());
        assertEquals(charged, Double.parseDouble(pay.getStringExtra("money")), 0.001);
    }

    @Test
    public void aUsableCouponIsAppliedToTheOrderFormWithoutOpeningThePicker() {
        address();
        Shopper.post("v1/coupon/add_user_coupon", token() + "&coupon_id=1");
        Activity bill = bill();
        AppHost.settle(bill);
        String shown = ((TextView) bill.findViewById(R.id.bill_actually_price)).getText().toString();
        bill.findViewById(R.id.bill_confirm_button).performClick();
        AppHost.settle(bill);
        assertTrue(order().get("Discount_price").getAsDouble() > 0);
        assertEquals(String.format("¥%.2f", order().get("Actual_price").getAsDouble()), shown);
    }

    @Test
    public void buyNowWithASpecWritesAnOrderAtThePriceTheServerCharges() {
        address();
        AppHost.launch(intent(com.dorvevik.mind.Ui.SplashActivity.class)); // the start sets the statistics up
        Activity detail = AppHost.launch(intent(GoodsDetailActivity.class).putExtra("goods_id", 1));
        GoodsDetailTest.buy(detail, R.id.btn_goods_detail_send, "粉色 9朵");
        Activity bill = AppHost.launch(shadowOf(detail).getNextStartedActivity());
        bill.findViewById(R.id.bill_confirm_button).performClick();
        AppHost.settle(bill);
        Intent pay = shadowOf(bill).getNextStartedActivity();
        assertEquals(PaySelActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(638.0, order().get("Actual_price").getAsDouble(), 0.001);
        assertEquals(638.0, Double.parseDouble(pay.getStringExtra("money")), 0.001);
    }

    @Test
    public void anOrderFromABasketWithSpecsShowsTheTotalTheServerCharges() {
        address();
        Shopper.post("v1/gift_basket/add", token() + "&goods_id=1&goods_sub_id=102&num=2");
        Activity bill = bill();
        String shown = ((TextView) bill.findViewById(R.id.bill_actually_price)).getText().toString();
        // the goods lines, each at its spec's price times its count, add up to the goods total
        ListView lines = bill.findViewById(R.id.bill_goods_list);
        double sum = 0;
        for (int i = 0; i < lines.getAdapter().getCount(); i++) {
            View line = lines.getAdapter().getView(i, null, lines);
            sum += Double.parseDouble(((TextView) line.findViewById(R.id.item_bill_goods_price)).getText().toString().substring(1));
        }
        assertEquals(String.format("¥%.2f", sum), ((TextView) bill.findViewById(R.id.bill_goods_price)).getText().toString());
        bill.findViewById(R.id.bill_confirm_button).performClick();
        AppHost.settle(bill);
        assertEquals(String.format("¥%.2f", order().get("Actual_price").getAsDouble()), shown);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void onAPhoneTheOrderFormShowsItsGoodsLineWhole() {
        address();
        Activity bill = bill();
        View line = ((ListView) bill.findViewById(R.id.bill_goods_list)).getChildAt(0);
        if (!onScreen(line)) {
            // a finger drags the form up by half the window
            View window = bill.getWindow().getDecorView();
            dragUp(window, window.getHeight() * 3 / 4, window.getHeight() / 4);
            AppHost.settle(bill);
        }
        assertTrue(onScreen(line));
    }

    @Test
    public void anAddressAddedThroughTheOrdersAddressPickerBecomesTheOrdersAddress() {
        address();
        Activity bill = bill();
        bill.findViewById(R.id.bill_address_layout).performClick();
        Intent picking = shadowOf(bill).getNextStartedActivity();
        Activity pick = AppHost.launch(picking);
        pick.findViewById(R.id.tv_address_go).performClick();
        Intent adding = shadowOf(pick).getNextStartedActivity();
        Activity add = AppHost.launch(adding);
        ((EditText) add.findViewById(R.id.et_edite_address_name)).setText("Wang");
        ((EditText) add.findViewById(R.id.et_edite_address_phone)).setText("13911112222");
        ((EditText) add.findViewById(R.id.et_edite_address_local)).setText("Lane 2");
        add.findViewById(R.id.rl_add_address).performClick();
        Shopper.byText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        add.findViewById(R.id.title_right_text_1).performClick();
        AppHost.settle(add);
        shadowOf(pick).receiveResult(adding, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        shadowOf(bill).receiveResult(picking, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        AppHost.settle(bill);
        String shown = AppHost.texts(bill.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Wang") && !shown.contains("Li"));
    }

    @Test
    public void withoutAnAddressTheOrderIsRefusedByTheApp() {
        Activity bill = bill();
        bill.findViewById(R.id.bill_confirm_button).performClick();
        AppHost.settle(bill);
        assertEquals("请填写收货地址", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server().store().json("orders", user.getId()).size());
    }

    private Activity pay() {
        address();
        String oid = Shopper.post("v1/order", token() + "&goods_id=2&goods_num=1&address_id="
                + server().store().json("addresses", user.getId()).get(0).getAsJsonObject().get("Id"))
                .optJSONObject("data").optString("id");
        return AppHost.launch(intent(PaySelActivity.class).putExtra("oid", oid).putExtra("money", "168"));
    }

    @Test
    public void thePayStandInsAnswerUnpaidSoTheOrderStaysUnpaid() {
        Activity pay = pay();
        pay.findViewById(R.id.alipay).performClick();
        AppHost.settle(pay);
        assertEquals("支付已取消,请重新支付", ShadowToast.getTextOfLatestToast());
        assertEquals(1, order().get("Order_status").getAsInt());
        assertEquals(2, order().get("Pay_type").getAsInt());
        int asked = server().calls().size();
        pay.findViewById(R.id.wechat).performClick();
        AppHost.settle(pay);
        assertEquals(asked, server().calls().size());
        assertEquals(null, shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void anOrderThatTheTestPaysTakesThePaySuccessPath() {
        Activity pay = pay();
        PayTask.setTestResult("9000");
        pay.findViewById(R.id.alipay).performClick();
        AppHost.settle(pay);
        server().setPaid(order().get("Oid").getAsLong());
        Intent done = shadowOf(pay).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), done.getComponent().getClassName());
        assertTrue(AppHost.texts(AppHost.launch(done).getWindow().getDecorView()).contains("支付成功"));
    }
}
