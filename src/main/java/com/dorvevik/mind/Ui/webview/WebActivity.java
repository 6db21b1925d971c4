/*
 * Hosts an in-app browser screen. A WebView loads either the URL passed in the intent or the
 * detail page of an article fetched by id, and the title-bar buttons (share, like or more, wiki)
 * change with the kind of page that has finished loading. Page scripts call into the activity
 * through a JavaScript bridge registered as "controller". Handlers such as onLogin, onPhoneBook,
 * onReceiveCoupon and onShare start native flows and answer by running a page function whose name
 * came with the request. Login and contact results return through onActivityResult, keyed by
 * request code. Network calls go through ApiClient and refresh the session via AuthUtil. The
 * WebView clients and the scroll listener reach the activity through a weak reference, and links
 * to foreign hosts are handed to other apps.
 */
package com.dorvevik.mind.Ui.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.dorvevik.mind.ApiConfig;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.Gift.GiftEditNoticeActivity3;
import com.dorvevik.mind.Ui.PassPort.LoginActivity;
import com.dorvevik.mind.Ui.popup.ShareDialog;
import com.dorvevik.mind.Ui.popup.SortPopup;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.model.ArticleModel;
import com.dorvevik.mind.model.Share;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.util.Logger;
import com.dorvevik.mind.util.UriUtils;
import com.dorvevik.mind.widget.SimplePopupWindow;
import com.dorvevik.mind.widget.WebViewOnScrollChange;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that one onClick serves all five title buttons and the
 * return-to-top image, dispatching on the view id.
 */
