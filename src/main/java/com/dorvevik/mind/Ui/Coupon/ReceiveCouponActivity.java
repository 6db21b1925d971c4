/*
 * Shows a coupon web page whose address comes from the launching intent's "href" extra, and lets
 * the page's JavaScript claim coupons through a bridge object named "controller". When the page
 * calls receiveCoupon with an array of ids, the call moves to the UI thread and is posted, with
 * the logged-in user's token, to v1/coupon/add_user_coupon. The canReceive field is cleared when a
 * request is posted and set again by either response callback. On a 200 status the page's
 * change_receive_button script runs and the activity result becomes RESULT_OK.
 */
package com.dorvevik.mind.Ui.Coupon;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.dao.DBUtils;
import com.dorvevik.mind.network.RequestListener;
import com.dorvevik.mind.network.RequestManager;
import com.dorvevik.mind.network.VolleyErrorHelper;
import com.dorvevik.mind.network.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReceiveCouponActivity extends BaseFragmentActivity {
	private WebView webView;
	private WebSettings webSettings;
	private String url;
	/**
	 * Gate against repeated claims: receiveCoupon clears it when it posts a request, and the
	 * success or error callback sets it back.
	 */
	private boolean canReceive = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receive_coupon);
		initTitle();// 初始化titile
		initViews();// 初始化控件, 初始化条目控件
		initData(); // 初始化数据
		initListener();// 初始化监听事件
	}

	private void initTitle() {
		setCustomTitle("领取红包");
		setLeftButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initViews() {
		webView = (WebView) findViewById(R.id.receive_coupon_webview);
		webSettings = webView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
		webView.setWebChromeClient(new MyWebChromeClient());

		// Keeps the progress bar in step with page loading: it is shown when a page starts and
		// hidden when the page finishes or fails.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (!isProgressBarShown()) {
					showProgressBar();
				}
			}

			// Loading the link here and returning true keeps every navigation inside this WebView
			// instead of handing it to another app.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				if (isProgressBarShown()) {
					hideProgressBar();
				}
				showToast(R.string.network_json_error);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (isProgressBarShown()) {
					hideProgressBar();
				}
			}
		});
		// Page scripts reach the @JavascriptInterface methods of JavaScriptObject as
		// window.controller.
		webView.addJavascriptInterface(new JavaScriptObject(this), "controller");
	}

	private void initData() {
		url = getIntent().getStringExtra("href");
		// With no address there is nothing to show, so the screen closes at once.
		if (TextUtils.isEmpty(url)) {
			finish();
		} else {
			webView.loadUrl(url);
		}
	}

	private void initListener() {

	}

	final class MyWebChromeClient extends WebChromeClient {

		/**
		 * Writes the alert text to the log and confirms it at once; returning true means no alert
		 * dialog appears.
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			Log.e("zb", message);
			result.confirm();
			return true;
		}
	}

	public class JavaScriptObject {
		Context mContxt;

		public JavaScriptObject(Context c) {
			mContxt = c;
		}

		/**
		 * Page JavaScript calls this on a WebView thread rather than the UI thread, so the request
		 * is posted through runOnUiThread. A call with null or empty ids, or one made while
		 * canReceive is false, only logs and sets canReceive back to true.
		 */
		@JavascriptInterface
		public void receiveCoupon(final int[] coupon_ids) {
			if (null != coupon_ids && coupon_ids.length > 0 && canReceive) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						sendCouponReceiveRequest(coupon_ids);
					}
				});
				canReceive = false;
			} else {
				Log.e("mind", "coupon null!");
				canReceive = true;
			}
		}

		@JavascriptInterface
		public void couponAction(String name) {
		}
	}

	private void sendCouponReceiveRequest(int[] id) {
		// With no logged-in user holding a token, nothing is sent and canReceive stays as
		// receiveCoupon left it.
		if (getDbUser() == null || getDbUser().getToken() == null) {
			return;
		}
		if (id == null || id.length == 0) {
			return;
		}
		showProgressBar();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", getDbUser().getToken());
		// The whole int array is stored as one value under coupon_id; for example, [3, 7] goes out
		// in a single request.
		map.put("coupon_id", id);
		RequestManager.postArray(this, "v1/coupon/add_user_coupon", false,
				"v1/coupon/add_user_coupon", map, new RequestListener() {

					@Override
					public void requestSuccess(JSONObject json) {
						if (isProgressBarShown()) {
							hideProgressBar();
						}
						// The response passes through the DBUtils login and token handling before
						// its status is read.
						DBUtils.checkLoginStatus(ReceiveCouponActivity.this,
								json);
						DBUtils.updateUserToken(ReceiveCouponActivity.this,
								json, getDbUser());
						String msg = json.optString("msg");
						// Only status 200 updates the page's button and sets the result to OK; the
						// server's msg is shown as a toast either way.
						if (json.optInt("status") == 200) {
							json.optJSONObject("data");
							webView.loadUrl("javascript:change_receive_button()");
							ReceiveCouponActivity.this.setResult(RESULT_OK);
						}
						showToast(msg);
						canReceive = true;
					}

					@Override
					public void requestError(VolleyError e) {
						showToast(VolleyErrorHelper.getMessage(e,
								ReceiveCouponActivity.this));
						if (isProgressBarShown()) {
							hideProgressBar();
						}
						canReceive = true;
					}
				});
	}

}
