package com.dorvevik.mind.Ui.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.Article.ArticleDetailActivity;
import com.dorvevik.mind.Ui.Community.CommunityActivity;
import com.dorvevik.mind.Ui.goods.ChargeCenterActivity;
import com.dorvevik.mind.Ui.Fragment.home.ArticleListFragment;
import com.dorvevik.mind.Ui.MainActivity;
import com.dorvevik.mind.Ui.Sign.GoodsCityActivity;
import com.dorvevik.mind.Ui.UserCenter.LoggedIn;
import com.dorvevik.mind.Ui.goods.GoodsListActivity;
import com.dorvevik.mind.widget.Combinations.CarouselLayout;
import com.dorvevik.mind.widget.Combinations.HorizontalDividedADLayout;
import com.dorvevik.mind.widget.Combinations.MinuteCountsLayout;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab: the server's layout modules, items opened through nativeActivity, the article tab. */
public class HomeFeedTest extends AppTest {
    private Activity main;
    private int callsBefore;

    @Before
    public void openHome() {
        guideDone();
        callsBefore = server().calls().size();
        main = AppHost.launch(intent(MainActivity.class));
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T page(Class<T> cls) {
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return (T) f;
            // the home tab's pages are nested in its child manager
            if (f != null && f.getChildFragmentManager().getFragments() != null) {
                for (Fragment p : f.getChildFragmentManager().getFragments()) {
                    if (cls.isInstance(p)) return (T) p;
                }
            }
        }
        throw new AssertionError("no " + cls.getSimpleName() + " on the home tab");
    }

    private ViewGroup modules() {
        return ReflectionHelpers.getField(page(com.dorvevik.mind.Ui.Fragment.home.HomeFragment.class), "container");
    }

