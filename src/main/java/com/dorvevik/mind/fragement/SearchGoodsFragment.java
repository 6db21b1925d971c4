/*
 * Shows goods search results in a pull-to-load list, with sort tabs fetched from the server. The
 * same tabs fill two indicators, one in the list header and one in the content layout. Picking a
 * tab in either resets paging and loads page 0, and a pull from the end loads the next page. A
 * request counter drops callbacks from superseded requests. The no-result view shows when the
 * first page came back empty and the list is at its top.
 */
package com.dorvevik.mind.fragement;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.R;
import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.entity.ApiResult3;
import com.dorvevik.mind.entity.City;
import com.dorvevik.mind.entity.CouponTab;
import com.dorvevik.mind.entity.CouponTagResult;
import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.view.mIndicator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.bumptech.glide.Glide;
import com.dorvevik.mind.ShopItemDetailActivity;
import com.dorvevik.mind.entity.ShopItem;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.StringUtils;
import java.util.ArrayList;

public class SearchGoodsFragment extends BaseFragment {
    String trace, from, keyword;
    int page = 0;
    private final int pageSize = 20;
    PullToRefreshListView listView;
    GoodsAdapter adapter;
    /**
     * firstVisible and totalItems start at -1, meaning not yet known. updateEmptyView shows the
     * no-result view only when both are 0.
     */
    int cityId, firstVisible = -1, totalItems = -1;
    String category;
    View contentView;
    private View headerView;
    mIndicator topIndicator;
    mIndicator bottomIndicator;
    ListView goodsListView;
    /**
     * The selected sort tab. loadGoods does nothing while it is null, and only changeTab sets it.
     */
    CouponTab sortOption;
    /**
     * After a tab change, needReset stays true until a batch arrives, so that batch replaces the
     * list instead of being appended. requesting blocks a second load while one is in flight.
     */
    boolean needReset = true, requesting;
    /**
     * Incremented for each request. A callback whose captured number no longer matches is stale
     * and returns at once.
     */
    private int requestSeq;
    private final String logTag = "SEARCHGOODSFragment";

