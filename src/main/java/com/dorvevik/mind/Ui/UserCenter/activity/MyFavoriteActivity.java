/*
 * Shows the user's favorites in two tabs, articles (type 2) and gift goods (type 1), using one
 * list view and one adapter. Each tab's list is fetched from v1/collect/list the first time that
 * tab opens and kept in its own field, where null means not loaded yet and an empty list means
 * loaded with no items. Pull-down reloads the first page, and pull-up fetches the next page using
 * the id of the last item held as last_id. Tapping a row opens the goods or article detail screen,
 * and on return an item un-favorited there is removed from the held list. showEmptyView swaps the
 * list for the current tab's empty panel whenever that tab's list is null or empty.
 */
package com.dorvevik.mind.Ui.UserCenter.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.UserCenter.adapter.FavoriteAdapter;
import com.dorvevik.mind.Ui.Article.ArticleDetailActivity;
import com.dorvevik.mind.Ui.goods.GoodsDetailActivity;
import com.dorvevik.mind.dao.DBUtils;
import com.dorvevik.mind.model.FavoriteModel;
import com.dorvevik.mind.network.RequestListener;
import com.dorvevik.mind.network.RequestManager;
import com.dorvevik.mind.network.VolleyErrorHelper;
import com.dorvevik.mind.network.volley.VolleyError;
import com.dorvevik.mind.util.Tools;
import com.dorvevik.mind.widget.SwipyRefreshLayout.SwipyRefreshLayout;
import com.dorvevik.mind.widget.SwipyRefreshLayout.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//我喜欢的模块
public class MyFavoriteActivity extends BaseFragmentActivity implements
		View.OnClickListener, SwipyRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

	private ListView lv;
	private TextView tvArticle;
	private TextView tvGiftBag;
	private SwipyRefreshLayout srp;
	private ArrayList<FavoriteModel> list = new ArrayList<FavoriteModel>();

	private FavoriteAdapter adapter;

	private ArrayList<FavoriteModel> articleList;
	private ArrayList<FavoriteModel> giftList;
	/**
	 * Current tab: 2 for articles (the starting tab) and 1 for gifts. It picks which list rows,
	 * paging and detail results refer to, and it is sent as collect_type.
	 */
	private int type = 2;
	/**
	 * Paging cursor sent as last_id. 0 requests the first page; otherwise it holds the id of the
	 * last item of the current tab's list, set in onRefresh.
	 */
	private int lastId = 0;
	private LinearLayout llArticleEmpty;
	private View vArticleEmpty;
	private LinearLayout llGiftEmpty;
	private View vGiftEmpty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);
		PushAgent.getInstance(this).onAppStart();
		ViewGroup rootView = (ViewGroup) this.getWindow().getDecorView();
		Tools.changeFont(this, rootView);
		initView();
		addListener();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		setCustomTitle("我喜欢的");

		// 返回按钮
		setLeftButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyFavoriteActivity.this.finish();
			}
		});

		tvArticle = (TextView) findViewById(R.id.tv_favorite_acticle);
		tvGiftBag = (TextView) findViewById(R.id.tv_favorite_gift);
		srp = (SwipyRefreshLayout) findViewById(R.id.lv_favorite_swipe_refresh);

		// 设置SwipeRefreshLayout的颜色方案
		srp.setColorSchemeResources(android.R.color.holo_red_light,
				android.R.color.holo_green_light,
				android.R.color.holo_blue_bright,
				android.R.color.holo_orange_light);

		// The adapter is given the still-null article list here. acticleClick below sets its data
		// again and starts the first load.
		adapter = new FavoriteAdapter(this);
		adapter.setData(type, articleList);
		lv = (ListView) findViewById(R.id.lv_favorite);
		lv.setAdapter(adapter);

		llArticleEmpty = (LinearLayout) findViewById(R.id.ll_favorite_empty);
		vArticleEmpty = findViewById(R.id.v_favorite_empty);
		llGiftEmpty = (LinearLayout) findViewById(R.id.ll_favorite_goods_empty);
		vGiftEmpty = findViewById(R.id.v_favorite_goods_empty);

		tvArticle
				.setBackgroundResource(R.drawable.user_center_title_left_seleted);
		tvArticle.setTextColor(getResources().getColor(R.color.white));
		acticleClick();
	}

	private void addListener() {

		tvArticle.setOnClickListener(this);
		tvGiftBag.setOnClickListener(this);
		lv.setOnItemClickListener(this);
		srp.setOnRefreshListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟统计
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_favorite_acticle:
			// 文章
			acticleClick();
			break;

		case R.id.tv_favorite_gift:
			// 礼品
			giftClick();
			break;

		}
	}

	/**
	 * View.setBackground exists only from API 16, which is why both tab handlers carry this
	 * annotation.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void giftClick() {
		tvArticle.setBackground(null);
		tvArticle
				.setTextColor(getResources().getColor(R.color.segment_selected));
		tvGiftBag
				.setBackgroundResource(R.drawable.user_center_title_right_seleted);
		tvGiftBag.setTextColor(getResources().getColor(R.color.white));
		type = 1;
		adapter.setData(1, giftList);
		// A null list means this tab has never loaded, so it fetches the first page. Otherwise it
		// reuses the held list and only updates the empty panel.
		if(giftList == null) {
			lastId = 0;
			showProgressBar();
			sendFavoriteListRequest(type, false);
		} else {
			showEmptyView();
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void acticleClick() {
		tvArticle
				.setBackgroundResource(R.drawable.user_center_title_left_seleted);
		tvArticle.setTextColor(getResources().getColor(R.color.white));
		tvGiftBag.setBackground(null);
		tvGiftBag.setTextColor(getResources().getColor(R.color.segment_selected));
		type = 2;
		adapter.setData(2, articleList);
		// Unlike giftClick, this branch does not reset lastId before the first load. The request
		// uses whatever value the field holds at this moment.
		if(articleList == null){
			showProgressBar();
			sendFavoriteListRequest(type, false);
		} else {
			showEmptyView();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		FavoriteModel f = null;
		// position indexes directly into the current tab's list, so that list must be the one the
		// adapter is showing. Request codes 100 and 200 route the detail screen's result back to
		// the matching case in onActivityResult.
		if (type == 1) {
			f = giftList.get(position);
		} else {
			f = articleList.get(position);
		}
		if (f != null) {
			if (type == 1) {
				Intent i = new Intent(this, GoodsDetailActivity.class);
				i.putExtra("goods_id", f.getGoods().getId());
				startAnimatedActivityForResult(i, 100);
			} else if (type == 2) {
				Intent i = new Intent(this, ArticleDetailActivity.class);
				i.putExtra("article_id", f.getArticles().getId());
				startAnimatedActivityForResult(i, 200);
			}
		}
	}

	/**
	 * 根据type展示空界面
	 */
	private void showEmptyView() {
		// Only the current tab's emptiness counts. For example, with type 1 and an empty
		// articleList but a filled giftList, the final branch shows the list.
		if (type == 2 && (articleList == null || articleList.size() == 0)) {
			llArticleEmpty.setVisibility(View.VISIBLE);
			vArticleEmpty.setVisibility(View.VISIBLE);
			llGiftEmpty.setVisibility(View.GONE);
			vGiftEmpty.setVisibility(View.GONE);
			srp.setVisibility(View.GONE);
		} else if (type == 1 && (giftList == null || giftList.size() == 0)) {
			llGiftEmpty.setVisibility(View.VISIBLE);
			vGiftEmpty.setVisibility(View.VISIBLE);
			llArticleEmpty.setVisibility(View.GONE);
			vArticleEmpty.setVisibility(View.GONE);
			srp.setVisibility(View.GONE);
		} else {
			srp.setVisibility(View.VISIBLE);
			llGiftEmpty.setVisibility(View.GONE);
			vGiftEmpty.setVisibility(View.GONE);
			llArticleEmpty.setVisibility(View.GONE);
			vArticleEmpty.setVisibility(View.GONE);
		}
	}

	/**
	 * 请求收藏列表
	 */
	private void sendFavoriteListRequest(int type, Boolean isLoadMore) {
		String url = "v1/collect/list";

		Map<String, String> obj = new HashMap<String, String>();
		obj.put("token", dbUser.getToken());
		obj.put("collect_type", String.valueOf(type));
		obj.put("last_id", String.valueOf(lastId));
		obj.put("size", String.valueOf(20));

		RequestManager.post(this, url,false,"v1/collect/list", obj, new RequestListener() {

			@Override
			public void requestSuccess(JSONObject response) {

				// 判断是否在刷新
				if (srp.isRefreshing()) {
					srp.setRefreshing(false);
				}
				if (isProgressBarShown()) {
					hideProgressBar();
				}
				DBUtils.checkLoginStatus(MyFavoriteActivity.this, response);
				DBUtils.updateUserToken(MyFavoriteActivity.this, response, MyFavoriteActivity.this.getDbUser());

				JSONObject jsonRoot;
				try {
					jsonRoot = response;
					String status = jsonRoot.getString("status");
					// status is compared as the string "200". Any other value shows the server's
					// msg and leaves the lists unchanged.
					if (status.equals("200")) {
						// 获取data数据
						JSONObject jsonData = jsonRoot.optJSONObject("data");
						try {
							if (jsonData != null) {
								JSONArray jsonList = jsonData
										.optJSONArray("list");
								// A first-page load replaces the tab's list. A load-more appends
								// to it, which relies on the list being non-null, as onRefresh
								// ensures by sending isLoadMore only when the list has items.
								if (!isLoadMore) {
									if (type == 1) {
										giftList = FavoriteModel
												.parseJSONDataForGoods(jsonList);
									} else if (type == 2) {
										articleList = FavoriteModel
												.parseJSONDataForArticle(jsonList);
									}
								} else {
									if (type == 1) {
										giftList
												.addAll(FavoriteModel
														.parseJSONDataForGoods(jsonList));
									} else if (type == 2) {
										articleList
												.addAll(FavoriteModel
														.parseJSONDataForArticle(jsonList));
									}
								}
								if (type == 1) {
									adapter.setData(type, giftList);
								} else {
									adapter.setData(type, articleList);
								}
							} else {
								// With no data object, a first-page load stores an empty list
								// rather than null, so the tab counts as loaded and is not fetched
								// again on the next tab switch. A load-more with no data changes
								// nothing.
								if (!isLoadMore) {
									if (type == 1) {
										giftList = new ArrayList<FavoriteModel>();
										adapter.setData(type, giftList);
									} else {
										articleList = new ArrayList<FavoriteModel>();
										adapter.setData(type, articleList);
									}
								}
							}
						} catch (RuntimeException e) {
							e.printStackTrace();
							showToast(R.string.network_error);
						}
					} else {
						showToast(jsonRoot.optString("msg"));
					}
					// Empty-panel updates happen only for first-page loads, and they use the
					// current tab field, not the requested type.
					if (!isLoadMore) {
						showEmptyView();
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast(R.string.network_error);
				}
			}

			@Override
			public void requestError(VolleyError error) {
				showToast(VolleyErrorHelper.getMessage(error,mContext));
				// 判断是否在刷新
				if (srp.isRefreshing()) {
					srp.setRefreshing(false);
				}
				if (isProgressBarShown()) {
					hideProgressBar();
				}
				// For a first-page failure the list is hidden first, then either the current tab's
				// empty panel is shown or, if that tab already has items, the list is shown again.
				// In that last case the empty panels keep whatever visibility they had before.
				if (!isLoadMore) {
					srp.setVisibility(View.GONE);
					if (type == 2
							&& (articleList == null || articleList.size() == 0)) {
						llArticleEmpty.setVisibility(View.VISIBLE);
						vArticleEmpty.setVisibility(View.VISIBLE);
						llGiftEmpty.setVisibility(View.GONE);
						vGiftEmpty.setVisibility(View.GONE);
					} else if (type == 1
							&& (giftList == null || giftList.size() == 0)) {
						llGiftEmpty.setVisibility(View.VISIBLE);
						vGiftEmpty.setVisibility(View.VISIBLE);
						llArticleEmpty.setVisibility(View.GONE);
						vArticleEmpty.setVisibility(View.GONE);
					} else {
						srp.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction) {
		// 下拉刷新
		if (direction == SwipyRefreshLayoutDirection.TOP) {
			lastId = 0;
			sendFavoriteListRequest(type, false);
		} else if (direction == SwipyRefreshLayoutDirection.BOTTOM) { // 滚动到底部加载更多
			// The cursor becomes the id of the list's last item. For example, if the last article
			// has id 57, the next request sends last_id=57 with isLoadMore true.
			if (type == 1) {
				if (giftList == null || giftList.size() == 0) {
					lastId = 0;
				} else {
					lastId = giftList.get(giftList.size() - 1).getId();
				}
			} else {
				if (articleList == null || articleList.size() == 0) {
					lastId = 0;
				} else {
					lastId = articleList.get(articleList.size() - 1).getId();
				}
			}
			// An empty or unloaded list gives lastId 0. No request is sent and only the spinner is
			// stopped, so pull-up never turns into a first-page load.
			if(lastId == 0){
				srp.setRefreshing(false);
			} else {
				sendFavoriteListRequest(type, true);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100: // 礼品详情
				// The detail screen reports back in a "data" bundle. isCollected defaults to true
				// and id defaults to 0, so a bundle missing either value removes nothing. A
				// missing bundle returns early and skips showEmptyView.
				if (data != null && data.getBundleExtra("data") != null) {
					Bundle bunRet = data.getBundleExtra("data");
					boolean isGiftBagCollected = bunRet.getBoolean(
							"isCollected", true);
					int giftBagId = bunRet.getInt("id", 0);

					if (!isGiftBagCollected) { // 是否收藏状态
							// Removal happens only if the gifts tab is still current and the id is
							// non-zero. It matches on the nested goods id, not on the favorite's
							// own id.
							if (type == 1 && giftBagId != 0) { // 礼品
								Iterator<FavoriteModel> iterator = giftList
										.iterator();
								//通过迭代器进行删除，有效防止因为删除导致的IndexOutOfBoundsException异常
								while (iterator.hasNext()) {
									FavoriteModel model = iterator.next();
									if (model!=null && model.getGoods()!=null && giftBagId == model.getGoods().getId()) {
										iterator.remove();
									}
								}
							}
					}
					// The adapter is refreshed even when nothing was removed.
					adapter.notifyDataSetChanged();
					
				} else {
					return;
				}
				break;
			case 200: // 文章详情
				if (data != null && data.getBundleExtra("data") != null) {
					Bundle bunRet = data.getBundleExtra("data");
					boolean isArticleCollected = bunRet.getBoolean(
							"isCollected", true);
					int articleId = bunRet.getInt("id", 0);

					if (!isArticleCollected) { // 是否收藏状态
							// As with gifts, removal needs the articles tab to be current and a
							// non-zero id. It compares against the nested article's id, and every
							// matching entry is removed.
							if (type == 2 && articleId != 0) {
								Iterator<FavoriteModel> iterator = articleList
										.iterator();
								//通过迭代器进行删除，有效防止因为删除导致的IndexOutOfBoundsException异常
								while (iterator.hasNext()) {
									FavoriteModel model = iterator.next();
									if (model!=null && model.getArticles()!=null && articleId == model.getArticles().getId()) {
										iterator.remove();
									}
								}
							}
					}
					adapter.notifyDataSetChanged();
					
				} else {
					return;
				}
				break;
				
				// Unknown request codes fall through to showEmptyView, so a result with RESULT_OK
				// still refreshes the empty panel for the current tab.
				default:
					break;
			}
			//空视图的展示是根据指定type进行展示的
			showEmptyView();
		}
	}
}
