/*
 * Shows paged goods search results in a grid with pull-to-refresh and load-more, filtered by
 * keyword, gender and a price range. The paging follows the same flow as the article search:
 * refresh calls loadData(false) and restarts at page 1, load-more calls loadData(true), and the
 * callback merges pages into goodsList and uses a page size of 10 to decide whether more may
 * exist. onActivityCreated builds the views, which posts a delayed auto-refresh, then reads the
 * keyword from the intent and attaches listeners; because the posted runnable cannot run until
 * this method returns, the first request already carries the keyword. Tapping an item opens the
 * goods detail screen for a result, and onActivityResult copies any favourite change made there
 * back into the matching grid item.
 */
package com.dorvevik.mind.Ui.ArticleAndGoods;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.GridViewWithHeaderAndFooter;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.EmptyView;
import com.dorvevik.mind.Ui.BaseUi.SupportBaseFragment;
import com.dorvevik.mind.Ui.goods.GoodsDetailActivity;
import com.dorvevik.mind.adapter.GoodsAdapter;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.model.GoodsModel;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.ApiConfig;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchGoodsFragment extends SupportBaseFragment {
    private GoodsAdapter adapter;
    private GridViewWithHeaderAndFooter gridView;
    private EmptyView emptyView;
    private ArrayList<GoodsModel> goodsList = new ArrayList<>();
    private RelativeLayout container;
    private PtrClassicFrameLayout refreshLayout;
    /**
     * Null when the "title" extra is absent; it is sent as-is with each request.
     */
    public String keyword;
    public String pageNumber = "1";
    /**
     * Weak reference to the activity, used as the Intent context and to check that the activity is
     * still alive before the error toast.
     */
    private WeakReference<Context> contextRef;

    /**
     * Public filter values read on every loadData call; a caller can change them and call
     * loadData(false) to search again from page 1.
     */
    public String gender = "0";
    public String minPrice = "0";
    public String maxPrice = "99999999999";

    private void readGoodsFromIntent() {
        // Runs from onActivityCreated, so getActivity() is attached here.
        Intent intent = getActivity().getIntent();
        if (intent == null) {
            return;
        }
        keyword = intent.getStringExtra("title");
    }

    private void initViews() {
        refreshLayout = (PtrClassicFrameLayout) findViewSafely(R.id.base_grid_refersh_layout_ptrClassicFrameLayout);
        // Keeps horizontal swipes from being taken as a pull-down.
        refreshLayout.disableWhenHorizontalMove(true);
        gridView = (GridViewWithHeaderAndFooter) findViewSafely(R.id.base_grid_refersh_layout_gridView);
        gridView.setHorizontalSpacing(8);
        gridView.setVerticalSpacing(8);
        gridView.setPadding(AppUtils.dpToPx(5, getActivity()), 0,
                AppUtils.dpToPx(5, getActivity()), 0);
        adapter = new GoodsAdapter(getActivity());
        gridView.setAdapter(adapter);
        // The empty view has its own refresh layout, set as the grid's empty view so a pull still
        // works with no results.
        emptyView = new EmptyView(getActivity());
        emptyView.emptyImageView.setImageDrawable(ContextCompat.getDrawable
                (getActivity(),R.mipmap.cry1));
        emptyView.emptyTextView.setText("\u62a5\u544a\u5927\u738b\uff0c\u793c\u54c1\u88ab\u5996\u7cbe\u6293\u8d70\u4e86!");
        gridView.setEmptyView(emptyView.refreshLayout);
        container = (RelativeLayout) findViewSafely(R.id.base_grid_refersh_layout_relativeLayout);
        container.addView(emptyView);
        // Start the first search once the layout is ready
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh(true);
            }
        }, 150L);
    }

    private void initListeners() {
        // Both refresh layouts lead to loadData(false), so either pull restarts at page 1.
        emptyView.refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                loadData(false);
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // An out-of-range position makes get throw; the catch below swallows it.
                    GoodsModel model = goodsList.get(position);
                    Intent intent = new Intent();
                    Bundle data = new Bundle();
                    // Items with id 0 fall back to their gId as the goods id passed to the detail
                    // screen.
                    data.putInt("goods_id", (model.getId() == 0 ? model.getgId() : model.getId()));
                    intent.putExtras(data);
                    intent.setClass(contextRef.get(), GoodsDetailActivity.class);
                    // Request code 2005 is the one onActivityResult checks when syncing favourite
                    // state.
                    startActivityForResultWithAnim(intent, 2005);
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("good_id", ""+model.getId());
                    MobclickAgent.onEvent(getActivity(),"selectgift_giftlist_click",params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                loadData(false);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                loadData(true);
            }
        });
    }

    public void loadData(final boolean loadMore) {
        // Cancels earlier requests tagged with this fragment so only the newest page is applied.
        ApiClient.cancelRequests(SearchGoodsFragment.this);
        if (!loadMore) {
            pageNumber = "1";
        } else {
            // Load-more on an empty list starts over at page 1; otherwise page "2" becomes "3".
            if (goodsList != null && goodsList.size() > 0) {
                pageNumber = "" + (Integer.parseInt(pageNumber) + 1);
            } else {
                pageNumber = "1";
            }
        }

        Map<String, String> params = new HashMap<String, String>();
        if (getDbUser() != null) {
            params.put("token", getDbUser().getToken());
        }
        params.put("words", keyword);
        params.put("type","r");
        params.put("gender", gender);
        params.put("min_price", minPrice);
        params.put("max_price", maxPrice);
        params.put("page", pageNumber);
        // The page size of 10 matches the short-page check in the success callback.
        params.put("size", String.valueOf(10));
        ApiClient.postWithUrl(getActivity(), "", false, SearchGoodsFragment.this, params,
                ApiConfig.buildUrl("v1/search/goods"), new RequestCallback() {
                    @Override
                    public void requestError(RequestError error) {
                        // Either refresh layout may have started this request, so both spinners
                        // are checked.
                        if (emptyView.refreshLayout.isRefreshing()) {
                            emptyView.refreshLayout.refreshComplete();
                        }
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.refreshComplete();
                        }
                        if(loadMore){
                            refreshLayout.loadMoreComplete(false);
                        }
                        // The toast is skipped once the activity is gone, but the spinners are
                        // still stopped first.
                        if (contextRef == null || contextRef.get() == null || error == null) {
                            return;
                        }
                        String msg = error.toString();
                        if (!TextUtils.isEmpty(msg)) {
                            showToast(msg);
                        }
                    }

                    @Override
                    public void requestSuccess(JSONObject jsonObject) {
                        // Token expiry and renewal are handled before the grid is updated.
                        AuthUtil.logoutIfExpired(getActivity(), jsonObject);
                        AuthUtil.saveTokenFromResponse(getActivity(), jsonObject, getDbUser());
                        if (emptyView.refreshLayout.isRefreshing()) {
                            emptyView.refreshLayout.refreshComplete();
                        }
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.refreshComplete();
                        }
                        try {
                            String status = jsonObject.optString("status");
                            if ("200".equals(status)) {
                                JSONObject data = jsonObject.optJSONObject("data");
                                JSONArray list = data.optJSONArray("list");
                                ArrayList<GoodsModel> tempGoods = GoodsModel.parseSearchJson(list);
                                if (tempGoods != null && tempGoods.size() > 0) {
                                    // Refresh replaces the results and re-enables load-more, while
                                    // load-more appends.
                                    if (!loadMore) {
                                        goodsList.clear();
                                        goodsList.addAll(tempGoods);
                                        refreshLayout.setLoadMoreEnable(true);
                                    } else {
                                        goodsList.addAll(tempGoods);
                                    }
                                    // Fewer than 10 items marks the last page: 4 items gives
                                    // false, and 10 gives true, even if the next request then
                                    // comes back empty.
                                    if (tempGoods.size() < 10) {
                                        refreshLayout.loadMoreComplete(false);
                                    } else {
                                        refreshLayout.loadMoreComplete(true);
                                    }
                                } else {
                                    if (loadMore) {
                                        refreshLayout.loadMoreComplete(false);
                                    }
                                }
                                adapter.setGoods(goodsList);
                            } else if (loadMore) {
                                refreshLayout.loadMoreComplete(false);
                            }
                        } catch (Exception e) {
                            if (loadMore) {
                                refreshLayout.loadMoreComplete(false);
                            }
                        }
                    }
                });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        contextRef = new WeakReference<Context>(getActivity());
        initViews();
        readGoodsFromIntent();
        initListeners();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The detail screen returns a "data" bundle holding the goods "id" and its "isCollected"
        // flag; a missing bundle or an id of 0 leaves the grid unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2005) {
                if (goodsList == null) {
                    return;
                }
                Bundle bundle = data.getBundleExtra("data");
                if (bundle == null) {
                    return;
                }
                int id = bundle.getInt("id", 0);
                if (id == 0) {
                    return;
                }
                GoodsModel model = null;
                // Linear search by id skipping null entries; only the first match is updated.
                for (int i = 0; i < goodsList.size(); i++) {
                    if (goodsList.get(i) == null) {
                        continue;
                    }
                    if (goodsList.get(i).getId() == id) {
                        model = goodsList.get(i);
                        break;
                    }
                }
                if (model == null) {
                    return;
                } else {
                    // Sync the favourite state changed on the detail screen
                    boolean isCollected = bundle.getBoolean("isCollected", model.isCollectStatus());
                    if (isCollected != model.isCollectStatus()) {
                        model.setCollectStatus(isCollected);
                        if (isCollected) {
                            // Adjusts the shown count locally: 5 becomes 6 when collected and 4
                            // when uncollected; a count of 0 that is uncollected would become -1
                            // and is clamped back to 0 below.
                            model.setCollectNum(model.getCollectNum() + 1);
                        } else {
                            model.setCollectNum(model.getCollectNum() - 1);
                        }
                        if (model.getCollectNum() < 0) {
                            model.setCollectNum(0);
                        }

                        // Redraws the grid so the changed item shows its new favourite state and
                        // count.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        return;
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; views are looked up later in onActivityCreated, once this view
        // exists.
        return inflater.inflate(R.layout.base_grid_refersh_layout, container, false);
    }

    @Override
    public void onDestroyView() {
        if (gridView != null) {
            // Clears the grid's scroll listener and cancels requests before super tears the view
            // down.
            gridView.setOnScrollListener(null);
        }
        ApiClient.cancelRequests(this);
        super.onDestroyView();
    }
}
