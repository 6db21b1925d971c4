package com.dorvevik.mind.Ui.Search;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Hot words, a goods search and an article search, and the empty search refused. */
public class SearchTest extends AppTest {

    private static String texts(Activity a, int id) {
        return AppHost.texts(a.findViewById(id));
    }

    /** The texts of every row of the result list, as its adapter draws them. */
    private static String rows(Activity a, int id) {
        ListView list = a.findViewById(id);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(AppHost.texts(list.getAdapter().getView(i, null, list)));
        }
        return sb.toString();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void hotWordsComeFromTheServerAndGoodsThenArticlesAreFound() {
        Activity search = AppHost.launch(intent(SearchActivity.class));
        assertTrue(texts(search, R.id.search_flowlayout).contains("永生花"));
        EditText input = search.findViewById(R.id.search_input);
        input.requestFocus();
        shadowOf(search).setCurrentFocus(input);
        input.setText("礼");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.settle(search);
        String goods = rows(search, R.id.fragment_list_refersh_layout_listView);
        assertTrue(goods, goods.contains("永生玫瑰礼盒") && goods.contains("¥299") && !goods.contains("¥0"));
        ListView found = search.findViewById(R.id.fragment_list_refersh_layout_listView);
        assertTrue(onScreen(found.getChildAt(found.getHeaderViewsCount())));   // the first result row
        search.findViewById(R.id.search_cancel).performClick();
        AppHost.settle(search);
        String articles = rows(search, R.id.base_list_refersh_layout_listView);
        assertTrue(articles, articles.contains("送女友的十个走心礼物"));
        assertFalse(articles, articles.contains("永生玫瑰礼盒"));
    }