    public static SearchGoodsFragment newInstance(String trace, String from, String keyword, int cityId, String category) {
        SearchGoodsFragment fragment = new SearchGoodsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("trace", trace);
        bundle.putString("from", from);
        bundle.putInt("cityId", cityId);
        bundle.putString("keyword", keyword);
        bundle.putString("cate", category);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_search_goods, null);
        headerView = inflater.inflate(R.layout.product_item_layout, null);
        // Tapping the hint area in the list header hides it.
        headerView.findViewById(R.id.product_item_hint_layout).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
            }
        });
        topIndicator = (mIndicator) headerView
                .findViewById(R.id.product_item_sort_indicator);
        bottomIndicator = (mIndicator) contentView
                .findViewById(R.id.fragment_search_goods_sort_indicator);
        // Both indicators send tab taps to the same changeTab.
        topIndicator.setOnItemClickLitener(new mIndicator.OnItemClickLitener() {
            @Override
            public void onItemClick(CouponTab tab) {
                changeTab(tab);
            }
        });
        bottomIndicator.setOnItemClickLitener(new mIndicator.OnItemClickLitener() {
            @Override
            public void onItemClick(CouponTab tab) {
                changeTab(tab);
            }
        });
        listView = (PullToRefreshListView) contentView.findViewById(R.id.fragment_search_goods_lv);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Only firstVisible is stored here. A change in either value re-checks the
                // no-result view.
                if (firstVisibleItem != firstVisible || totalItems != totalItemCount) {
                    firstVisible = firstVisibleItem;
                    updateEmptyView();
                }

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });
        goodsListView = listView.getRefreshableView();
        goodsListView.addHeaderView(headerView);
        goodsListView.setDividerHeight(0);
        return contentView;
    }

    private void changeTab(CouponTab couponTab) {
        Log.e(logTag, "tabChange: ");
        MobclickAgent
                .onEvent(getActivity(), "seach_result", "sort");
        // Resets paging for the new sort. requesting is cleared so this load starts even if
        // another is in flight, and loadGoods then bumps requestSeq so the older request's
        // callback is dropped. Pulling is switched back on because a short last page may have
        // disabled it.
        page = 0;
        needReset = true;
        requesting = false;
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        sortOption = couponTab;
        // The list is emptied at once, not when the first page arrives.
        adapter.clear();
        loadGoods();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is created here, after the list exists, so changeTab and the load callbacks
        // depend on this step having run.
        adapter = new GoodsAdapter(this);
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(new com.handmark.pulltorefresh.library.PullToRefreshBase
                .OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // A pull from the end asks for the next page.
                page++;
                loadGoods();
            }
        });
        Bundle arguments = getArguments();
        if (arguments != null) {
            trace = arguments.getString("trace");
            from = arguments.getString("from");
            keyword = arguments.getString("keyword");
            // This cityId is used for the goods search. loadRecommend uses the stored city
            // instead.
            cityId = arguments.getInt("cityId");
            category = arguments.getString("cate");
        }
        loadRecommend();
    }

    public void loadRecommend() {
        City city = PrefUtils.getCity(getActivity());
        // Both indicators get the same tabs and the same default tab from the response.
        ApiClient.getSortTabs(category, city.getId(), "searchBoxProduct", new ApiCallback() {
            @Override
            public void success(Object obj) {
                CouponTagResult res = (CouponTagResult) obj;
                topIndicator.setItems(res.getTabs(), res.getDefaultTab());
                bottomIndicator.setItems(res.getTabs(), res.getDefaultTab());
            }
        });
    }

    final void loadGoods() {
        if (requesting || sortOption == null) {
            return;
        }
        requesting = true;
        // Captures this request's number so its callbacks can tell whether a newer request has
        // started.
        final int seq = ++requestSeq;
        ApiClient.searchGoods(keyword, trace, null, sortOption.getSortBy(), sortOption.getOrder() +
                "", sortOption.getFilter(), category, cityId, page, pageSize, null, new
                ApiCallback() {
                    @Override
                    public void success(Object obj) {
                        if (seq != requestSeq) {
                            return;
                        }
                        requesting = false;
                        ApiResult3 res = (ApiResult3) obj;
                        listView.onRefreshComplete();
                        // A page shorter than pageSize, or a missing one, marks the end and
                        // disables pulling. With 20 per page, 20 items keep pulling on and 13 turn
                        // it off.
                        if (res == null || res.getItems() == null || res.getItems().size() < pageSize) {
                            listView.setMode(PullToRefreshBase.Mode.DISABLED);
                        }
                        if (res != null && res.getItems() != null) {
                            // The first batch after a reset replaces the list and later batches
                            // append. totalItems then holds the adapter's count.
                            adapter.addItems(res.getItems(), needReset);
                            needReset = false;
                            totalItems = adapter.getCount();

                        } else {
                            // A null result still clears the list when a reset is pending.
                            adapter.addItems(null, needReset);
                        }
                        // An empty first page sets totalItems to 0. With the list at its top
                        // (firstVisible 0), that shows the no-result view.
                        if (page == 0 && (res == null || res.getItems() == null || res.getItems().size
                                () == 0)) {
                            totalItems = 0;
                        }
                        updateEmptyView();
                    }

                    @Override
                    public void failure(int errorCode, String msg) {
                        if (seq != requestSeq) {
                            return;
                        }
                        requesting = false;
                        page--;
                        // On failure the adapter is reset only if a reset is pending, the page
                        // goes back, and requesting is cleared so a later pull can retry.
                        adapter.addItems(null, needReset);
                        listView.onRefreshComplete();
                    }
                });
    }

    final synchronized void updateEmptyView() {
        // if total items is -1,indicate data is loading
        if (totalItems == 0 && firstVisible == 0) {
            contentView.findViewById(R.id.fragment_search_goods_no_result_view)
                    .setVisibility(View.VISIBLE);

        } else {
            contentView.findViewById(R.id.fragment_search_goods_no_result_view)
                    .setVisibility(View.GONE);
        }

    }

    /** The goods found: picture, name and price; a tap opens the goods. */
    static class GoodsAdapter extends BaseAdapter {
        final SearchGoodsFragment fragment;
        /**
         * Filled only through addItems and emptied by clear. Positions in this list are the
         * adapter positions.
         */
        final ArrayList<ShopItem> items = new ArrayList<ShopItem>();

        GoodsAdapter(SearchGoodsFragment fragment) {
            this.fragment = fragment;
        }

        /** A batch of goods: with reset it replaces the list, else it is appended. */
        void addItems(ArrayList list, boolean reset) {
            if (reset) {
                items.clear();
            }
            if (list != null) {
                // The batch arrives untyped, so elements that are not ShopItem are skipped.
                for (Object o : list) {
                    if (o instanceof ShopItem) {
                        items.add((ShopItem) o);
                    }
                }
            }
            notifyDataSetChanged();
        }

        void clear() {
            items.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public ShopItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            LinearLayout row;
            // A recycled row is reused only when it is a LinearLayout. Otherwise a row is built in
            // code: a 90dp square image as child 0 and a vertical text column as child 1, holding
            // the name and then the price. The binding below reads the children by these indices,
            // so the order must be kept.
            if (convertView instanceof LinearLayout) {
                row = (LinearLayout) convertView;
            } else {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                int padding = AppUtils.dpToPx(context, 10F);
                row.setPadding(padding, padding, padding, padding);
                ImageView image = new ImageView(context);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                int size = AppUtils.dpToPx(context, 90F);
                row.addView(image, new LinearLayout.LayoutParams(size, size));
                LinearLayout texts = new LinearLayout(context);
                texts.setOrientation(LinearLayout.VERTICAL);
                texts.setPadding(padding, 0, 0, 0);
                texts.addView(new TextView(context));
                TextView price = new TextView(context);
                price.setTextColor(Color.rgb(190, 42, 42));
                texts.addView(price);
                // Zero width with weight 1 lets the text column take the space left after the
                // image.
                row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            // The price shows with a yuan sign, so "12" becomes "¥12", and an empty price shows
            // nothing.
            final ShopItem item = items.get(position);
            ImageView image = (ImageView) row.getChildAt(0);
            LinearLayout texts = (LinearLayout) row.getChildAt(1);
            ((TextView) texts.getChildAt(0)).setText(item.getName());
            ((TextView) texts.getChildAt(1)).setText(StringUtils.isEmpty(item.getPrice()) ? "" : "¥" + item.getPrice());
            if (StringUtils.isNotEmpty(item.getImageUrl())) {
                Glide.with(fragment).load(item.getImageUrl()).into(image);
            } else {
                // Clearing the image keeps a recycled row from showing the previous item's
                // picture.
                image.setImageDrawable(null);
            }
            // The listener is set on every bind so it captures the item at this position.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.openGoods(item);
                }
            });
            return row;
        }
    }

    /** The goods' detail, told where the user came from. */
    final void openGoods(ShopItem item) {
        // Does nothing once the fragment is detached.
        if (getActivity() == null) {
            return;
        }
        MobclickAgent.onEvent(getActivity(), "seach_result", "goods");
        Intent intent = new Intent(getActivity(), ShopItemDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("itemId", item.getItemId());
        // unitId is passed as a string while cityId stays an int.
        intent.putExtra("unitId", String.valueOf(item.getUnitId()));
        intent.putExtra("cityId", cityId);
        intent.putExtra("r", StringUtils.isNotEmpty(item.getSource()) ? item.getSource() : from);
        startActivity(intent);
    }
}
