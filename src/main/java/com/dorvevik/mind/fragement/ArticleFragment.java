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
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.growingio.android.sdk.agent.VdsAgent;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.common.app.AppInfo;
import com.dorvevik.mind.MyApplication;
import com.dorvevik.mind.R;
import com.dorvevik.mind.view.CustomWebView;

public class ArticleFragment extends BaseJSFragment implements SwipeRefreshLayout.OnRefreshListener {
    ProgressBar progressBar;
    View rootView;
    boolean showProgress;
    boolean pageLoaded = false;

    private final String raidersUrl = "https://wap.example/raiders-list";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_article, null);
        webView = (CustomWebView) view.findViewById(R.id.webView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        releaseWebView();
        rootView = view;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        webView.setDownloadListener(new ArticleDownloadListener(this));
        WebSettings webSettings = webView.getSettings();
        StringBuffer userAgent = new StringBuffer().append("DemoApp/")
                .append(AppInfo.getVersionName(MyApplication.getInstance().getApplicationContext()))
                .append(" chn/" + AppInfo.getChannel(MyApplication.getInstance().getApplicationContext()))
                .append(" UDID/" + AppInfo.getUdid(MyApplication.getInstance().getApplicationContext()));
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " " + userAgent.toString());
        webSettings.setDatabaseEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        String databasePath = MyApplication.getInstance().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setGeolocationEnabled(true);
        try {
            webSettings.setGeolocationDatabasePath(databasePath);
        } catch (Exception e) {
        }
        webSettings.setDomStorageEnabled(true);
        webView.addJavascriptInterface(new ArticleJsInterface(this, MyApplication.getInstance().getApplicationContext()), "local");
        webView.addJavascriptInterface(this, "oiwvjsbridge");

        VdsAgent.setWebChromeClient(webView, new ArticleFragment$mWebChromeClient(this));
        webView.setWebViewClient(new ArticleWebViewClient(this));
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
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
        if (webView != null) {
            webView.loadUrl(webView.getUrl());
        }
    }

    public void updateErrorView(int errorCode) {
        rootView.findViewById(R.id.error_layout).setVisibility(errorCode == WebViewClient.ERROR_HOST_LOOKUP ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.retry).setOnClickListener(new ArticleRetryClickListener(this));
    }

    public void releaseWebView() {
        if (!pageLoaded) {
            webView.loadUrl(raidersUrl);
            currentUrl = raidersUrl;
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

    ValueCallback filePathCallback;
    private final int fileChooserRequestCode = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == fileChooserRequestCode) {
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            filePathCallback.onReceiveValue(result);
            filePathCallback = null;
        }
    }
}
