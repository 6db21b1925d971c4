package com.dorvevik.mind.Ui;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.PassPort.Accounts;
import com.dorvevik.mind.Ui.goods.SpecialService.MindMessageActivity;
import com.dorvevik.mind.Ui.goods.WriteBillActivity;
import com.dorvevik.mind.Ui.webview.JsBridge;
import com.dorvevik.mind.Ui.webview.WebActivity;
import com.dorvevik.mind.dao.DBLinkManWithRemark;
import com.dorvevik.mind.model.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** In-app web pages, their JS bridge, and the share dialog. */
public class WebTest extends AppTest {
    private static final String SHARE = "{\"title\":\"送礼指南\",\"desc\":\"挑礼物\",\"url\":\"http://wechat.shop.example/guide\",\"callback\":\"shared\"}";

    @Before
    public void freshApp() {
        Accounts.freshDatabase();
    }

    private static String page() {
        return server().baseUrl() + "h5/guide.html";
    }

    private static WebView webView(Activity a) {
        return ReflectionHelpers.getField(a, "webView");
    }

    private static Activity webViewShow() {
        return AppHost.launch(intent(WebViewShow.class).putExtra("web_url", page()).putExtra("web_title", "指南"));
    }

    @Test
    public void bothWebScreensOpenThePageUrl() {
        assertEquals(page(), shadowOf(webView(webViewShow())).getLastLoadedUrl());
        assertEquals(page(), shadowOf(webView(AppHost.launch(intent(WebActivity.class).putExtra("web_url", page())))).getLastLoadedUrl());
    }

    @Test
    public void theMindMessageScreenOpensTheServersGiftServicePageForTheUserLoggedIn() {
        shadowOf(Accounts.loginBySms(Accounts.newPhone())).clearNextStartedActivities();
        String url = server().baseUrl() + "h5/gift_service?need_uid=1&ids=1,0,0";
        DBLinkManWithRemark setting = new DBLinkManWithRemark();
        setting.setId(1L);
        setting.setGiftService(url);
        DatabaseManager.getInstance(app()).insertOrUpdateSettingInfo(setting);
        Activity messages = AppHost.launch(intent(MindMessageActivity.class));
        assertEquals(url + "&uid=" + Accounts.dbUser().getId(), shadowOf(webView(messages)).getLastLoadedUrl());
    }

    @Test
    public void theBridgesShareOffersTheTargetsAndWeChatIsNotInstalled() {
        Activity web = webViewShow();
        WebViewShow.JsBridge bridge = (WebViewShow.JsBridge) shadowOf(webView(web)).getJavascriptInterface("controller");
        bridge.appShare(SHARE);
        ShadowLooper.idleMainLooper();
        PopupWindow share = ReflectionHelpers.getField(web, "sharePop");
        assertTrue(share.isShowing());
        assertTrue(share.getContentView().findViewById(R.id.share_qq).isShown());
        share.getContentView().findViewById(R.id.share_wechat).performClick();
        assertEquals("您还未安装微信客户端呢", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webActivitysBridgeSharesToo() {
        Activity web = AppHost.launch(intent(WebActivity.class).putExtra("web_url", page()));
        JsBridge bridge = (JsBridge) shadowOf(webView(web)).getJavascriptInterface("controller");
        bridge.appShare(SHARE);
        ShadowLooper.idleMainLooper();
        PopupWindow share = ReflectionHelpers.getField(web, "sharePop");
        assertTrue(share != null && share.isShowing());
    }

    @Test
    public void theBridgeOpensTheOrderScreenForAPackage() {
        shadowOf(Accounts.loginBySms(Accounts.newPhone())).clearNextStartedActivities();
        Activity web = webViewShow();
        ((WebViewShow.JsBridge) shadowOf(webView(web)).getJavascriptInterface("controller"))
                .appPackageGoods("[{\"goods_id\":1,\"goods_sub_id\":0,\"num\":1}]");
        ShadowLooper.idleMainLooper();
        assertEquals(WriteBillActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anArticlePageIsFavouritedOnTheServer() {
        String phone = Accounts.newPhone();
        shadowOf(Accounts.loginBySms(phone)).clearNextStartedActivities();
        Activity web = AppHost.launch(intent(WebViewShow.class).putExtra("type", WebViewShow.TYPE_ARTICLE).putExtra("article_id", 1));
        Accounts.click(web, R.id.title_right_2);
        long uid = server().store().userByPhone(phone).get("uid").getAsLong();
        assertEquals(1, server().store().json("collects", uid).size());
    }

    @Test
    public void aLinkToAnOutsideSiteOpensInTheBrowserNotInWebActivity() {
        Activity web = AppHost.launch(intent(WebActivity.class).putExtra("web_url", page()));
        WebView view = webView(web);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, server().baseUrl() + "h5/express?id=1");
        assertEquals(server().baseUrl() + "h5/express?id=1", shadowOf(view).getLastLoadedUrl());
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://outside.example/page");
        assertEquals(server().baseUrl() + "h5/express?id=1", shadowOf(view).getLastLoadedUrl());
        Intent browser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://outside.example/page", browser.getDataString());
    }
}
