/*
 * Shows the signed-in user's favourites, either goods in a grid (favouriteType 1) or articles in a
 * list (any other type), with pull-to-refresh and load-more paging. onCreateContent reads the
 * type, registers a refresh broadcast receiver, picks the layout, then runs initViews and
 * initListeners in that order. A pull calls loadFavourites(false), which restarts from cursor "0"
 * and replaces the shared favorites list. A load-more calls loadFavourites(true), which sends the
 * last favourite's id as the cursor and appends. After each success the visible adapter is rebuilt
 * from the whole favorites list, and item clicks look up favorites by the clicked position.
 */
package com.dorvevik.mind.Ui.UserCenter.activity.MyFavourite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.GridViewWithHeaderAndFooter;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.dorvevik.mind.Api.model.RelationGoods;
import com.dorvevik.mind.MindApplication;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.Article.ArticleDetailActivity;
import com.dorvevik.mind.Ui.BaseUi.EmptyView;
import com.dorvevik.mind.Ui.goods.GoodsDetailActivity;
import com.dorvevik.mind.adapter.ArticleAdapter;
import com.dorvevik.mind.adapter.GoodsAdapter;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.model.ArticleModel;
import com.dorvevik.mind.model.FavoriteModel;
import com.dorvevik.mind.model.FavouriteUtils;
import com.dorvevik.mind.model.GoodsModel;
import com.dorvevik.mind.model.NetListener;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.widget.ViewPagerIndicator.BaseFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This is FavouriteListFragment
 */

public class FavouriteListFragment extends BaseFragment {
    /**
     * Bound to the grid or the list layout depending on favouriteType; it carries both the pull
     * handler and the load-more listener.
     */
    private PtrClassicFrameLayout refreshLayout;
    private GridViewWithHeaderAndFooter gridView;
    private ArticleAdapter listAdapter;
    private ListView listView;
    private RelativeLayout container;
    /**
     * Holds every page loaded since the last full reload; adapters are always rebuilt from this
     * list, never from one page alone.
     */
    private ArrayList<FavoriteModel> favorites = new ArrayList<FavoriteModel>();
    private EmptyView emptyView;
    private GoodsAdapter gridAdapter;
    /**
     * 1 selects the goods grid and any other value the article list; the pager passes 2 for
     * articles and 1 for goods.
     */
    private int favouriteType = 0;
    /**
     * Paging cursor sent to the server: "0" for the first page, otherwise the id of the last
     * loaded favourite.
     */
    private String lastId = "0";


    @SuppressLint("ValidFragment")
    public FavouriteListFragment() {
    }


