package com.dorvevik.mind.Ui.goods;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.UserCenter.LoggedIn;
import com.dorvevik.mind.model.GoodsModel;
import com.chanven.lib.cptr.loadmore.GridViewWithHeaderAndFooter;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Goods lists by code or tag, rankings, recommendations and topic screens. */
public class GoodsListsTest extends AppTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aCodeListShowsTheServersGoodsAndOpensTheTouchedOne() {
        Activity list = AppHost.launch(intent(GoodsListActivity.class).putExtra("goods_code", "hot"));
        assertTrue(AppHost.texts(list.getWindow().getDecorView()).contains("永生玫瑰礼盒"));
        AbsListView grid = list.findViewById(R.id.base_grid_refersh_layout_gridView);
        assertTrue(onScreen(grid.getChildAt(0)));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(((GoodsModel) grid.getAdapter().getItem(0)).getId(), next.getIntExtra("goods_id", 0));
    }

    @Test
    public void sortingByPriceThenLoadingMoreGivesTheNextPageAfterLastId() {
        Activity list = AppHost.launch(intent(GoodsListActivity.class).putExtra("goods_code", ""));
        list.findViewById(R.id.title_right_1).performClick();
        PopupWindow sort = shadowOf(list.getApplication()).getLatestPopupWindow();
        sort.getContentView().findViewById(R.id.sort_btn3).performClick();
        AppHost.settle(list);
        GridViewWithHeaderAndFooter grid = list.findViewById(R.id.base_grid_refersh_layout_gridView);
        assertEquals(10, grid.getOriginalAdapter().getCount());
        double cheapest = ((GoodsModel) grid.getOriginalAdapter().getItem(0)).getPrice();
        grid.setSelection(grid.getAdapter().getCount() - 1);
        AppHost.settle(list);
        Shopper.byText(grid, "点击加载更多").performClick();
        AppHost.settle(list);
        Set<Integer> ids = new HashSet<>();
        for (int i = 0; i < grid.getOriginalAdapter().getCount(); i++) {
            GoodsModel g = (GoodsModel) grid.getOriginalAdapter().getItem(i);
            assertTrue(g.getPrice() >= cheapest);
            ids.add(g.getId());
        }
        assertEquals(server().store().json("goods").size(), ids.size());
    }

    @Test
    public void aTagListShowsTheTagsGoods() {
        Activity list = AppHost.launch(intent(GoodsListActivity.class).putExtra("tag_id", "1"));
        assertTrue(server().calls().contains("POST v1/goods/get_list_by_tag"));
        assertTrue(AppHost.texts(list.getWindow().getDecorView()).contains("永生玫瑰礼盒"));
    }

    @Test
    public void rankingsRecommendationsAndATopicShowTheirGoods() {
        String rank = AppHost.texts(AppHost.launch(intent(RankListActivity.class)).getWindow().getDecorView());
        assertTrue(rank, rank.contains("羊绒围巾"));
        String recommend = AppHost.texts(AppHost.launch(intent(RecommandList.class)).getWindow().getDecorView());
        assertTrue(recommend, recommend.contains("小暖"));
        Activity topic = AppHost.launch(intent(Prefecture.class).putExtra("prefecture_type", "prefecture")
                .putExtra("ReferTitle", "生日专区"));
        String shown = AppHost.texts(topic.getWindow().getDecorView());
        assertTrue(shown, shown.contains("定制星空灯"));
        ListView custom = AppHost.launch(intent(CustomGoods.class).putExtra("type", "custom"))
                .findViewById(R.id.custom_goods_listview);
        String rows = AppHost.texts(custom.getAdapter().getView(custom.getHeaderViewsCount(), null, custom));
        assertTrue(rows, rows.contains("刻字定制"));
        String abroad = AppHost.describe(AppHost.launch(intent(AbroadActivity.class).putExtra("type", "abroad")));
        assertTrue(abroad, abroad.contains("家居") && abroad.contains("日本进口香薰蜡烛"));
    }

    @Test
    public void aFavouriteRepliedAfterItsRowWasReusedLeavesTheNewGoodsCount() {
        LoggedIn.login("13800000251");
        Activity rank = AppHost.launch(intent(RankListActivity.class));
        ListView list = rank.findViewById(R.id.listView_tab);
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.ll_favour).performClick();     // the reply is still on its way
        list.getAdapter().getView(1, row, list);             // the user scrolls: the row shows the next goods
        String count = ((TextView) row.findViewById(R.id.tv_favour)).getText().toString();
        AppHost.settle(rank);
        assertTrue(server().calls().contains("POST v1/collect/add"));
        assertEquals(count, ((TextView) row.findViewById(R.id.tv_favour)).getText().toString());
    }
}
