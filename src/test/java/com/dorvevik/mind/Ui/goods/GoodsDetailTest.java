package com.dorvevik.mind.Ui.goods;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.R;
import com.dorvevik.mind.dao.DBUser;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Goods detail, its buy popup, favourites, related goods and an event's count-down. */
public class GoodsDetailTest extends AppTest {

    @Before
    @After
    public void guest() {
        Shopper.guest();
    }

    /** The detail, opened after the app's start (which sets the statistics up) as a person reaches it. */
    static Activity detail(int gid) {
        AppHost.launch(intent(com.dorvevik.mind.Ui.SplashActivity.class));
        return AppHost.launch(intent(GoodsDetailActivity.class).putExtra("goods_id", gid));
    }

    /** Opens the buy popup with the button, picks the spec and one more than the first count, confirms. */
    static void buy(Activity detail, int button, String spec) {
        detail.findViewById(button).performClick();
        AppHost.settle(detail);
        View popup = shadowOf(detail.getApplication()).getLatestPopupWindow().getContentView();
        Shopper.byText(popup, spec).performClick();
        popup.findViewById(R.id.buy_add).performClick();
        popup.findViewById(R.id.buy_confirm).performClick();
        AppHost.settle(detail);
    }

    @Test
    public void theDetailShowsTheServersGoodsAndTheBuyPopupPutsSpecAndCountInTheBasket() {
        DBUser user = Shopper.login();
        Activity detail = detail(1);
        assertEquals("永生玫瑰礼盒", ((TextView) detail.findViewById(R.id.goods_detail_goods_name)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.goods_detail_price)).getText().toString().contains("299"));
        assertEquals(3, ((ViewPager) detail.findViewById(R.id.goods_detail_banner)).getAdapter().getCount());
        buy(detail, R.id.btn_goods_detail_addcart, "粉色 9朵");
        // the popup's 加 and 减 show different pictures
        View popup = shadowOf(detail.getApplication()).getLatestPopupWindow().getContentView();
        int add = shadowOf(((ImageView) popup.findViewById(R.id.buy_add)).getDrawable()).getCreatedFromResId();
        int minus = shadowOf(((ImageView) popup.findViewById(R.id.buy_minus)).getDrawable()).getCreatedFromResId();
        assertTrue(add + " " + minus, add != 0 && minus != 0 && add != minus);
        JsonArray basket = server().store().json("basket", user.getId());
        assertEquals(basket.toString(), 1, basket.size());
        JsonObject row = basket.get(0).getAsJsonObject();
        assertEquals(102, row.get("Goods_sub_id").getAsLong());
        assertEquals(2, row.get("Num").getAsInt());
    }

    @Test
    public void addingToFavouritesIsHeldByTheServerAndShownAsCollected() {
        DBUser user = Shopper.login();
        Activity first = detail(2);
        first.findViewById(R.id.goods_detail_bottom_1_like_layout).performClick();
        AppHost.settle(first);
        Activity detail = detail(2);
        assertEquals(1, server().store().json("collects", user.getId()).size());
        ImageView like = detail.findViewById(R.id.iv_goods_detail_bottom_1_like);
        assertEquals(R.mipmap.goodsdetail_collected, shadowOf(like.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aGuestTappingLikeGetsTheLoginDialogAndNothingIsStored() {
        int before = server().store().json("collects").size();
        Activity detail = detail(2);
        detail.findViewById(R.id.goods_detail_bottom_1_like_layout).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(before, server().store().json("collects").size());
    }

    @Test
    public void relatedGoodsAndAnEventsCountDownAreShown() {
        Activity detail = detail(3);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_qianggou).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_lookother).getVisibility());
        assertTrue(((RecyclerView) detail.findViewById(R.id.rv_lookother)).getAdapter().getItemCount() > 0);
        String before = AppHost.texts(detail.findViewById(R.id.tv_qianggou_time));
        AppHost.settle(detail);
        assertTrue(before, !before.equals(AppHost.texts(detail.findViewById(R.id.tv_qianggou_time))));
        // the event bar opens the event's other goods (the seeds put no other goods in it)
        detail.findViewById(R.id.rl_qianggou).performClick();
        android.content.Intent event = shadowOf(detail).getNextStartedActivity();
        assertEquals(OtherEventGoodsActivity.class.getName(), event.getComponent().getClassName());
        assertEquals(1, event.getIntExtra("event_id", 0));
        Activity others = AppHost.launch(event);
        AppHost.settle(others);
        assertTrue(server().calls().contains("POST v1/goods/otherEventGoods"));
        assertTrue(AppHost.describe(others), AppHost.describe(others).contains("报告大王，礼品被妖精抓走了!"));
    }
}
