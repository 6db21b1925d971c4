/*
 * Shows a web page in a CustomWebView and lets the page's script control the native screen around
 * it. onCreate sets up the view and chooses the start URL from the intent: a fixed page by
 * "style", or a "url" extra that the JSON "intent" query parameter of the launch data can replace.
 * It then loads that URL. Script calls such as setMenu, setTitle, fullScreen and saveImage go
 * through runJsCall with a JsCallback subclass. Its run changes the bar, posts to MainHandler or
 * starts a download, and the page is answered through sendJsCallback with 0 or 1. PageClient
 * clears the menu on every page start, and back walks the page history before the screen is left.
 */
package com.dorvevik.mind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.stats.util.AppInfo;
import com.dorvevik.stats.util.SignUtils;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.utils.DialogUtils;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.utils.ThemeUtils;
import com.dorvevik.mind.utils.UiUtils;
import com.dorvevik.mind.view.CustomWebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONObject;
import android.webkit.WebViewClient;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import org.json.JSONArray;

/**
 * Also serves as the swipe-to-refresh listener: onRefresh reloads whatever URL the view shows at
 * that moment.
 */
public class WebBrowserActivity extends BaseJSActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Full-screen modes for the "fullScreenType" extra and message arg1. NO_TYPE sends no message
     * at all; MainHandler reads the other two.
     */
    public static int NO_TYPE = 0;
    public static int TYPE_DEFAULT = 1;
    public static int TYPE_LEGACY = 2;
    private final int pageMode = 1;

    ProgressBar progressBar;
    LinearLayout actionBar;
    RelativeLayout titleBar;
    View statusView;
    ImageView closeButton;
    /**
     * Set only from the "url" field of the JSON "intent" query parameter.
     */
    String intentUrl = "";
    /**
     * When true, back with no page history just finishes, and releaseWebView is skipped.
     */
    private boolean fromStart = false;
    TextView titleView;
    private SwipeRefreshLayout refreshLayout;
    FrameLayout container;
    String shareTitle;

    String pageName = "WebBrowserActivity";

    ImageView rightIcon;
    TextView menuAnchor;
    /**
     * The page's pending file-input callback. openFileChooser stores it, and onActivityResult
     * answers and clears it for request code 1.
     */
    ValueCallback fileCallback;
    PopupWindow menuPopup;

    /**
     * The current menu from readMenuItems. Every page start replaces it with an empty list.
     * RefreshTask, showMenuPopup and onMenuItemChosen read it; the index sent to the page is the
     * position in this list.
     */
    ArrayList menuItems = new ArrayList();
    /**
     * Records which script call set the current menu, so that answers go to the setMenu or the
     * setMenu2 callback name.
     */
    boolean menu2Mode;
    boolean pageLoaded = false;
    /**
     * Read by the chrome client on every progress change; when true, the progress bar stays
     * hidden. Set from the extra, or from "hideProgress" == 1 in the intent JSON.
     */
    boolean hideProgress = false;
    /**
     * When true, leaving the screen through releaseWebView only finishes and never opens
     * MainFrameActivity.
     */
    private boolean forceClose = false;
    String lastUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 设置主题
        setTheme(ThemeUtils.getThemeId(getApplicationContext()));
        // 隐藏标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // requestWindowFeature only works when it runs before setContentView, so the order of
        // these calls must stay as it is.
        setContentView(R.layout.activity_web_browser);
        fromStart = getIntent().getBooleanExtra("fromStart", false);
        hideProgress = getIntent().getBooleanExtra("hideProgress", false);
        // webView and the bar views are assigned only here, so every step below that touches them
        // depends on this call running first.
        initViewAndEvent();
        // A mode from the extras goes straight to MainHandler as message 6 with the mode in arg1.
        // The handler runs on the main looper, so the message is handled after onCreate returns
        // and the views exist.
        int fullScreenType = getIntent().getIntExtra("fullScreenType", NO_TYPE);
        if (fullScreenType != NO_TYPE) {
            Message message = handler.obtainMessage();
            message.arg2 = 0;
            message.arg1 = fullScreenType;
            message.what = 6;
            handler.sendMessage(message);
        }

        WebSettings settings = webView.getSettings();
        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(true);
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        CookieManager.getInstance().setAcceptCookie(true);
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        settings.setSupportZoom(true);
        settings.setSupportMultipleWindows(false);
        webView.setLongClickable(true);
        webView.setScrollbarFadingEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        // Pages are fetched from the network rather than the HTTP cache, although app cache and
        // DOM storage stay on.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // The result is the default user agent followed by " DemoApp/<version> chn/<channel>
        // UDID/<udid>", so every request carries these values.
        StringBuffer userAgentBuffer = new StringBuffer();
        userAgentBuffer.append("DemoApp/");
        userAgentBuffer.append(AppInfo.getVersionName(getApplicationContext()));
        userAgentBuffer.append(" chn/" + AppInfo.getChannel(getApplicationContext()));
        userAgentBuffer.append(" UDID/" + AppInfo.getUdid(getApplicationContext()));

        settings.setUserAgentString(settings.getUserAgentString() + " " + userAgentBuffer.toString());

        settings.setDatabaseEnabled(true);
        settings.setJavaScriptEnabled(true);

        // Geolocation data goes to the app-private "database" directory. A failure to set the path
        // is ignored, and geolocation stays enabled anyway.
        String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setGeolocationEnabled(true);
        try {
            settings.setGeolocationDatabasePath(dir);
        } catch (Exception exception) {
        }
        settings.setDomStorageEnabled(true);

        // Two script objects are exposed: JsBridge as "local", and this activity's
        // @JavascriptInterface methods as "oiwvjsbridge".
        webView.addJavascriptInterface(new JsBridge(this, getApplicationContext()), "local");
        webView.addJavascriptInterface(this, "oiwvjsbridge");

        CustomWebView chromeTarget = webView;
        mWebChromeClient chromeClient = new mWebChromeClient(this);
        if ((Object) chromeTarget instanceof WebView) {
            VdsAgent.setWebChromeClient((WebView) chromeTarget, chromeClient);
        } else {
            chromeTarget.setWebChromeClient(chromeClient);
        }
        webView.setWebViewClient(new PageClient(this));

        String url = "";
        Intent incomingIntent = getIntent();
        forceClose = incomingIntent.getBooleanExtra("forceClose", false);

        // Without a "style" extra the case-4 path runs, which reads the "url" extra and the launch
        // data.
        int style = incomingIntent != null ? incomingIntent.getIntExtra("style", 4) : 4;

        switch (style) {
            // Case 0 loads a fixed page. In case 2 without network, a toast shows and url stays
            // "", which is still passed to loadUrl below.
            case 0:
                url = "https://wap.demoapp.example/server-negotiate";
                break;
            case 2:
                // 跳到时日短信页
                if (ApiClient.isNetworkAvailable(getApplicationContext())) {
                    url = "http://www.legacy-site.example/features/timedsms";
                } else {
                    showShortToast("请检查网络设置后重试");
                }
                break;
            case 3:
                url = incomingIntent.getStringExtra("extra");
                break;
            case 4:
                // An "extraR" extra takes priority over the launch data's "r" parameter as the ref
                // value put into the URL.
                String r = getIntent().getStringExtra("extraR");

                if (incomingIntent != null) {
                    url = incomingIntent.getStringExtra("url");
                } else {
                    url = "";
                }
                // 判断是否是intent跳来的
                Uri uri = getIntent().getData();
                // Only a launch with a data URI, such as one from a link, can override the "url"
                // extra.
                if (uri != null) {
                    try {
                        String intent = uri.getQueryParameter("intent");

                        String intentR = uri.getQueryParameter("r");
                        if (StringUtils.isNotEmpty(intent)) {
                            // The JSON supplies the URL, the share title and several base-class
                            // fields. Its "url" replaces the one from the extras, even when that
                            // field is empty.
                            JSONObject intentJsonObject = new JSONObject(intent);
                            intentUrl = intentJsonObject.optString("url");
                            shareTitle = intentJsonObject.optString("title");
                            lastPath = intentJsonObject.optString("desc");
                            lastEvent = intentJsonObject.optString("imgUrl");
                            cachedImageUrl = intentJsonObject.optString("thumbUrl");
                            url = intentJsonObject.optString("url");
                            hideProgress = (intentJsonObject.optInt("hideProgress") == 1);

                            // The ref is URL-encoded here because buildUrlWithRef inserts it into
                            // the query as given.
                            if (StringUtils.isNotEmpty(r)) {
                                url = buildUrlWithRef(url, URLEncoder.encode(r, "utf-8"));
                            } else if (StringUtils.isNotEmpty(intentR)) {
                                url = buildUrlWithRef(url, URLEncoder.encode(intentR, "utf-8"));
                            }

                            // Swaps one URL prefix for another and keeps the rest of the URL
                            // unchanged.
                            if (url.contains("https://m.event-site.example/hd/gonglue")) {
                                url = url.replace("https://m.event-site.example/hd/gonglue",
                                        "https://wap.demoapp.example/raiders-detail");
                            }

                            // A nonzero "fullScreen" value is sent through the same fullScreen
                            // script path as a page call, as {"mode":n}.
                            int fullScreenMode = intentJsonObject.optInt("fullScreen");
                            if (fullScreenMode != 0) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("mode", fullScreenMode);
                                fullScreen(jsonObject.toString());
                            }
                        }
                        umengEventId = uri.getQueryParameter("event");
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }

                break;
        }
        // currentUrl is set before the load; PageClient.onPageStarted replaces it with each page's
        // URL.
        currentUrl = url;
        webView.loadUrl(url);
        findViewById(R.id.back_view).setOnClickListener(new BackViewClickListener(this));
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.refresh_scheme_1, R.color.goods_disabled_gray, R.color.refresh_scheme_3);
    }

    @Override
    public void onRefresh() {
        // The spinner is stopped at once rather than when the reload finishes.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        if (webView != null) {
            webView.loadUrl(webView.getUrl());
        }
    }

    public String buildUrlWithRef(String url, String r) {
        if (StringUtils.isEmpty(url)) {
            return "";
        }

        // URI.create throws for strings that are not valid URIs; the caller in onCreate catches
        // that.
        List<NameValuePair> urlParams = URLEncodedUtils.parse(URI.create(url), "utf-8");
        boolean first = true;

        // 重新生成URL
        Uri intentUri = Uri.parse(url);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(intentUri.getScheme());
        stringBuilder.append("://");
        stringBuilder.append(intentUri.getHost());
        // Uri reports -1 when the URL has no explicit port.
        if (intentUri.getPort() != -1) {
            stringBuilder.append(":" + intentUri.getPort());
        }
        if (StringUtils.isNotEmpty(intentUri.getPath())) {
            stringBuilder.append(intentUri.getPath());
        }
        stringBuilder.append("?");

        if (urlParams == null || urlParams.size() == 0) {
            stringBuilder.append("r=" + r);

        } else {
            for (NameValuePair nameValuePair : urlParams) {
                if (!first) {
                    stringBuilder.append("&");
                }

                if (nameValuePair.getName().equals("r")) {
                    stringBuilder.append("r=" + r);
                } else {
                    // Every parameter other than r is re-encoded in UTF-8 and keeps its position.
                    stringBuilder.append(URLEncodedUtils.format(Collections.singletonList(nameValuePair), "utf-8"));
                }
                first = false;
            }
        }

        if (StringUtils.isNotEmpty(intentUri.getFragment())) {
            stringBuilder.append("#" + intentUri.getFragment());
        }

        return stringBuilder.toString();
    }

    /**
     * Called by the page; onCreate also uses it for a fullScreen value from the intent JSON.
     */
    @JavascriptInterface
    public void fullScreen(String args) {
        runJsCall(parseJsArgs(args), "fullScreen", new FullScreenCallback(this, args));
    }

    /**
     * Only the value -2 shows the left icon; any other value hides it. The close listener is
     * attached either way.
     */
    public void updateBackButton(int visible) {
        findViewById(R.id.left_icon).setVisibility(visible == -2 ? View.VISIBLE : View.GONE);
        findViewById(R.id.back_iconview).setOnClickListener(new BackClickListener(this));
    }

    /**
     * 初始化视图和点击事件
     */
    private void initViewAndEvent() {
        titleView = (TextView) findViewById(R.id.title_bar_black_text);
        webView = (CustomWebView) findViewById(R.id.hd_container_web_view);
        // Download links are handed to DownloadListener instead of being fetched by the view.
        webView.setDownloadListener(new DownloadListener(this));
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        container = (FrameLayout) findViewById(R.id.container);
        menuAnchor = (TextView) findViewById(R.id.menu_anchor);
        actionBar = (LinearLayout) findViewById(R.id.action_right);
        rightIcon = (ImageView) findViewById(R.id.right_iconview);
        titleBar = (RelativeLayout) findViewById(R.id.title_bar);
        closeButton = (ImageView) findViewById(R.id.close_iconview);
        statusView = findViewById(R.id.status_bar_view);
    }

    @JavascriptInterface
    public void setMenu(String args) {
        runJsCall(parseJsArgs(args), "setMenu", new MenuCallback(this, args));
    }

    @JavascriptInterface
    public void setMenu2(String args) {
        runJsCall(parseJsArgs(args), "setMenu2", new Menu2Callback(this, args));
    }

    @JavascriptInterface
    public void setTitle(String args) {
        runJsCall(parseJsArgs(args), "setTitle", new TitleCallback(this, args));
    }

    /**
     * Skips runJsCall, so there is no permission step and no callback. Empty URLs are ignored.
     * Script calls arrive on a WebView background thread, so the view work is posted to the UI
     * thread.
     */
    @JavascriptInterface
    public void setImageTitle(String imageUrl) {
        Log.e("webview", "setImageTitle: " + imageUrl);
        if (!StringUtils.isEmpty(imageUrl)) {
            runOnUiThread(new ImageTitleRunnable(this, imageUrl));
        }
    }

    @JavascriptInterface
    public void openAppByName(String args) {
        runJsCall(parseJsArgs(args), "openAppByName", new OpenAppCallback(this, args));
    }

    @JavascriptInterface
    public void saveImage(String args) {
        runJsCall(parseJsArgs(args), "saveImage", new SaveImageCallback(this, args));
    }

    @JavascriptInterface
    public void setSearch(String args) {
        runJsCall(parseJsArgs(args), "setSearch", new SearchCallback(this, args));
    }

    @Override
    public void onBackPressed() {
        // History comes first. Only when there is none does the screen close, either directly or
        // through releaseWebView.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            if (fromStart) {
                finish();
            } else {
                releaseWebView();
            }
        }
    }

    @Override
    public void showShortToast(String toastContext) {
        Toast toast = Toast.makeText(getApplicationContext(), toastContext, Toast.LENGTH_SHORT);

        if ((Object) toast instanceof Toast) {
            VdsAgent.showToast(toast);
        } else {
            toast.show();
        }
    }

    /**
     * Unless a sync is pending or forceClose is set, this brings MainFrameActivity forward before
     * finishing. SINGLE_TOP reuses an instance already on top, and NO_USER_ACTION suppresses the
     * user-leave hint for this transition.
     */
    public void releaseWebView() {
        if (!MyApplication.getInstance().isPendingSync() && !forceClose) {
            Intent intent = new Intent();
            intent.setClass(this, MainFrameActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivity(intent);
            overridePendingTransition(UiUtils.getEnterAnim(getApplicationContext()), UiUtils.getExitAnim(getApplicationContext()));
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
        MobclickAgent.onPageEnd(pageName);
    }

    /**
     * The download runs on its own thread; ImageSaveThread reports the result to the page.
     */
    public void downloadImage(String imageUrl) {
        new ImageSaveThread(this, imageUrl).start();
    }

    /**
     * Decodes the downloaded file and writes it as a quality-100 JPEG to DemoApp/images on
     * external storage. The file name is SignUtils.hash of the source name plus ".jpg". Any
     * failure is rethrown as RuntimeException, including a file that does not decode, where
     * decodeStream yields null. The media scanner broadcast only runs after a successful write.
     */
    public void saveToGallery(File file) {
        File localFile = new File(Environment.getExternalStorageDirectory(), "DemoApp/images");
        if (!localFile.exists()) {
            localFile.mkdirs();
        }
        String str = SignUtils.hash(file.getName()) + ".jpg";
        File imgFile = new File(localFile, str);

        FileInputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            inputStream = new FileInputStream(file);
            Bitmap loadedImage = BitmapFactory.decodeStream(inputStream);
            fileOutputStream = new FileOutputStream(imgFile);
            loadedImage.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception exception) {
            exception.printStackTrace();
            throw new RuntimeException(exception);
        } finally {
            closeQuietly(inputStream);
            closeQuietly(fileOutputStream);
        }
        // 最后通知图库更新
        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse("file://" + imgFile.getAbsolutePath())));
    }

    /**
     * Closes without throwing, so cleanup in finally blocks cannot hide the earlier exception or
     * result.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Rebuilds the bar on the handler's thread through RefreshTask, which answers the page with 0.
     * If posting throws, the page is answered with 1 instead.
     */
    public void clearHandlers() {
        try {
            handler.post(new RefreshTask(this));
        } catch (Exception exception) {
            exception.printStackTrace();
            sendJsCallback(getCallbackName(menu2Mode ? "setMenu2" : "setMenu"), null, 1);
        }
    }

    /**
     * A null or unknown command falls back to the "more" icon. Each icon is scaled to size pixels.
     */
    public Bitmap getMenuIcon(String cmd, int size) {
        if (cmd == null) {
            cmd = "";
        }
        if (cmd.equals("share")) {
            return ThemeUtils.getBitmap(this, R.drawable.web_menu_share, size);
        }
        if (cmd.equals("add")) {
            return ThemeUtils.getBitmap(this, R.drawable.web_menu_add, size);
        }
        if (cmd.equals("call")) {
            return ThemeUtils.getBitmap(this, R.drawable.web_menu_call, size);
        }
        if (cmd.equals("cancel")) {
            return ThemeUtils.getBitmap(this, R.drawable.web_menu_cancel, size);
        }
        if (cmd.equals("search")) {
            return ThemeUtils.getBitmap(this, R.drawable.web_menu_search, size);
        }
        if (cmd.equals("help")) {
            return ThemeUtils.getBitmap(this, R.drawable.web_menu_help, size);
        }
        if (cmd.equals("info")) {
            return ThemeUtils.getBitmap(this, R.drawable.web_menu_info, size);
        }
        if (cmd.equals("setting")) {
            return ThemeUtils.getBitmap(this, R.drawable.web_menu_setting, size);
        }

        return ThemeUtils.getBitmap(this, R.drawable.web_menu_more, size);
    }

    /**
     * Builds one centered text row for each item, with 15 dip horizontal and 10 dip vertical
     * padding. It shows the rows in a focusable popup under menuAnchor.
     */
    public void showMenuPopup(ArrayList items) {
        View popupView = getLayoutInflater().inflate(R.layout.popup_web_menu, null);
        LinearLayout container = (LinearLayout) popupView.findViewById(R.id.menu_container);
        container.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            WebMenuItem item = (WebMenuItem) items.get(i);
            TextView itemView = new TextView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int paddingH = UiUtils.dip2px(getApplicationContext(), 15.0f);
            int paddingV = UiUtils.dip2px(getApplicationContext(), 10.0f);
            itemView.setPadding(paddingH, paddingV, paddingH, paddingV);
            itemView.setGravity(Gravity.CENTER);
            itemView.setLayoutParams(params);
            itemView.setBackgroundResource(R.drawable.web_menu_item_bg);
            // The item colour is forced opaque; for example, 0x80FF0000 becomes 0xFFFF0000. A
            // colour of 0 gives white text.
            if (item.textColor != 0) {
                itemView.setTextColor((int) (item.textColor | 0xFF000000));
            } else {
                itemView.setTextColor(Color.WHITE);
            }
            itemView.setText(item.title);
            itemView.setOnClickListener(new MenuItemClickListener(this, item));
            container.addView(itemView);
        }

        menuPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        menuPopup.setAnimationStyle(R.style.WebMenuPopupAnimation);
        // A background drawable is set so that a touch outside the popup can dismiss it.
        menuPopup.setBackgroundDrawable(new BitmapDrawable());
        if (menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
        PopupWindow popup = menuPopup;
        TextView anchor = menuAnchor;
        if (((Object) popup instanceof PopupWindow)) {
            VdsAgent.showAsDropDown(popup, anchor);
        } else {
            popup.showAsDropDown(anchor);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The file input must always be answered. On cancel it gets null, so the page can open the
        // chooser again.
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == 1 && fileCallback != null) {
                fileCallback.onReceiveValue(null);
                fileCallback = null;
            }
            return;
        }

        if (requestCode == 1) {
            if (fileCallback != null) {
                Uri value = data == null ? null : data.getData();
                fileCallback.onReceiveValue(value);
                fileCallback = null;
            }
        }
    }

    /**
     * The maximum number of menu entries that readMenuItems keeps.
     */
    private final int menuLimit = 7;

    /**
     * Built with the instance, so the handler already exists when onCreate sends the full-screen
     * message.
     */
    Handler handler = new MainHandler(this);

    /**
     * Drives the progress bar and the title, and turns page file inputs and location prompts into
     * activity actions.
     */
    public static class mWebChromeClient extends WebChromeClient {
        final WebBrowserActivity activity;

        public mWebChromeClient(WebBrowserActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 100 percent, or when hideProgress is set, the bar is hidden. Otherwise it is
            // shown and updated. The visibility checks avoid setting the same state again.
            if (newProgress == 100 || activity.hideProgress) {
                if (activity.progressBar.getVisibility() != View.GONE) {
                    activity.progressBar.setVisibility(View.GONE);
                }
            } else {
                if (activity.progressBar.getVisibility() == View.GONE) {
                    activity.progressBar.setVisibility(View.VISIBLE);
                }
                activity.progressBar.setProgress(newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Only titles that pass StringUtils.isValidTitle are shown. A title arriving later
            // replaces text set by setTitle.
            if (StringUtils.isNotEmpty(title) && StringUtils.isValidTitle(title)) {
                activity.titleView.setText(title);
            }
        }

        /**
         * acceptType is ignored. The chooser always asks for images, and its result comes back to
         * onActivityResult under request code 1.
         */
        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            activity.fileCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            activity.startActivityForResult(Intent.createChooser(i, "选择图片"),
                    1);
        }


        // js 上传文件控件使用
        public void openFileChooser(ValueCallback uploadMsg) {
            openFileChooser(uploadMsg, "");
        }

        @Override
        public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> callback,
                FileChooserParams params) {
            // The Uri[] callback is adapted by DialogUtils.forFileInput so that the single-Uri
            // path can be shared. Returning true tells the WebView that the callback will be
            // invoked.
            openFileChooser(DialogUtils.forFileInput(callback), "");
            return true;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                final GeolocationPermissions.Callback callback) {
            // The location prompt is handed to DialogUtils.askLocation with the origin and its
            // callback.
            DialogUtils.askLocation(activity, origin, callback);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType, String capture) {
            openFileChooser(uploadMsg, "");
        }

    }

    /** An entry of the page's menu (setMenu/setMenu2): its title, command and text colour (0: white). */
    static class WebMenuItem {
        String title;
        String cmd;
        /**
         * The parsed colour as unsigned ARGB. It stays 0 when none was given or parsing failed.
         */
        long textColor;
    }

    /**
     * Reads a page's menu request: "items" of {title, cmd, color "#rrggbb"} (or one item given by
     * title/cmd), at most menuLimit.
     */
    final ArrayList readMenuItems(JSONObject params) {
        ArrayList items = new ArrayList();
        JSONArray array = params.optJSONArray("items");
        // Without an "items" array, the request itself counts as one item if it has a title or
        // cmd. Otherwise the menu ends up empty.
        if (array == null) {
            array = new JSONArray();
            if (params.has("title") || params.has("cmd")) {
                array.put(params);
            }
        }
        // Entries that are not objects are skipped and do not count toward menuLimit.
        for (int i = 0; i < array.length() && items.size() < menuLimit; i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null) {
                continue;
            }
            WebMenuItem item = new WebMenuItem();
            item.title = o.optString("title");
            item.cmd = o.optString("cmd");
            String color = o.optString("color");
            if (StringUtils.isNotEmpty(color)) {
                try {
                    // For example, "#ff0000" parses to 0xFFFF0000; the mask keeps it positive in
                    // the long. An unparsable colour is set to 0, which means white.
                    item.textColor = Color.parseColor(color) & 0xFFFFFFFFL;
                } catch (Exception e) {
                    item.textColor = 0;
                }
            }
            items.add(item);
        }
        return items;
    }

    /** Tells the page which of its menu entries was chosen. */
    final void onMenuItemChosen(WebMenuItem item) {
        // The popup is closed first, so a choice always leaves it dismissed.
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
        JSONObject data = new JSONObject();
        try {
            data.put("cmd", item.cmd);
            // WebMenuItem does not override equals, so indexOf matches this exact object. The
            // result is -1 if a page start has replaced menuItems since the item was shown.
            data.put("index", menuItems.indexOf(item));
        } catch (Exception e) {
        }
        sendJsCallback(getCallbackName(menu2Mode ? "setMenu2" : "setMenu"), data, 0);
    }

    /** Handles the page's layout requests on the main thread: 6 is full screen (arg1 the mode). */
    static class MainHandler extends Handler {
        final WebBrowserActivity a;

        MainHandler(WebBrowserActivity a) {
            // Bound to the main looper, so messages touch the views on the UI thread whichever
            // thread sends them.
            super(android.os.Looper.getMainLooper());
            this.a = a;
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after finish, or with any other what value, are dropped.
            if (a.isFinishing() || msg.what != 6) {
                return;
            }
            // Mode 1 hides the title bar, 2 also the status bar; any other mode shows both.
            boolean hideTitle = msg.arg1 == TYPE_DEFAULT || msg.arg1 == TYPE_LEGACY;
            a.titleBar.setVisibility(hideTitle ? View.GONE : View.VISIBLE);
            if (a.statusView != null) {
                a.statusView.setVisibility(msg.arg1 == TYPE_LEGACY ? View.GONE : View.VISIBLE);
            }
            if (msg.arg1 == TYPE_LEGACY) {
                a.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                a.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    /** Base of the page's calls: the call runs once allowed, and the page hears 0 (done) or 1. */
    abstract static class JsCallback implements ResultCallback {
        final WebBrowserActivity a;
        final String name;
        final String args;

        JsCallback(WebBrowserActivity a, String name, String args) {
            this.a = a;
            this.name = name;
            this.args = args;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onResult(boolean allowed) {
            // After finish, nothing runs and the page gets no answer.
            if (a.isFinishing()) {
                return;
            }
            boolean done = false;
            if (allowed) {
                try {
                    // The arguments are parsed again from the raw string. An exception in run
                    // counts as failure.
                    done = run(a.parseJsArgs(args));
                } catch (Exception e) {
                    done = false;
                }
            }
            // A deferred call that succeeded is answered later by its own work. For example,
            // saveImage with a URL is answered by ImageSaveThread, but with no URL run returns
            // false and the page gets 1 here.
            if (!deferred() || !done) {
                a.sendJsCallback(a.getCallbackName(name), null, done ? 0 : 1);
            }
        }

        @Override
        public void onError() {
            a.sendJsCallback(a.getCallbackName(name), null, 1);
        }

        /** Does the call; false when it could not. */
        abstract boolean run(JSONObject params);

        /** True when run answers the page later itself. */
        boolean deferred() {
            return false;
        }
    }

    static class FullScreenCallback extends JsCallback {
        FullScreenCallback(WebBrowserActivity a, String args) {
            super(a, "fullScreen", args);
        }

        @Override
        boolean run(JSONObject params) {
            // Only the message is sent; the mode takes effect when MainHandler handles it.
            Message message = a.handler.obtainMessage(6);
            message.arg1 = params.optInt("mode");
            a.handler.sendMessage(message);
            return true;
        }
    }

    static class MenuCallback extends JsCallback {
        MenuCallback(WebBrowserActivity a, String args) {
            super(a, "setMenu", args);
        }

        @Override
        boolean run(JSONObject params) {
            // Replaces the menu and rebuilds the bar. The answer comes from RefreshTask, or from
            // clearHandlers if posting fails.
            a.menu2Mode = false;
            a.menuItems = a.readMenuItems(params);
            a.clearHandlers();
            return true;
        }

        @Override
        boolean deferred() {
            return true;
        }
    }

    static class Menu2Callback extends JsCallback {
        Menu2Callback(WebBrowserActivity a, String args) {
            super(a, "setMenu2", args);
        }

        @Override
        boolean run(JSONObject params) {
            a.menu2Mode = true;
            a.menuItems = a.readMenuItems(params);
            a.clearHandlers();
            return true;
        }

        @Override
        boolean deferred() {
            return true;
        }
    }

    /**
     * Rebuilds the bar's menu: one entry shows as its icon (or title), several (or menu 2) as the
     * "more" icon that opens the popup. The page is told when the bar is ready.
     */
    static class RefreshTask implements Runnable {
        final WebBrowserActivity a;

        RefreshTask(WebBrowserActivity a) {
            this.a = a;
        }

        @Override
        public void run() {
            if (a.isFinishing()) {
                return;
            }
            // Old bar views are removed first, so any search button added by setSearch is dropped
            // as well.
            a.actionBar.removeAllViews();
            int size = UiUtils.dip2px(a.getApplicationContext(), 24.0f);
            // A single setMenu item with a cmd shows as its icon, and without a cmd as its
            // coloured title. Several items, or any setMenu2 menu, show the "more" icon.
            if (a.menuItems.size() == 1 && !a.menu2Mode) {
                final WebMenuItem item = (WebMenuItem) a.menuItems.get(0);
                View view;
                if (StringUtils.isNotEmpty(item.cmd)) {
                    ImageView icon = new ImageView(a);
                    icon.setImageBitmap(a.getMenuIcon(item.cmd, size));
                    view = icon;
                } else {
                    TextView text = new TextView(a);
                    text.setText(item.title);
                    text.setTextColor(item.textColor != 0 ? (int) (item.textColor | 0xFF000000) : Color.WHITE);
                    view = text;
                }
                view.setOnClickListener(new MenuItemClickListener(a, item));
                a.actionBar.addView(view);
            } else if (a.menuItems.size() > 0) {
                ImageView more = new ImageView(a);
                more.setImageBitmap(a.getMenuIcon("more", size));
                more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        a.showMenuPopup(a.menuItems);
                    }
                });
                a.actionBar.addView(more);
            }
            // An empty menu hides the bar; the page is still answered with 0.
            a.actionBar.setVisibility(a.menuItems.isEmpty() ? View.GONE : View.VISIBLE);
            a.sendJsCallback(a.getCallbackName(a.menu2Mode ? "setMenu2" : "setMenu"), null, 0);
        }
    }

    static class MenuItemClickListener implements View.OnClickListener {
        final WebBrowserActivity a;
        final WebMenuItem item;

        MenuItemClickListener(WebBrowserActivity a, WebMenuItem item) {
            this.a = a;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            a.onMenuItemChosen(item);
        }
    }

    static class TitleCallback extends JsCallback {
        TitleCallback(WebBrowserActivity a, String args) {
            super(a, "setTitle", args);
        }

        @Override
        boolean run(JSONObject params) {
            // Clears any picture set by setImageTitle so that the text title stands alone.
            a.titleView.setCompoundDrawables(null, null, null, null);
            a.titleView.setText(params.optString("title"));
            return true;
        }
    }

    /** Shows a picture in place of the title text. */
    static class ImageTitleRunnable implements Runnable {
        final WebBrowserActivity a;
        final String imageUrl;

        ImageTitleRunnable(WebBrowserActivity a, String imageUrl) {
            this.a = a;
            this.imageUrl = imageUrl;
        }

        @Override
        public void run() {
            if (a.isFinishing()) {
                return;
            }
            // Glide loads the image as a bitmap. When it is ready, the text is cleared and the
            // picture becomes the title's left drawable.
            Glide.with(a).load(imageUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    a.titleView.setText("");
                    a.titleView.setCompoundDrawablesWithIntrinsicBounds(
                            new BitmapDrawable(a.getResources(), resource), null, null, null);
                }
            });
        }
    }

    /** Opens an installed app by its package ("package" or "name"). */
    static class OpenAppCallback extends JsCallback {
        OpenAppCallback(WebBrowserActivity a, String args) {
            super(a, "openAppByName", args);
        }

        @Override
        boolean run(JSONObject params) {
            // "package" takes priority; "name" is used only when "package" is missing. No launch
            // intent means failure, and the page gets 1.
            String pkg = params.optString("package", params.optString("name"));
            Intent intent = StringUtils.isEmpty(pkg) ? null : a.getPackageManager().getLaunchIntentForPackage(pkg);
            if (intent == null) {
                return false;
            }
            a.startActivity(intent);
            return true;
        }
    }

    /** Saves the page's picture ("url") to the gallery; the page hears when it is done. */
    static class SaveImageCallback extends JsCallback {
        SaveImageCallback(WebBrowserActivity a, String args) {
            super(a, "saveImage", args);
        }

        @Override
        boolean run(JSONObject params) {
            // Accepts "url" or, failing that, "imgUrl". An empty value fails at once.
            String url = params.optString("url", params.optString("imgUrl"));
            if (StringUtils.isEmpty(url)) {
                return false;
            }
            a.downloadImage(url);
            return true;
        }

        @Override
        boolean deferred() {
            return true;
        }
    }

    /** Downloads a picture, then saves it to the gallery and tells the page. */
    static class ImageSaveThread extends Thread {
        final WebBrowserActivity a;
        final String imageUrl;

        ImageSaveThread(WebBrowserActivity a, String imageUrl) {
            this.a = a;
            this.imageUrl = imageUrl;
        }

        @Override
        public void run() {
            boolean saved = false;
            java.net.HttpURLConnection connection = null;
            java.io.InputStream in = null;
            FileOutputStream out = null;
            try {
                // Both the connect and read timeouts are 15 seconds. Failures in the download, the
                // save or the decode all end as saved false.
                connection = (java.net.HttpURLConnection) new java.net.URL(imageUrl)
                        .openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                // The cache file name comes from the URL's hashCode. The file is deleted only
                // after a successful save.
                File file = new File(a.getCacheDir(), "web_image_" + imageUrl.hashCode());
                in = connection.getInputStream();
                out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                out.close();
                in.close();
                a.saveToGallery(file);
                file.delete();
                saved = true;
            } catch (Exception e) {
                saved = false;
            } finally {
                closeQuietly(out);
                closeQuietly(in);
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // The toast is shown on the UI thread. The page hears 0 on success and 1 on failure.
            final boolean done = saved;
            a.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    a.showShortToast(done ? "图片已保存到相册" : "图片保存失败");
                }
            });
            a.sendJsCallback(a.getCallbackName("saveImage"), null, done ? 0 : 1);
        }
    }

    /** Puts a search button in the bar; a tap tells the page. */
    static class SearchCallback extends JsCallback {
        SearchCallback(WebBrowserActivity a, String args) {
            super(a, "setSearch", args);
        }

        @Override
        boolean run(JSONObject params) {
            // Each call adds another button. The bar is cleared only by a page start or
            // RefreshTask. Every tap answers the setSearch callback with 0.
            ImageView search = new ImageView(a);
            search.setImageBitmap(a.getMenuIcon("search", UiUtils.dip2px(a.getApplicationContext(), 24.0f)));
            search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    a.sendJsCallback(a.getCallbackName("setSearch"), null, 0);
                }
            });
            a.actionBar.addView(search);
            a.actionBar.setVisibility(View.VISIBLE);
            return true;
        }

        @Override
        boolean deferred() {
            return true;
        }
    }

    /** The bar's back arrow: back in the page's history, else leaves. */
    static class BackViewClickListener implements View.OnClickListener {
        final WebBrowserActivity a;

        BackViewClickListener(WebBrowserActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.onBackPressed();
        }
    }

    /** The bar's close icon leaves the page at once. */
    static class BackClickListener implements View.OnClickListener {
        final WebBrowserActivity a;

        BackClickListener(WebBrowserActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.releaseWebView();
        }
    }

    /** A download link opens in the app that handles it (the browser). */
    static class DownloadListener implements android.webkit.DownloadListener {
        final WebBrowserActivity a;

        DownloadListener(WebBrowserActivity a) {
            this.a = a;
        }

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                long contentLength) {
            try {
                // If no app handles the URL, startActivity throws and a toast is shown instead.
                a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                a.showShortToast("无法下载");
            }
        }
    }

    /**
     * Web links stay in the page; the app's own links (xydd://) and other schemes open through
     * the system. Each new page starts without the last page's menu.
     */
    static class PageClient extends WebViewClient {
        final WebBrowserActivity a;

        PageClient(WebBrowserActivity a) {
            this.a = a;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the view load http and https links itself. Any other scheme is
            // sent to the system, and the view does not load it.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                return false;
            }
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                a.startActivity(intent);
            } catch (Exception e) {
                a.showShortToast("无法打开链接");
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Every page starts without the previous page's menu, and pageLoaded stays false until
            // it finishes.
            a.pageLoaded = false;
            a.currentUrl = url;
            a.menuItems = new ArrayList();
            a.actionBar.removeAllViews();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            a.pageLoaded = true;
            a.lastUrl = url;
            // The close icon appears only when there is history to skip. A tap leaves through
            // releaseWebView.
            a.closeButton.setVisibility(view.canGoBack() ? View.VISIBLE : View.GONE);
            a.closeButton.setOnClickListener(new BackClickListener(a));
        }
    }

    /** What the page's script may ask of the app as "local": close the page, show a note, read the version. */
    static class JsBridge {
        final WebBrowserActivity a;
        final Context context;

        JsBridge(WebBrowserActivity a, Context context) {
            this.a = a;
            this.context = context;
        }

        @JavascriptInterface
        public void close() {
            // Script calls arrive on a WebView background thread, so finish and the toast are
            // posted to the UI thread.
            a.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    a.finish();
                }
            });
        }

        @JavascriptInterface
        public void showToast(final String text) {
            a.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    a.showShortToast(text);
                }
            });
        }

        @JavascriptInterface
        public String getVersion() {
            return AppInfo.getVersionName(context);
        }
    }
}
