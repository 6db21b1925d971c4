package com.dorvevik.mind.Ui.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.PassPort.Accounts;
import com.dorvevik.mind.Ui.goods.GoodsDetailActivity;
import com.dorvevik.mind.Ui.goods.Shopper;
import com.dorvevik.mind.Ui.goods.ShoppingCartActivity;
import com.dorvevik.mind.dao.DBUser;
import com.dorvevik.mind.widget.BadgeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gift basket: add from the detail, list, change the count, remove; the badge follows. */
public class BasketTest extends AppTest {

    @Before
    @After
    public void guest() {
        Shopper.guest();
    }

    private static BadgeView badge(View v) {
        if (v instanceof BadgeView) return (BadgeView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                BadgeView b = badge(((ViewGroup) v).getChildAt(i));
                if (b != null) return b;
            }
        }
        return null;
    }

    private static Activity detailWithBadge(String count) {
        AppHost.launch(intent(com.dorvevik.mind.Ui.SplashActivity.class)); // the start sets the statistics up
        Activity detail = AppHost.launch(new Intent(app(), GoodsDetailActivity.class).putExtra("goods_id", 1));
        BadgeView b = badge((View) detail.findViewById(R.id.title_right_2).getParent());
        assertEquals(count, b.isShown() ? b.getText().toString() : "");
        return detail;
    }

    /** The spec popup that 加入购物车 opens on the detail, with the spec picked. */
    private static View specPicked(Activity detail, String spec) {
        detail.findViewById(R.id.btn_goods_detail_addcart).performClick();
        AppHost.settle(detail);
        View popup = shadowOf(detail.getApplication()).getLatestPopupWindow().getContentView();
        Shopper.byText(popup, spec).performClick();
        return popup;
    }

    @Test
    public void aGoodsAddedWithItsSpecIsListedItsCountChangedThenRemovedAndTheBadgeFollows() {
        DBUser user = Shopper.login();
        Activity detail = detailWithBadge("");
        View popup = specPicked(detail, "红色 9朵");
        popup.findViewById(R.id.buy_confirm).performClick();
        AppHost.settle(detail);
        detailWithBadge("1");

        Activity cart = AppHost.launch(intent(ShoppingCartActivity.class));
        String shown = AppHost.texts(cart.getWindow().getDecorView());
        assertTrue(shown, shown.contains("永生玫瑰礼盒") && shown.contains("x1"));
        Shopper.byText(cart.getWindow().getDecorView(), "x1").performClick();
        Activity count = AppHost.launch(shadowOf(cart).getNextStartedActivity());
        count.findViewById(R.id.item_up).performClick();
        count.findViewById(R.id.btn_confirm).performClick();
        AppHost.settle(count);
        assertEquals(2, server().store().json("basket", user.getId()).get(0).getAsJsonObject().get("Num").getAsInt());
        detailWithBadge("2");

        cart = AppHost.launch(intent(ShoppingCartActivity.class));
        assertTrue(AppHost.texts(cart.getWindow().getDecorView()).contains("x2"));
        ListView list = cart.findViewById(R.id.shopping_cart_listview);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(cart);
        assertEquals(0, server().store().json("basket", user.getId()).size());
        assertEquals(View.VISIBLE, cart.findViewById(R.id.shopping_cart_empty).getVisibility());
        detailWithBadge("");
    }

    @Test
    public void aQuickSecondTapOnConfirmAddsTheGoodsOnce() {
        DBUser user = Shopper.login();
        Activity detail = detailWithBadge("");
        View popup = specPicked(detail, "红色 9朵");
        popup.findViewById(R.id.buy_confirm).performClick();
        popup.findViewById(R.id.buy_confirm).performClick();                  // while the goods flies to the basket
        AppHost.settle(detail);
        assertEquals(1, server().store().json("basket", user.getId()).size());
        assertEquals(1, server().store().json("basket", user.getId()).get(0).getAsJsonObject().get("Num").getAsInt());
    }

    @Test
    public void aGuestsBasketKeepsItsSpecPriceAndAfterLoggingInFromCheckoutIsTheServers() {
        Activity detail = detailWithBadge("");
        View popup = specPicked(detail, "粉色 9朵");
        popup.findViewById(R.id.buy_confirm).performClick();
        AppHost.settle(detail);
        ActivityController<ShoppingCartActivity> shown = Robolectric.buildActivity(ShoppingCartActivity.class).setup();
        Activity cart = shown.get();
        AppHost.settle(cart);
        String rows = AppHost.texts(cart.getWindow().getDecorView());
        assertTrue(rows, rows.contains("合计:¥319.00"));
        // an emptied count, confirmed, keeps the row
        Shopper.byText(cart.getWindow().getDecorView(), "x1").performClick();
        Activity count = AppHost.launch(shadowOf(cart).getNextStartedActivity());
        ((EditText) count.findViewById(R.id.item_num)).setText("");
        count.findViewById(R.id.btn_confirm).performClick();
        shown.pause().resume();
        assertTrue(AppHost.texts(cart.getWindow().getDecorView()).contains("x1"));

        cart.findViewById(R.id.shopping_cart_submit).performClick();
        assertEquals("请登录后结算", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(cart).getNextStartedActivity().getComponent().getClassName().endsWith("LoginActivity"));
        shown.pause().stop();
        String phone = Accounts.newPhone();
        Accounts.loginBySms(phone);
        shown.restart().resume();
        AppHost.settle(cart);
        Shopper.byText(cart.getWindow().getDecorView(), "x1").performClick();
        count = AppHost.launch(shadowOf(cart).getNextStartedActivity());
        ((EditText) count.findViewById(R.id.item_num)).setText("3");
        count.findViewById(R.id.btn_confirm).performClick();
        AppHost.settle(count);
        long uid = server().store().userByPhone(phone).get("uid").getAsLong();
        assertEquals(3, server().store().json("basket", uid).get(0).getAsJsonObject().get("Num").getAsInt());
    }
}
