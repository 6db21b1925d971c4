package com.dorvevik.mind.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dorvevik.mind.AddConsigneeActivity;
import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.LoginActivity;
import com.dorvevik.mind.OrderListActivity;
import com.dorvevik.mind.PickConsigneeActivity;
import com.dorvevik.mind.R;
import com.dorvevik.mind.ShopItemDetailActivity;
import com.dorvevik.mind.ShoppingCarActivity;
import com.dorvevik.mind.StorePayActivity;
import com.dorvevik.mind.WeiXinOrderActivity;
import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.entity.Consignee;
import com.dorvevik.mind.fragement.HtmlCardFragment;
import com.dorvevik.mind.fragement.OrderListFragment;
import com.dorvevik.mind.utils.PrefUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import apistub.AHandlers;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ordering from the cart. */
public class OrderTest extends AppTest {

    /** The server's id of the user signed in as name. */
    static long uid(String name) {
        for (JsonElement u : server().store().json("users")) {
            JsonObject o = u.getAsJsonObject();
            if (o.has("a_email") && o.get("a_email").getAsString().equals(name + "@example.com")) {
                return o.get("uid").getAsLong();
            }
        }
        throw new AssertionError("no user " + name);
    }

    /** Signs in by phone and SMS code, as the code login screen does. */
    static long loginByPhone(String phone) {
        ApiClient.sendSmsCode(phone, 1, null, null, new ApiCallback() { });
        CartTest.waitFor(() -> server().smsCode(phone) != null);
        ApiClient.loginByCode(phone, server().smsCode(phone), null, new ApiCallback() { });
        CartTest.waitFor(() -> PrefUtils.isLoggedIn(app()));
        return server().store().userByPhone(phone).get("uid").getAsLong();
    }

