/*
 * Shows the beginner guide in a WebView and at the same time tells the server the guide is
 * finished; when the server answers status 200 the boolean "guide" is stored as true in the
 * private "user_guide" preferences. The page comes from the hint's beginner guide URL when
 * present, else from a fixed page keyed by the user id. Any link the page tries to open closes the
 * screen instead, and closing by any path reports RESULT_OK to the caller.
 */
package com.dorvevik.mind.Ui.Gift;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.dao.DBUtils;
import com.dorvevik.mind.network.RequestListener;
import com.dorvevik.mind.network.RequestManager;
import com.dorvevik.mind.network.VolleyErrorHelper;
import com.dorvevik.mind.network.volley.VolleyError;
import com.dorvevik.mind.widget.ClickEffic.AutoButtonView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web页面，给新用户展示一些使用手册
 * 
 */
public class GiftGuideCompleteActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	WebView webView;
	AutoButtonView gift_complete_next;
	ImageView sel_back;
	/**
	 * Becomes true once the server accepts the guide-complete call.
	 */
	boolean ok = false;
	private UserRelationHint userRelationHint;
	/**
	 * Shared by the request callback and the click handler, each reopening "user_guide" before
	 * writing.
	 */
	SharedPreferences settings = null;
	SharedPreferences.Editor editor = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		notNeedBar = true;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_complete);
		ViewGroup mViewGroup = (ViewGroup) this.getWindow().getDecorView();
		initView();
		setListener();
		requestCommit();
	}

	private void setListener() {
		sel_back.setOnClickListener(this);
	}

	private void initView() {
		userRelationHint = getIntent().getParcelableExtra("hint");
		sel_back = (ImageView) findViewById(R.id.sel_back);
		webView = (WebView) findViewById(R.id.gift_complete_WebView);
		webView.getSettings().setJavaScriptEnabled(true);
		// 加载需要显示的网页
		if (userRelationHint != null
				&& !TextUtils.isEmpty(userRelationHint.getBeginner_guide_url())) {
			webView.loadUrl(userRelationHint.getBeginner_guide_url());
		} else {
			// Fallback when the hint or its URL is missing; getDbUser().getDetails() must then be
			// non-null.
			webView.loadUrl("http://test.app-host.example/app/beginnerGuideFinish?id="
					+ getDbUser().getDetails().getUserId());
		}
		// 设置Web视图
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (!isProgressBarShown()) {
					showProgressBar();
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading the URL, so a tap on any link in
				// the guide ends the screen rather than navigating.
				finish();
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				if (isProgressBarShown()) {
					hideProgressBar();
				}
				// Load failures hide the progress bar and toast the network error; the screen
				// stays open.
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
	}

	/**
	 * Runs alongside the page load; its outcome only sets the stored flag or shows toasts and does
	 * not change what the page shows.
	 */
	public void requestCommit() {
		showProgressBar();
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", dbUser.getToken());

		RequestManager.post(this, "v1/user_relation/set_beginner_guide", false,
				"v1/user_relation/set_beginner_guide", map,
				new RequestListener() {
					@Override
					public void requestSuccess(JSONObject json) {
						hideProgressBar();

						DBUtils.checkLoginStatus(
								GiftGuideCompleteActivity.this, json);
						DBUtils.updateUserToken(GiftGuideCompleteActivity.this,
								json, getDbUser());

						try {
							// getString returns the status as text even when the JSON holds the
							// number 200; a missing status or msg lands in the catch and is only
							// logged.
							if (json.getString("status").equals("200")) {
								// The "guide" flag in "user_guide" marks the guide as done.
								settings = getSharedPreferences("user_guide", MODE_PRIVATE);
								editor = settings.edit();
								editor.putBoolean("guide", true);
								editor.commit();
								ok = true;
							} else {
								showToast(json.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void requestError(VolleyError error) {
						hideProgressBar();
						showToast(VolleyErrorHelper.getMessage(error, mContext));
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (sel_back == v) {
			finish();
		}
		if (v == gift_complete_next) {
			settings = getSharedPreferences("user_guide", MODE_PRIVATE);
			editor = settings.edit();
			editor.putBoolean("guide", true);
			editor.commit();
			finish();
		}
	}

	@Override
	public void finish() {
		// Always OK, whether the server call succeeded or not, so the caller cannot tell the two
		// apart from the result code.
		setResult(Activity.RESULT_OK);
		super.finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
