package com.dorvevik.mind.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.ChooseDeliveryActivity;
import com.dorvevik.mind.R;
import com.dorvevik.mind.ShopItemDetailActivity;
import com.dorvevik.mind.ShopcarRecommendActivity;
import com.dorvevik.mind.ShoppingCarActivity;
import com.dorvevik.mind.ShoppingCarOrderActivity;
import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.entity.CartItem3;
import com.dorvevik.mind.entity.Discount;
import com.dorvevik.mind.entity.ItemGroup;
import com.dorvevik.mind.utils.PrefUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import apistub.AHandlers;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shopping cart. */
public class CartTest extends AppTest {

    /** Signs a new A user in through ApiClient, as the login screen does. */
    static void login(String name) {
        ApiClient.registerByEmail(name + "@example.com", "abc12345", new ApiCallback() { });
        waitFor(() -> PrefUtils.isLoggedIn(app()));
    }

    /** Lets the app's requests come back until the condition holds. */
    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(30); } catch (InterruptedException e) { return; }
        }
        assertTrue(done.getAsBoolean());
    }

    /** The first view under root whose text is the text. */
    static View byText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = byText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** The first text field under root with the hint. */
    static View byHint(View root, String hint) {
        if (root instanceof TextView && hint.equals(String.valueOf(((TextView) root).getHint()))) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = byHint(((ViewGroup) root).getChildAt(i), hint);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** The item of the screen's action bar with the title, where a finger reaches it. */
    static View barItem(Activity activity, String title) {
        assertTrue(activity.getActionBar() != null && activity.getActionBar().isShowing());
        View item = byText(activity.getWindow().getDecorView().findViewById(
                activity.getResources().getIdentifier("action_bar", "id", "android")), title);
        assertTrue(title, item != null && onScreen(item));
        return item;
    }

    private static String total(Activity cart) {
        return ((TextView) cart.findViewById(R.id.tv_all_price)).getText().toString();
    }

    /** Taps the cart's first row, then the action of the edit dialog at the position. */
    static void edit(Activity cart, int action) {
        ExpandableListView list = (ExpandableListView) cart.findViewById(R.id.elv_cartlist);
        list.getExpandableListAdapter().getChildView(0, 0, true, null, list).performClick();
        ListView actions = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        actions.getAdapter().getView(action, null, actions).performClick();
        AppHost.settle(cart);
    }

    @Test
    public void goodsAddedFromTheDetailShowInTheCartWithTheServersTotal() {
        login("cart1");
        Activity detail = AppHost.launch(intent(ShopItemDetailActivity.class).putExtra("itemId", 2));
        byText(detail.getWindow().getDecorView(), "加入购物车").performClick();
        assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
        Activity cart = AppHost.launch(intent(ShoppingCarActivity.class));
        assertTrue(server().calls().contains("POST a/v1/cart/price"));
        assertEquals("合计:￥88.00", total(cart));
        edit(cart, 0);
        assertEquals("合计:￥176.00", total(cart));
        edit(cart, 2);
        assertTrue(PrefUtils.getLocalCart().isEmpty());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theCartsEditInItsActionBarOpensTheEditBar() {
        Activity cart = cartOfRoseBox("13900000034", "加入购物车");
        assertTrue(onScreen(cart.findViewById(R.id.layout_settle_bottom)));
        barItem(cart, "编辑").performClick();
        AppHost.settle(cart);
        assertTrue(onScreen(cart.findViewById(R.id.layout_edit_bottom)));
        assertEquals(View.GONE, cart.findViewById(R.id.layout_settle_bottom).getVisibility());
        barItem(cart, "完成");
    }

    @Test
    public void bothSkusOfAGoodsAreCartLinesAtTheirOwnPrices() {
        Activity cart = cartOfRoseBox("13900000032", "加入购物车", "豪华", "加入购物车");
        String shown = line(cart, 0) + line(cart, 1);
        assertTrue(shown, shown.contains("永生花礼盒（标准）  ¥199.00 x1") && shown.contains("永生花礼盒（豪华）  ¥299.00 x1"));
        assertEquals("合计:￥498.00", total(cart));
    }

    @Test
    public void oneSpecAddedTwiceIsOneLineOfTwo() {
        Activity cart = cartOfRoseBox("13900000033", "加入购物车", "加入购物车");
        String shown = line(cart, 0);
        assertTrue(shown, shown.contains("永生花礼盒（标准）  ¥199.00 x2"));
        assertEquals("合计:￥398.00", total(cart));
    }

    /** Logged in, the rose box's choice panel (请选择) tapped through the texts given, then the cart. */
    private static Activity cartOfRoseBox(String phone, String... taps) {
        OrderTest.loginByPhone(phone);
        Activity detail = AppHost.launch(intent(ShopItemDetailActivity.class).putExtra("itemId", 1));
        detail.findViewById(2131560468).performClick();
        AppHost.settle(detail);
        for (String tap : taps) {
            byText(detail.getWindow().getDecorView(), tap).performClick();
        }
        return AppHost.launch(intent(ShoppingCarActivity.class));
    }

    private static String line(Activity cart, int child) {
        ExpandableListView list = (ExpandableListView) cart.findViewById(R.id.elv_cartlist);
        return AppHost.texts(list.getExpandableListAdapter().getChildView(0, child, true, null, list));
    }

    @Test
    public void aDeletedGoodsStaysOutOfTheCartWhenItIsOpenedAgain() {
        long uid = OrderTest.loginByPhone("13900000021");
        for (int itemId : new int[]{1, 2}) {
            Activity detail = AppHost.launch(intent(ShopItemDetailActivity.class).putExtra("itemId", itemId));
            byText(detail.getWindow().getDecorView(), "加入购物车").performClick();
        }
        Activity cart = AppHost.launch(intent(ShoppingCarActivity.class));
        assertEquals("合计:￥287.00", total(cart));
        ExpandableListView list = (ExpandableListView) cart.findViewById(R.id.elv_cartlist);
        boolean roseDeleted = AppHost.texts(list.getExpandableListAdapter().getChildView(0, 0, true, null, list)).contains("永生花礼盒");
        edit(cart, 2);
        cart.finish();
        AppHost.settle(cart);

        Activity again = AppHost.launch(intent(ShoppingCarActivity.class));
        assertEquals(roseDeleted ? "合计:￥88.00" : "合计:￥199.00", total(again));
        assertEquals(1, server().store().json("a_cart", uid).size());
    }

    /** Taps the older order form's coupon row; the coupon picker it opens. */
    private static Activity coupons(Activity order) {
        order.findViewById(R.id.nologin_coupon).performClick();
        return AppHost.launch(shadowOf(order).getNextStartedActivity());
    }

    /** Ticks the picker's first coupon and hands it back to the older order form. */
    private static void pickCoupon(Activity order) {
        Activity pick = coupons(order);
        ListView list = (ListView) pick.findViewById(R.id.person_common_list);
        list.getAdapter().getView(0, null, list).performClick();
        barItem(pick, "确定").performClick();
        assertTrue(pick.isFinishing());
        shadowOf(order).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        AppHost.settle(order);
    }

    /** The older order form opened by name for a user with a coupon: its lines (a spec or a goods : count), the address picked. */
    private static Activity olderOrderForm(long uid, String... lines) {
        AHandlers.insert(server().store(), "a_coupons", uid, new Gson().fromJson("{'name':'新人10元券','value':10,'used':false}", JsonObject.class));
        AHandlers.insert(server().store(), "a_addresses", uid, OrderTest.person("王小明", "13800000001"));
        ArrayList<CartItem3> params = new ArrayList<>();
        for (String line : lines) {
            params.add(new Gson().fromJson("{'productId':'" + line.split(":")[0] + "','count':" + line.split(":")[1] + "}", CartItem3.class));
        }
        Activity order = AppHost.launch(intent(ShoppingCarOrderActivity.class).putExtra("cityId", 110100).putExtra("params", params));
        OrderTest.pick(order, R.id.address_layout);
        return order;
    }

    @Test
    public void theOlderOrderFormsCouponPickerIsAskedWithTheSkusAndTicksTheChosenCoupon() {
        Activity order = olderOrderForm(OrderTest.loginByPhone("13900000041"), "11:1", "6:2");
        String shown = AppHost.texts(order.getWindow().getDecorView());
        assertTrue(shown, shown.contains("永生花礼盒 x1  ￥299.00") && shown.contains("香薰蜡烛 x2  ￥49.00"));
        List<String> skus = asked("a/v1/coupon/list", "skus");
        List<String> priced = asked("a/v1/order/price", "skus");
        assertTrue(order.findViewById(R.id.nologin_coupon).isShown());
        pickCoupon(order);
        // ¥299 + 2 x ¥49 are over the ¥99 of free freight: no freight, less the coupon; 提交 is offered all the same
        assertEquals(View.GONE, order.findViewById(R.id.fee_layout).getVisibility());
        assertEquals("￥387.00", ((TextView) order.findViewById(R.id.order_price)).getText().toString());
        assertEquals(View.VISIBLE, order.findViewById(R.id.submit_btn).getVisibility());
        ListView again = (ListView) coupons(order).findViewById(R.id.person_common_list);
        assertTrue(((CheckedTextView) again.getAdapter().getView(0, null, again)).isChecked());
        assertEquals(List.of("11:1,6:2", "11:1,6:2"), skus);
        assertEquals(List.of("11:1,6:2"), priced);
    }

    @Test
    public void theOlderOrderFormPlacesAnUnpaidOrderOfItsLinesWithTheCouponTakenOff() {
        long uid = OrderTest.loginByPhone("13900000042");
        // goods under ¥99 (2 x ¥49 of a spec), so the order carries a freight (the order's goods total decides it)
        Activity order = olderOrderForm(uid, "60:2");
        pickCoupon(order);
        // 2 x ¥49 with the ¥10 freight of an order under ¥99, less the coupon
        assertEquals("￥10.00", ((TextView) order.findViewById(R.id.shipping_fee)).getText().toString());
        assertEquals("￥98.00", ((TextView) order.findViewById(R.id.order_price)).getText().toString());
        assertTrue(onScreen(order.findViewById(R.id.submit_btn)));
        order.findViewById(R.id.submit_btn).performClick();
        AppHost.settle(order);
        JsonObject stored = server().store().json("a_orders", uid).get(0).getAsJsonObject();
        assertEquals(1, stored.get("state").getAsInt());
        assertEquals(98, stored.get("price").getAsDouble(), 0);
        JsonObject spec = stored.getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("60 x2", spec.get("skuId").getAsString() + " x" + spec.get("count"));
        assertTrue(server().store().json("a_coupons", uid).get(0).getAsJsonObject().get("used").getAsBoolean());
    }

    @Test
    public void skippingThePayPasswordOfAGiftCardOrderPlacesItAgainWithoutTheCard() {
        Activity order = olderOrderForm(OrderTest.loginByPhone("13900000044"), "60:2");
        order.findViewById(R.id.ll_gifts).performClick();
        AppHost.settle(order);
        Discount card = new Gson().fromJson("{'cardId':'8800000001','balance':100}", Discount.class);
        shadowOf(order).receiveResult(shadowOf(order).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("card", card));
        List<String> placed = asked("a/v1/order/create", "order");
        order.findViewById(R.id.submit_btn).performClick();
        AppHost.settle(order);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.settle(order);
        assertEquals(2, placed.size());
        assertTrue(placed.get(0), placed.get(0).contains("8800000001") && !placed.get(1).contains("8800000001"));
    }

    @Test
    public void anOrderOfGoodsOverNinetyNineIsChargedNoFreight() {
        long uid = OrderTest.loginByPhone("13900000043");
        AHandlers.insert(server().store(), "a_addresses", uid, OrderTest.person("王小明", "13800000001"));
        AHandlers.insert(server().store(), "a_buyers", uid, OrderTest.person("李华", "13800000002"));
        for (int itemId : new int[]{3, 6, 6}) {
            Activity detail = AppHost.launch(intent(ShopItemDetailActivity.class).putExtra("itemId", itemId));
            byText(detail.getWindow().getDecorView(), "加入购物车").performClick();
        }
        Activity cart = AppHost.launch(intent(ShoppingCarActivity.class));
        assertEquals("合计:￥157.00", total(cart));
        cart.findViewById(R.id.finish).performClick();
        Activity order = AppHost.launch(shadowOf(cart).getNextStartedActivity());
        OrderTest.pick(order, R.id.consignee_layout);
        OrderTest.pick(order, R.id.contact_layout);
        // ¥59 + 2 x ¥49: the order's goods are over ¥99, so no freight, though each line is under it
        String shown = AppHost.texts(order.getWindow().getDecorView());
        assertTrue(shown, shown.contains("应付总额: ￥157.00"));
        order.findViewById(R.id.null_address_layout).performClick();
        AppHost.settle(order);
        JsonObject stored = server().store().json("a_orders", uid).get(0).getAsJsonObject();
        assertEquals(157, stored.get("price").getAsDouble(), 0);
        assertEquals(0, stored.get("freight").getAsDouble(), 0);
    }

    @Test
    public void thePickUpStoresAreAskedForTheLinesGoods() {
        ItemGroup group = new Gson().fromJson("{'deliveryType':1,'items':[{'goodsId':'2','unitId':'2'}]}", ItemGroup.class);
        Activity delivery = AppHost.launch(intent(ChooseDeliveryActivity.class).putExtra("cityId", 110100).putExtra("shop", group));
        List<String> goods = asked("a/v1/shop/pickup", "item_id");
        delivery.findViewById(R.id.button_zhitishopname).performClick();
        AppHost.launch(shadowOf(delivery).getNextStartedActivity());
        assertEquals(List.of("2"), goods);
    }

    @Test
    public void guessYouLikeAsksForTheRecommendationItWasOpenedWith() {
        List<String> ids = asked("a/v1/goods/recommend", "recommend_id");
        AppHost.launch(intent(ShopcarRecommendActivity.class).putExtra("recommendId", "r7"));
        assertEquals(List.of("r7"), ids);
    }
}
