package com.dorvevik.mind.a;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.OrderConfirmActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import apistub.AHandlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A15: my orders. */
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

    @Test
    public void anUnpaidOrderIsShownAndCancelled() {
        long uid = OrderTest.loginByPhone("13900000015");
        JsonObject row = new JsonParser().parse("{\"items\":[{\"itemId\":2,\"name\":\"手工巧克力\",\"price\":88.0,"
                + "\"count\":1,\"skuId\":\"2-1\"}],\"goodsAmount\":88.0,\"freight\":10,\"discount\":0.0,"
                + "\"totalAmount\":98.0,\"price\":98.0,\"coupons\":[],\"state\":1,\"orderType\":0,\"logistic\":[]}")
                .getAsJsonObject();
        row.addProperty("createTime", System.currentTimeMillis() / 1000);
        row.addProperty("expireTime", System.currentTimeMillis() / 1000 + 1800);
        String id = AHandlers.insert(server().store(), "a_orders", uid, row).get("id").getAsString();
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
}
