/*
 * Hosts a web page in a CustomWebView that starts at a fixed list URL and can be pulled to reload.
 * onCreateView inflates the layout and loads the start URL. onActivityCreated then configures the
 * web settings, two JavaScript bridges, the chrome and page clients, the title bar's back arrow
 * and the swipe-refresh layout found in the activity. The page client tracks currentUrl and
 * reports load errors to updateErrorView, and the chrome client drives the progress bar and sets
 * pageLoaded at 100 percent. File inputs in the page open a system image chooser, and the picked
 * URI comes back through onActivityResult to the pending filePathCallback.
 */
package com.dorvevik.mind.fragement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.growingio.android.sdk.agent.VdsAgent;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.common.app.AppInfo;
import com.dorvevik.mind.MyApplication;
import com.dorvevik.mind.R;
import com.dorvevik.mind.utils.DialogUtils;
import com.dorvevik.mind.view.CustomWebView;
import android.content.ActivityNotFoundException;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class ArticleFragment extends BaseJSFragment implements SwipeRefreshLayout.OnRefreshListener {
    ProgressBar progressBar;
    View rootView;
    /**
     * Gates whether the progress bar may appear while a page loads; while false, the bar stays
     * hidden.
     */
    boolean showProgress;
    /**
     * Set once a page reports 100 percent progress; until then, releaseWebView loads the start URL
     * when the view is created.
     */
    boolean pageLoaded = false;

    private final String raidersUrl = "https://wap.example/raiders-list";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_article, null);
        webView = (CustomWebView) view.findViewById(R.id.webView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        // Loads the start URL unless a page has already finished loading during this fragment's
        // life.
        releaseWebView();
        rootView = view;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        webView.setDownloadListener(new ArticleDownloadListener(this));
        WebSettings webSettings = webView.getSettings();
        // The user agent keeps the WebView default and appends the app version, channel and device
        // id as DemoApp/version chn/channel UDID/id.
        StringBuffer userAgent = new StringBuffer().append("DemoApp/")
                .append(AppInfo.getVersionName(MyApplication.getInstance().getApplicationContext()))
                .append(" chn/" + AppInfo.getChannel(MyApplication.getInstance().getApplicationContext()))
                .append(" UDID/" + AppInfo.getUdid(MyApplication.getInstance().getApplicationContext()));
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " " + userAgent.toString());
        webSettings.setDatabaseEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        // Geolocation data goes under the app's private database directory; any exception from
        // setting that path is swallowed so setup continues.
        String databasePath = MyApplication.getInstance().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setGeolocationEnabled(true);
        try {
            webSettings.setGeolocationDatabasePath(databasePath);
        } catch (Exception e) {
        }
        webSettings.setDomStorageEnabled(true);
        // Page scripts see ArticleJsInterface as local and the fragment itself as oiwvjsbridge.
        // From API 17 on, only methods annotated @JavascriptInterface can be called from script.
        webView.addJavascriptInterface(new ArticleJsInterface(this, MyApplication.getInstance().getApplicationContext()), "local");
        webView.addJavascriptInterface(this, "oiwvjsbridge");

        VdsAgent.setWebChromeClient(webView, new mWebChromeClient(this));
        webView.setWebViewClient(new ArticleWebViewClient(this));
        // back and swipe_refresh_layout are looked up in the host activity's layout, so the
        // activity must contain both views.
        ImageView back = (ImageView) getActivity().findViewById(R.id.back);
        back.setOnClickListener(new ArticleBackClickListener(this));
        refreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.cyan,
                R.color.blue,
                R.color.green);

    }

    private SwipeRefreshLayout refreshLayout;

    @Override
    public void onRefresh() {
        // The spinner stops at once, not when the page finishes, and the reload uses the WebView's
        // own current URL.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        if (webView != null) {
            webView.loadUrl(webView.getUrl());
        }
    }

    /**
     * WebViewClient error codes are negative, so a reported load error shows the error layout,
     * while the retry handler passes 0 to hide it. The retry listener is set again on every call.
     */
    public void updateErrorView(int errorCode) {
        rootView.findViewById(R.id.error_layout).setVisibility(errorCode < 0 ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.retry).setOnClickListener(new ArticleRetryClickListener(this));
    }

    /**
     * Points the web view at the start list and records it as currentUrl, unless a page has
     * already finished loading.
     */
    public void releaseWebView() {
        if (!pageLoaded) {
            webView.loadUrl(raidersUrl);
            currentUrl = raidersUrl;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts page timing under main_findFragment; onPause ends it under the same name.
        MobclickAgent.onPageStart("main_findFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("main_findFragment");
    }

    /**
     * The page's pending file-input callback; it is answered once and cleared so a later result is
     * not delivered twice.
     */
    ValueCallback filePathCallback;
    private final int fileChooserRequestCode = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == fileChooserRequestCode && filePathCallback != null) {
            // A cancelled pick or a missing intent passes null, which tells the page no file was
            // chosen.
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            filePathCallback.onReceiveValue(result);
            filePathCallback = null;
        }
    }

    /** Files the page links to are handed to the system (a browser or a download app). */
    static class ArticleDownloadListener implements DownloadListener {
        final ArticleFragment fragment;

        ArticleDownloadListener(ArticleFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                long contentLength) {
            try {
                // Any download URL is opened with ACTION_VIEW; if no app handles it, the exception
                // is printed and nothing else happens.
                fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /** The page's "local" object: shareConfig hands the page's share settings to the share sheet. */
    static class ArticleJsInterface {
        final ArticleFragment fragment;
        Context context;

        ArticleJsInterface(ArticleFragment fragment, Context context) {
            this.fragment = fragment;
            this.context = context;
        }

        @JavascriptInterface
        public void shareConfig(final String data) {
            // Bridge methods are called on a WebView background thread, so the share work is
            // posted to the main thread. It is skipped if the activity is gone or finishing.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                        fragment.shareFromJson(data);
                    }
                }
            });
        }
    }

    /**
     * Web pages load here and are remembered as the current page; other schemes (the app's xydd://
     * links, tel:, mailto:) go to the activity that declares them. A failed load shows the error view.
     */
    static class ArticleWebViewClient extends WebViewClient {
        final ArticleFragment fragment;

        ArticleWebViewClient(ArticleFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load http and https pages itself, after noting the
            // URL.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                fragment.currentUrl = url;
                return false;
            }
            try {
                fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            // Returning true keeps the WebView from loading the scheme itself, even when no
            // activity took it.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            fragment.currentUrl = url;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any negative error code here makes the error layout visible.
            fragment.updateErrorView(errorCode);
        }
    }

    /** Hides the error view and loads the page again. */
    static class ArticleRetryClickListener implements View.OnClickListener {
        final ArticleFragment fragment;

        ArticleRetryClickListener(ArticleFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // 0 is not negative, so the error layout is hidden before the reload.
            fragment.updateErrorView(0);
            if (fragment.webView != null) {
                fragment.webView.reload();
            }
        }
    }

    /** The title bar's back arrow goes back in the page's history. */
    static class ArticleBackClickListener implements View.OnClickListener {
        final ArticleFragment fragment;

        ArticleBackClickListener(ArticleFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            if (fragment.webView != null && fragment.webView.canGoBack()) {
                fragment.webView.goBack();
            }
        }
    }

    /**
     * Drives the progress bar, asks the user before sharing location, and sends page file inputs
     * to the fragment's image chooser. The openFileChooser overloads override nothing: older
     * WebView versions look them up by name, and onShowFileChooser serves newer ones.
     */
    public static class mWebChromeClient extends WebChromeClient {
        final ArticleFragment fragment;

        public mWebChromeClient(ArticleFragment articleFragment) {
            fragment = articleFragment;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 100 the page counts as loaded and the bar hides; below 100 the bar reappears only
            // when showProgress allows, and its progress is updated either way.
            if (newProgress == 100) {
                fragment.pageLoaded = true;
                fragment.progressBar.setVisibility(View.GONE);
            } else {
                if (fragment.progressBar.getVisibility() == View.GONE) {
                    if (fragment.showProgress) {
                        fragment.progressBar.setVisibility(View.VISIBLE);
                    }
                }
                fragment.progressBar.setProgress(newProgress);
            }
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // DialogUtils.askLocation gets the origin and the callback, so the user's answer
            // reaches the WebView.
            DialogUtils.askLocation(fragment.getActivity(), origin, callback);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        public void openFileChooser(ValueCallback uploadMsg) {
            openFileChooser(uploadMsg, "");
        }

        /**
         * acceptType is ignored and the chooser always asks for images. Request code 1 equals
         * fileChooserRequestCode, which onActivityResult checks.
         */
        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            fragment.filePathCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            fragment.startActivityForResult(Intent.createChooser(i, "选择图片"), 1);
        }

        /**
         * acceptType and capture are dropped, and the two-argument form handles the request.
         */
        public void openFileChooser(ValueCallback filePathCallback, String acceptType, String capture) {
            openFileChooser(filePathCallback, "");
        }

        @Override
        public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> callback,
                FileChooserParams params) {
            // The Uri[] callback is wrapped by DialogUtils.forFileInput before being stored as the
            // pending callback. Returning true tells the WebView the app will answer the request.
            openFileChooser(DialogUtils.forFileInput(callback), "");
            return true;
        }
    }
}
