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
import com.dorvevik.mind.view.CustomWebView;
import com.dorvevik.stats.device.AppInfo;

public class HtmlCardFragment extends BaseJSFragment {

    ProgressBar progressBar;
    private static String url;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview_layout, null);
        webView = (CustomWebView) view.findViewById(R.id.webview);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        webView.addJavascriptInterface(new HtmlCardJsBridge(this, MyApplication.getInstance().getApplicationContext()), "local");
        webView.addJavascriptInterface(this, "oiwvjsbridge");
        VdsAgent.setWebChromeClient(webView, new mWebChromeClient(this));
        WebSettings webSettings = webView.getSettings();
        StringBuffer uaBuffer = new StringBuffer();
        uaBuffer.append("XYDDA/").
                append(AppInfo.getVersionName(MyApplication.getInstance().getApplicationContext())).
                append(" chn/").append(AppInfo.getChannel(MyApplication.getInstance().getApplicationContext()));
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " " + uaBuffer.toString());
        webSettings.setDatabaseEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new HtmlCardWebViewClient(this));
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
        public void onGeolocationPermissionsShowPrompt(String origin,
                GeolocationPermissions.Callback cb) {
            cb.invoke(origin, true, false); // 参数origin为发生地理定位请求的网站
            super.onGeolocationPermissionsShowPrompt(origin, cb);
        }
    }
}