    /**
     * refresh is true for a load-more (append the next page) and false for a pull or auto-refresh
     * (reload from the start).
     */
    private void loadFavourites(final boolean refresh) {
        // Cancels requests tied to this fragment, so a pending pull and a new load-more are not
        // both in flight.
        ApiClient.cancelRequests(this);
        if (!refresh) {
            lastId = "0";
        } else if (favorites == null || favorites.size() == 0) {
            lastId = "0";
        } else {
            // Example: if the last loaded favourite has id 57, lastId becomes "57"; this is the
            // FavoriteModel id, not the goods or article id.
            lastId = favorites.get(favorites.size() - 1).getId() + "";
        }
        FavouriteUtils.getFavouriteListByType(getActivity(), this, getUserToken(), lastId,
                favouriteType + "", new NetListener() {
                    @Override
                    public void onError(RequestError error) {
                        // A load can be started from the empty view's own refresh layout or from
                        // the main one, so whichever is spinning is stopped.
                        if (emptyView.refreshLayout.isRefreshing()) {
                            emptyView.refreshLayout.refreshComplete();
                        }
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.refreshComplete();
                        }
                        // Only a load-more leaves the footer open; passing false ends it and
                        // reports no further data.
                        if (refresh) {
                            refreshLayout.loadMoreComplete(false);
                        }
                        // The response can arrive after the fragment is detached, when
                        // getActivity() is null, so the toast is skipped then.
                        if (getActivity() != null && error != null) {
                            String msg = error.toString();
                            if (!TextUtils.isEmpty(msg)) {
                                showToast(msg);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(Object result) {
                        if (emptyView.refreshLayout.isRefreshing()) {
                            emptyView.refreshLayout.refreshComplete();
                        }
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.refreshComplete();
                        }
                        try {
                            // A result that is not a JSONObject throws ClassCastException, which
                            // the catch block below swallows.
                            JSONObject dataObj = (JSONObject) result; /*返回的总数据*/

                            String status = dataObj.optString("status");   /*返回接口的状态*/
                            // Any status other than "200" is treated as a failure, with no message
                            // shown; only a load-more footer is closed.
                            if ("200".equals(status)) {

                                JSONObject dataResult = dataObj.optJSONObject("data"); /*返回的成功数据entity*/
                                // A missing "data" object makes dataResult null, and the resulting
                                // NullPointerException also ends in the catch block.
                                JSONArray articles = dataResult.optJSONArray("list");  /*返回entity里的数据*/

                                ArrayList<FavoriteModel> temp_articles = null;
                                // Goods favourites arrive as RelationGoods and are mapped by hand
                                // into a FavoriteModel wrapping a GoodsModel; articles use
                                // FavoriteModel's own parser.
                                if (1 == favouriteType) {
                                    Type jsonType = new com.google.gson.reflect.TypeToken<List<RelationGoods>>() {
                                    }.getType();
                                    List<RelationGoods> dates = (List<RelationGoods>) new Gson().fromJson(articles.toString(), jsonType);
                                    temp_articles = new ArrayList<>();
                                    for (RelationGoods data : dates) {
                                        FavoriteModel model = new FavoriteModel();
                                        GoodsModel goodsModel = new GoodsModel();

                                        goodsModel.setId(data.getGid());
                                        goodsModel.setName(data.getGoods_name());
                                        // Rounds to two decimals by formatting and parsing back,
                                        // e.g. 19.999 becomes "20.00" and then 20.0; Locale.US
                                        // keeps a dot as the decimal separator so parseDouble
                                        // accepts the text.
                                        goodsModel.setPrice(Double.parseDouble(String.format(Locale.US, "%.2f", data.getPrice())));
                                        goodsModel.setDisPrice(Double.parseDouble(String.format(Locale.US, "%.2f", data.getDiscount_price())));
                                        // Market price arrives as a string and is parsed first; a
                                        // non-numeric value throws and discards the whole page
                                        // through the catch block.
                                        goodsModel.setMarketPrice(Double.parseDouble(String.format(Locale.US, "%.2f", Double.parseDouble(data.getMarket_price()))));
                                        // Collect count and goods_outer are strings too; a
                                        // non-integer value aborts the page the same way.
                                        goodsModel.setCollectNum(Integer.parseInt(data.getCollect_num()));
                                        goodsModel.setGoodsOut(Integer.parseInt(data.getGoods_outer()));
                                        goodsModel.setSubTitle(data.getGoods_subtitle());
                                        goodsModel.setGoodsId(data.getGid());
                                        goodsModel.setCollectStatus(data.is_collect());
                                        goodsModel.setImagUrl(data.getGoods_image());

                                        // The favourite's own id is what loadFavourites later
                                        // sends as the paging cursor.
                                        model.setId(data.getId());
                                        model.setGoods(goodsModel);
                                        temp_articles.add(model);
                                    }
                                } else {
                                    temp_articles = FavoriteModel.parseJSONDataForArticle(articles);
                                }

                                if (null != temp_articles) {
                                    // A full reload replaces the list and turns load-more back on,
                                    // since an earlier short page may have switched it off.
                                    if (!refresh) {
                                        favorites.clear();
                                        favorites.addAll(temp_articles);
                                        refreshLayout.setLoadMoreEnable(true);
                                    } else {
                                        favorites.addAll(temp_articles);
                                    }
                                    // Page size 10 decides whether more pages exist: 7 items pass
                                    // false and close load-more, while exactly 10 pass true, so
                                    // one more request is allowed even if it comes back empty.
                                    if (temp_articles.size() < 10) {
                                        refreshLayout.loadMoreComplete(false);
                                    } else {
                                        refreshLayout.loadMoreComplete(true);
                                    }
                                } else {
                                    if (refresh) {
                                        refreshLayout.loadMoreComplete(false);
                                    }
                                }
                                // The goods grid gets only entries that carry a GoodsModel, and
                                // the article list only entries that carry an ArticleModel.
                                if (1 == favouriteType) {
                                    ArrayList<GoodsModel> goodsList = new ArrayList<>();
                                    for (int i = 0; i < favorites.size(); i++) {
                                        FavoriteModel favoriteModel = favorites.get(i);
                                        if (null != favoriteModel.getGoods())
                                            goodsList.add(favoriteModel.getGoods());
                                    }
                                    gridAdapter.setGoods(goodsList);
                                } else {
                                    ArrayList<ArticleModel> articleList = new ArrayList<>();
                                    for (int i = 0; i < favorites.size(); i++) {
                                        FavoriteModel favoriteModel = favorites.get(i);
                                        if (favoriteModel.getArticles() != null)
                                            articleList.add(favoriteModel.getArticles());
                                    }
                                    listAdapter.setArticles(articleList);
                                }
                            } else {
                                if (refresh) {
                                    refreshLayout.loadMoreComplete(false);
                                }
                            }
                        } catch (Exception ex) {
                            if (refresh) {
                                refreshLayout.loadMoreComplete(false);
                            }
                        }
                    }
                });
    }

    private void initViews() {
        // The empty view is built in code and added to the container; its refresh layout becomes
        // the list's or grid's empty view, so a pull still works when nothing is shown.
        emptyView = new EmptyView(getActivity());
        emptyView.emptyImageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.cry1));
        if (favouriteType == 1) {
            // The grid layout is used for goods; its top margin is set to 0 and its title bar is
            // hidden below.
            refreshLayout = (PtrClassicFrameLayout) findView(R.id.base_grid_refersh_layout_ptrClassicFrameLayout);
            refreshLayout.disableWhenHorizontalMove(true);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) refreshLayout.getLayoutParams();
            layoutParams.topMargin = 0;
            gridView = (GridViewWithHeaderAndFooter) findView(R.id.base_grid_refersh_layout_gridView);
            LayoutInflater.from(getContext()).inflate(R.layout.header_list, null);