    static JsonObject person(String name, String phone) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("phone", phone);
        o.addProperty("province", "北京");
        o.addProperty("city", "北京");
        o.addProperty("district", "朝阳区");
        o.addProperty("cityId", 110100);
        o.addProperty("detail", "建国路1号");
        return o;
    }

    /** Taps the row, picks the first entry of the list it opens and hands it back. */
    static void pick(Activity order, int row) {
        order.findViewById(row).performClick();
        Intent pickIntent = shadowOf(order).getNextStartedActivity();
        Activity pick = AppHost.launch(pickIntent);
        ListView list = (ListView) pick.findViewById(R.id.orders_consignee_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(order).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        AppHost.settle(order);
    }

    @Test
    public void anOrderFromTheCartToAPickedConsigneeIsStoredUnpaid() {
        long uid = loginByPhone("13900000014");
        AHandlers.insert(server().store(), "a_addresses", uid, person("王小明", "13800000001"));
        AHandlers.insert(server().store(), "a_buyers", uid, person("李华", "13800000002"));
        Activity detail = AppHost.launch(intent(ShopItemDetailActivity.class).putExtra("itemId", 6));
        CartTest.byText(detail.getWindow().getDecorView(), "加入购物车").performClick();
        Activity cart = AppHost.launch(intent(ShoppingCarActivity.class));
        CartTest.edit(cart, 0);
        cart.findViewById(R.id.finish).performClick();
        Activity order = AppHost.launch(shadowOf(cart).getNextStartedActivity());
        pick(order, R.id.consignee_layout);
        pick(order, R.id.contact_layout);
        String shown = AppHost.texts(order.getWindow().getDecorView());
        assertTrue(shown, shown.contains("收货人: 王小明") && shown.contains("联系人: 李华"));
        // the count raised in the cart: 2 x ¥49 and ¥10 freight
        assertTrue(shown, shown.contains("香薰蜡烛（标准）  ¥49.00 x2") && shown.contains("应付总额: ￥108.00"));

        order.findViewById(R.id.null_address_layout).performClick();
        AppHost.settle(order);
        JsonObject stored = server().store().json("a_orders", uid).get(0).getAsJsonObject();
        assertEquals(1, stored.get("state").getAsInt());
        assertEquals("王小明", stored.getAsJsonObject("receiverAddress").get("name").getAsString());
        assertEquals(108, stored.get("price").getAsDouble(), 0);
        Intent pay = shadowOf(order).getNextStartedActivity();
        assertEquals(StorePayActivity.class.getName(), pay.getComponent().getClassName());
        Activity payScreen = AppHost.launch(pay);
        String payShown = AppHost.texts(payScreen.getWindow().getDecorView());
        assertTrue(payShown, payShown.contains("¥108.00"));

        // the channels the order can be paid with (no balance: no balance row); each answers unpaid
        ListView channels = (ListView) payScreen.findViewById(R.id.paymethods);
        StringBuilder answers = new StringBuilder();
        for (int i = 0; i < channels.getAdapter().getCount(); i++) {
            CheckedTextView row = (CheckedTextView) channels.getAdapter().getView(i, null, channels);
            row.performClick();
            AppHost.settle(payScreen);
            answers.append(row.getText()).append(": ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        assertEquals("支付宝支付: 用户取消了支付\n微信支付: 未安装微信，请切换支付方式\n银联支付: 用户取消了支付\n"
                + "银行卡支付: 用户取消了支付\n", answers.toString());
        assertFalse(payScreen.isFinishing());
        assertEquals(1, server().store().json("a_orders", uid).get(0).getAsJsonObject().get("state").getAsInt());
    }

    /** A logged-out buyer whom the WeChat order form sends to log in comes back to the form with its goods. */
    @Test
    public void theWeChatOrderFormShowsItsGoodsAfterTheLoginItAskedFor() {
        Activity order = AppHost.launch(intent(WeiXinOrderActivity.class).putExtra("goodsId", 6)
                .putExtra("cityId", 110100).putExtra("unitId", "60"));
        Intent login = shadowOf(order).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        loginByPhone("13900000514");
        shadowOf(order).receiveResult(login, Activity.RESULT_OK, null);
        AppHost.settle(order);
        assertEquals("￥49.0", ((TextView) order.findViewById(R.id.goods_unitprice)).getText().toString());
    }

    @Test
    public void anUnpaidOrderOfMyOrdersIsPaidFromItsDetailAtItsPrice() {
        long uid = loginByPhone("13900000314");
        String id = MyOrdersTest.order(uid, 1);
        Activity list = AppHost.launch(intent(OrderListActivity.class));
        ViewPager pager = (ViewPager) list.findViewById(R.id.pager);
        OrderListFragment tab = (OrderListFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        ListView rows = ((PullToRefreshListView) tab.getView().findViewById(R.id.order_list_view)).getRefreshableView();
        rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).performClick();
        Activity detail = AppHost.launch(shadowOf(list).getNextStartedActivity());
        MyOrdersTest.byTag(detail.getWindow().getDecorView(), 2).performClick();
        Activity payScreen = AppHost.launch(shadowOf(detail).getNextStartedActivity());
        String payShown = AppHost.texts(payScreen.getWindow().getDecorView());
        assertTrue(payShown, payShown.contains("¥98.00"));
        assertEquals(1, MyOrdersTest.stored(uid, id).get("state").getAsInt());
    }

    @Test
    public void aPickedContactFillsTheConsigneeForm() {
        CartTest.login("order3");
        Robolectric.setupContentProvider(AImportTest.Contacts.class, ContactsContract.AUTHORITY);
        Activity add = AppHost.launch(intent(AddConsigneeActivity.class).putExtra("consignee", true)
                .putExtra("cityId", 110100));
        add.findViewById(R.id.contactContentRow).performClick();
        Intent pick = shadowOf(add).getNextStartedActivity();
        Activity contacts = AppHost.launch(pick);
        StickyListHeadersListView list = (StickyListHeadersListView) contacts.findViewById(R.id.lv_contact);
        View row = null;
        for (int i = 0; i < list.getAdapter().getCount() && row == null; i++) {
            View v = list.getAdapter().getView(i, null, list.getWrappedList());
            if (((TextView) v).getText().toString().startsWith("赵大明")) row = v;
        }
        assertNotNull(AppHost.describe(contacts), row);
        row.performClick();
        shadowOf(add).receiveResult(pick, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
        assertEquals("赵大明", ((EditText) add.findViewById(R.id.name)).getText().toString());
        assertTrue(((EditText) add.findViewById(R.id.phone)).getText().toString().replace(" ", "").endsWith("13912340002"));
    }

    @Test
    public void anAddressAddedOnTheFormIsListedWithItsRegionAndPickedForTheOrder() {
        long uid = loginByPhone("13900000016");
        Activity detail = AppHost.launch(intent(ShopItemDetailActivity.class).putExtra("itemId", 2));
        CartTest.byText(detail.getWindow().getDecorView(), "加入购物车").performClick();
        Activity cart = AppHost.launch(intent(ShoppingCarActivity.class));
        cart.findViewById(R.id.finish).performClick();
        Activity order = AppHost.launch(shadowOf(cart).getNextStartedActivity());
        order.findViewById(R.id.consignee_layout).performClick();
        Intent pickIntent = shadowOf(order).getNextStartedActivity();
        Activity pick = AppHost.launch(pickIntent);
        pick.findViewById(R.id.footer_layout).performClick();
        Activity add = AppHost.launch(shadowOf(pick).getNextStartedActivity());
        ((EditText) add.findViewById(R.id.name)).setText("赵六");
        ((EditText) add.findViewById(R.id.phone)).setText("13800000009");
        ((EditText) add.findViewById(R.id.streetEdit)).setText("建国路8号");
        add.findViewById(R.id.areaText).performClick();
        CartTest.byText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定")
                .performClick();
        add.findViewById(R.id.submitBtn).performClick();
        AppHost.settle(add);
        assertEquals("北京市北京市东城区建国路8号",
                server().store().json("a_addresses", uid).get(0).getAsJsonObject().get("fullAddress").getAsString());
        Consignee saved = (Consignee) shadowOf(add).getResultIntent().getSerializableExtra("entity");
        assertEquals("北京市 北京市", saved.getProvinceName() + " " + saved.getCityName());

        pick = AppHost.launch(pickIntent);
        ListView list = (ListView) pick.findViewById(R.id.orders_consignee_list);
        String listed = AppHost.texts(list.getAdapter().getView(0, null, list));
        assertTrue(listed, listed.contains("北京市北京市东城区建国路8号"));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(order).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        AppHost.settle(order);
        String shown = AppHost.texts(order.getWindow().getDecorView());
        assertTrue(shown, shown.contains("收货人: 赵六") && shown.contains("北京市 北京市 东城区 建国路8号"));
    }

    /** A district picked in Beijing is saved as Beijing's even where another city has a district of that name. */
    @Test
    public void theDistrictPickedIsSavedAsTheOneOfItsCityWhereAnotherCityHasItsName() {
        JsonArray tree = ReflectionHelpers.<JsonObject>getField(server().store(), "regions").getAsJsonArray("data");
        JsonObject jilin = new JsonParser().parse("{\"id\": 220000, \"name\": \"吉林省\", \"cities\": [{\"id\": 220100, "
                + "\"name\": \"长春市\", \"areas\": [{\"id\": 220104, \"name\": \"朝阳区\"}]}]}").getAsJsonObject();
        tree.add(jilin);
        try {
            long uid = loginByPhone("13900000716");
            Activity add = AppHost.launch(intent(AddConsigneeActivity.class).putExtra("consignee", true)
                    .putExtra("cityId", 110100).putExtra("withoutFare", true));
            ((EditText) add.findViewById(R.id.name)).setText("赵六");
            ((EditText) add.findViewById(R.id.phone)).setText("13800000009");
            ((EditText) add.findViewById(R.id.streetEdit)).setText("建国路8号");
            add.findViewById(R.id.areaText).performClick();
            View confirm = CartTest.byText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
            ((NumberPicker) ((ViewGroup) ((ViewGroup) confirm.getParent().getParent()).getChildAt(1)).getChildAt(2)).setValue(2);
            confirm.performClick();
            add.findViewById(R.id.submitBtn).performClick();
            AppHost.settle(add);
            assertEquals("北京市北京市朝阳区建国路8号",
                    server().store().json("a_addresses", uid).get(0).getAsJsonObject().get("fullAddress").getAsString());
        } finally {
            tree.remove(jilin);
        }
    }

    @Test
    public void aConsigneeWithoutAPhoneIsRefused() {
        CartTest.login("order2");
        Activity add = AppHost.launch(intent(AddConsigneeActivity.class).putExtra("consignee", true)
                .putExtra("cityId", 110100));
        ((EditText) add.findViewById(R.id.name)).setText("王小明");
        add.findViewById(R.id.submitBtn).performClick();
        AppHost.settle(add);
        assertEquals("手机号不可为空", ShadowToast.getTextOfLatestToast());
        assertFalse(server().calls().contains("POST a/v1/address/save"));
    }

    /** The WeChat code that binds the buyer's WeChat is taken from the app itself, never from another app. */
    @Test
    public void theWeChatOrderFormBindsTheCodeOfTheAppsOwnAnswerOnly() throws Exception {
        loginByPhone("13900000614");
        List<String> codes = asked("a/v1/weixin/code", "code");
        Activity order = AppHost.launch(intent(WeiXinOrderActivity.class).putExtra("goodsId", 6)
                .putExtra("cityId", 110100).putExtra("unitId", "60"));
        order.findViewById(R.id.bond_layout).performClick();
        otherApp().sendBroadcast(new Intent("com.octinn.weixin").putExtra("code", "other"));
        app().sendBroadcast(new Intent("com.octinn.weixin").setPackage(app().getPackageName()).putExtra("code", "own"));
        AppHost.settle(order);
        assertEquals(Collections.singletonList("own"), codes);
    }

    /** Below Android 13 a web page still hears the pay result of the app's own pay screen only. */
    @Test
    public void aPagesPayResultBeforeAndroid13ComesFromTheAppItselfOnly() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HtmlCardFragment card = new HtmlCardFragment();
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, card).commitNow();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        WebView web = (WebView) card.getView().findViewById(R.id.webview);
        otherApp().sendBroadcast(new Intent("com.octinn.payview").putExtra("payCode", 7));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("payViewRet"));
        app().sendBroadcast(new Intent("com.octinn.payview").putExtra("payCode", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("payViewRet(0,null)"));
    }

    /** Another app installed on the device. */
    static Context otherApp() throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app().getPackageManager()).installPackage(other);
        return app().createPackageContext(other.packageName, 0);
    }
}