    private static ViewGroup first(ViewGroup modules, Class<?> cls) {
        for (int i = 0; i < modules.getChildCount(); i++) {
            if (cls.isInstance(modules.getChildAt(i))) return (ViewGroup) modules.getChildAt(i);
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    @Test
    public void theHomeTabShowsTheServersModulesAndLoadsThemOnce() {
        assertTrue(server().calls().contains("GET v1/layout/index"));
        first(modules(), CarouselLayout.class);
        assertTrue(modules().getChildCount() >= 4);
        // reporting the tab titles rebuilds the pages once, not again on every reload
        java.util.List<String> mine = server().calls().subList(callsBefore, server().calls().size());
        assertTrue(mine.toString(), Collections.frequency(mine, "POST v1/article/list") <= 2);
    }

    @Test
    public void everyModuleHasItsHeightAndScrollsIntoViewAndAPullFromTheTopReloadsTheLayout() {
        com.dorvevik.mind.Ui.Fragment.home.HomeFragment home = page(com.dorvevik.mind.Ui.Fragment.home.HomeFragment.class);
        ScrollView scroll = ReflectionHelpers.getField(home, "scrollView");
        assertEquals(13, modules().getChildCount());            // the server's 14 modules but the tab
        for (int i = 0; i < modules().getChildCount(); i++) {
            View module = modules().getChildAt(i);
            scroll.scrollTo(0, module.getTop());
            assertTrue("module " + i, module.getHeight() > 0 && module.getLocalVisibleRect(new Rect()));
        }
        View pics = modules().findViewById(R.id.ll_pics);    // the first fourpic, 750 x 400 on a 320-px screen
        assertEquals(170, pics.getHeight());
        assertEquals(160, pics.findViewById(R.id.ll_right).getLeft());   // its right column beside the left one
        scroll.scrollTo(0, 0);
        int loads = Collections.frequency(server().calls(), "GET v1/layout/index");
        View frame = ReflectionHelpers.getField(home, "refreshLayout");
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 50}, {MotionEvent.ACTION_MOVE, 150}, {MotionEvent.ACTION_MOVE, 350},
                {MotionEvent.ACTION_UP, 350}}) {
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 160, e[1], 0));
        }
        AppHost.settle(main);
        assertEquals(loads + 1, Collections.frequency(server().calls(), "GET v1/layout/index"));
    }

    @Test
    public void laterStartsShowTheServersTabsTheFlashSaleAndTheArticlePage() {
        for (int start = 2; start <= 3; start++) {             // each draws the last start's cached layout first
            main = AppHost.launch(intent(MainActivity.class));
            assertEquals("  推荐\n  攻略\n", AppHost.texts(main.findViewById(R.id.tabIndicator)));
            RecyclerView goods = ReflectionHelpers.getField(first(modules(), MinuteCountsLayout.class), "recyclerView");
            assertEquals(1, goods.getChildCount());             // 手工巧克力礼盒, the server's one flash-sale goods
            View articles = page(ArticleListFragment.class).getView();
            assertTrue(articles.getWidth() > 0 && articles.getHeight() > 0);
        }
    }

    @Test
    public void theHomeTabOutlivesARotation() {
        String shown = AppHost.texts(rotated(MainActivity.class).getWindow().getDecorView());
        assertTrue(shown, shown.contains("推荐") && shown.contains("手工巧克力礼盒"));
    }

    @Test
    public void touchingAnAdOpensItsGoodsList() {
        first(modules(), HorizontalDividedADLayout.class).getChildAt(0).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodsListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("love", next.getStringExtra("goods_code"));
        AppHost.launch(next);
        assertTrue(server().calls().contains("POST v1/goods/list") || server().calls().contains("GET v1/goods/list"));
    }

    @Test
    public void anAdNarrowerThanTheDesignSitsInTheMiddleAndOpensItsLink() {
        View ad = null;                                         // 积分商城, 750 of the 960 design units wide
        for (int i = 0; i < modules().getChildCount(); i++) {
            View m = modules().getChildAt(i);
            if (m instanceof HorizontalDividedADLayout && m.getLeft() > 0) ad = m;
        }
        int screen = modules().getWidth();
        assertEquals(screen * 750 / 960, ad.getWidth(), 1);
        assertEquals(ad.getLeft(), screen - ad.getRight());
        ((ViewGroup) ad).getChildAt(0).performClick();
        assertEquals(GoodsCityActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theHomeReachesTheCommunityAndTheTopUpAndShowsTheFlashSalesPrice() {
        ViewGroup entries = null;                               // the row of four entries
        for (int i = 0; i < modules().getChildCount(); i++) {
            if (modules().getChildAt(i) instanceof HorizontalDividedADLayout
                    && ((ViewGroup) modules().getChildAt(i)).getChildCount() == 4) entries = (ViewGroup) modules().getChildAt(i);
        }
        entries.getChildAt(3).performClick();                   // 礼物问答
        assertEquals(CommunityActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        entries.getChildAt(2).performClick();                   // 话费充值
        assertEquals(ChargeCenterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        MinuteCountsLayout sale = (MinuteCountsLayout) first(modules(), MinuteCountsLayout.class);
        String shown = AppHost.texts(sale);
        assertTrue(shown, shown.contains("限时特价") && shown.contains("手工巧克力礼盒") && shown.contains("¥99"));
        assertTrue(shown, shown.matches("(?s)  距离结束\n  \\d\\d\n  :\n  \\d\\d\n  :\n  \\d\\d\n  \\.\n  \\d\n.*"));   // hh:mm:ss.t
        LoggedIn.click(sale, "更多");
        assertEquals("flash", shadowOf(main).getNextStartedActivity().getStringExtra("goods_code"));
        assertTrue(AppHost.describe(main), AppHost.describe(main).contains("攻略"));   // the article tab's title
    }

    @Test
    public void theArticleTabListsArticlesAndOpensOne() {
        ListView list = ReflectionHelpers.getField(page(ArticleListFragment.class), "listView");
        assertTrue(list.getAdapter().getCount() > 0);
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), next.getComponent().getClassName());
        AppHost.launch(next);
        assertTrue(server().calls().toString(), server().calls().stream().anyMatch(c -> c.endsWith(" v1/article")));
    }

    @Test
    public void aSecondStartListsEachArticleOnce() {
        main = AppHost.launch(intent(MainActivity.class));      // the tab titles rebuild the pages again
        ListView list = ReflectionHelpers.getField(page(ArticleListFragment.class), "listView");
        int articles = 0;                                        // the tab's column on the server
        for (JsonElement a : server().store().json("articles")) {
            articles += a.getAsJsonObject().get("codes").toString().contains("\"bestcolumn\"") ? 1 : 0;
        }
        assertEquals(articles, list.getCount() - list.getFooterViewsCount());
    }
}