            gridAdapter = new GoodsAdapter(getActivity());
            gridView.setAdapter(gridAdapter);
            emptyView.emptyTextView.setText("报告大王，礼品被妖精抓走了!");

            gridView.setEmptyView(emptyView.refreshLayout);
            container = (RelativeLayout) findView(R.id.base_grid_refersh_layout_relativeLayout);
            View titler = findView(R.id.title_bar);
            titler.setVisibility(View.GONE);
        } else {
            refreshLayout = (PtrClassicFrameLayout) findView(R.id.base_list_refersh_layout_ptrClassicFrameLayout);
            refreshLayout.disableWhenHorizontalMove(true);
            listView = (ListView) findView(R.id.base_list_refersh_layout_listView);
            listView.setDividerHeight(0);
            // 5 dp of side padding, converted to pixels for the current screen density.
            listView.setPadding(AppUtils.dpToPx(5, getActivity()), 0, AppUtils.dpToPx(5, getActivity()), 0);
            listAdapter = new ArticleAdapter(getActivity());
            listView.setAdapter(listAdapter);
            emptyView.emptyTextView.setText("报告大王，攻略被妖精抓走了!");
            listView.setEmptyView(emptyView.refreshLayout);
            container = (RelativeLayout) findView(R.id.base_list_refersh_layout_relativeLayout);
        }
        container.addView(emptyView);
        // The first load runs through autoRefresh after 150 ms, which fires the PtrHandler set in
        // initListeners; that handler is in place because onCreateContent calls initListeners
        // right after initViews.
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh(true);
            }
        }, 150);
    }

    private void initListeners() {
        // A pull on the empty view reloads from the start, the same as a pull on the main layout.
        emptyView.refreshLayout.setPtrHandler(new com.chanven.lib.cptr.PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadFavourites(false);
            }
        });

        if (favouriteType != 1) {
            listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Rejects positions outside favorites, e.g. position 5 when only 5 items (0 to
                    // 4) are loaded.
                    if (i < 0 || i > favorites.size() - 1) {
                        return;
                    }
                    FavoriteModel model = favorites.get(i);
                    if (null != model) {
                        Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
                        // Type 2 articles open through openActivity. Others with no sub-cover hand
                        // the row's image drawable through MindApplication.defaultAvatar and the
                        // row's top offset as "imgY", and start the activity with startActivity.
                        // This branch assumes getArticles() is not null.
                        if (model.getArticles().getType() == 2) {
                            intent.putExtra("article_id", model.getArticles().getId());
                            openActivity(intent);
                        } else {
                            if (TextUtils.isEmpty(model.getArticles().getSubCover())) {
                                ImageView imageView = (ImageView) view.findViewById(R.id.item_article_image);
                                Drawable drawable = imageView.getDrawable();
                                MindApplication.getInstance().defaultAvatar = drawable;
                                intent.putExtra("imgY", view.getTop());
                                intent.putExtra("article_id", model.getArticles().getId());
                                startActivity(intent);
                            } else {
                                intent.putExtra("article_id", model.getArticles().getId());
                                openActivity(intent);
                            }
                        }
                    }
                }
            });
        } else {
            gridView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Goods open their detail page with request code 100, keyed by the goods id.
                    if (position < 0 || position > favorites.size() - 1) {
                        return;
                    }
                    FavoriteModel model = favorites.get(position);
                    Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                    intent.putExtra("goods_id", model.getGoods().getId());
                    openActivityForResult(intent, 100);
                }
            });
        }
        refreshLayout.setPtrHandler(new com.chanven.lib.cptr.PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadFavourites(false);
            }
        });
        // Load-more appends by passing true, so lastId becomes the last loaded favourite's id.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                loadFavourites(true);
            }
        });
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        if (getArguments() != null) {
            // Missing "position" gives 1 (goods); with no arguments at all favouriteType stays 0
            // and the article list is used.
            favouriteType = getArguments().getInt("position", 1);
        }
        IntentFilter intentFilter = new IntentFilter();
        // Any broadcast with this action triggers a full reload 150 ms later; the receiver is
        // registered on the host activity and removed in onDestroy.
        intentFilter.addAction("cn.dorvevik.mind.broadcastreceiverregister.REFRESHGOODS");
        intentFilter.setPriority(Integer.MAX_VALUE);
        getActivity().registerReceiver(refreshReceiver, intentFilter);
        // The layout must be set before initViews, because initViews finds its views by id in it.
        if (favouriteType == 1) {
            setContentView(R.layout.base_grid_refersh_layout);
        } else {
            setContentView(R.layout.base_list_refersh_layout);
        }
        initViews();
        initListeners();
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses the same delayed autoRefresh as the first load, so the pull handler reloads
            // from cursor "0".
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.autoRefresh(true);
                }
            }, 150);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 200 is handled. When an article is reported as no longer collected it
        // is dropped from favorites, and the article adapter is then rebuilt.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 200:
                    if (data != null) {
                        Bundle bundle = data.getBundleExtra("data");
                        if (bundle != null) {
                            boolean isCollected = bundle.getBoolean("isCollected", true);
                            // id 0 is read as "no id given", so nothing is removed.
                            int id = bundle.getInt("id", 0);
                            // Example: isCollected false, favouriteType 2 and id 42 remove every
                            // favourite whose article id is 42; the iterator lets entries be
                            // removed while looping.
                            if (!isCollected && favouriteType == 2 && id != 0) {
                                Iterator<FavoriteModel> iterator = favorites.iterator();
                                while (iterator.hasNext()) {
                                    FavoriteModel model = iterator.next();
                                    if (model != null && model.getArticles() != null) {
                                        if (id == model.getArticles().getId()) {
                                            iterator.remove();
                                        }
                                    }
                                }
                            }
                            ArrayList<ArticleModel> articleList = new ArrayList<>();
                            for (int i = 0; i < favorites.size(); i++) {
                                FavoriteModel favoriteModel = favorites.get(i);
                                if (favoriteModel.getArticles() != null)
                                    articleList.add(favoriteModel.getArticles());
                            }
                            listAdapter.setArticles(articleList);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // emptyView is set only in initViews, which runs after the receiver was registered, so a
        // non-null emptyView means there is a receiver to unregister.
        if (emptyView != null) {
            getActivity().unregisterReceiver(refreshReceiver);
        }
        super.onDestroy();
    }
}
