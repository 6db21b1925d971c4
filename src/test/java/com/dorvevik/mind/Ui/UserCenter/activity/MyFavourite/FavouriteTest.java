package com.dorvevik.mind.Ui.UserCenter.activity.MyFavourite;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.UserCenter.LoggedIn;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Favourites. */
public class FavouriteTest extends AppTest {

    /** The list of a page (0 articles, 1 goods), once its segment is touched. */
    private static AbsListView page(Activity favourites, int index) {
        favourites.findViewById(index == 0 ? R.id.favourite_seg_1 : R.id.favourite_seg_2).performClick();
        AppHost.settle(favourites);
        for (Fragment f : ((FragmentActivity) favourites).getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("position") == 2 - index) {
                return f.getView().findViewById(index == 0 ? R.id.base_list_refersh_layout_listView
                        : R.id.base_grid_refersh_layout_gridView);
            }
        }
        throw new AssertionError("no page " + index);
    }

    private static String rows(AbsListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(AppHost.texts(list.getAdapter().getView(i, null, list)));
        }
        return sb.toString();
    }

    @Test
    public void goodsAndArticlesFavouritedElsewhereAreListedAndAnUnlikedArticleLeaves() {
        long uid = LoggedIn.login("13800000221");
        LoggedIn.post("v1/collect/add", "token=" + LoggedIn.token() + "&collect_type=1&obj_id=1");
        LoggedIn.post("v1/collect/add", "token=" + LoggedIn.token() + "&collect_type=2&obj_id=1");
        Activity favourites = AppHost.launch(intent(MyFavouriteActivity.class));
        String goods = rows(page(favourites, 1));
        assertTrue(goods, goods.contains("永生玫瑰礼盒"));
        ListView articles = (ListView) page(favourites, 0);
        assertTrue(rows(articles), rows(articles).contains("送女友的十个走心礼物"));

        articles.performItemClick(articles.getAdapter().getView(0, null, articles), 0, 0);
        Intent toArticle = shadowOf(favourites).getNextStartedActivity();
        Activity article = AppHost.launch(toArticle);
        ListView body = article.findViewById(R.id.list);
        body.getAdapter().getView(0, null, body).findViewById(R.id.like_layout).performClick();
        AppHost.settle(article);
        assertEquals(1, server().store().json("collects", uid).size());
        AppHost.settle(favourites);
        assertTrue(rows(articles), !rows(articles).contains("送女友的十个走心礼物"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theGoodsButtonShowsTheFavouriteGoodsAndTheArticlesButtonTheArticles() {
        LoggedIn.login("13800000222");
        LoggedIn.post("v1/collect/add", "token=" + LoggedIn.token() + "&collect_type=1&obj_id=1");
        LoggedIn.post("v1/collect/add", "token=" + LoggedIn.token() + "&collect_type=2&obj_id=1");
        Activity favourites = AppHost.launch(intent(MyFavouriteActivity.class));
        View window = favourites.getWindow().getDecorView();
        assertTrue(onScreen(LoggedIn.withText(window, "商品")));
        LoggedIn.click(window, "商品");
        AppHost.settle(favourites);
        String goods = shownPage(favourites);
        assertTrue(goods, goods.contains("永生玫瑰礼盒") && !goods.contains("送女友的十个走心礼物"));
        LoggedIn.click(window, "文章");
        AppHost.settle(favourites);
        String articles = shownPage(favourites);
        assertTrue(articles, articles.contains("送女友的十个走心礼物") && !articles.contains("永生玫瑰礼盒"));
    }

    @Test
    public void favouriteGoodsAreListedOnADeviceWithADecimalComma() {
        java.util.Locale before = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            LoggedIn.login("13800000223");
            LoggedIn.post("v1/collect/add", "token=" + LoggedIn.token() + "&collect_type=1&obj_id=1");
            Activity favourites = AppHost.launch(intent(MyFavouriteActivity.class));
            String goods = rows(page(favourites, 1));
            assertTrue(goods, goods.contains("永生玫瑰礼盒"));
        } finally {
            java.util.Locale.setDefault(before);
        }
    }

    /** The rows of the page that lies on the screen, its first row whole on it. */
    private static String shownPage(Activity favourites) {
        // a drawn frame moves the pager on to the page its touched button scrolled it to
        View window = favourites.getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        AppHost.settle(favourites);
        for (Fragment f : ((FragmentActivity) favourites).getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && onScreen(f.getView())) {
                AbsListView list = f.getView().findViewById(f.getArguments().getInt("position") == 2
                        ? R.id.base_list_refersh_layout_listView : R.id.base_grid_refersh_layout_gridView);
                assertTrue(onScreen(list.getChildAt(0)));
                return rows(list);
            }
        }
        throw new AssertionError("no page on the screen");
    }
}
