package com.dorvevik.mind.a;

import android.app.Activity;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.ShopItemDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
}
