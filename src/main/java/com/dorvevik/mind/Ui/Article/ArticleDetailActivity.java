/*
 * Shows one article, picked by the article_id intent extra, with its web body, a strip of linked
 * goods, a paged list of recommended goods and a like button. onCreate loads the stored user,
 * binds views, wires listeners, plays an optional entry animation, sets up adapters and the
 * WebView, then sends the goods, detail and recommendation requests; each callback fills its own
 * views without waiting on the others. Two header layouts are filled side by side: one sits on top
 * of the list, the other stays in a hidden container and is captured as an image for photo
 * sharing. Page JavaScript reaches the activity through the controller interface to open the share
 * dialog, and share results go back by calling a callback function that the page names.
 */
package com.dorvevik.mind.Ui.Article;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.dorvevik.mind.ApiConfig;
import com.dorvevik.mind.MindApplication;
import com.dorvevik.mind.R;
import com.dorvevik.mind.StatisticsUploader;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.PassPort.LoginHelper;
import com.dorvevik.mind.Ui.decoration.ListDividerDecoration;
import com.dorvevik.mind.Ui.goods.GoodsDetailActivity;
import com.dorvevik.mind.Ui.popup.ShareDialog;
import com.dorvevik.mind.adapter.ArticleGoodsAdapter;
import com.dorvevik.mind.adapter.ArticleGoodsAdapter2;
import com.dorvevik.mind.adapter.ArticleRecommendAdapter;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.dao.DBUser;
import com.dorvevik.mind.model.ArticleGoodsModel;
import com.dorvevik.mind.model.ArticleModel;
import com.dorvevik.mind.model.ArticleRecommendGoodsModel;
import com.dorvevik.mind.model.DatabaseManager;
import com.dorvevik.mind.model.Share;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.ImageLoader;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.util.Logger;
import com.dorvevik.mind.widget.GridViewForScrollView;
import com.dorvevik.mind.widget.ObservableScroll.ObservableListView;
import com.dorvevik.mind.widget.ObservableScroll.ObservableScrollCallbacks;
import com.dorvevik.mind.widget.ObservableScroll.ScrollState;
import com.dorvevik.mind.widget.OverrideImageView.CircleImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleDetailActivity extends Activity {
	/**
	 * Null until the detail request succeeds, so the like handler, isOwnHost and the share dialog
	 * all check it before use.
	 */
	private ArticleModel articleModel;
	private ImageView img, likeImg, img1;
	/**
	 * Vertical start offset for the cover slide animation, read from the imgY extra and reduced by
	 * 48dp in startAnimation.
	 */
	private int imgY = 0;
	private boolean isGone = false;
	private View view, space, viewShare;
	private TextView articleTitle, subTtitle, authorName, likeNum, title, articleTitle1, subTtitle1, authorName1, goodsNum, goodsNum1;
	TextView tv_des;
	private ObservableListView list;
	private CircleImageView authorImg, authorImg1;
	private LinearLayout layout, authorLayout, likeLayout, goodsTitle, authorLayout1, goodsLayout1;
	/**
	 * Container in the activity layout that holds viewShare; it is shown only for the short
	 * photo-share capture window and hidden again afterwards.
	 */
	LinearLayout fuck;
	private WebView web;
	private ImageView toTop;
	private GridViewForScrollView gridView;
	private RecyclerView horizontalList;
	/**
	 * Replaced as a whole on each successful goods response; the item click listener reads from
	 * this field, so positions always refer to the latest list.
	 */
	private List<ArticleGoodsModel> articleGoods = new ArrayList<>();
	private ArticleGoodsAdapter2 goodsAdapter;
	private ArticleGoodsAdapter shareAdapter;
	private PtrClassicFrameLayout ptrClassicFrameLayout;
	private ArticleRecommendAdapter articleRecommendGoodsAdapter;
	/**
	 * Grows across pages because each response is appended, and its size is compared with the
	 * server total to decide whether more pages exist.
	 */
	private List<ArticleRecommendGoodsModel> articleRecommendGoodsModel = new ArrayList<>();
	private ImageButton titleRight;
	/**
	 * Next recommendation page to request; it only moves forward after a response shows that items
	 * are still missing.
	 */
	private int page = 1;
	private Share share;
	private ScrollView scrollShare;
	private DatabaseManager databaseManager;
	/**
	 * First stored user, or null when none is stored; onResume reloads it, but an empty user list
	 * does not clear a user loaded earlier.
	 */
	private DBUser user = null;
	/**
	 * Name of the page's JavaScript function that shareListener calls with the share result; set
	 * from the callback field of the JSON passed to appShare.
	 */
	private String shareScript;

	/**
	 * Must run after initView, because every view used here is bound there.
	 */
	private void initData() {
		title.setText("精选攻略");
		title.setVisibility(View.VISIBLE);
		findViewById(R.id.title_bar).setBackgroundColor(ContextCompat.getColor(this, R.color.white));
		goodsAdapter = new ArticleGoodsAdapter2();
		horizontalList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		horizontalList.addItemDecoration(new ListDividerDecoration(this, 1));
		horizontalList.setAdapter(goodsAdapter);
		shareAdapter = new ArticleGoodsAdapter();
		gridView.setAdapter(shareAdapter);
		// JavaScript must be on for the controller interface and for the js_share call made by the
		// title bar share button.
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setSupportZoom(false);
		web.getSettings().setBuiltInZoomControls(false);
		web.getSettings().setAllowFileAccess(true);
		web.getSettings().setLoadsImagesAutomatically(true);
		web.getSettings().setUseWideViewPort(true);
		web.getSettings().setLoadWithOverviewMode(true);
		web.getSettings().setBlockNetworkImage(false);
		web.getSettings().setBlockNetworkLoads(false);
		web.getSettings().setDomStorageEnabled(true);
		web.getSettings().setAppCacheEnabled(true);
		web.getSettings().setAppCachePath(ArticleDetailActivity.this.getCacheDir().getPath());
		web.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
		web.setVerticalScrollBarEnabled(false);
		web.setHorizontalScrollBarEnabled(false);
		// LOAD_NO_CACHE makes each visit fetch the article page again instead of reading a cached
		// copy.
		web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		String name = web.getSettings().getUserAgentString();
		// Adds a marker with the app version code to the default user agent, so the loaded page
		// can tell it runs inside the app.
		web.getSettings().setUserAgentString(name + "; xydd/" + AppUtils.getVersionCode(this));
		// The page can now call methods of ShareJsInterface marked with @JavascriptInterface as
		// controller.methodName.
		web.addJavascriptInterface(new ShareJsInterface(), "controller");
		articleRecommendGoodsAdapter = new ArticleRecommendAdapter();
		// The header is added before setAdapter because older ListView versions reject
		// addHeaderView once an adapter is set.
		list.addHeaderView(view);
		list.setAdapter(articleRecommendGoodsAdapter);
	}

	private void initListener() {
		list.setScrollViewCallbacks(new ObservableScrollCallbacks() {
			@Override
			public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
				// No change while the button is already showing past 100px. Otherwise it shows
				// once the scroll distance exceeds 100px and hides below that: scrollY 150 with a
				// hidden button shows it, scrollY 40 hides it.
				if (scrollY > 100 && toTop.getVisibility() == View.VISIBLE) {
				} else {
					if (Math.abs(scrollY) > 100) {
						toTop.setVisibility(View.VISIBLE);
					} else {
						toTop.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onDownMotionEvent() {
			}

			@Override
			public void onScrollStateChanged(ScrollState scrollState) {
			}
		});
		// Load-more is the only paging trigger, because pull-to-refresh is turned off in initView.
		ptrClassicFrameLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void loadMore() {
				requestRecommendGoods();
			}
		});
		likeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// the article may not be loaded yet
				if (articleModel == null) {
					return;
				}
				// The current collect status picks the action: already liked sends a delete, not
				// liked sends an add.
				isLike(articleModel.isCollectStatus());
			}
		});
		web.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (TextUtils.isEmpty(url)) {
					return;
				} else {
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Tokens are added only for the app's own hosts and only when the link asks for
				// them with need_uid=1 or need_token=1. Since that flag is already in the query
				// string, appending with & keeps the URL well formed.
				Uri uri = Uri.parse(url);
				boolean ownHost = isOwnHost(uri);
				if (ownHost && "1".equals(uri.getQueryParameter("need_uid"))) {
					if (user != null && user.getUserInfo() != null && user.getUserInfo().getUid() != 0L) {
						url += "&uid=" + user.getUserInfo().getUid();
					}
				}
				if (ownHost && "1".equals(uri.getQueryParameter("need_token"))) {
					if (user != null && !TextUtils.isEmpty(user.getToken())) {
						url += "&token=" + user.getToken();
					}
				}
				// Web-like links open in a new in-app screen through nativeActivity; any other
				// scheme goes to the system as ACTION_VIEW, and a failure such as no app for that
				// scheme is ignored. Returning true keeps this WebView from ever navigating away
				// from the article.
				if (url.startsWith("http") || url.startsWith("www") ||
						url.startsWith("wap") || url.startsWith("javascript")) {

					BaseFragmentActivity base = new BaseFragmentActivity();
					base.setChangeStartActivity(ArticleDetailActivity.this);
					base.nativeActivity(ArticleDetailActivity.this, url);
				} else {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
					} catch (Exception e) {
					}
				}
				return true;
			}
		});
		titleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks the loaded page to run its js_share function; the activity itself does not
				// build share data here.
				web.loadUrl("javascript:js_share()");
			}
		});
		toTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				list.setSelection(0);
			}
		});
		findViewById(R.id.title_left_1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With an imgY extra the exit plays the reverse slide and fade, and finish runs
				// when the fade ends; without it the activity closes at once.
				if (getIntent() != null && (getIntent().getIntExtra("imgY", -1) != -1)) {
					startAnimation(true);
				} else {
					finish();
				}
			}
		});
	}

	/**
	 * A link counts as the app's own when its host matches, ignoring case, the API host or the
	 * loaded article's detail URL host. A URI with no host, such as a tel: link, returns false;
	 * before the article loads, only the API host can match.
	 */
	private boolean isOwnHost(Uri uri) {
		String host = uri.getHost();
		if (TextUtils.isEmpty(host)) {
			return false;
		}
		if (host.equalsIgnoreCase(Uri.parse(ApiConfig.buildUrl("v1/article")).getHost())) {
			return true;
		}
		if (articleModel != null && !TextUtils.isEmpty(articleModel.getDetailUrl())) {
			return host.equalsIgnoreCase(Uri.parse(articleModel.getDetailUrl()).getHost());
		}
		return false;
	}

	private void initView() {
		// view becomes the list header; viewShare is a second copy of the article header placed in
		// the hidden container and used only for the photo-share capture.
		view = LayoutInflater.from(this).inflate(R.layout.head_article_goods, null);
		viewShare = LayoutInflater.from(this).inflate(R.layout.head_article_goods1, null);
		scrollShare = (ScrollView) viewShare.findViewById(R.id.scrollView);
		goodsLayout1 = (LinearLayout) viewShare.findViewById(R.id.goods_layout1);
		goodsNum1 = (TextView) viewShare.findViewById(R.id.goods_num1);
		tv_des = (TextView) viewShare.findViewById(R.id.tv_des);
		gridView = (GridViewForScrollView) viewShare.findViewById(R.id.grid);
		fuck = (LinearLayout) findViewById(R.id.fuck_layout);
		fuck.addView(viewShare);
		layout = (LinearLayout) findViewById(R.id.layout);
		title = (TextView) findViewById(R.id.title_text);
		titleRight = (ImageButton) findViewById(R.id.title_right_1);
		titleRight.setImageResource(R.mipmap.icon_share_with_background);
		titleRight.setVisibility(View.VISIBLE);
		img = (ImageView) view.findViewById(R.id.img);
		img1 = (ImageView) viewShare.findViewById(R.id.img1);
		viewShare.findViewById(R.id.img);
		horizontalList = (RecyclerView) view.findViewById(R.id.horizontal_list);
		space = view.findViewById(R.id.view);
		authorLayout = (LinearLayout) view.findViewById(R.id.author_layout);
		authorLayout1 = (LinearLayout) viewShare.findViewById(R.id.author_layout1);
		articleTitle = (TextView) view.findViewById(R.id.article_title);
		articleTitle1 = (TextView) viewShare.findViewById(R.id.article_title1);
		subTtitle = (TextView) view.findViewById(R.id.sub_title);
		subTtitle1 = (TextView) viewShare.findViewById(R.id.sub_title1);
		authorName = (TextView) view.findViewById(R.id.author_name);
		authorName1 = (TextView) viewShare.findViewById(R.id.author_name1);
		likeNum = (TextView) view.findViewById(R.id.like_num);
		authorImg = (CircleImageView) view.findViewById(R.id.author_img);
		authorImg1 = (CircleImageView) viewShare.findViewById(R.id.author_img1);
		likeImg = (ImageView) view.findViewById(R.id.like_img);
		likeLayout = (LinearLayout) view.findViewById(R.id.like_layout);
		web = (WebView) view.findViewById(R.id.web);
		toTop = (ImageView) findViewById(R.id.to_top);
		goodsTitle = (LinearLayout) view.findViewById(R.id.goods_title);
		ptrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.home_list_refersh_layout_ptrClassicFrameLayout);
		// Refresh is turned off both here and by checkCanDoRefresh returning false, so the frame
		// only serves load-more.
		ptrClassicFrameLayout.setPullToRefresh(false);
		ptrClassicFrameLayout.setPtrHandler(new com.chanven.lib.cptr.PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {

			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view1) {
				return false;
			}
		});

		list = (ObservableListView) findViewById(R.id.list);
		goodsNum = (TextView) view.findViewById(R.id.goods_num);
	}

	/**
	 * Needs a logged-in user with a token; without one the login dialog opens and no request is
	 * sent. On a 200 status it flips the local collect flag, adjusts the count by one, updates the
	 * icon and count and sends a refresh broadcast.
	 */
	private void isLike(boolean b) {
		Map<String, String> params = new HashMap<String, String>();
		if (user != null && !TextUtils.isEmpty(user.getToken())) {
			params.put("token", user.getToken());
			params.put("collect_type", 2 + "");
			params.put("obj_id", articleModel.getId() + "");
			ApiClient.post2(this, b ? "v1/collect/del" : "v1/collect/add", false, this, params, new RequestCallback() {
				@Override
				public void requestError(RequestError error) {

				}

				@Override
				public void requestSuccess(JSONObject json) {
					if (json.optInt("status") == 200) {
						// Here b still holds the status from before the request, so true means a
						// delete just succeeded: for example a count of 5 becomes 4.
						if (b) {
							articleModel.setCollectStatus(false);
							articleModel.setCollectNum(articleModel.getCollectNum() - 1);
						} else {
							articleModel.setCollectStatus(true);
							articleModel.setCollectNum(articleModel.getCollectNum() + 1);
						}
						likeNum.setText(articleModel.getCollectNum() + "");
						if (articleModel.isCollectStatus()) {
							Toast.makeText(ArticleDetailActivity.this, "添加喜欢成功", Toast.LENGTH_LONG).show();
							likeImg.setImageResource(R.mipmap.icon_goods_collected);
						} else {
							Toast.makeText(ArticleDetailActivity.this, "取消喜欢成功", Toast.LENGTH_LONG).show();
							likeImg.setImageResource(R.mipmap.icon_goods_collect);
						}
						sendBroadcast(new Intent("cn.dorvevik.mind.broadcastreceiverregister.REFRESHGOODS"));
					}
				}
			});


		} else {
			LoginHelper.getInstance().showLoginDialog(ArticleDetailActivity.this);
		}
	}

	private void requestArticleGoods() {
		// The behaviour record carries the user's mobile and token when logged in, or empty
		// strings otherwise; a missing article_id extra is sent as 0.
		StatisticsUploader.uploadIndex = 2;
		if (user != null && !TextUtils.isEmpty(user.getToken())) {
			StatisticsUploader.BehaviourRecord.sendRecord(user.getUserInfo().getMobile(), user.getToken(), "" + getIntent().getIntExtra("article_id", 0), ArticleDetailActivity.this);
		} else {
			StatisticsUploader.BehaviourRecord.sendRecord("", "", "" + getIntent().getIntExtra("article_id", 0), ArticleDetailActivity.this);
		}
		Map<String, String> params = new HashMap<String, String>();
		if (user != null && !TextUtils.isEmpty(user.getToken())) {
			params.put("token", user.getToken());
		}
		params.put("id", getIntent().getIntExtra("article_id", 0) + "");
		ApiClient.postWithUrl(this, "", false, this, params, ApiConfig.buildUrl("v1/article/goods"), new RequestCallback() {
			@Override
			public void requestError(RequestError error) {

			}

			@Override
			public void requestSuccess(JSONObject json) {
				if (json.optInt("status") == 200) {
					if (json.optJSONArray("data") != null) {
						// The same goods list feeds both the visible horizontal strip and the
						// share header grid, so the captured image matches the screen.
						articleGoods = ArticleGoodsModel.parseJson(json.optJSONArray("data"));
						if (articleGoods != null && articleGoods.size() > 0) {
							horizontalList.setVisibility(View.VISIBLE);
							goodsNum.setVisibility(View.VISIBLE);
							space.setVisibility(View.VISIBLE);
							goodsNum.setText(articleGoods.size() + "件商品：");
							goodsAdapter.setGoods(articleGoods);

							goodsLayout1.setVisibility(View.VISIBLE);
							goodsNum1.setText(articleGoods.size() + "件商品：");
							shareAdapter.setGoodsList(articleGoods);

							goodsAdapter.setOnItemClickListener(new ArticleGoodsAdapter2.OnItemClickListener() {
								@Override
								public void onItemClick(int position) {
									Map<String, String> params = new HashMap<String, String>();
									params.put("goods_id", articleGoods.get(position).getGid() + "");
									MobclickAgent.onEvent(ArticleDetailActivity.this, "article_detail_goods_click", params);
									Intent intent = new Intent(ArticleDetailActivity.this, GoodsDetailActivity.class);
									intent.putExtra("goods_id", articleGoods.get(position).getGid());
									startActivity(intent);
								}
							});
						}
					}
				}
			}
		});
	}

	/**
	 * Sends the current page for this article. On success the new items are added to the list, and
	 * the page number moves on only while the list is shorter than the server total.
	 */
	private void requestRecommendGoods() {
		Map<String, String> params = new HashMap<String, String>();
		if (user != null && !TextUtils.isEmpty(user.getToken())) {
			params.put("token", user.getToken());
		}
		params.put("id", getIntent().getIntExtra("article_id", 0) + "");
		params.put("page", page + "");
		ApiClient.postWithUrl(this, "", false, this, params, ApiConfig.buildUrl("v1/article/recommendGoods"), new RequestCallback() {
			@Override
			public void requestError(RequestError error) {
				// On error any running refresh or load-more spinner is stopped and load-more is
				// marked as having no more data, so a failed page is not retried by itself.
				if (ptrClassicFrameLayout.isRefreshing()) {
					ptrClassicFrameLayout.refreshComplete();
				}
				if (ptrClassicFrameLayout.isLoadMoreEnable()) {
					ptrClassicFrameLayout.loadMoreComplete(false);
				}
			}

			@Override
			public void requestSuccess(JSONObject json) {
				if (ptrClassicFrameLayout.isRefreshing()) {
					ptrClassicFrameLayout.refreshComplete();
				}
				if (json.optInt("status") == 200) {
					JSONObject data = json.optJSONObject("data");
					ptrClassicFrameLayout.setLoadMoreEnable(true);
					articleRecommendGoodsModel.addAll(ArticleRecommendGoodsModel.parseDate(data.optJSONArray("list")));
					if (articleRecommendGoodsModel == null || articleRecommendGoodsModel.size() == 0) {
						goodsTitle.setVisibility(View.GONE);
					}
					articleRecommendGoodsAdapter.setGoods(articleRecommendGoodsModel);
					if (articleRecommendGoodsModel.size() == 0) {
						goodsTitle.setVisibility(View.GONE);
					}
					// Example: total 25 with 10 items per page gives 10 < 25, so page becomes 2
					// and more loading is allowed; once 25 items are held, 25 < 25 is false and
					// load-more reports the end.
					if (articleRecommendGoodsModel.size() < data.optInt("total")) {
						page++;
						ptrClassicFrameLayout.loadMoreComplete(true);
					} else {
						ptrClassicFrameLayout.loadMoreComplete(false);
					}
				}
			}
		});
	}

	/**
	 * Fetches the article itself; a non-200 status or missing data shows the server message and
	 * closes the screen. Otherwise it loads the detail URL into the WebView and fills both
	 * headers.
	 */
	private void sendArticleDetailRequest() {
		Map<String, String> params = new HashMap<String, String>();
		if (user != null && !TextUtils.isEmpty(user.getToken())) {
			params.put("token", user.getToken());
		}
		params.put("article_id", getIntent().getIntExtra("article_id", 0) + "");
		ApiClient.post2(ArticleDetailActivity.this, "v1/article", false, "v1/article", params, new RequestCallback() {
			@Override
			public void requestError(RequestError error) {
				Toast.makeText(ArticleDetailActivity.this, error.toString(), Toast.LENGTH_LONG).show();
			}

			@Override
			public void requestSuccess(JSONObject json) {
				// Runs before the status check so an expired session is handled whatever the
				// response holds.
				AuthUtil.logoutIfExpired(ArticleDetailActivity.this, json);
				try {
					int statusCode = json.optInt("status");
					JSONObject data = json.optJSONObject("data");
					if (statusCode != 200 || data == null) {
						Toast.makeText(ArticleDetailActivity.this, json.optString("msg"), Toast.LENGTH_LONG).show();
						finish();
						return;
					} else {
						try {
							JSONObject articleJson = data.optJSONObject("article");
							if (articleJson == null) return;
							articleModel = ArticleModel.parseJSONData(articleJson);
							if (articleModel == null) return;
							web.loadUrl(articleModel.getDetailUrl());
							web.setVisibility(View.VISIBLE);

							title.setText(articleModel.getTitle());
							articleTitle.setText(articleModel.getTitle());
							subTtitle.setText(articleModel.getSubTitle());
							authorName.setText(articleModel.getAuthor().getName());

							articleTitle1.setText(articleModel.getTitle());
							subTtitle1.setText(articleModel.getSubTitle());
							authorName1.setText(articleModel.getAuthor().getName());

							// Without a sub cover, the image URL is loaded only when no shared
							// drawable was handed over; a drawable that was handed over is already
							// on screen from start or startAnimation.
							if (TextUtils.isEmpty(articleModel.getSubCover())) {
								if (MindApplication.getInstance().defaultAvatar == null) {
									ImageLoader.displayScaledWithPlaceholders(articleModel.getImageUrl(), img, R.mipmap.icon_default_article, R.mipmap.icon_default_article);
								}
							} else {
								RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img.getLayoutParams();
								// With a sub cover, the image is sized to the container height
								// minus 48dp, so it fills the space below that offset.
								layoutParams.height = layout.getHeight() - AppUtils.dpToPx(48, ArticleDetailActivity.this);
								img.setLayoutParams(layoutParams);
								ImageLoader.displayScaledWithPlaceholders(articleModel.getSubCover(), img, R.mipmap.icon_default_article, R.mipmap.icon_default_article);
							}
							ImageLoader.displayFit(articleModel.getAuthor().getAvatar(), authorImg);
							ImageLoader.displayFit(articleModel.getAuthor().getAvatar(), authorImg1);
							likeNum.setText(articleModel.getCollectNum() + "");
							if (articleModel.isCollectStatus()) {
								likeImg.setImageResource(R.mipmap.icon_goods_collected);
							} else {
								likeImg.setImageResource(R.mipmap.icon_goods_collect);
							}
						} catch (Exception e) {
							e.printStackTrace();
							return;
						}
						try {
							if (!TextUtils.isEmpty(articleModel.getDetailUrl())) {
								Uri uri = Uri.parse(articleModel.getDetailUrl());
								Map<String, String> map = new HashMap<>();
								String article_id = uri.getQueryParameter("id");
								// The article_id value comes from the detail URL's id query
								// parameter and is added only for URLs containing article_item;
								// other URLs send the event with an empty map.
								if (articleModel.getDetailUrl().contains("article_item")) {
									map.put("article_id", article_id);
								}
								MobclickAgent.onEvent(getApplicationContext(), "article_detail_click", map);
							}
						} catch (Exception e) {
							return;
						}
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Used when no imgY extra is given: it shows the handed-over drawable and the content without
	 * any animation.
	 */
	private void start() {
		img.setImageDrawable(MindApplication.getInstance().defaultAvatar);
		img.setVisibility(View.VISIBLE);
		layout.setVisibility(View.VISIBLE);
	}

	/**
	 * getDbUser runs first so every request fired at the end of onCreate already has the stored
	 * user's token.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_detail_layout);
		getDbUser();
		initView();
		initListener();
		if (getIntent() != null && (getIntent().getIntExtra("imgY", -1) != -1)) {
			startAnimation(false);
		} else {
			start();
		}
		initData();

		requestArticleGoods();
		sendArticleDetailRequest();
		requestRecommendGoods();
	}

	/**
	 * b true plays the exit: the image slides down to imgY while the content fades from 1 to 0,
	 * fill-after keeps it hidden, and finish runs when the fade ends. b false plays the entry,
	 * sliding from imgY to 0 and fading from 0.2 to 1.
	 */
	private void startAnimation(final boolean b) {
		imgY = getIntent().getIntExtra("imgY", 0);
		isGone = getIntent().getBooleanExtra("isGone", false);
		// Example: an extra of 600px on a 3x density screen, where 48dp is 144px, gives a slide
		// distance of 456px.
		imgY -= AppUtils.dpToPx(48, ArticleDetailActivity.this);
		img.setImageDrawable(MindApplication.getInstance().defaultAvatar);
		Handler handler = new Handler(getMainLooper());
		// Both animations start 100ms later on the main thread and run 1000ms each, with the slide
		// slowing down strongly through a decelerate factor of 4.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				TranslateAnimation animation;
				AlphaAnimation alphaAnimation;
				if (b) {
					animation = new TranslateAnimation(0, 0, 0, imgY);
					alphaAnimation = new AlphaAnimation(1f, 0);
					alphaAnimation.setFillAfter(true);
					alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							finish();
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					});
				} else {
					animation = new TranslateAnimation(0, 0, imgY, 0);
					alphaAnimation = new AlphaAnimation(0.2f, 1);
				}
				animation.setDuration(1000);
				animation.setInterpolator(new DecelerateInterpolator(4));
				img.setVisibility(View.VISIBLE);
				img.startAnimation(animation);
				alphaAnimation.setDuration(1000);
				layout.setVisibility(View.VISIBLE);
				layout.startAnimation(alphaAnimation);
			}
		}, 100);
	}

	public void getDbUser() {
		databaseManager = DatabaseManager.getInstance(this.getApplicationContext());
		List<DBUser> users = databaseManager.listUsers();
		if (users == null || users.size() == 0) {

		} else {
			user = users.get(0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Closes any progress dialog left open by the photo share when the user returns to this
		// screen.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		// Reloads the user so a login finished while this screen was paused is used by later like
		// and share calls.
		getDbUser();
	}

	Dialog mDialog;

	public void showProgressBar() {
		try {
			View decorView = LayoutInflater.from(ArticleDetailActivity.this).inflate(R.layout.dialog_progress, null);
			mDialog = new Dialog(ArticleDetailActivity.this);
			// Window features must be requested before setContentView, or the dialog window
			// throws; any failure here is swallowed and no dialog appears.
			mDialog.getWindow().requestFeature(Window.FEATURE_PROGRESS);
			mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
			mDialog.setContentView(decorView);
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.setCancelable(true);
			mDialog.show();
		} catch (Exception e) {
		}
	}

	@Override
	public void onBackPressed() {
		if (getIntent() != null && (getIntent().getIntExtra("imgY", -1) != -1)) {
			startAnimation(true);
		} else {
			finish();
		}
	}

	@Override
	public void finish() {
		// Clears the drawable shared through the application object so the next article screen
		// does not show this cover. The slide transition is set after super.finish so it replaces
		// the default exit animation.
		MindApplication.getInstance().defaultAvatar = null;
		super.finish();
		overridePendingTransition(R.animator.animated_activity_slide_left_out, R.animator.animated_activity_slide_right_out);
	}


	/**
	 * Draws the view at its current width and height into a new ARGB_8888 bitmap; a view not yet
	 * measured has zero size, and createBitmap rejects zero dimensions.
	 */
	private Bitmap viewDrawBitmap(View bib) {
		Bitmap b = Bitmap.createBitmap(bib.getWidth(), bib.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		bib.draw(canvas);
		return b;
	}

	public class ShareJsInterface { //只要新增一个对象，使js可以通过controller调用
		@JavascriptInterface
		public void appShare(final String json) { // 方法要定义有:JavascriptInterface
			// JavaScript interface methods run on a WebView background thread, so the work is
			// posted to the main handler before touching views or dialogs.
			ThreadManager.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					if (!TextUtils.isEmpty(json)) {
						try {
							JSONObject jsonObject = new JSONObject(json);
							shareScript = jsonObject.optString("callback");
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The callback name is saved before the dialog opens so shareListener can
						// report the result to that function; empty JSON is ignored.
						share = Share.setData(json);
						showShareDialog();
					}
				}
			});
		}

		/**
		 * Each outcome calls the saved page function with a single-quoted JSON string, for example
		 * cb('{"status":200,...,"data":""}'); cancel and error both report status 400.
		 */
		private IUiListener shareListener = new IUiListener() {
			@Override
			public void onCancel() {
				Logger.debug("zb", "onCancel");
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("status", 400);
					jsonObject.put("msg", "分享失败");
					jsonObject.put("data", "");
					web.loadUrl("javascript:" + shareScript + "('" + jsonObject.toString() + "')");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onComplete(Object o) {
				Logger.debug("zb", "onComplete");
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("status", 200);
					jsonObject.put("msg", "分享成功");
					jsonObject.put("data", "");
					web.loadUrl("javascript:" + shareScript + "('" + jsonObject.toString() + "')");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(UiError uiError) {
				Logger.debug("zb", "onError");
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("status", 400);
					jsonObject.put("msg", "分享失败");
					jsonObject.put("data", "");
					web.loadUrl("javascript:" + shareScript + "('" + jsonObject.toString() + "')");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		private ShareDialog shareDialog;

		private void showShareDialog() {
			if (share == null) {
				Logger.debug("zb", "#No share content!");
			} else {
				if (articleModel != null) {
					Map<String, String> map = new HashMap<>();
					map.put("article_id", articleModel.getId() + "");
					MobclickAgent.onEvent(ArticleDetailActivity.this, "articleshare", map);
				}
				// A new dialog is built only when none exists or the last one is closed, so
				// repeated share calls do not stack dialogs.
				if (null == shareDialog || !shareDialog.isShowing()) {
					shareDialog = new ShareDialog(ArticleDetailActivity.this, databaseManager, share, 1);
					shareDialog.setQqListener(shareListener);
					shareDialog.setPhotoListener(new ShareDialog.PhotoShareListener() {
						@Override
						public void onShare() {
							// Photo share shows the hidden header with a screen-height cover and
							// the intro indented by two full-width spaces. The scroll view is
							// captured after 1000ms and the container is hidden at 1200ms, so the
							// capture always happens while the content is still visible.
							showProgressBar();
							try {
								fuck.setVisibility(View.VISIBLE);
								if (!TextUtils.isEmpty(articleModel.getSubCover())) {
									RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) img1.getLayoutParams();
									layoutParams.height = AppUtils.getScreenHeight(ArticleDetailActivity.this);
									img1.setLayoutParams(layoutParams);
									ImageLoader.displayScaledWithPlaceholders(articleModel.getSubCover(), img1, R.mipmap.icon_default_article, R.mipmap.icon_default_article);
								} else {
									img1.setImageDrawable(MindApplication.getInstance().defaultAvatar);
								}
								if (!TextUtils.isEmpty(articleModel.getIntro())) {
									tv_des.setText("　　" + articleModel.getIntro());
									tv_des.setVisibility(View.VISIBLE);
								} else {
									tv_des.setVisibility(View.GONE);
								}
								Handler handler = new Handler(getMainLooper());
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										shareDialog.shareScrollView(scrollShare);
									}
								}, 1000L);

								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										fuck.setVisibility(View.GONE);
									}
								}, 1200L);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					shareDialog.showAtCenter(web);
				}
			}
		}
	}
}
