/*
 * Shows one goods item's detail page from a GoodsModel passed in the starting intent, with two web
 * views (detail page and spec page) switched by a segmented radio group. onCreate picks which
 * bottom bar to show from the item's status and stock. The like and arrival-notice buttons post to
 * server endpoints and, on success, change the shared goodsModel and its icons. The buy buttons
 * open either an outside link or a purchase popup that prices the order and starts the bill screen
 * with request code 2005; a RESULT_OK from that screen finishes this one with RESULT_OK. Leaving
 * by the title back button or a touch release at the top of a page broadcasts the current
 * goodsModel under action shopdetail_receiver_action before finishing; the back key broadcasts it
 * and goes to the main activity.
 */
package com.dorvevik.mind.Ui.ShopDetail;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.PassPort.LoginActivity;
import com.dorvevik.mind.Ui.WebViewShow;
import com.dorvevik.mind.Ui.goods.MyGoodsPopWindow;
import com.dorvevik.mind.Ui.goods.WriteBillActivity;
import com.dorvevik.mind.model.GoodsModel;
import com.dorvevik.mind.model.GoodsStatus;
import com.dorvevik.mind.network.RequestListener;
import com.dorvevik.mind.network.RequestManager;
import com.dorvevik.mind.network.VolleyErrorHelper;
import com.dorvevik.mind.util.Tools;
import com.dorvevik.mind.network.volley.VolleyError;
import com.dorvevik.mind.widget.Segment.YLSegmentedRadioGroup;
import com.dorvevik.mind.widget.WebViewScrollListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity is the click, tab-change and touch listener for its own views, so each handler
 * switches on view or button id.
 */
