/*
 * Shows a web page whose address comes from the stored settings, titles the screen from that page
 * and tracks its load progress. onCreate must run initViews before initData, because initData
 * loads into the WebView that initViews configures. webViewClient shows and resets the progress
 * bar when a page starts, ProgressChromeClient advances it, and page finish hides it and copies
 * the page title into the title bar. Clicked links on web-like schemes stay in the WebView or open
 * a native screen through nativeActivity; any other scheme is handed to another app.
 */
package com.dorvevik.mind.Ui.goods.SpecialService;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.dao.DBLinkManWithRemark;
import com.dorvevik.mind.util.Logger;
import com.dorvevik.mind.util.UriUtils;

/**
 * 心意消息列表
 */
public class MindMessageActivity extends BaseFragmentActivity {
	private TextView titleTV;
	private WebView webView;
	private ProgressBar progressBar;

	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);
			String title = webView.getTitle();
			// A page with no title falls back to the fixed service name, so the title bar is never
			// left empty after a load.
			if (!TextUtils.isEmpty(title)) {
				titleTV.setText(title);
			}else {
				titleTV.setText("心意服务");
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressBar.setVisibility(View.VISIBLE);
			// Reset to 0 so the bar does not show the previous page's value before
			// onProgressChanged reports.
			progressBar.setProgress(0);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			showToast("加载失败");
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Logger.debug("zb", "shouldOverrideUrlLoading->" + url);
			if (url.startsWith("http") || url.startsWith("www")
					|| url.startsWith("wap") || url.startsWith("javascript")) {
				// A web address that UriUtils marks as native opens an app screen instead of
				// loading in this view.
				if (UriUtils.isNativeUrl(url)) {
					nativeActivity(getContext(), url);
				} else {
					view.loadUrl(url);
				}
			} else {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					// With component and selector cleared, the intent is resolved only by its data
					// and the browsable category.
					intent.setComponent(null);
					intent.setSelector(null);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				} catch (Exception e) {

				}
			}
			// Returning true stops the WebView from loading the link itself, since each branch
			// above has already handled it.
			return true;
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
				switch (requestCode) {
				case 2014:
					if(data != null){
						data.getStringExtra("domain");
						data.getStringExtra("name");
					}
					break;
				}				
		}
	}
	@Override
	public void onBackPressed() {
		Logger.debug("zb", "地址->" + webView.getUrl());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mm);
		initTitle();
		initViews();
		initData();
		initListener();
		dealIntent();
	}

	private void dealIntent() {

	}

	private void initData() {
		// The gift-service page that the server's settings name, as the order form opens it. A page
		// that asks for need_uid=1 gets the logged-in user's id, as nativeActivity adds it.
		DBLinkManWithRemark setting = getDatabaseManager().getSettingInfo();
		String url = setting == null ? "" : setting.getGiftService();
		Uri uri = Uri.parse(url);
		if ("1".equals(uri.getQueryParameter("need_uid")) && isLogin()) {
			// The uid is joined with "&", which works because need_uid already sits in the query:
			// "…?need_uid=1" becomes "…?need_uid=1&uid=42" for user 42.
			url += "&uid=" + getDbUser().getId();
		}
		// The ids value, where the page has one, is split on commas only for logging: "1,0,0"
		// gives three entries, 1, 0 and 0.
		String ids = uri.getQueryParameter("ids");
		String[] idArr = TextUtils.isEmpty(ids) ? new String[0] : ids.split(",");
		int length = idArr.length;
		for (int i = 0; i < length; i++) {
			Logger.debug("zb", "   ids->" + idArr[i]);
		}
		webView.loadUrl(url);
	}

	private void initListener() {

	}

	private void initTitle() {
		// The title text view that onPageFinished later fills with the page title.
		titleTV = (TextView) find(R.id.title_text);

		setLeftButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initViews() {
		webView = (WebView) find(R.id.mm_webview);
		progressBar = (ProgressBar) find(R.id.mm_progress);

		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setAllowFileAccess(false);
		webView.getSettings().setLoadsImagesAutomatically(true);
		// LOAD_NO_CACHE makes every load fetch the page from the network rather than from the
		// cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		webView.setWebChromeClient(new ProgressChromeClient());
		webView.setWebViewClient(webViewClient);
	}

	final class ProgressChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			// The alert is confirmed at once, so the page's script carries on without waiting for
			// a tap.
			result.confirm();
			return false;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// newProgress runs from 0 to 100 and continues from the 0 that onPageStarted set.
			progressBar.setProgress(newProgress);
		}
	}

}
