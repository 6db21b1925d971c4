/*
 * Shows a pull-to-refresh grid of goods, loaded by tag id or by goods code with a chosen sort
 * order and paged by the last item's id. onCreate reads the extras, builds the title bar with back
 * and sort buttons, sets up the grid and an empty view, and starts an automatic refresh 150 ms
 * later. Pull-to-refresh on either the grid or the empty view, and load-more, all go through
 * getNetData. A successful reply replaces or extends goodsData, which is then handed to the
 * adapter. Tapping an item opens GoodsDetailActivity, and its result updates that item's collect
 * state and count in place.
 */
package com.dorvevik.mind.Ui.goods;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.GridViewWithHeaderAndFooter;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.BaseUi.EmptyView;
import com.dorvevik.mind.Ui.popup.SortPopup;
import com.dorvevik.mind.adapter.GoodsAdapter;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.model.GoodsModel;
import com.dorvevik.mind.model.GoodsUtil;
import com.dorvevik.mind.model.NetListener;
import com.dorvevik.mind.util.AppUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class GoodsListActivity extends BaseFragmentActivity {

	private GridViewWithHeaderAndFooter gridView;
	private PtrClassicFrameLayout ptrClassicFrameLayout;
	private EmptyView emptyView;
	private GoodsAdapter adapter;
	/**
	 * Backs the grid; the click handler and onActivityResult index and search this list.
	 */
	private ArrayList<GoodsModel> goodsData = new ArrayList<GoodsModel>();
	/**
	 * Paging cursor sent with each request: "0" for the first page, otherwise the id of the last
	 * loaded item.
	 */
	private String lastId;
	private String code;
	private RelativeLayout relativeLayout;
	private String tagId;
	private SortPopup sortPopupWindow;
	/**
	 * Sort code passed unchanged to the request; the popup sets it to "1", "2" or "3".
	 */
	private String sort = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_grid_refersh_layout);
		dealIntent();
		initTitle();
		initViews();
		initListener();
	}

	/**
	 * 处理Intent获取参数
	 */
	private void dealIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			code = intent.getStringExtra("goods_code");
			tagId = intent.getStringExtra("tag_id");
			// getStringExtra yields null when the extra is missing, so the default "0" for sort is
			// kept in that case.
			String sortExtra = intent.getStringExtra("sort");
			if (sortExtra != null) {
				sort = sortExtra;
			}
		} else {
			showToast("参数传递出错");
			AppUtils.returnToMainOrFinish(this);
		}
	}

	private SortPopup.SortCallback sortListener = new SortPopup.SortCallback() {

		@Override
		public void onSortSelected(int index) {
			// Maps the popup row to a sort code: row 0 gives "2", row 1 gives "1", row 2 gives
			// "3". Any other row, such as 3, keeps the current code but still refreshes.
			switch (index) {
			case 0:
				sort = "2";
				break;
			case 1:
				sort = "1";
				break;
			case 2:
				sort = "3";
				break;
			default:
				break;
			}
			// After 150 ms autoRefresh(true) starts the grid's pull-to-refresh, whose handler
			// reloads the first page with the new sort.
			ptrClassicFrameLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					ptrClassicFrameLayout.autoRefresh(true);
				}
			}, 150L);
		}
	};

	private void initTitle() {
		find(R.id.title_bar).setBackgroundColor(
				ContextCompat.getColor(this, R.color.white));
		setLeftButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.returnToMainOrFinish(GoodsListActivity.this);
			}
		});
		setRightButton(R.mipmap.sort_icon, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is built once and reused, so its callback and items are set only on
				// first use.
				if (sortPopupWindow == null) {
					sortPopupWindow = new SortPopup(getContext(), 3);
					sortPopupWindow.setCallback(sortListener);
					sortPopupWindow.setItems(new String[]{"按热度","按新鲜度","按价格","默认"});
				}
				if (!sortPopupWindow.isShowing()) {
					sortPopupWindow.showAtLocation(ptrClassicFrameLayout,
							Gravity.CENTER, 0, 0);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a popup that is still showing when the activity goes away.
		if (sortPopupWindow != null && sortPopupWindow.isShowing()) {
			sortPopupWindow.dismiss();
		}
	}

	private void initViews() {
		ptrClassicFrameLayout = (PtrClassicFrameLayout) find(R.id.base_grid_refersh_layout_ptrClassicFrameLayout);
		ptrClassicFrameLayout.disableWhenHorizontalMove(true);

		gridView = (GridViewWithHeaderAndFooter) find(R.id.base_grid_refersh_layout_gridView);
		gridView.setHorizontalSpacing(8);
		gridView.setVerticalSpacing(8);
		gridView.setPadding(AppUtils.dpToPx(5, this), 0,
				AppUtils.dpToPx(5, this), 0);
		adapter = new GoodsAdapter(this);
		gridView.setAdapter(adapter);

		emptyView = new EmptyView(this);
		emptyView.emptyImageView.setImageDrawable(
				ContextCompat.getDrawable(this, R.mipmap.cry1));
		emptyView.emptyTextView.setText("报告大王，礼品被妖精抓走了!");
		// The grid shows the empty view's refresh layout whenever the adapter has no items.
		gridView.setEmptyView(emptyView.refreshLayout);

		relativeLayout = (RelativeLayout) find(R.id.base_grid_refersh_layout_relativeLayout);
		// The empty view is added to the page's RelativeLayout so it is part of the shown layout.
		relativeLayout.addView(emptyView);
		// First load: starts the pull-to-refresh, which fetches page one through initListener's
		// handler.
		ptrClassicFrameLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				ptrClassicFrameLayout.autoRefresh(true);
			}
		}, 150L);
	}

	private void initListener() {
		//空布局的下拉刷新
		emptyView.refreshLayout.setPtrHandler(new com.chanven.lib.cptr.PtrDefaultHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
				getNetData(false);
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				try {
					// arg2 is the clicked position, used as an index into goodsData; any
					// exception, such as an out-of-range index, is printed and the click does
					// nothing.
					GoodsModel goodsModel = goodsData.get(arg2);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("goods_id", goodsModel.getId());
					intent.putExtras(bundle);
					intent.setClass(getContext(), GoodsDetailActivity.class);
					// Request code 2005 is what onActivityResult matches to apply the detail
					// page's collect changes.
					startAnimatedActivityForResult(intent, 2005);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		ptrClassicFrameLayout.setPtrHandler(new com.chanven.lib.cptr.PtrDefaultHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
				getNetData(false);
			}
		});
		ptrClassicFrameLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

			@Override
			public void loadMore() {
				getNetData(true);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 2005) {
				if (null != goodsData) {
					Bundle bundle = data.getBundleExtra("data");
					if (null != bundle) {
						// An id of 0, also the default when the key is missing, means there is
						// nothing to update.
						int id = bundle.getInt("id", 0);
						if (0 != id) {
							GoodsModel model = null;
							for (int i = 0; i < goodsData.size(); i++) {
								if (null != goodsData.get(i) && goodsData.get(i).getId() == id) {
									model = goodsData.get(i);
									break;
								}
							}
							if (null != model) {
								// Defaults to the model's current state, so a missing key leaves
								// the item unchanged.
								boolean isCollected = bundle.getBoolean("isCollected", model.isCollectStatus());
								if (isCollected != model.isCollectStatus()) {
									model.setCollectStatus(isCollected);
									if (isCollected) {
										// Example: a count of 5 becomes 6 on collecting and 4 on
										// uncollecting; a count of 0 that drops to -1 is clamped
										// back to 0 below.
										model.setCollectNum(model.getCollectNum()+1);
									} else {
										model.setCollectNum(model.getCollectNum()-1);
									}
									if (model.getCollectNum() < 0) {
										model.setCollectNum(0);
									}
									if (null != adapter) {
										adapter.notifyDataSetChanged();
									}
								}
							}
						}
					}
				}
			}
		}
	}

	private void getNetData(final boolean isLoadMore) {
		// Calls ApiClient.cancelRequests with this activity before building the new request.
		ApiClient.cancelRequests((Object) this);
		NetListener netListener = new NetListener() {

			@Override
			public void onError(RequestError error) {
				// Either refresh layout may have started this request, so both are stopped if they
				// are refreshing.
				if (emptyView.refreshLayout.isRefreshing()) {
					emptyView.refreshLayout.refreshComplete();
				}
				if (ptrClassicFrameLayout.isRefreshing()) {
					ptrClassicFrameLayout.refreshComplete();
				}
				if (isLoadMore) {
					// Stops load-more with false, the same value used below when no further page
					// is expected.
					ptrClassicFrameLayout.loadMoreComplete(false);
				}
				if (null != error) {
					String message = error.toString();
					if (!TextUtils.isEmpty(message)) {
						showToast(message);
					}
				}
			}

			@Override
			public void onSuccess(Object obj) {
				if (emptyView.refreshLayout.isRefreshing()) {
					emptyView.refreshLayout.refreshComplete();
				}
				if (ptrClassicFrameLayout.isRefreshing()) {
					ptrClassicFrameLayout.refreshComplete();
				}
				JSONObject jsonObject = (JSONObject) obj;
				try {
					// Only status "200" is handled; any other status leaves the list as it was and
					// does not end a load-more.
					if ("200".equals(jsonObject.optString("status"))) {
						JSONObject json = jsonObject.optJSONObject("data");
						String title = json.optString("title");
						if (!TextUtils.isEmpty(title)) {
							setCustomTitle(title);
						}
						ArrayList<GoodsModel> goods = GoodsModel
								.parseJSONDataForList(json.optJSONArray("list"));
						// An empty page keeps the current list; during load-more it also ends
						// paging with false.
						if (null == goods || goods.size() == 0) {
							if (isLoadMore) {
								ptrClassicFrameLayout.loadMoreComplete(false);
							}
						} else {
							// A refresh replaces the whole list and turns load-more back on;
							// load-more appends.
							if (!isLoadMore) {
								goodsData.clear();
								goodsData.addAll(goods);
								ptrClassicFrameLayout.setLoadMoreEnable(true);
							} else {
								goodsData.addAll(goods);
							}
							// Fewer than 10 items is taken as the last page, e.g. 7 items gives
							// loadMoreComplete(false) and 10 gives loadMoreComplete(true).
							if (goods.size() < 10) {
								ptrClassicFrameLayout.loadMoreComplete(false);
							} else {
								ptrClassicFrameLayout.loadMoreComplete(true);
							}
						}
						// The adapter gets the same goodsData list after every successful "200"
						// reply.
						adapter.setGoods(goodsData);
					}
				} catch (Exception e) {
					// A parse failure, such as a missing "data" object, ends a pending load-more
					// with false.
					if (isLoadMore) {
						ptrClassicFrameLayout.loadMoreComplete(false);
					}
				}
			}
		};
		// Example: when load-more runs and the last loaded item has id 57, lastId is "57"; a
		// refresh or an empty list sends "0".
		if (!isLoadMore) {
			lastId = "0";
		} else {
			if (goodsData != null && goodsData.size() > 0) {
				lastId = goodsData.get(goodsData.size() - 1).getId() + "";
			} else {
				lastId = "0";
			}
		}
		// A non-empty tagId takes precedence; otherwise the goods code is used.
		if (!TextUtils.isEmpty(tagId)) {
			GoodsUtil.goodsByTagId(getContext(),
					getDbUser(), tagId, isLoadMore, lastId, sort, netListener);
		} else {
			GoodsUtil.goodsByCode(getContext(),
					getDbUser(), code, isLoadMore, lastId, sort, netListener);
		}
	}
}