public class WebActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Custom WebView that reports scroll changes and can scroll to the top. It is destroyed and
     * set to null in onDestroy.
     */
    private WebViewOnScrollChange webView;

    private LinearLayout webLayout;
    private ProgressBar progressBar;
    /**
     * Holds the URL the screen was opened with. If none was passed, it holds the first URL whose
     * load began. isOwnPage treats its host as one of the app's own hosts.
     */
    private String initailUrl = null;

    private View titleLayout;

    private ImageButton backBtn;
    private ImageButton closeBtn;

    private ImageButton right1Btn;
    private ImageButton right2Btn;
    private ImageButton right3Btn;

    private ImageView returnIV;

    private TextView titleText;
    /**
     * The WebView clients, the scroll listener and the bridge callback reach the activity through
     * this reference, and they skip their work when it returns null.
     */
    private WeakReference<WebActivity> weakSelf = new WeakReference<WebActivity>(this);
    /**
     * Used by the like button when the user is not logged in. onActivityResult matches the same
     * value as the literal 1030 and then carries out the like.
     */
    private static final int ARTICLE_LOGIN_REQUEST = 1030;
    /**
     * Request code for a login the page asks for through onLogin. The outcome is reported to
     * loginCallback.
     */
    private static final int LOGIN_RESULET = 1002;

    private ArticleModel article;
    private ShareDialog sharePop;
    /**
     * Holds the names of page JavaScript functions taken from bridge requests. Each is stored
     * before the picker or login starts and read when the result comes back, so a later request of
     * the same kind overwrites the earlier name.
     */
    private String phoneBookCallback;
    private String loginCallback;
    /**
     * Starts true. relayoutTitle sets it false for article, share-config and gift pages. For other
     * pages it sets it true and then false again after 1500 ms.
     */
    private boolean isTestShareMsg = true;

    public boolean isTestShareMessage() {
        // True only while the flag is set and the progress bar is hidden, that is, after a page
        // has finished loading.
        return isTestShareMsg && progressBar.getVisibility() == View.GONE;
    }

    /**
     * 收藏 / 取消收藏，此处假设用户已经登录
     */
    private void collectAndCancelCollect() {
        // Requires article to be non-null, because its id and collect status are read while the
        // request is built. The current status picks the endpoint: del when already liked, add
        // when not.
        showProgressBar();
        Map<String, String> params = new HashMap<>();
        if (getDbUser() != null) {
            params.put("token", getDbUser().getToken());
        }
        params.put("collect_type", "2");
        params.put("obj_id", String.valueOf(article.getId()));
        ApiClient.post2(getApplicationContext(), article.isCollectStatus() ?
                "v1/collect/del" : "v1/collect/add", false,
                article.isCollectStatus() ? "v1/collect/del" : "v1/collect/add", params,
                new RequestCallback() {
                    @Override
                    public void requestError(RequestError error) {
                        showToast(error.toString());
                        if (isProgressBarShown()) {
                            hideProgressBar();
                        }
                    }

                    @Override
                    public void requestSuccess(JSONObject json) {
                        int status = json.optInt("status");
                        try {
                            // An expired session is logged out and any refreshed token is saved
                            // before the status is acted on. The other request callbacks in this
                            // class follow the same order.
                            AuthUtil.logoutIfExpired(getApplicationContext(), json);
                            AuthUtil.saveTokenFromResponse(getApplicationContext(), json, getDbUser());
                            if (isProgressBarShown()) {
                                hideProgressBar();
                            }
                            if (status == 200) {
                                if (article == null) {
                                    return;
                                }
                                // Flips the local state to match the server. For example, with
                                // collectNum 5 and status true, the del call succeeded, so the
                                // page's addLoveNum(0) runs, the count becomes 4, the status
                                // becomes false and the plain like icon returns.
                                if (article.isCollectStatus()) {
                                    webView.loadUrl("javascript:addLoveNum(0)");
                                    article.setCollectNum(article.getCollectNum() - 1);
                                    article.setCollectStatus(false);
                                    right2Btn.setImageResource(R.mipmap.icon_like_with_background);
                                } else {
                                    webView.loadUrl("javascript:addLoveNum(1)");
                                    article.setCollectNum(article.getCollectNum() + 1);
                                    article.setCollectStatus(true);
                                    right2Btn.setImageResource(R.mipmap.icon_like_pressed_with_background);
                                }
                            }
                            // The server's message is shown for any status, not only for 200.
                            showToast(json.optString("msg"));
                        } catch (Exception e) {
                        }
                    }
                });
    }

    private void dealIntent() {
        initailUrl = getIntent().getStringExtra("web_url");
        if (!TextUtils.isEmpty(initailUrl)) {
            webView.loadUrl(initailUrl);
        }
        // Both extras may be present. web_url loads at once, while a nonzero article_id fetches
        // the article and later loads its detail URL in the same WebView.
        int articleId = getIntent().getIntExtra("article_id", 0);
        if (articleId != 0) {
            sendArticleDetailRequest(articleId + "");
        }
    }

    private void initData() {

    }

    private void initListener() {
        backBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        right1Btn.setOnClickListener(this);
        right2Btn.setOnClickListener(this);
        right3Btn.setOnClickListener(this);
        returnIV.setOnClickListener(this);
        // Scroll events are forwarded to onWebviewScrolled, which shows or hides the return-to-top
        // image.
        webView.setOnScrollChangeListener(new WebViewOnScrollChange.WebViewScrollListener() {
            @Override
            public void onScroll(int l, int t, int oldl, int oldt) {
                if (weakSelf != null && weakSelf.get() != null) {
                    weakSelf.get().onWebviewScrolled(l, t, oldl, oldt);
                }
            }
        });
    }

    private void initViews() {
        webLayout = (LinearLayout) find(R.id.web_webview_layout);
        webView = (WebViewOnScrollChange) find(R.id.web_webview);
        returnIV = (ImageView) find(R.id.web_return);
        progressBar = (ProgressBar) find(R.id.web_progress);
        returnIV.setVisibility(View.GONE);// 默认不显示回到顶部按钮

        titleLayout = find(R.id.web_title);

        backBtn = (ImageButton) find(R.id.title_left_1);
        closeBtn = (ImageButton) find(R.id.title_left_2);
        right1Btn = (ImageButton) find(R.id.title_right_1);
        right2Btn = (ImageButton) find(R.id.title_right_2);
        right3Btn = (ImageButton) find(R.id.title_right_3);
        titleText = (TextView) find(R.id.title_text);
        titleText.setVisibility(View.VISIBLE);
        backBtn.setImageResource(R.mipmap.icon_back);
        right1Btn.setImageResource(R.mipmap.icon_share);
        closeBtn.setImageResource(R.mipmap.icon_delete);
        titleLayout.setBackgroundColor(getResources().getColor(R.color.c12));

        // JavaScript must be enabled both for the bridge and for the javascript: URLs this class
        // loads, such as app_share_config(), js_share() and addLoveNum().
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        // LOAD_NO_CACHE makes every page load go to the network instead of the WebView cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebChromeClient(new ChromeClient());
        webView.setWebViewClient(webViewClient);
        // Page scripts see the bridge as the global object controller. WebJsCallback is given the
        // weak reference, not the activity itself.
        webView.addJavascriptInterface(new JsBridge(new WebJsCallback(weakSelf)), "controller");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ SDK 回调
        if (11101 == requestCode || 10103 == requestCode || 10104 == requestCode) {
            try {
                Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
            } catch (Exception e) {
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case LOGIN_RESULET:
                {
                    // onResume has not run yet, so the user stored by the login is read here.
                    dbUser = getDbUser();
                    JSONObject result = new JSONObject();
                    // Success needs RESULT_OK and a stored user whose uid renders as non-empty
                    // text. Anything else is reported to the page as status 400.
                    if (resultCode == Activity.RESULT_OK && dbUser != null && !TextUtils.isEmpty(dbUser.getUid().toString())) {
                        try {
                            result.put("status", 200);
                            result.put("msg", "登录成功");
                            // data is a string that holds JSON, not a nested object. For example,
                            // uid 42 gives the text {"uid": 42}.
                            result.put("data", "{\"uid\": " + dbUser.getUid() + "}");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (!TextUtils.isEmpty(loginCallback)) {
                            // JSONObject.quote turns the whole result into an escaped JavaScript
                            // string literal, so the callback receives a single string argument.
                            webView.loadUrl("javascript:" + loginCallback + "(" + JSONObject.quote(result.toString()) + ")");
                        }
                    } else {
                        try {
                            result.put("status", 400);
                            result.put("msg", "登录失败");
                            result.put("data", "");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (!TextUtils.isEmpty(loginCallback)) {
                            webView.loadUrl("javascript:" + loginCallback + "(" + JSONObject.quote(result.toString()) + ")");
                        }
                    }
                }
                break;
            // 1030 equals ARTICLE_LOGIN_REQUEST. If the login returns RESULT_OK and a user is now
            // logged in, the pending like is sent.
            case 1030:
                if (resultCode == Activity.RESULT_OK) {
                    if (isLogin()) {
                        collectAndCancelCollect();
                    }
                }
                break;
            // 2004 is the contact-pick request started by onPhoneBook.
            case 2004:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    try {
                        // managedQuery ties the cursor to the activity. A missing or empty cursor
                        // ends the method with a toast, and the page callback is not called.
                        Cursor cursor = managedQuery(data.getData(), null, null, null, null);
                        if (cursor == null || cursor.getCount() == 0) {
                            showToast("无法读取通讯录");
                            return;
                        }
                        cursor.moveToFirst();
                        // Only the display name of the picked row is read here. getContactPhone
                        // looks up the numbers and then answers the page.
                        String userName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        getContactPhone(cursor, userName);
                    } catch (Exception e) {
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only logs the SDK outcome. It is passed to each share dialog and to
     * Tencent.onActivityResultData, and nothing from it reaches the page.
     */
    private IUiListener qqListener = new IUiListener() {

        @Override
        public void onError(UiError arg0) {
            Logger.debug("zb", "onError");
        }

        @Override
        public void onComplete(Object arg0) {
            Logger.debug("zb", "onComplete");
        }

        @Override
        public void onCancel() {
            Logger.debug("zb", "onCancel");
        }
    };

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.title_left_1:
                // Back walks the web history first. It also reveals the close button so the user
                // can leave the screen in one tap from any depth.
                if (webView.canGoBack()) {
                    closeBtn.setVisibility(View.VISIBLE);
                    webView.goBack();
                } else {
                    // With no history left, the screen is left through
                    // AppUtils.returnToMainOrFinish. The close button below does the same at once,
                    // whatever the history.
                    AppUtils.returnToMainOrFinish(this);
                }

                break;
            case R.id.title_left_2:
                AppUtils.returnToMainOrFinish(this);
                break;
            case R.id.title_right_1:
                // Sharing is started by the page's own script. Share-config pages use js_share(),
                // and all others use app_share_config().
                if (UriUtils.isKslShareConfig(webView.getUrl())) {
                    webView.loadUrl("javascript:js_share()");
                } else {
                    webView.loadUrl("javascript:app_share_config()");
                }
                break;
            case R.id.title_right_2:
                if (UriUtils.isArticleUrl(webView.getUrl())) {
                    if (!isLogin()) {
                        showToast("登录后才能添加喜欢");
                        Intent intent = new Intent(WebActivity.this, LoginActivity.class);
                        // Login is started with ARTICLE_LOGIN_REQUEST, and the like is resumed in
                        // onActivityResult when login returns RESULT_OK.
                        startAnimatedActivityForResult(intent, ARTICLE_LOGIN_REQUEST, 8);
                        return;
                    }
                    collectAndCancelCollect();
                } else if (UriUtils.isSceneGiftUrl(webView.getUrl())) {
                    // On gift pages the same button opens a menu instead. The items are ordered so
                    // that index 0 is edit and index 1 is delete, matching ShareMenuListener.
                    SortPopup sortPopup = new SortPopup(getApplicationContext(), 0, false);
                    sortPopup.updateVisibility(2);
                    sortPopup.setItems(new String[]{"编辑", "删除"});
                    sortPopup.setCallback(new ShareMenuListener(webView.getUrl()));
                    sortPopup.showAtLocation(webView, Gravity.CENTER, 0, 0);
                }

                break;
            case R.id.title_right_3:
                if (UriUtils.isSceneGiftUrl(webView.getUrl())) {
                    // The wiki button loads the wiki_url extra, and only on gift pages. It is
                    // shown only when relayoutTitle finds that extra non-empty.
                    String url = getIntent().getStringExtra("wiki_url");
                    if (!TextUtils.isEmpty(url)) {
                        webView.loadUrl(url);
                    }
                }

                break;
            case R.id.web_return:
                webView.scrollToTop();
                break;
        }
    }

    /**
     * Toggles only the share button. The next relayoutTitle call, after a page finishes, may set
     * its visibility again.
     */
    public void setShareEnable(boolean isEnable) {
        if (isEnable) {
            right1Btn.setVisibility(View.VISIBLE);
        } else {
            right1Btn.setVisibility(View.GONE);
        }
    }

    private class ShareMenuListener implements SortPopup.SortCallback {

        private String url;

        public ShareMenuListener(String url) {
            this.url = url;
        }

        @Override
        public void onSortSelected(int index) {
            // The gift id comes from the id query parameter of the URL captured when the menu
            // opened, not from the URL current when an item is chosen.
            String id = UriUtils.getQueryParam(url, "id");
            switch (index) {
                case 0:
                    Intent intent = new Intent(getContext(), GiftEditNoticeActivity3.class);
                    if (!TextUtils.isEmpty(id)) {
                        intent.putExtra("id", id);
                        // The edit screen opens only when the URL carried an id.
                        startAnimatedActivityForResult(intent, 200);
                    }
                    break;
                case 1:
                    // 删除
                    showPop("是否删除这条送礼提醒？", id);
                    break;
            }
        }
    }

    @SuppressWarnings("MagicConstant")
    private void showPop(String content, String id) {
        // Without an id there is nothing to delete, so no popup appears.
        if (TextUtils.isEmpty(id)) {
            return;
        }
        final SimplePopupWindow popup = new SimplePopupWindow(WebActivity.this,
                content, null, null);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setFocusable(true);
        popup.setPrimaryClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popup.setFocusable(false);
                popup.dismiss();
            }
        });
        popup.setSecondaryClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The delete request is sent before the popup closes. On status 200,
                // requestDelRemind finishes the whole activity.
                requestDelRemind(id);
                popup.setFocusable(false);
                popup.dismiss();
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popup.setFocusable(false);
                popup.dismiss();
            }
        });
        popup.showAtLocation(webView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: views must exist before dealIntent loads a URL into the WebView, and
        // listeners are attached last, after the views they use.
        setContentView(R.layout.activity_web);
        initViews();
        dealIntent();
        initData();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The WebView is detached from its layout before destroy() is called. Any exception
            // during teardown is ignored.
            webLayout.removeAllViews();
            webLayout = null;
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        } catch (Exception e) {
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the on-screen back button: web history is used first, and only when it is empty
        // does the key reach the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            closeBtn.setVisibility(View.VISIBLE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 加载新页面 重新设置标题和按钮
     */
    public void onPageFinished(WebView view, String url) {
        // Hiding the progress bar here is what lets isTestShareMessage return true.
        progressBar.setVisibility(View.GONE);
        String title = webView.getTitle();
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        } else {
            // When the page has no title, a fixed app title is shown.
            titleText.setText("心意点点");
        }
        // The title-bar buttons are rebuilt after every finished page, because their set depends
        // on the URL type.
        relayoutTitle();
    }

    /**
     * 打开通讯录选择联系人
     */
    public void onPhoneBook(String result) {
        try {
            // The page sends JSON whose callback field names the function that will receive the
            // chosen contact. That name is kept until the picker answers as request 2004.
            JSONObject json = new JSONObject(result);
            phoneBookCallback = json.optString("callback");
            Intent intent = new Intent(Intent.ACTION_PICK,
                    ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, 2004);
        } catch (Exception e) {
            // A parse or launch failure is sent to the callback as status 400 only if a name is
            // stored. After a parse failure that name may belong to an earlier request. The toast
            // appears either way.
            JSONObject failure = new JSONObject();
            try {
                failure.put("status", 400);
                failure.put("msg", "选择失败");
                failure.put("data", "");
            } catch (JSONException e1) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(phoneBookCallback)) {
                webView.loadUrl("javascript:" + phoneBookCallback + "('" + failure.toString() + "')");
            }
            showToast("读取联系人失败");
        }
    }

    /**
     * 领取优惠券
     */
    public void onReceiveCoupon(String result) {
        // The page's JSON goes unchanged to sendCouponReceiveRequest, which parses it and checks
        // the login.
        sendCouponReceiveRequest(result);
    }

    public void onPageStart(WebView view, String url, Bitmap favicon) {
        Logger.debug("zb", "加载页面->" + url);
        // Each load resets the bar to 0. ChromeClient then raises it and onPageFinished hides it.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        // Recorded only once, and only when no web_url extra set it first.
        if (initailUrl == null && !TextUtils.isEmpty(url)) {
            initailUrl = url;
        }
    }

    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.debug("zb", "shouldOverrideUrlLoading->" + url);
        // Pages of other sites open in the browser, away from the page bridge ("controller")
        if (url.startsWith("javascript") || (url.startsWith("http") || url.startsWith("www")
                || url.startsWith("wap")) && isOwnPage(url)) {
            // Own URLs that UriUtils.isGiftYouUrl matches go to nativeActivity instead of being
            // loaded in the WebView.
            if (UriUtils.isGiftYouUrl(url)) {
                nativeActivity(WebActivity.this, url);
            } else {
                view.loadUrl(url);
            }
        } else {
            try {
                // Anything else, such as a tel: link or a page on a foreign host, is offered to
                // other apps through ACTION_VIEW. If no app can open it, the exception is
                // swallowed.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            } catch (Exception e) {
            }
        }
        // Returns true in every case, so the WebView never follows a link by itself. Own pages
        // load through the explicit view.loadUrl above.
        return true;
    }

    /** The shop's pages, the API server's and those of the host this screen was opened with. */
    private boolean isOwnPage(String url) {
        String host = UriUtils.getHost(url);
        // Hosts are compared without regard to case. When UriUtils.getHost returns null, only
        // isAppHostUrl decides.
        return UriUtils.isAppHostUrl(url) || host != null && (host.equalsIgnoreCase(UriUtils.getHost(ApiConfig.getBaseUrl()))
                || host.equalsIgnoreCase(UriUtils.getHost(initailUrl)));
    }

    public void setWebviewProgress(int progress) {
        // Values outside 0 to 100 inclusive are dropped, so the bar never goes past its bounds.
        if (progress < 0 || 100 < progress) {
            return;
        }
        progressBar.setProgress(progress);
    }

    public void relayoutTitle() {
        String currentUrl = webView.getUrl();
        if (UriUtils.isArticleUrl(currentUrl)) {
            isTestShareMsg = false;
            right3Btn.setVisibility(View.GONE);
            right2Btn.setVisibility(View.VISIBLE);
            right1Btn.setVisibility(View.VISIBLE);
            right1Btn.setImageResource(R.mipmap.icon_share);
            // The filled like icon needs a liked article whose id equals the URL's id parameter.
            // For example, article 17 with a URL ending in ?id=17 shows it, while a link to id=18
            // shows the plain icon.
            if (article != null && (article.getId() + "").equals(UriUtils.getQueryParam(currentUrl, "id")) && article.isCollectStatus()) {
                right2Btn.setImageResource(R.mipmap.icon_like_pressed_with_background);
            } else {
                right2Btn.setImageResource(R.mipmap.icon_like_with_background);
            }
        } else if (UriUtils.isKslShareConfig(currentUrl)) {
            isTestShareMsg = false;
            right2Btn.setVisibility(View.GONE);
            right3Btn.setVisibility(View.GONE);
            right1Btn.setVisibility(View.VISIBLE);
            right1Btn.setImageResource(R.mipmap.icon_share);
        } else if (UriUtils.isSceneGiftUrl(currentUrl)) {
            isTestShareMsg = false;
            right1Btn.setVisibility(View.GONE);
            right2Btn.setVisibility(View.VISIBLE);
            right2Btn.setImageResource(R.mipmap.icon_more_with_background);
            right3Btn.setVisibility(View.GONE);
            String wikiUrl = getIntent().getStringExtra("wiki_url");
            if (!TextUtils.isEmpty(wikiUrl)) {
                right3Btn.setVisibility(View.VISIBLE);
                right3Btn.setImageResource(R.mipmap.icon_birth_wiki1);
            }
        } else {
            // For other pages, the page script is asked for its share config. isTestShareMsg stays
            // true for 1500 ms after this call and then turns false.
            right2Btn.setVisibility(View.GONE);
            right3Btn.setVisibility(View.GONE);
            isTestShareMsg = true;
            webView.loadUrl("javascript:app_share_config()");
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isTestShareMsg = false;
                }
            }, 1500L);
        }
    }

    public void onWebviewScrolled(int l, int t, int oldl, int oldt) {
        // For example, with a screen height of 1920 and a view height of 1700, scrollY must reach
        // 2140 so that the sum reaches 3840, twice the screen height. Only then does an article
        // page show the return-to-top image.
        int scrollY = webView.getScrollY();
        int contentHeight = webView.getHeight();
        if (UriUtils.isArticleUrl(webView.getUrl()) && scrollY +
                contentHeight >= AppUtils.getScreenHeight(this) * 2) {
            returnIV.setVisibility(View.VISIBLE);
        } else {
            returnIV.setVisibility(View.GONE);
        }
    }

    public void onShare(String data) {
        // If the data cannot be parsed, the log line is written and the dialog is still built from
        // the null result.
        final Share share = Share.setData(data);
        if (share == null) {
            Logger.debug("zb", "#No share content!");
        }
        // A second share call while a dialog is showing does nothing.
        if (sharePop != null && sharePop.isShowing()) {
            return;
        }
        sharePop = new ShareDialog(WebActivity.this, databaseManager, share);
        sharePop.setQqListener(qqListener);
        sharePop.showAtCenter(webView);
    }

    /**
     * 获取联系人电话号码
     */
    private void getContactPhone(Cursor cursor, final String name) {
        // result, name and mobile are fields because the multi-number dialog answers after this
        // method has returned. They are reset first so that values from an earlier pick are not
        // reused.
        result.clear();
        this.name = name;
        this.mobile = "";
        // HAS_PHONE_NUMBER is read from the picked contact row. A value of 0 skips the lookup and
        // leaves result empty.
        int phoneCount = cursor
                .getInt(cursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));

        if (phoneCount > 0) {
            // Because this cursor came from the Contacts table, its _id column is the contact id,
            // which is used to filter the phone rows.
            String contactId = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));

            Cursor phones = getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "="
                            + contactId, null, null);

            try {
            if (phones.moveToFirst()) {
                while (phones.isAfterLast() == false) {
                    String number = phones
                            .getString(phones
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                    // 电话号码不为空
                    if (!TextUtils.isEmpty(number)) {
                        // Spaces and hyphens are removed, and only the last 11 characters are
                        // kept. For example, "+86 123-4567-8901" becomes "+8612345678901", which
                        // is 14 characters, and then "12345678901".
                        number = number.replaceAll(" ", "")
                                .replaceAll("-", "");
                        if (number.length() > 11) {
                            number = number.substring(number.length() - 11);
                        }
                        // Only numbers that AppUtils.isPhoneOrLandline accepts are offered.
                        // Duplicates are kept.
                        if (AppUtils.isPhoneOrLandline(number)) {
                            result.add(number);
                        }
                    }
                    phones.moveToNext();
                }
            }
            } finally {
                // The phone cursor is closed on every path, including when reading a row throws.
                if (phones != null && !phones.isClosed()) {
                    phones.close();
                }
            }
        }
        // With several valid numbers the user chooses in a dialog, and the page is answered from
        // its click handler. The early return stops a second answer from being sent here.
        if (result.size() > 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final List<String> list = new ArrayList<>();
            list.addAll(result);
            builder.setTitle("请选择一个号码")
                    .setItems(
                            list.toArray(new String[list.size()]),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    String phoneName = list.get(which);
                                    WebActivity.this.mobile = phoneName;
                                    sendPhoneBookCallback();

                                }
                            }).create().show();
            return;
        } else if (result.size() == 0) {
            // With no valid number a toast appears, and the page still receives status 200 with
            // the name and an empty mobile.
            AppUtils.showToast("该手机号码格式不正确，请重新选择");
        } else {
            this.mobile = result.get(0);
        }
        sendPhoneBookCallback();
    }

    /**
     * Always reports status 200 with the stored name and mobile. Unlike the login result, data
     * here is a nested object.
     */
    private void sendPhoneBookCallback() {
        JSONObject success = new JSONObject();
        try {
            success.put("status", 200);
            success.put("msg", "选择成功");
            JSONObject data = new JSONObject();
            data.put("name", this.name);
            data.put("mobile", mobile);
            success.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(phoneBookCallback)) {
            // 联系人姓名可能含有引号，作为转义后的字符串字面量传入
            webView.loadUrl("javascript:" + phoneBookCallback + "(" + JSONObject.quote(success.toString()) + ")");
        }
    }

    /**
     * Shared between getContactPhone, the number-choice dialog and sendPhoneBookCallback.
     */
    private List<String> result = new ArrayList<>();
    private String name = "";
    private String mobile = "";

    /**
     * 请求删除提醒
     */
    private void requestDelRemind(String id) {
        Map<String, String> params = new HashMap<>();
        if (getDbUser() != null) {
            params.put("token", getDbUser().getToken());
        }
        // The token is added before this check, but an empty id sends no request.
        if (TextUtils.isEmpty(id)) {
            return;
        }
        params.put("id", id);
        ApiClient.post2(WebActivity.this, "v1/user_relation/del",
                false, WebActivity.this, params, new RequestCallback() {
                    @Override
                    public void requestError(RequestError error) {
                        hideProgressBar();
                        showToast(error.toString());
                    }

                    @Override
                    public void requestSuccess(JSONObject json) {
                        hideProgressBar();
                        int status = json.optInt("status");
                        AuthUtil.logoutIfExpired(getApplicationContext(), json);
                        AuthUtil.saveTokenFromResponse(getApplicationContext(), json, getDbUser());
                        // On success the caller receives RESULT_OK and this screen closes. Other
                        // statuses only show the server's message.
                        if (status == 200) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            showToast(json.optString("msg"));
                        }
                    }
                });
    }

    /**
     * 请求文章详情
     */
    private void sendArticleDetailRequest(String articleId) {
        Map<String, String> params = new HashMap<>();
        if (getDbUser() != null) {
            params.put("token", getDbUser().getToken());
        }
        params.put("article_id", articleId);
        // The shared progress indicator is shown only if it is not already up, so the calls stay
        // balanced.
        if (!isProgressBarShown()) {
            showProgressBar();
        }
        ApiClient.post2(getApplicationContext(), "v2/article/", false, "v2/article/", params, new RequestCallback() {
            @Override
            public void requestError(RequestError error) {
                if (isProgressBarShown()) {
                    hideProgressBar();
                }
                // The error toast appears only while the activity can still be reached.
                if (error != null && weakSelf != null && weakSelf.get() != null) {
                    showToast(error.toString());
                }
            }

            @Override
            public void requestSuccess(JSONObject json) {
                if (isProgressBarShown()) {
                    hideProgressBar();
                }
                AuthUtil.logoutIfExpired(getApplicationContext(), json);
                try {
                    int status = json.optInt("status");
                    JSONObject data = json.optJSONObject("data");
                    // A non-200 status or a missing data object shows the message and closes the
                    // screen, because there is no article to display.
                    if (status != 200 || data == null) {
                        showToast(json.optString("msg"));
                        finish();
                    } else {
                        try {
                            JSONObject jsonArticle = data.optJSONObject("article");
                            if (jsonArticle != null) {
                                // The parsed article is kept for the like button. Loading its
                                // detail URL leads to relayoutTitle, which compares the article's
                                // id with the URL's id parameter.
                                article = ArticleModel.parseJSONData(jsonArticle);
                                if (article != null) {
                                    webView.loadUrl(article.getDetailUrl());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     *领取优惠券
     */
    private void sendCouponReceiveRequest(String result) {
        // Without a token the user is sent to log in with request code 10000. No coupon request is
        // made, and the page callback is not called.
        if (getDbUser() == null || getDbUser().getToken() == null) {
            AppUtils.showToast("登录后才能领取噢!");
            Intent intent = new Intent(this, LoginActivity.class);
            startAnimatedActivityForResult(intent, 10000, 8);
            if (isProgressBarShown()) {
                hideProgressBar();
            }
            return;
        }
        String couponReceiveUrl = "v1/coupon/add_user_coupon";
        // An unfinished request to the same endpoint is cancelled first, so only the latest claim
        // gets an answer.
        ApiClient.cancelRequests(couponReceiveUrl);
        int[] ids = null;
        String callBack = "";
        try {
            // For example, {"callback":"onGot","coupon_ids":[3,7]} gives callBack "onGot" and ids
            // {3, 7}. If coupon_ids is missing, the exception is caught, ids stays null and the
            // method returns below.
            JSONObject jsonObject = new JSONObject(result);
            callBack = jsonObject.optString("callback");
            JSONArray array = jsonObject.optJSONArray("coupon_ids");
            ids = new int[array.length()];
            for (int i = 0; i < array.length(); i++) {
                ids[i] = array.getInt(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ids == null || ids.length == 0) {
            return;
        }
        showProgressBar();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("token", getDbUser().getToken());
        // The ids go as an int array under coupon_id, which is why postParams with Object values
        // is used here.
        params.put("coupon_id", ids);
        final int[] couponIds = ids;
        final String callBackName = callBack;
        ApiClient.postParams(getApplicationContext(),
                couponReceiveUrl, false, couponReceiveUrl, params,
                new RequestCallback() {
                    @Override
                    public void requestError(RequestError error) {
                        if (weakSelf != null && weakSelf.get() != null) {
                            showToast(error.toString());
                        }
                        if (isProgressBarShown()) {
                            hideProgressBar();
                        }
                    }

                    @Override
                    public void requestSuccess(JSONObject json) {
                        if (isProgressBarShown()) {
                            hideProgressBar();
                        }
                        AuthUtil.logoutIfExpired(getApplicationContext(),
                                json);
                        AuthUtil.saveTokenFromResponse(
                                getApplicationContext(), json, getDbUser());

                        try {
                            String msg = json.optString("msg");
                            int status = json.optInt("status");
                            if (status == 200) {
                                JSONObject jobj = new JSONObject();
                                try {
                                    jobj.put("status", 200);
                                    jobj.put("msg", "领取成功");
                                    JSONObject data = new JSONObject();
                                    // The uid comes from the dbUser field, and the callback
                                    // receives the claimed ids back.
                                    data.put("uid", dbUser.getUid());
                                    JSONArray array = new JSONArray();
                                    for (int i : couponIds) {
                                        array.put(i);
                                    }
                                    data.put("coupon_ids", array);
                                    jobj.put("data", data);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                webView.loadUrl("javascript:" + callBackName
                                        + "('" + jobj.toString() + "')");
                                // A successful claim marks the activity result as RESULT_OK for
                                // whoever started this screen.
                                setResult(Activity.RESULT_OK);
                            } else {
                                JSONObject jobj = new JSONObject();
                                try {
                                    jobj.put("status", 400);
                                    jobj.put("msg", "领取失败");
                                    jobj.put("data", "");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                webView.loadUrl("javascript:" + callBackName
                                        + "('" + jobj.toString() + "')");
                            }
                            showToast(msg);
                        } catch (Exception e) {

                        }
                    }
                });

    }

    /**
     * Connects the page's alerts and load progress to the activity.
     */
    final class ChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            // The alert is confirmed at once, so the page script does not wait on it.
            result.confirm();
            return false;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (weakSelf != null) {
                // Feeds setWebviewProgress, which ignores values outside 0 to 100.
                weakSelf.get().setWebviewProgress(newProgress);
            }
        }

    }

    /**
     * Each callback calls the base implementation first and then forwards to the activity method
     * of the same name.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (weakSelf != null && weakSelf.get() != null) {
                weakSelf.get().onPageFinished(view, url);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (weakSelf != null && weakSelf.get() != null) {
                weakSelf.get().onPageStart(view, url, favicon);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (weakSelf != null && weakSelf.get() != null) {
                weakSelf.get().onReceivedError(view, errorCode, description,
                        failingUrl);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (weakSelf != null && weakSelf.get() != null) {
                return weakSelf.get().shouldOverrideUrlLoading(view, url);
            } else {
                // When the activity can no longer be reached, returning false lets the WebView
                // load the URL by itself.
                return false;
            }
        }
    };

    /**
     * 跳转到登录页面，登录结果通过 loginCallback 回调给页面
     */
    public void onLogin(String result) {
        try {
            // The page sends JSON whose callback field names the function that receives the login
            // result. onActivityResult answers it under LOGIN_RESULET.
            JSONObject data = new JSONObject(result);
            loginCallback = data.optString("callback");
            Intent loginIntent = new Intent(this, LoginActivity.class);
            startAnimatedActivityForResult(loginIntent, LOGIN_RESULET, 8);
        } catch (Exception e) {
            // On a parse or launch failure, status 400 is sent only if a callback name is already
            // stored, and a login-failure toast is shown.
            JSONObject failureResult = new JSONObject();
            try {
                failureResult.put("status", 400);
                failureResult.put("msg", "选择失败");
                failureResult.put("data", "");
            } catch (JSONException je) {
                je.printStackTrace();
            }
            if (!TextUtils.isEmpty(loginCallback)) {
                webView.loadUrl("javascript:" + loginCallback + "('" + failureResult.toString() + "')");
            }
            showToast("登录失败");
        }
    }
}
