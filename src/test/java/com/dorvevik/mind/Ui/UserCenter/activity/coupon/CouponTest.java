package com.dorvevik.mind.Ui.UserCenter.activity.coupon;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.Coupon.ReceiveCouponActivity;
import com.dorvevik.mind.Ui.UserCenter.LoggedIn;
import com.dorvevik.mind.Ui.UserCenter.activity.MyCouponInfoActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Coupons by state, exchange codes, a coupon's detail, receiving an offered coupon. */
public class CouponTest extends AppTest {

    /** The texts of a tab's coupon list (tab 0 unused, 1 used, 2 expired), once the tab is shown. */
    private static String tab(Activity coupons, int index) {
        ((ViewPager) coupons.findViewById(R.id.coupon_view_pager)).setCurrentItem(index);
        AppHost.settle(coupons);
        int position = new int[]{1, 3, 2}[index];
        for (Fragment f : ((FragmentActivity) coupons).getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("position") == position) {
                ListView list = f.getView().findViewById(R.id.base_list_refersh_layout_listView);
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    sb.append(AppHost.texts(list.getAdapter().getView(i, null, list)));
                }
                return sb.toString();
            }
        }
        throw new AssertionError("no tab " + index);
    }

    private static void exchange(Activity coupons, String code) {
        View root = coupons.getWindow().getDecorView();
        ((EditText) root.findViewById(R.id.et_couponcode)).setText(code);
        root.findViewById(R.id.tv_exchange).performClick();
        AppHost.settle(coupons);
    }

    @Test
    public void anExchangedCodeIsListedByItsStateAndOpensItsDetail() {
        long uid = LoggedIn.login("13800000211");
        LoggedIn.post("v1/coupon/exchange_coupon", "token=" + LoggedIn.token() + "&code=OLD10");
        LoggedIn.post("v1/coupon/exchange_coupon", "token=" + LoggedIn.token() + "&code=FEE5");
        Activity coupons = AppHost.launch(intent(MyCouponActivity.class));
        exchange(coupons, "BIRTHDAY50");
        assertEquals(3, server().store().json("user_coupons", uid).size());
        String unused = tab(coupons, 0), expired = tab(coupons, 2);
        assertTrue(unused, unused.contains("生日专属红包") && !unused.contains("过期活动红包"));
        assertTrue(expired, expired.contains("过期活动红包") && !expired.contains("生日专属红包"));

        String id = "";
        for (com.google.gson.JsonElement e : server().store().json("user_coupons", uid)) {
            if (e.getAsJsonObject().get("Cid").getAsString().equals("2")) {
                id = e.getAsJsonObject().get("Id").getAsString();
            }
        }
        Activity detail = AppHost.launch(intent(MyCouponInfoActivity.class).putExtra("id", id));
        String shown = AppHost.texts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("生日专属红包") && shown.contains("50元"));
        detail.findViewById(R.id.go_use).performClick();           // its link is to this user's coupon
        assertEquals(id, shadowOf(detail).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void aWrongCodeIsRefused() {
        long uid = LoggedIn.login("13800000212");
        Activity coupons = AppHost.launch(intent(MyCouponActivity.class));
        exchange(coupons, "NOSUCHCODE");
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("兑换码无效"));
        assertEquals(0, server().store().json("user_coupons", uid).size());
    }

    @Test
    public void theCouponThatTheHomePopupOffersIsReceived() throws Exception {
        long uid = LoggedIn.login("13800000213");
        JsonObject offer = LoggedIn.post("v1/coupon/get_distribute_coupon", "token=" + LoggedIn.token())
                .getAsJsonObject("data");
        Activity receive = AppHost.launch(intent(ReceiveCouponActivity.class)
                .putExtra("href", offer.get("url").getAsString()));
        WebView page = receive.findViewById(R.id.receive_coupon_webview);
        ReceiveCouponActivity.JavaScriptObject controller = (ReceiveCouponActivity.JavaScriptObject)
                shadowOf(page).getJavascriptInterface("controller");
        Thread bridge = new Thread(() -> controller.receiveCoupon(new int[]{1}));   // the page's bridge thread
        bridge.start();
        bridge.join();
        int dialogs = ShadowDialog.getShownDialogs().size();
        AppHost.settle(receive);
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());   // the progress while receiving
        JsonArray mine = server().store().json("user_coupons", uid);
        assertEquals(1, mine.size());
        assertEquals("1", mine.get(0).getAsJsonObject().get("Cid").getAsString());
    }
}