public class ShopMoreDetail extends BaseFragmentActivity implements OnClickListener,
		RadioGroup.OnCheckedChangeListener, View.OnTouchListener {

	/**
	 * Shows the spec URL; only one of the two web views is visible at a time.
	 */
	private WebViewScrollListener webView_2;
	private WebViewScrollListener webView_1;
	private int index = 0;
	/**
	 * Read from the "goods_detail" extra, changed in place by the like and notify requests, and
	 * sent back in every exit broadcast.
	 */
	private GoodsModel goodsModel;
	private LinearLayout likeImageView;
	private ImageView ivPraise, ivNotify;
	private Button buySelf;
	private Button buyHim;
	private LinearLayout llNormal, llSellOver, llUnderCarriage, llNotify;
	/**
	 * Scroll-to-top button, shown only while the visible page is scrolled.
	 */
	private ImageView returnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent must carry this extra; without it goodsModel is null and the first
		// dereference below throws.
		goodsModel = getIntent().getParcelableExtra("goods_detail");
		setContentView(R.layout.activity_shop_more_detail);
		PushAgent.getInstance(this).onAppStart();
		ViewGroup parent = (ViewGroup) getWindow().getDecorView();
		// Runs after setContentView so the font change reaches every inflated view under the decor
		// view.
		Tools.changeFont(this, parent);
		setCustomTitle("礼品详情");
		// Unlike onBackPressed, this button finishes back to the previous screen instead of
		// jumping to the main activity.
		setLeftButton(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent("shopdetail_receiver_action");
				intent.putExtra("goods_detail", goodsModel);
				sendBroadcast(intent);
				finish();
			}
		});

		YLSegmentedRadioGroup segmented = (YLSegmentedRadioGroup) findViewById(R.id.shopDetailRadioGroup);
		segmented.setOnCheckedChangeListener(this);
		segmented.setIsRound(true);
		segmented.setActiveColor(getResources().getColor(R.color.segment_selected));
		segmented.setInactiveColor(getResources().getColor(R.color.white));

		ivPraise = (ImageView) findViewById(R.id.iv_goods_more_praise);
		likeImageView = (LinearLayout) findViewById(R.id.ll_goods_more_praise);
		likeImageView.setOnClickListener(this);
		// Sets the starting heart image; changeCollectedStated keeps it in step afterwards.
		if (goodsModel.isCollectStatus()) {
			ivPraise.setBackgroundResource(R.mipmap.btn_little_love_pressed);
		} else {
			ivPraise.setBackgroundResource(R.mipmap.btn_little_love_normal);
		}
		buySelf = (Button) findViewById(R.id.button5);
		buySelf.setOnClickListener(this);
		buyHim = (Button) findViewById(R.id.button4);
		buyHim.setOnClickListener(this);
		llNormal = (LinearLayout) findViewById(R.id.shopMoreDetailbottomFL);
		llSellOver = (LinearLayout) findViewById(R.id.ll_goods_more_bottom);
		llUnderCarriage = (LinearLayout) findViewById(R.id.ll_goods_more_bottom_2);
		llNotify = (LinearLayout) findViewById(R.id.ll_goods_more_notify);

		ivNotify = (ImageView) findViewById(R.id.iv_goods_more_notify);
		llNotify.setOnClickListener(this);
		// Sold-out status leaves the layout's default bars; removed or deleted shows only
		// llUnderCarriage; otherwise stock decides. Example: normal status, number 0, isArrived
		// false gives llSellOver with ivNotify hidden.
		if (goodsModel.getStatus() == GoodsStatus.SELL_OUT_DOOS) {

		} else if ((goodsModel.getStatus() == GoodsStatus.UNDER_CARRIAGE_DOOS) || (goodsModel.getStatus() == GoodsStatus.DELETE_DOOS)) {
			llUnderCarriage.setVisibility(View.VISIBLE);
			llNormal.setVisibility(View.GONE);
			llSellOver.setVisibility(View.GONE);
		} else {
			if (goodsModel.getNumber() != 0) {
				llNormal.setVisibility(View.VISIBLE);
				llSellOver.setVisibility(View.GONE);
				llUnderCarriage.setVisibility(View.GONE);
			} else {
				llSellOver.setVisibility(View.VISIBLE);
				if (goodsModel.isArrived()) {
					ivNotify.setVisibility(View.VISIBLE);
				} else {
					ivNotify.setVisibility(View.GONE);
				}
				llNormal.setVisibility(View.GONE);
				llUnderCarriage.setVisibility(View.GONE);
			}
		}

		webView_1 = (WebViewScrollListener) findViewById(R.id.shopDetailWebView_1);
		webView_1.getSettings().setBuiltInZoomControls(false);
		webView_1.setOnTouchListener(this);
		webView_1.setVisibility(View.VISIBLE);
		// Pages are fetched fresh each time the screen opens.
		webView_1.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView_1.loadUrl(goodsModel.getDetailUrl());
		// Returning true keeps taps on links from navigating away, so the view stays on the detail
		// page.
		webView_1.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return true;
			}

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			}
		});

		webView_2 = (WebViewScrollListener) findViewById(R.id.shopDetailWebView_2);
		webView_2.getSettings().setBuiltInZoomControls(false);
		webView_2.setOnTouchListener(this);
		// Starts hidden; onCheckedChanged swaps it with webView_1.
		webView_2.setVisibility(View.GONE);
		webView_2.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Loaded up front, so switching tabs needs no new load.
		webView_2.loadUrl(goodsModel.getSpec());
		webView_2.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return true;
			}

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			}
		});

		// The listeners read returnBack only when a scroll happens, after onCreate has assigned it
		// below.
		webViewScroolChangeListener();
		returnBack = (ImageView) findViewById(R.id.shopDetailMoreReturnBack);
		returnBack.setOnClickListener(this);
		returnBack.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking is paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent("shopdetail_receiver_action");
		intent.putExtra("goods_detail", goodsModel);
		sendBroadcast(intent);
		// Cancels queued requests whose tag is this activity, so their callbacks don't run after
		// leaving.
		RequestManager.mRequestQueue.cancelAll(this);
		// Goes to the main activity rather than calling super, so the previous screen is not
		// simply resumed.
		Tools.skipMainActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shopDetailMoreReturnBack:
			// Both views are reset, so the hidden tab is also at the top when shown.
			webView_1.scrollTo(0, 0);
			webView_2.scrollTo(0, 0);
			break;
		case R.id.ll_goods_more_praise:
			// Likes need a logged-in user; otherwise the login screen opens and nothing is sent.
			if (!isLogin()) {
				startAnimatedActivity(new Intent(ShopMoreDetail.this, LoginActivity.class));
			} else {
				Map<String, String> map = new HashMap<String, String>();
				map.put("shangpin_xihuan_statistic", String.valueOf(goodsModel.getId()));
				MobclickAgent.onEvent(this, "shangpin_xihuan_statistic", map);
				collectAndCancel();
			}

			break;
		case R.id.ll_goods_more_notify:
			if (!isLogin()) {
				startAnimatedActivity(new Intent(ShopMoreDetail.this, LoginActivity.class));
			} else {
				// Sends only when not yet subscribed, so taps after a successful request do
				// nothing.
				if (!goodsModel.isArrived()) {
					sendGoodsArrivedRequest();
				}

			}
			break;
		case R.id.button5:
			// When getGoodsOut() is 2, purchase goes to the item's outside link in a web view
			// instead of the popup.
			if (goodsModel.getGoodsOut() == 2) {
				Intent webIntent = new Intent(ShopMoreDetail.this, WebViewShow.class);
				webIntent.putExtra("web_url", goodsModel.getOutLink());
				startAnimatedActivity(webIntent);
			} else {
				Map<String, String> map = new HashMap<String, String>();
				map.put("songziji_statistics", String.valueOf(goodsModel.getId()));
				MobclickAgent.onEvent(this, "songziji_statistics", map);
				showPopWindow();
			}
			break;
		case R.id.button4:
			if (goodsModel.getGoodsOut() == 2) {
				Intent webIntent = new Intent(ShopMoreDetail.this, WebViewShow.class);
				webIntent.putExtra("web_url", goodsModel.getOutLink());
				startAnimatedActivity(webIntent);
			} else {
				Map<String, String> map = new HashMap<String, String>();
				map.put("songta_statistics", String.valueOf(goodsModel.getId()));
				MobclickAgent.onEvent(this, "songta_statistics", map);
				showPopWindow();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Posts token, type 1 and the goods id to v1/notify/add. Status 200 marks the model as arrived
	 * and shows ivNotify; any other status toasts the server message. The progress bar is hidden
	 * on every outcome.
	 */
	private void sendGoodsArrivedRequest() {
		showProgressBar();
		Map<String, String> obj = new HashMap<String, String>();
		obj.put("token", dbUser.getToken());
		obj.put("type", "1");
		obj.put("obj_id", String.valueOf(goodsModel.getId()));
		RequestManager.post(ShopMoreDetail.this, "v1/notify/add", false, "v1/notify/add", obj, new RequestListener() {
			@Override
			public void requestSuccess(JSONObject json) {
				if (isProgressBarShown()) {
					hideProgressBar();
				}
				int status = json.optInt("status");
				if (status == 200) {
					ivNotify.setVisibility(View.VISIBLE);
					goodsModel.setIsArrived(true);
				} else {
					Tools.showToast(json.optString("msg"));
				}
			}

			@Override
			public void requestError(VolleyError e) {
				if (isProgressBarShown()) {
					hideProgressBar();
				}
				showToast(VolleyErrorHelper.getMessage(e, mContext));
			}
		});
	}

	/**
	 * Chooses del or add from the collect status at call time. Only status 200 flips the local
	 * state, but the server message is toasted in every success case.
	 */
	private void collectAndCancel() {
		showProgressBar();
		Map<String, String> obj = new HashMap<String, String>();
		obj.put("token", dbUser.getToken());
		obj.put("collect_type", "1");
		obj.put("obj_id", String.valueOf(goodsModel.getId()));
		RequestManager.post(ShopMoreDetail.this, goodsModel.isCollectStatus() ? "v1/collect/del" : "v1/collect/add", false, goodsModel.isCollectStatus() ? "v1/collect/del"
				: "v1/collect/add", obj, new RequestListener() {
			@Override
			public void requestSuccess(JSONObject json) {
				String msg = json.optString("msg");
				int status = json.optInt("status");
				if (status == 200) {
					changeCollectedStated();
				}
				if (isProgressBarShown()) {
					hideProgressBar();
				}
				Tools.showToast(msg);

			}

			@Override
			public void requestError(VolleyError e) {
				showToast(VolleyErrorHelper.getMessage(e, mContext));
				if (isProgressBarShown()) {
					hideProgressBar();
				}
			}
		});
	}

	private void changeCollectedStated() {
		// Flips the flag first, then adjusts the count by the new state. Example: not liked with
		// count 5 becomes liked with 6; a second success returns it to 5.
		goodsModel.setCollectStatus(!goodsModel.isCollectStatus());
		int collectNum = goodsModel.getCollectNum();
		goodsModel.setCollectNum(goodsModel.isCollectStatus() ? collectNum + 1 : collectNum - 1);
		ivPraise.setBackgroundResource(goodsModel.isCollectStatus() ? R.mipmap.btn_little_love_pressed : R.mipmap.btn_little_love_normal);
	}

	/**
	 * Each page shows returnBack while content remains below the viewport and hides it at the top.
	 * Example: content height 2000 at scale 1.5 is 3000 px; view height 1000 with scrollY 500
	 * leaves 1500, so it shows.
	 */
	private void webViewScroolChangeListener() {
		webView_1.setOnCustomScroolChangeListener(new WebViewScrollListener.ScrollInterface() {

			@Override
			public void onSChanged(int l, int t, int oldl, int oldt) {
				float webViewContent = webView_1.getContentHeight() * webView_1.getScale();
				float webViewCurrent = webView_1.getHeight() + webView_1.getScrollY();
				if ((webViewContent - webViewCurrent) > 0) {
					returnBack.setVisibility(View.VISIBLE);
				}
				// Checked after the first test, so being at the top always hides the button; at
				// the very bottom its visibility is left unchanged.
				if (webView_1.getScrollY() == 0) {
					returnBack.setVisibility(View.GONE);
				}
			}
		});

		webView_2.setOnCustomScroolChangeListener(new WebViewScrollListener.ScrollInterface() {

			@Override
			public void onSChanged(int l, int t, int oldl, int oldt) {
				float webViewContent = webView_2.getContentHeight() * webView_2.getScale();
				float webViewCurrent = webView_2.getHeight() + webView_2.getScrollY();
				if ((webViewContent - webViewCurrent) > 0) {
					returnBack.setVisibility(View.VISIBLE);
				}

				if (webView_2.getScrollY() == 0) {
					returnBack.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radioBtn_1:
			MobclickAgent.onEvent(this, "tuwenmiaoshu_statistics");
			webView_1.setVisibility(View.VISIBLE);
			webView_2.setVisibility(View.GONE);
			index = 0;
			returnBack.setVisibility(View.GONE);
			break;
		case R.id.radioBtn_2:
			MobclickAgent.onEvent(this, "lipincanshu_statistics");
			webView_2.setVisibility(View.VISIBLE);
			webView_1.setVisibility(View.GONE);
			index = 0;
			returnBack.setVisibility(View.GONE);
			break;
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Releasing the touch while at the top of the page closes the detail view
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// v is the touched web view; any release while its scrollY is 0, a plain tap included,
			// takes this exit.
			int position = v.getScrollY();
			if (position <= 0) {
				Intent intent = new Intent("shopdetail_receiver_action");
				intent.putExtra("goods_detail", goodsModel);
				sendBroadcast(intent);
				finish();
			}
		}
		// Returning false lets the web view still handle the event for scrolling and clicks.
		return false;
	}

	/**
	 * Dims the window to half, then shows the popup at the bottom of the root layout. The
	 * background drawable lets the focusable popup close on outside touches and the back key.
	 */
	private void showPopWindow() {
		final MyGoodsPopWindow pop = new MyGoodsPopWindow(this, goodsModel);
		pop.setBackgroundDrawable(new BitmapDrawable());
		backgroundAlpha(0.5f);
		pop.setFocusable(true);
		pop.showAtLocation(findViewById(R.id.shop_more_detail_mai_rel), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		pop.setOnComfirmListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Login is checked again at confirm time; the popup is closed and the window
				// restored before the login screen opens.
				if (!isLogin()) {
					pop.setFocusable(false);
					backgroundAlpha(1f);
					pop.dismiss();
					startAnimatedActivity(new Intent(ShopMoreDetail.this, LoginActivity.class));
				} else {
					// g holds the user's choices. Goods with attributes need a spec and a count;
					// other goods need only a count.
					GoodsModel g = pop.getData();
					if (g.isHasAttr()) {
						if (g.getSelectSub() == null) {
							Tools.showToast("请选择规格");
						} else {
							if (g.getChooseNum() == 0) {
								Tools.showToast("请选择商品数量");
							} else {
								Intent intent = new Intent(ShopMoreDetail.this, WriteBillActivity.class);
								g.setSelectAttIds(pop.getGamsData());
								//判断该商品是否是活动商品
								if (g.isHasEvent() && g.getPrice() != 0.0) {
									// Total is (event price + spec price) × count. Example: 10 and
									// 2 with count 3 gives 36, stored as "36.00".
									double price = g.getEvent().getPrice() * g.getChooseNum() + g.getSelectSub().getPrice() * g.getChooseNum();
									g.setRealPrice(String.format("%.2f", price));
								} else {
									double price = g.getDisPrice() * g.getChooseNum() + g.getSelectSub().getPrice() * g.getChooseNum();
									g.setRealPrice(String.format("%.2f", price));
								}
								intent.putExtra("goods", g);
								// 2005 is matched in onActivityResult to close this screen after a
								// completed bill.
								startAnimatedActivityForResult(intent, 2005);
								// Restores full opacity before dismissing so the screen is not
								// left dimmed.
								backgroundAlpha(1);
								pop.setFocusable(false);
								pop.dismiss();
							}
						}
					} else {
						if (g.getChooseNum() == 0) {
							Tools.showToast("请选择商品数量");
						} else {
							Intent intent = new Intent(ShopMoreDetail.this, WriteBillActivity.class);
							//判断该商品是否是活动商品
							if (g.isHasEvent() && g.getPrice() != 0.0) {
								g.setRealPrice(String.format("%.2f", g.getEvent().getPrice() * g.getChooseNum()));
							} else {
								g.setRealPrice(String.format("%.2f", g.getDisPrice() * g.getChooseNum()));
							}
							intent.putExtra("goods", g);
							startAnimatedActivityForResult(intent, 2005);
							backgroundAlpha(1);
							pop.setFocusable(false);
							pop.dismiss();
						}
					}
				}
			}
		});
		pop.setOnDeleteListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				backgroundAlpha(1);
				pop.setFocusable(false);
				pop.dismiss();
			}
		});
		// Also covers dismissals from outside touches or the back key, restoring the window alpha
		// in each case.
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1);
				pop.setFocusable(false);
				pop.dismiss();

			}
		});
	}

	/**
	 * Changes the whole window's alpha: 0.5 dims it behind the popup and 1 restores it.
	 */
	private void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from other request codes, or a cancelled bill, leave this screen open.
		if (resultCode == RESULT_OK && requestCode == 2005) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
