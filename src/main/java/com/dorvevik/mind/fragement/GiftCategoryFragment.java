/*
 * Shows a web page in a CustomWebView set up like the other web fragments: an extended user agent,
 * JavaScript, DOM storage and geolocation, a "local" share bridge, and the fragment itself as
 * "oiwvjsbridge". Links with http or https load in place, while other schemes and downloads go to
 * the system through ACTION_VIEW. A failed load shows a not-found view whose retry button reloads
 * the page. The chrome client tracks progress, answers file inputs through onActivityResult, and
 * sets pageLoaded once a load reaches 100 percent.
 */
package com.dorvevik.mind.fragement;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.growingio.android.sdk.agent.VdsAgent;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.MyApplication;
import com.dorvevik.mind.R;
import com.dorvevik.mind.utils.DialogUtils;
import com.dorvevik.mind.view.CustomWebView;
import com.dorvevik.stats.device.AppInfo;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;

public class GiftCategoryFragment extends BaseJSFragment {

    final private int defaultMode = 1;
    View rootView;
    ProgressBar progressBar;
    ValueCallback filePathCallback;
    /**
     * Controls the progress bar. While this is false the bar starts hidden and onProgressChanged
     * never shows it.
     */
    boolean progressVisible;
    String url;
    /**
     * Set when any load reaches 100 percent. In this class it is never cleared after the
     * constructor.
     */
    boolean pageLoaded;

    private final String categoryUrl = "https://m.giftcategory.example/shop/gift_category";

    public GiftCategoryFragment(){
        progressVisible = false;
        pageLoaded = false;
    }

    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        rootView = layoutinflater.inflate(R.layout.fragment_category, null);
        webView = (CustomWebView)rootView.findViewById(R.id.category_webview);
        progressBar = (ProgressBar)rootView.findViewById(R.id.find_progressBar_embed);
        // The bar starts hidden unless progressVisible is already set.
        progressBar.setVisibility(progressVisible ? View.VISIBLE : View.GONE);

