package com.dorvevik.mind.Ui.Article;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.goods.Shopper;
import com.dorvevik.mind.dao.DBUser;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An article's text page, its goods and recommendations, and adding it to favourites. */
public class ArticleTest extends AppTest {

    @Before
    @After
    public void guest() {
        Shopper.guest();
    }

    private static Activity article() {
        AppHost.launch(intent(com.dorvevik.mind.Ui.SplashActivity.class)); // the start sets the statistics up
        return AppHost.launch(intent(ArticleDetailActivity.class).putExtra("article_id", 1));
    }

    @Test
    public void anArticleShowsItsPageGoodsAndRecommendationsAndCanBeCollected() {
        DBUser user = Shopper.login();
        Activity article = article();
        String shown = AppHost.texts(article.getWindow().getDecorView());
        assertTrue(shown, shown.contains("送女友的十个走心礼物"));
        assertTrue(shown, shown.contains("3件商品"));
        WebView web = article.findViewById(R.id.web);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith(server().baseUrl()));
        ListView recommended = article.findViewById(R.id.list);
        assertTrue(recommended.getAdapter().getCount() > recommended.getHeaderViewsCount());
        article.findViewById(R.id.like_layout).performClick();
        AppHost.settle(article);
        JsonObject liked = server().store().json("collects", user.getId()).get(0).getAsJsonObject();
        assertEquals(2, liked.get("Collect_type").getAsInt());
        assertEquals(1, liked.get("Obj_id").getAsInt());
        ImageView like = article.findViewById(R.id.like_img);
        assertEquals(R.mipmap.icon_goods_collected, shadowOf(like.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aGuestCollectingGetsTheLoginDialogAndItsPhoneLoginOpens() {
        int before = server().store().json("collects").size();
        Activity article = article();
        article.findViewById(R.id.like_layout).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(before, server().store().json("collects").size());
        shadowOf(article).clearNextStartedActivities();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_normal).performClick();
        assertEquals(com.dorvevik.mind.Ui.PassPort.LoginActivity1.class.getName(),
                shadowOf(article).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aGuestWhoLogsInFromTheLikeButtonCollectsOnReturning() {
        AppHost.launch(intent(com.dorvevik.mind.Ui.SplashActivity.class));
        ActivityController<ArticleDetailActivity> shown = Robolectric.buildActivity(ArticleDetailActivity.class,
                intent(ArticleDetailActivity.class).putExtra("article_id", 1)).setup();
        AppHost.settle(shown.get());
        shown.get().findViewById(R.id.like_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_normal).performClick();
        shown.pause().stop();
        DBUser user = Shopper.login();
        shown.restart().resume();
        shown.get().findViewById(R.id.like_layout).performClick();
        AppHost.settle(shown.get());
        assertEquals(1, server().store().json("collects", user.getId()).size());
    }
}
