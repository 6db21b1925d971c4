package com.dorvevik.mind.Ui.BaseUi;

import android.content.Intent;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.Ui.Article.ArticleDetailActivity;
import com.dorvevik.mind.Ui.UserCenter.CustomerServiceActivity;
import com.dorvevik.mind.Ui.WebViewShow;
import com.dorvevik.mind.Ui.goods.GoodsDetailActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Links: the app's own form (app=1 on the shop host) opens a native screen, any other a web page. */
public class LinkTest extends AppTest {

    private static Intent follow(String url) {
        BaseFragmentActivity screen = (BaseFragmentActivity) AppHost.launch(intent(CustomerServiceActivity.class));
        screen.nativeActivity(screen, url);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void anAppLinkOpensTheScreenItsLastPathSegmentNames() {
        Intent goods = follow("http://wechat.shop.example/goods_item?app=1&id=3");
        assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals(3, goods.getIntExtra("goods_id", 0));
        Intent article = follow("http://wechat.shop.example/article_item?app=1&id=2");
        assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(2, article.getIntExtra("article_id", 0));
    }

    @Test
    public void anArticleLinkWithoutItsIdOpensNoScreen() {
        assertNull(follow("http://wechat.shop.example/article_item?app=1"));
    }

    @Test
    public void otherLinksOpenTheWebPage() {
        String[] urls = {"http://wechat.shop.example/goods_item?id=3", "http://other.example/goods_item?app=1&id=3"};
        for (String url : urls) {
            Intent web = follow(url);
            assertEquals(WebViewShow.class.getName(), web.getComponent().getClassName());
            assertEquals(url, web.getStringExtra("web_url"));
        }
    }

    @Test
    public void anAppLinkToAPageWithoutAScreenOpensItWithoutTheAppMarker() {
        Intent web = follow("http://wechat.shop.example/activity_page?app=1&id=5");
        assertEquals(WebViewShow.class.getName(), web.getComponent().getClassName());
        assertEquals("http://wechat.shop.example/activity_page?id=5", web.getStringExtra("web_url"));
    }
}