    /** The selling prices of the found goods, in the order shown (a fresh row's empty right half has none). */
    private static List<Double> prices(Activity a) {
        ListView list = a.findViewById(R.id.fragment_list_refersh_layout_listView);
        List<Double> out = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            for (int id : new int[]{R.id.item_goods_price1, R.id.item_goods_price2}) {
                String price = ((TextView) row.findViewById(id)).getText().toString();
                if (price.startsWith("¥")) out.add(Double.parseDouble(price.substring(1)));
            }
        }
        return out;
    }

    @Test
    public void priceAndSalesSortingReorderTheFoundGoods() {
        Activity search = AppHost.launch(intent(SearchActivity.class));
        EditText input = search.findViewById(R.id.search_input);
        input.requestFocus();
        shadowOf(search).setCurrentFocus(input);
        input.setText("礼");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.settle(search);
        SearchGoodsFragment goods = null;
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) search).getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchGoodsFragment) goods = (SearchGoodsFragment) f;
        }
        View price = ReflectionHelpers.getField(goods, "priceLayout"), sales = ReflectionHelpers.getField(goods, "textViewSalesSort");
        price.performClick();
        AppHost.settle(search);
        List<Double> up = prices(search);
        List<Double> sorted = new ArrayList<>(up);
        Collections.sort(sorted);
        assertTrue(up.toString(), up.size() > 2 && up.equals(sorted) && up.get(0) < up.get(up.size() - 1));
        price.performClick();
        AppHost.settle(search);
        List<Double> down = prices(search);
        Collections.reverse(sorted);
        assertEquals(sorted, down);
        sales.performClick();
        AppHost.settle(search);
        ListView list = search.findViewById(R.id.fragment_list_refersh_layout_listView);
        TextView first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.item_goods_title1);
        assertEquals("手工巧克力礼盒", first.getText().toString());   // the best seller first
    }

    @Test
    public void anEmptySearchIsRefused() {
        Activity search = AppHost.launch(intent(SearchActivity.class));
        EditText input = search.findViewById(R.id.search_input);
        input.requestFocus();
        shadowOf(search).setCurrentFocus(input);
        input.setText("  ");
        int asked = server().calls().size();
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHost.settle(search);
        assertEquals("搜索内容为空", ShadowToast.getTextOfLatestToast());
        assertEquals(asked, server().calls().size());
    }

    /** The list screen that a search_list link with these words opens. */
    private static Activity searchList(String words) {
        com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity screen = (com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity)
                AppHost.launch(intent(com.dorvevik.mind.Ui.UserCenter.CustomerServiceActivity.class));
        screen.nativeActivity(screen, "http://wechat.shop.example/search_list?app=1&words=" + android.net.Uri.encode(words));
        return AppHost.launch(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aSearchLinkListsTheGoodsOfItsWords() {
        Activity list = searchList("礼");
        android.widget.GridView grid = list.findViewById(R.id.base_grid_refersh_layout_gridView);
        StringBuilder goods = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            goods.append(AppHost.texts(grid.getAdapter().getView(i, null, grid)));
        }
        assertTrue(goods.toString(), goods.toString().contains("永生玫瑰礼盒"));
    }

    /** The 攻略 tab of the list screen, once tapped. */
    private static android.support.v4.app.Fragment articleTab(String words) {
        Activity list = searchList(words);
        ((com.dorvevik.mind.widget.ViewPagerIndicator.ScrollIndicatorView) list.findViewById(R.id.moretab_indicator)).getItemView(1).performClick();
        AppHost.settle(list);
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) list).getSupportFragmentManager().getFragments()) {
            if (f instanceof com.dorvevik.mind.Ui.ArticleAndGoods.SearchArticleFragment) return f;
        }
        throw new AssertionError("no 攻略 tab");
    }

    @Test
    public void aSearchLinksArticleTabListsTheArticlesOfItsWordsAndOpensOne() {
        android.support.v4.app.Fragment tab = articleTab("父母");
        ListView articles = tab.getView().findViewById(R.id.base_list_refersh_layout_listView);
        String shown = "";
        for (int i = 0; i < articles.getAdapter().getCount(); i++) {
            shown += AppHost.texts(articles.getAdapter().getView(i, null, articles));
        }
        assertTrue(shown, shown.contains("父母生日该送什么") && !shown.contains("送女友的十个走心礼物"));
        articles.performItemClick(articles.getAdapter().getView(0, null, articles), 0, 0);
        Activity article = AppHost.launch(shadowOf(tab.getActivity()).getNextStartedActivity());
        assertTrue(article instanceof com.dorvevik.mind.Ui.Article.ArticleDetailActivity);
        String page = AppHost.texts(article.getWindow().getDecorView());
        assertTrue(page, page.contains("父母生日该送什么"));

        int searched = java.util.Collections.frequency(server().calls(), "POST v1/search/article");
        String empty = AppHost.texts(articleTab("火星").getView());
        assertEquals(searched + 1, java.util.Collections.frequency(server().calls(), "POST v1/search/article"));
        assertTrue(empty, empty.contains("攻略被妖精抓走了") && !empty.contains("父母生日该送什么"));
    }

    @Test
    public void aTappedHotWordIsSearchedAndTheModeSwitchesThoughNoViewHasFocus() {
        Activity search = AppHost.launch(intent(SearchActivity.class));
        ((android.view.ViewGroup) search.findViewById(R.id.search_flowlayout)).getChildAt(0).performClick();
        AppHost.settle(search);
        assertTrue(texts(search, R.id.tag_text).contains("永生花"));
        assertTrue(server().calls().contains("POST v1/search/goods"));
        search.findViewById(R.id.search_cancel).performClick();
        AppHost.settle(search);
        assertTrue(server().calls().contains("POST v1/search/article"));
    }

    @Test
    public void theTitleBarReachesItsEndThoughTheOtherWayIsAskedWhileItsStepsAreQueued() throws InterruptedException {
        SearchActivity search = (SearchActivity) AppHost.launch(intent(SearchActivity.class));
        View bar = search.findViewById(R.id.search_title_bar);
        search.animationTitle(1);                               // collapse: every step is posted, none has run
        while (!search.headAnimationState) Thread.sleep(5);
        android.widget.LinearLayout.LayoutParams margins = (android.widget.LinearLayout.LayoutParams) bar.getLayoutParams();
        while (margins.topMargin == 0) shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        search.animationTitle(2);                               // the bar is in between: refused
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(-com.dorvevik.mind.util.AppUtils.dpToPx(48, search), margins.topMargin);
    }
}
