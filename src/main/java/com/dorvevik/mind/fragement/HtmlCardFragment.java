/*
 * Shows one web page, whose address comes from the "url" argument, in a CustomWebView with a
 * progress bar. onActivityCreated registers the JavaScript bridges "local" and "oiwvjsbridge", the
 * chrome client and a user agent suffix, enables database storage and JavaScript, installs
 * HtmlCardWebViewClient, and then loads the address. The client keeps http and https pages in the
 * view and records currentUrl, while other schemes go to ACTION_VIEW. mWebChromeClient drives the
 * progress bar and passes geolocation prompts to DialogUtils.askLocation.
 */
package com.dorvevik.mind.fragement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.growingio.android.sdk.agent.VdsAgent;
import com.dorvevik.mind.MyApplication;
import com.dorvevik.mind.R;
import com.dorvevik.mind.utils.DialogUtils;
import com.dorvevik.mind.view.CustomWebView;
import com.dorvevik.stats.device.AppInfo;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;

public class HtmlCardFragment extends BaseJSFragment {

    ProgressBar progressBar;
    /**
     * Static, so every instance shares one value, and each onActivityCreated overwrites it with
     * its own argument.
     */
    private static String url;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview_layout, null);
        // webView is a field of BaseJSFragment; onActivityCreated configures it.
        webView = (CustomWebView) view.findViewById(R.id.webview);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        webView.addJavascriptInterface(new HtmlCardJsBridge(this, MyApplication.getInstance().getApplicationContext()), "local");
        // The second name exposes this fragment itself to the page.
        webView.addJavascriptInterface(this, "oiwvjsbridge");
        VdsAgent.setWebChromeClient(webView, new mWebChromeClient(this));
        WebSettings webSettings = webView.getSettings();
        StringBuffer uaBuffer = new StringBuffer();
        // Unlike the home page's suffix, this one holds only "XYDDA/" with the version name and
        // "chn/" with the channel, without a UDID.
        uaBuffer.append("XYDDA/").
                append(AppInfo.getVersionName(MyApplication.getInstance().getApplicationContext())).
                append(" chn/").append(AppInfo.getChannel(MyApplication.getInstance().getApplicationContext()));
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " " + uaBuffer.toString());
        webSettings.setDatabaseEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new HtmlCardWebViewClient(this));
        // Without arguments or a "url" entry, url is null.
        url = getArguments() != null ? getArguments().getString("url") : null;
        webView.loadUrl(url);
    }

    public static class mWebChromeClient extends WebChromeClient {

        final HtmlCardFragment fragment;

        public mWebChromeClient(HtmlCardFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Unlike the home page, the bar is shown whenever progress is below 100% and hidden at
            // 100%.
            if (newProgress == 100) {
                fragment.progressBar.setVisibility(View.GONE);
            } else {
                if (fragment.progressBar.getVisibility() == View.GONE) {
                    fragment.progressBar.setVisibility(View.VISIBLE);
                }
                fragment.progressBar.setProgress(newProgress);
            }
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                final GeolocationPermissions.Callback cb) {
            // 参数origin为发生地理定位请求的网站
            DialogUtils.askLocation(fragment.getActivity(), origin, cb);
            super.onGeolocationPermissionsShowPrompt(origin, cb);
        }
    }

    /** The page's "local" object: shareConfig hands the page's share settings to the share sheet. */
    static class HtmlCardJsBridge {
        final HtmlCardFragment fragment;
        Context context;

        HtmlCardJsBridge(HtmlCardFragment fragment, Context context) {
            this.fragment = fragment;
            this.context = context;
        }

        @JavascriptInterface
        public void shareConfig(final String data) {
            // JavaScript interface calls arrive on a background thread, so the call is posted to
            // the main thread and skipped if the activity has gone away in the meantime.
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
    static class HtmlCardWebViewClient extends WebViewClient {
        final HtmlCardFragment fragment;

        HtmlCardWebViewClient(HtmlCardFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load http and https pages itself. Other schemes are
            // sent to ACTION_VIEW, and returning true keeps the WebView from loading them.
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
            // Also updated when a page starts, so loads that do not pass through
            // shouldOverrideUrlLoading are recorded too.
            fragment.currentUrl = url;
        }

    }
}
