/*
 * Shows a web page of pickup stores for a city and goods item taken from intent extras, and
 * returns the store the user picks. onCreate builds the address; if either id is missing it closes
 * without loading. Otherwise it loads the page and exposes WebAppInterface to page script as
 * "Android", whose showStoreId call hands the id back to the caller and closes the activity. Umeng
 * page timing runs between onResume and onPause.
 */
package com.dorvevik.mind;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.net.JsonRequest;
import com.dorvevik.mind.utils.ThemeUtils;
import com.dorvevik.mind.view.CustomWebView;

public class MapViewActivity extends BaseActivity {
    String pageName = "MapViewActivity";
    CustomWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeUtils.getThemeResId(getApplicationContext()));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_view);
        webView = (CustomWebView) findViewById(R.id.webView);
        // The progress indicator stays on from page start until the page finishes.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                setProgressBarIndeterminateVisibility(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                setProgressBarIndeterminateVisibility(false);
            }
        });

        setTitle("选择自提门店");

        String url = buildStoreUrl();
        if (url == null) {
            return;
        }

        webView.loadUrl(url);
        webView.addJavascriptInterface(new WebAppInterface(this, this), "Android");
    }

    @Override
    public void onResume() {
        super.onResume();
        // pageName is the label that pairs this start with the onPageEnd in onPause.
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    /**
     * Returns the store address with its query, or null after closing on bad input.
     */
    private String buildStoreUrl() {

        StringBuilder sb = new StringBuilder();
        sb.append("https://api.shop.example/shipping/ztstores");

        Intent intent = getIntent();
        int cityId = intent.getIntExtra("cityId", 0);
        int goodsId = intent.getIntExtra("goodsId", 0);
        int with = intent.getIntExtra("with", 0);

        String position = intent.getStringExtra("position");
        String pt = intent.getStringExtra("pt");
        String pc = intent.getStringExtra("pc");

        // finish only schedules closing, so null is returned and the caller loads nothing.
        if (cityId == 0 || goodsId == 0) {
            showShortToast("参数错误");
            finish();
            return null;
        }

        JsonRequest jsonRequest = new JsonRequest();
        jsonRequest.add("cityId", String.valueOf(cityId));
        jsonRequest.add("goodsId", String.valueOf(goodsId));

        // "with" takes precedence: e.g. cityId 10, goodsId 3, with 7 sends cityId, goodsId and
        // with; with 0 and a non-empty position sends position, pt and pc instead; with neither,
        // only the two ids are sent.
        if (with != 0) {
            jsonRequest.add("with", String.valueOf(with));
        } else if (!TextUtils.isEmpty(position)) {
            jsonRequest.add("position", position);
            jsonRequest.add("pt", pt);
            jsonRequest.add("pc", pc);
        }

        sb.append("?").append(jsonRequest.toQueryString());

        return sb.toString();
    }

    public static class WebAppInterface {
        /**
         * Kept so page calls can set the result on this activity and close it.
         */
        final MapViewActivity activity;

        Context context;

        WebAppInterface(MapViewActivity activity, Context context) {
            this.activity = activity;
            this.context = context;
        }

        /**
         * Called from page script. It returns storeId with RESULT_OK and closes the activity.
         */
        @JavascriptInterface
        public void showStoreId(int id) {
            Intent intent = new Intent();
            intent.putExtra("storeId", id);
            // The result is set before finish so the caller receives storeId.
            activity.setResult(RESULT_OK, intent);
            activity.finish();
        }
    }
}
