package com.dorvevik.mind.a;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.CustomizeActivity;
import com.dorvevik.mind.NewShoppingCarOrderActivity;
import com.dorvevik.mind.R;
import com.dorvevik.mind.ShopItemDetailActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A12: the goods detail. */
public class GoodsDetailTest extends AppTest {

    @Test
    public void theDetailShowsItsSkusAndIsFavourited() {
        long uid = OrderTest.loginByPhone("13900000018");
        Activity detail = AppHost.launch(intent(ShopItemDetailActivity.class).putExtra("itemId", 1));
        String shown = AppHost.texts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("永生花礼盒") && shown.contains("标准") && shown.contains("¥199.00"));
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
        assertTrue(shown, shown.contains(" x1") && shown.contains("应付总额: ￥199.00"));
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
}
