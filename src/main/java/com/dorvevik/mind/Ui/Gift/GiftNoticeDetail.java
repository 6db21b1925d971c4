/*
 * Shows a gift notice in a WebView and requests its detail from the server. onCreate reads the
 * "id" extra and calls finish when it is missing, but the remaining setup in the same call still
 * runs. The WebView is set up with JavaScript, a "controller" bridge and a client that routes link
 * taps. The page can call shareConfig to open a share dialog on the main thread. The request sends
 * the id and the user's token, and its success callback only hides the progress bar and updates
 * the auth state.
 */
package com.dorvevik.mind.Ui.Gift;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.popup.ShareDialog;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.model.Share;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.util.Logger;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 礼物通知
 */

public class GiftNoticeDetail extends BaseFragmentActivity  implements View.OnClickListener {

    private ImageButton wikiBtn;
    private ImageButton backBtn;
    private ImageButton moreBtn;
    private TextView titleTV;
    private WebView webView;


    /**
     * Written by the bridge on the WebView's JavaScript thread and read on the main thread in
     * showShare.
     */
    private Share share;
    private ShareDialog sharePop;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift_notice_detail);
        dealIntent();
        initTitle();
        initViews();
        initData();
        initListener();
    }

    private void dealIntent() {
        String id = getIntent().getStringExtra("id");
        if (TextUtils.isEmpty(id)) {
            // finish() does not stop onCreate, so the later steps still run and requestDate sends
            // the missing id.
            finish();
            Logger.debug("zb", "# GiftNotieDetail  input  id error!");
        }
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        webView = (WebView) find(R.id.gift_notice_detail_webview);
        initWebView();
    }

    @SuppressLint("AddJavascriptInterface")
    private void initWebView() {
        WebSettings websettings = this.webView.getSettings();

        // JavaScript must be enabled for the page to reach the "controller" bridge.
        websettings.setJavaScriptEnabled(true);

        websettings.setSupportZoom(true);
        websettings.setBuiltInZoomControls(true);

        websettings.setAllowFileAccess(true); // 设置可以访问文件
        websettings.setLoadsImagesAutomatically(true);
        // The page is always fetched from the network and never taken from the cache.
        websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebChromeClient(new AlertChromeClient());

        webView.setWebViewClient(webViewClient);

        // Exposes JsBridge to page scripts as "controller"; only its @JavascriptInterface methods
        // can be called.
        webView.addJavascriptInterface(new JsBridge(this), "controller");
    }

    /**
     * 初始化数据
     */
    private void initData() {
        requestDate();
    }

    /**
     * 初始化监听器
     */
    private void initListener() {
    }

    public class JsBridge {
        Context context;

        public JsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void shareConfig(String data) {
            // Bridge calls arrive off the main thread, so the share dialog is posted to the main
            // looper after Share.setData parses the string.
            share = Share.setData(data);
            Logger.debug("zb", "share->" + data);
            new Handler(GiftNoticeDetail.this.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showShare();
                }
            });
        }

        @JavascriptInterface
        public void couponAction(String action) {

        }

        @JavascriptInterface
        public void receiveCoupon(int[] couponIds) {

        }
    }

    private  WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // A load error shows a toast and hides the progress bar if it is showing.
            showToast(R.string.network_json_error);
            if (isProgressBarShown()) {
                hideProgressBar();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("http")
                    || url.startsWith("www")
                    || url.startsWith("wap")
                    || url.startsWith("javascript")) {
                // 构建native调转
                Uri targetUri = Uri.parse(url);
                String host = targetUri.getHost();
                String app = targetUri.getQueryParameter("app");
                // The host must match one of the two listed hosts exactly; subdomains don't match.
                if ((host != null) && ("1".equals(app))
                        && (host.equals("web.shop.example") || host
                        .equals("test.web.shop.example"))) {
                    // 打开native方法
                    nativeActivity(GiftNoticeDetail.this, url);
                } else {
                    view.loadUrl(url);
                }

            } else {
                // 其他协议交给系统处理
                try {
                    // Other schemes, such as tel: or mailto:, go to the system; if no app can
                    // handle the URL, the exception is ignored.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {

                }

            }
            // Always returns true, so the WebView never navigates on its own and every load goes
            // through the branches above.
            return true;
        }

    };
    final class AlertChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            // Confirming at once lets the page script continue, and returning true suppresses the
            // default alert dialog.
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);


        }

    }
    /**
     * 分享
     */
    private void showShare() {
        if (share == null) {
            Logger.debug("zb", "#No share content!");
            return;
        }

        // If a share dialog is already showing, nothing happens; otherwise a new one is created
        // with the inherited databaseManager and centred over the WebView.
        if(sharePop != null && sharePop.isShowing()) {
        } else {
            sharePop = new ShareDialog(this, databaseManager, share);
            sharePop.showAtCenter(webView);
        }

    }

    private void requestDate() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The token is sent only when a user is stored.
        if (getDbUser() != null) {
            params.put("token", getDbUser().getToken());
        }
        params.put("id",getIntent().getStringExtra("id"));
        showProgressBar();
        ApiClient.post2(this, "v2/user_relation/detail", false, "v2/user_relation/detail", params,
                new RequestCallback() {

                    @Override
                    public void requestSuccess(JSONObject jsonObject) {
                        hideProgressBar();
                        // An expired session is handled first, then any token in the response is
                        // saved for the current user.
                        AuthUtil.logoutIfExpired(getApplicationContext(),
                                jsonObject);
                        AuthUtil.saveTokenFromResponse(getApplicationContext(),
                                jsonObject, getDbUser());
                    }

                    @Override
                    public void requestError(RequestError error) {
                        hideProgressBar();
                        // The error text shown is the RequestError's toString output.
                        showToast(error.toString());
                    }


                });
    }

    @Override
    public void onClick(View v) {

    }

}