        return rootView;
    }

    public void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        // Set before any page loads, so downloads from the first page already reach
        // CategoryDownloadListener.
        webView.setDownloadListener(new CategoryDownloadListener(this));
        WebSettings websettings = webView.getSettings();
        // The user agent gains "XYDD/<version name> chn/<channel> UDID/<device id>" after the
        // default string and one space, so every request from the page carries these values.
        StringBuffer stringbuffer = (new StringBuffer()).append("XYDD/").append(AppInfo.getVersionName(MyApplication.getInstance().getApplicationContext())).append(" chn/" + AppInfo.getChannel(MyApplication.getInstance().getApplicationContext())).append(" UDID/" + AppInfo.getUdid(MyApplication.getInstance().getApplicationContext()));
        websettings.setUserAgentString((new StringBuilder()).append(websettings.getUserAgentString()).append(" ").append(stringbuffer.toString()).toString());
        websettings.setDatabaseEnabled(true);
        websettings.setJavaScriptEnabled(true);
        // Private app directory named "database" (mode 0 is MODE_PRIVATE), used as the geolocation
        // database path.
        String databasedir = MyApplication.getInstance().getApplicationContext().getDir("database", 0).getPath();
        websettings.setGeolocationEnabled(true);
        // Any exception from setting the path is swallowed, so the remaining WebView setup still
        // runs.
        try
        {
            websettings.setGeolocationDatabasePath(databasedir);
        }
        catch(Exception exception){ }
        websettings.setDomStorageEnabled(true);
        // "local" reaches CategoryJsBridge.shareConfig. "oiwvjsbridge" exposes this fragment's
        // @JavascriptInterface methods, including any it inherits.
        webView.addJavascriptInterface(new CategoryJsBridge(this, MyApplication.getInstance().getApplicationContext()), "local");

        webView.addJavascriptInterface(this,"oiwvjsbridge");
        VdsAgent.setWebChromeClient(webView, new mWebChromeClient());
        webView.setWebViewClient(new CategoryWebViewClient(this));
    }

    public void setTitleBarState(int titleBarState)
    {
        // Only -2 shows the not-found view. CategoryWebViewClient reports every load error as -2
        // and the retry listener passes 0. For example, an error code of -6 still arrives here as
        // -2 and shows the view, while 0 hides it.
        rootView.findViewById(com.dorvevik.mind.R.id.page_not_found).setVisibility(titleBarState == -2 ? View.VISIBLE : View.GONE);
        // The retry listener is attached again on every call, replacing the earlier one.
        rootView.findViewById(com.dorvevik.mind.R.id.retry_button).setOnClickListener(new CategoryRetryListener(this));
    }

    public void onResume()
    {
        super.onResume();
        MobclickAgent.onPageStart("main_findFragment");
    }

    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("main_findFragment");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        Uri result;
        // Request code 1 is the one openFileChooser uses. Other codes are ignored, and so is a
        // result when no chooser is waiting.
        if(requestCode == 1 && filePathCallback != null)
        {
            // A cancelled pick or a missing intent answers the page with null. The callback is
            // then cleared, so each file input gets at most one answer.
            if(intent == null || resultCode != Activity.RESULT_OK)
                result = null;
            else
                result = intent.getData();
            filePathCallback.onReceiveValue(result);
            filePathCallback = null;
        }
    }

    /**
     * Non-static inner class, so it updates progressBar, pageLoaded and filePathCallback of the
     * enclosing fragment directly.
     */
    public class mWebChromeClient extends WebChromeClient {

        public void onProgressChanged(WebView webview, int i)
        {
            super.onProgressChanged(webview, i);
            // At 100 percent pageLoaded is set and the bar hidden. Below that the progress is
            // updated, and the bar reappears only if progressVisible is set.
            if(i == 100) {
                pageLoaded = true;
                progressBar.setVisibility(View.GONE);
            }
            else
            {
                if(progressBar.getVisibility() == View.GONE && progressVisible)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(i);
            }
        }

        public void openFileChooser(ValueCallback valuecallback, String s)
        {
            // Stores the page's callback and opens a chooser limited to openable images. The
            // result returns with request code 1, and a second call before that replaces the
            // stored callback.
            filePathCallback = valuecallback;
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.addCategory("android.intent.category.OPENABLE");
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "选择图片"), 1);
        }

        public void onGeolocationPermissionsShowPrompt(
                final String s, final android.webkit.GeolocationPermissions.Callback callback)
        {
            // Asks through DialogUtils.askLocation first, then also runs the superclass handler.
            DialogUtils.askLocation(getActivity(), s, callback);
            super.onGeolocationPermissionsShowPrompt(s, callback);
        }

        /**
         * The extra string arguments of these overloads are ignored. Every form ends in the
         * two-argument one, which always asks for images.
         */
        public void openFileChooser(ValueCallback valuecallback)
        {
            openFileChooser(valuecallback, "");
        }

        public void openFileChooser(
                ValueCallback valuecallback, String s, String s1)
        {
            openFileChooser(valuecallback, "");
        }

        public boolean onShowFileChooser(WebView webview, final ValueCallback<Uri[]> callback,
                WebChromeClient.FileChooserParams params)
        {
            // DialogUtils.forFileInput turns the Uri[] callback into the single-value callback
            // that onActivityResult feeds. Returning true tells the WebView the callback will be
            // answered.
            openFileChooser(DialogUtils.forFileInput(callback), "");
            return true;
        }
    }

    /** Files the page links to are handed to the system (a browser or a download app). */
    static class CategoryDownloadListener implements DownloadListener {
        final GiftCategoryFragment fragment;

        CategoryDownloadListener(GiftCategoryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                long contentLength) {
            try {
                // Only the URL is used, opened with ACTION_VIEW. If no app can open it, the
                // exception is only logged.
                fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /** The page's "local" object: shareConfig hands the page's share settings to the share sheet. */
    static class CategoryJsBridge {
        final GiftCategoryFragment fragment;
        Context context;

        CategoryJsBridge(GiftCategoryFragment fragment, Context context) {
            this.fragment = fragment;
            this.context = context;
        }

        @JavascriptInterface
        public void shareConfig(final String data) {
            // Called on the JavaScript thread, so the share is posted to the main looper. It runs
            // only while the activity exists and is not finishing.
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
    static class CategoryWebViewClient extends WebViewClient {
        final GiftCategoryFragment fragment;

        CategoryWebViewClient(GiftCategoryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load http and https links itself, after they are
            // recorded as currentUrl.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                fragment.currentUrl = url;
                return false;
            }
            // Other schemes go to the system with ACTION_VIEW. Returning true stops the WebView
            // from loading them, even when no app handles the intent.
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
            // Also records loads that skip shouldOverrideUrlLoading, such as reloads.
            fragment.currentUrl = url;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The platform error code is replaced by -2, the only value setTitleBarState treats as
            // an error.
            fragment.setTitleBarState(-2);
        }
    }

    /** Hides the error view and loads the page again. */
    static class CategoryRetryListener implements View.OnClickListener {
        final GiftCategoryFragment fragment;

        CategoryRetryListener(GiftCategoryFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Passing 0 hides the error view before the reload, so a new failure shows it again.
            fragment.setTitleBarState(0);
            if (fragment.webView != null) {
                fragment.webView.reload();
            }
        }
    }
}
