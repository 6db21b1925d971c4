/*
 * Runs a payment flow in a WebView, starting from the "targetUrl" extra; an empty extra shows a
 * toast and finishes. A loading dialog covers the first load and closes on the first finished page
 * or error. http and https links stay in the view, and other schemes open outside it. Once any
 * page other than the start URL finishes, leaving through back or the close arrow returns
 * RESULT_OK, so the caller knows the flow moved on.
 */
package com.dorvevik.mind;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.utils.ThemeUtils;
import android.net.Uri;
import android.webkit.WebViewClient;

public class WebPayActivity extends BaseNoActionBarActivity {

    private WebView webView;

    private String targetUrl = null;

    String pageName = "WebPayActivity";

    /**
     * Set by PayWebViewClient when a finished page URL differs from targetUrl. It is never
     * cleared.
     */
    boolean resultSet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 设置主题
        setTheme(ThemeUtils.getThemeId(getApplicationContext()));
        // 隐藏标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_pay);
        initWebView();

        targetUrl = getIntent().getStringExtra("targetUrl");
        if (TextUtils.isEmpty(targetUrl)) {
            showToast("请求参数错误");
            finish();
            return;
        }
        // The dialog stays up until onPageFinished or onReceivedError dismisses it.
        showLoadingDialog("请求提交中...");
        webView.loadUrl(targetUrl);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView = (WebView) findViewById(R.id.pay_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true); // 打开JS
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setSaveFormData(false); // 不保存表单信息
        webView.setScrollbarFadingEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); // 滚动条
        webView.setWebViewClient(new PayWebViewClient(this));

        findViewById(R.id.iv_back).setOnClickListener(new PayCloseListener(this));
    }

    @Override
    public void onBackPressed() {
        // Without resultSet, no result is set, so the caller gets the default canceled result.
        if (resultSet) {
            setResult(Activity.RESULT_OK, new Intent());
        }
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Form data, history and cache are cleared before destroy, so nothing from the payment
        // pages stays in the view.
        super.onDestroy();
        webView.clearFormData();
        webView.clearHistory();
        webView.clearCache(true);
        webView.destroy();
    }

    /**
     * Keeps the pay pages in this view and hands other schemes (a pay app's links) to the system.
     * Once the flow has moved past the first page, the caller is told to check the order again.
     */
    static class PayWebViewClient extends WebViewClient {
        final WebPayActivity a;

        PayWebViewClient(WebPayActivity a) {
            this.a = a;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // http and https links are loaded in this view. Any other scheme goes to the system,
            // with a toast if nothing handles it.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                view.loadUrl(url);
                return true;
            }
            try {
                a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                a.showToast("无法打开支付应用");
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            a.dismissLoadingDialog();
            // For example, a redirect to a result page marks the flow as moved past the start,
            // while reloading targetUrl itself does not.
            if (a.targetUrl != null && !a.targetUrl.equals(url)) {
                a.resultSet = true;
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            a.dismissLoadingDialog();
            a.showToast("网络连接失败，请检查网络设置");
        }
    }

    /** The close arrow leaves as back does. */
    static class PayCloseListener implements View.OnClickListener {
        final WebPayActivity a;

        PayCloseListener(WebPayActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.onBackPressed();
        }
    }
}
