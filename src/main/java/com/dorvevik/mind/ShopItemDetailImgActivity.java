/*
 * Shows a picture-and-text detail page by loading an HTML asset into a WebView with JavaScript
 * enabled. When that page finishes loading, the activity runs a script that sets the page's global
 * data to the "img" extra, which toScriptLiteral turns into a JavaScript literal.
 */
package com.dorvevik.mind;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvevik.mind.view.mDetailWebView;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ShopItemDetailImgActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_imgs);
		String imgsContent = getIntent().getStringExtra("img");
		mDetailWebView detailWebView = (mDetailWebView) findViewById(R.id.imgs_wb);

		WebSettings settings = detailWebView.getSettings();

		settings.setJavaScriptEnabled(true);
		final String pageUrl = "file:///android_asset/www/cakeMain.html";
		final String script = "javascript:data=" + toScriptLiteral(imgsContent);
		// Once the page has loaded, a script sets the global data to the extra's content.
		detailWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Only the asset URL triggers the script, so other pages that finish loading in
				// this view do not run it.
				if (pageUrl.equals(url)) {
					view.loadUrl(script);
				}
			}
		});
		detailWebView.loadUrl(pageUrl);
		setTitle("图文详情");
	}

	/**
	 * Parses the content as one JSON value: strings are quoted again, and other values are printed
	 * as JSON. For example, [1,"a"] stays [1,"a"]. Null or unparseable content gives "null".
	 */
	private static String toScriptLiteral(String content) {
		if (content == null) {
			return "null";
		}
		try {
			Object value = new JSONTokener(content).nextValue();
			String literal = value instanceof String
					? JSONObject.quote((String) value) : String.valueOf(value);
			return literal.replace("%", "\\u0025");
		} catch (JSONException e) {
			return "null";
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
