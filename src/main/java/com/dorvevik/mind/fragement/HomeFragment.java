/*
 * Hosts the home web page in a CustomWebView. onCreateView loads the fixed home address unless a
 * page has already finished loading. onActivityCreated configures the WebView with a user agent
 * suffix, storage, geolocation and two JavaScript bridges, and wires up the activity's refresh
 * button and SwipeRefreshLayout. HomeWebViewClient keeps http and https pages in the view, records
 * currentUrl, and shows the empty view on load errors; that view's retry reloads the page.
 * mWebChromeClient drives the progress bar, sets pageLoaded at 100% and starts an image picker,
 * whose result comes back through onActivityResult.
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
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.growingio.android.sdk.agent.VdsAgent;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.MyApplication;
import com.dorvevik.mind.R;
import com.dorvevik.mind.utils.DialogUtils;
import com.dorvevik.mind.view.CustomWebView;
import com.dorvevik.stats.device.AppInfo;
import android.content.ActivityNotFoundException;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;

/**
 * Implements SwipeRefreshLayout.OnRefreshListener so the activity's pull-down layout can reload
 * the page.
 */
public class HomeFragment extends BaseJSFragment implements SwipeRefreshLayout.OnRefreshListener {

    View rootView;
    ProgressBar progressBar;
    String lastUrl;
    /**
     * The pending file-picker callback; openFileChooser sets it, and onActivityResult delivers it
     * once and clears it.
     */
    ValueCallback mFilePathCallback;
    private SwipeRefreshLayout refreshLayout;
    /**
     * The request code of the picker started in openFileChooser; onActivityResult ignores any
     * other code.
     */
    private final int fileChooserRequestCode = 1;
    /**
     * Controls the progress bar: onCreateView and onProgressChanged make the bar visible only
     * while this is true.
     */
    boolean showProgress = false;
    /**
     * Set when a page reaches 100% progress; once true, releaseWebView no longer reloads the home
     * page when the view is recreated.
     */
    boolean pageLoaded = false;
    private final String homeUrl = "https://m.app.example/pages/layout/channel";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.home_fragment, null);
        // webView is a field of BaseJSFragment; it must be assigned before releaseWebView below
        // uses it.
        webView = (CustomWebView) rootView.findViewById(R.id.webview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        // Loads the home page into the newly inflated WebView unless a page has already finished
        // loading.
        releaseWebView();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        webView.setDownloadListener(new HomeDownloadListener(this));

        WebSettings s = webView.getSettings();
        // The suffix is appended to the WebView's default user agent: "XYDD/" with the version
        // name, "chn/" with the channel and "UDID/" with AppInfo's udid, separated by spaces.
        StringBuffer uaBuffer = new StringBuffer();
        uaBuffer.append("XYDD/").
                append(AppInfo.getVersionName(MyApplication.getInstance().getApplicationContext())).
                append(" chn/").append(AppInfo.getChannel(MyApplication.getInstance().getApplicationContext())).
                append(" UDID/").append(AppInfo.getUdid(MyApplication.getInstance().getApplicationContext()));
        s.setUserAgentString(s.getUserAgentString() + " " + uaBuffer.toString());
        s.setDatabaseEnabled(true);
        s.setJavaScriptEnabled(true);
        // The app's private "database" directory is used as the geolocation database path; if
        // setting it throws, the error is ignored and setup continues.
        String dbPath = MyApplication.getInstance().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        s.setGeolocationEnabled(true);
        try {
            s.setGeolocationDatabasePath(dbPath);
        } catch (Exception e) {

        }
        s.setDomStorageEnabled(true);
        // The page sees two objects: "local", served by HomeJsBridge, and "oiwvjsbridge", which is
        // this fragment itself.
        webView.addJavascriptInterface(new HomeJsBridge(this, MyApplication.getInstance().
                getApplicationContext()), "local");
        webView.addJavascriptInterface(this, "oiwvjsbridge");
        // The chrome client is set through the analytics agent's wrapper rather than directly on
        // the WebView.
        VdsAgent.setWebChromeClient(webView, new mWebChromeClient(this));
        webView.setWebViewClient(new HomeWebViewClient(this));
        // Both views are looked up in the host activity, not in this fragment's layout, so the
        // activity's layout must contain btn_refresh and pull_refresh_root.
        ImageView refreshBtn = (ImageView) getActivity().findViewById(R.id.btn_refresh);
        refreshBtn.setOnClickListener(new HomeRefreshClickListener(this));
        refreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.pull_refresh_root);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.bg_red, R.color.color_598bca, R.color.color_6cb19d);
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is stopped straight away rather than when the reload finishes.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        if (webView != null) {
            // Reloads by loading the WebView's current URL again.
            webView.loadUrl(webView.getUrl());
        }
    }

    public void updateEmptyView(int errorCode) {
        // WebViewClient's error codes are negative, so any load error shows the view, and 0
        // (passed by the retry) hides it.
        rootView.findViewById(R.id.empty_view).
                setVisibility(errorCode < 0 ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.reload).setOnClickListener(new EmptyRetryClickListener(this));
    }

    /**
     * Loads homeUrl and records it as currentUrl, unless pageLoaded shows that a page has already
     * finished loading.
     */
    public void releaseWebView() {
        if (!pageLoaded) {
            webView.loadUrl(homeUrl);
            currentUrl = homeUrl;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("main_findFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("main_findFragment");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a result for this fragment's picker request, with a callback still pending, is
        // handled.
        if (requestCode != fileChooserRequestCode || mFilePathCallback == null) {
            return;
        }
        Uri result = null;
        // A cancelled pick, or one with no data, delivers null, which tells the page that no file
        // was chosen.
        if (intent != null && resultCode == Activity.RESULT_OK) {
            result = intent.getData();
        }
        mFilePathCallback.onReceiveValue(result);
        // The callback is cleared so that it is answered only once.
        mFilePathCallback = null;
    }

    public static class mWebChromeClient extends WebChromeClient {

        final HomeFragment fragment;

        public mWebChromeClient(HomeFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 100%, pageLoaded is set and the bar is hidden; lower values show the bar only
            // when showProgress allows it.
            if (newProgress == 100) {
                fragment.pageLoaded = true;
                fragment.progressBar.setVisibility(View.GONE);
            } else {
                if (fragment.progressBar.getVisibility() == View.GONE && fragment.showProgress) {
                    fragment.progressBar.setVisibility(View.VISIBLE);
                }
                fragment.progressBar.setProgress(newProgress);
            }
        }

        /**
         * These overloads match the signatures older WebViews call to open a file picker; all of
         * them go to the two-argument form.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooser(uploadMsg, "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            fragment.mFilePathCallback = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);

            i.addCategory(Intent.CATEGORY_OPENABLE);

            i.setType("image/*");

            fragment.startActivityForResult(Intent.createChooser(i, "选择图片"), fragment.fileChooserRequestCode);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> callback,
                FileChooserParams params) {
            // The Uri[] callback from newer WebViews is adapted by DialogUtils.forFileInput and
            // handled by the same picker. Returning true tells the WebView the callback will be
            // answered.
            openFileChooser(DialogUtils.forFileInput(callback), "");
            return true;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                final GeolocationPermissions.Callback cb) {
            // 参数origin为发生地理定位请求的网站
            DialogUtils.askLocation(fragment.getActivity(), origin, cb);
            super.onGeolocationPermissionsShowPrompt(origin, cb);
        }
    }

    /** Files the page links to are handed to the system (a browser or a download app). */
    static class HomeDownloadListener implements DownloadListener {
        final HomeFragment fragment;

        HomeDownloadListener(HomeFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                long contentLength) {
            try {
                // Downloads are passed to whatever app handles ACTION_VIEW for the URL; if there
                // is none, the error is only logged.
                fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /** The page's "local" object: shareConfig hands the page's share settings to the share sheet. */
    static class HomeJsBridge {
        final HomeFragment fragment;
        Context context;

        HomeJsBridge(HomeFragment fragment, Context context) {
            this.fragment = fragment;
            this.context = context;
        }

        @JavascriptInterface
        public void shareConfig(final String data) {
            // JavaScript interface methods run on a WebView background thread, so the work is
            // posted to the main thread. The activity is checked at run time, because it may be
            // gone by then.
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
    static class HomeWebViewClient extends WebViewClient {
        final HomeFragment fragment;

        HomeWebViewClient(HomeFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load http and https pages itself. Other schemes go
            // to ACTION_VIEW, and returning true stops the WebView from trying to load them.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                fragment.currentUrl = url;
                return false;
            }
            try {
                fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Also updated when a page starts, which covers loads that do not pass through
            // shouldOverrideUrlLoading, such as loadUrl.
            fragment.currentUrl = url;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The error code is negative, so updateEmptyView shows the error view.
            fragment.updateEmptyView(errorCode);
        }
    }

    /** Hides the error view and loads the page again. */
    static class EmptyRetryClickListener implements View.OnClickListener {
        final HomeFragment fragment;

        EmptyRetryClickListener(HomeFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Passing 0 hides the error view before the reload.
            fragment.updateEmptyView(0);
            if (fragment.webView != null) {
                fragment.webView.reload();
            }
        }
    }

    /** The title bar's refresh button loads the current page again. */
    static class HomeRefreshClickListener implements View.OnClickListener {
        final HomeFragment fragment;

        HomeRefreshClickListener(HomeFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            if (fragment.webView != null) {
                // The title bar's button reloads the page the WebView currently holds.
                fragment.webView.reload();
            }
        }
    }
}
