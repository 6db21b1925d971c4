/*
 * Shows strategy search results in a pull-to-load list, 20 per page. Until applyFilters is called,
 * loadPage runs a keyword search in a city. After that call it runs a filtered search with sort,
 * gender, age and trait values. Both requests report to the shared resultCallback. It builds a new
 * adapter for page 0, appends later pages, turns pulling off after a short page and sets the empty
 * alert once per fresh search.
 */
package com.dorvevik.mind.fragement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvevik.mind.R;
import com.dorvevik.mind.adapter.StrategyAdapter;
import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.entity.Strategy;
import com.dorvevik.mind.utils.AppUtils;

import java.util.ArrayList;

public class SearchStrategyFragment extends BaseFragment {
    PullToRefreshListView listView;
    StrategyAdapter adapter;
    /**
     * True while the last page came back full.
     */
    boolean hasMore = true;
    private int cityId;//城市id
    private String keyword;//搜索关键字
    private String trace = "StrategyResult";//追踪码
    private String from;//搜索入口
    private String sortBy;//排序字段
    private int order;//排序方式
    private int receiverGender;//性别
    private String receiverAgeMetaVals;//年龄
    private String personality;//特点
    View contentView;
    int page = 0;
    private final int pageSize = 20;
    boolean customFilter = false;//使用过滤条件搜索
    /**
     * Stays false until the first result of a fresh search has set the empty alert.
     */
    boolean initialized = false;

    public static SearchStrategyFragment newInstance(String trace, String keyWord, String from, int cityId) {
        SearchStrategyFragment fragment = new SearchStrategyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("trace", trace);
        bundle.putString("keyword", keyWord);
        bundle.putString("from", from);
        bundle.putInt("cityId", cityId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Switches to filtered search. customFilter is never cleared in this class, so every later
     * load, pulls included, calls filterStrategies. Resetting page to 0 makes the callback build a
     * fresh adapter, and resetting initialized lets its first result decide the empty alert again.
     */
    public void applyFilters(String trace, String keyword, String from, String sortBy,
                             int order, int receiverGender, String receiverAgeMetaVals,
                             String personality) {
        this.customFilter = true;
        this.trace = trace;
        this.keyword = keyword;
        this.from = from;
        this.sortBy = sortBy;
        this.order = order;
        this.receiverGender = receiverGender;
        this.receiverAgeMetaVals = receiverAgeMetaVals;
        this.personality = personality;
        this.page = 0;
        this.initialized = false;
        this.loadPage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_strategy_list, null);
        listView = (PullToRefreshListView) contentView.findViewById(R.id.pull_to_refresh_listview);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(new com.handmark.pulltorefresh.library.PullToRefreshBase
                .OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull from the end asks for the next page.
                page++;
                loadPage();
            }
        });
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // newInstance stores only trace, keyword, from and cityId, so the sort and filter keys
            // here take their defaults unless the arguments hold them. A missing trace becomes "",
            // replacing the field's initial value.
            trace = arguments.getString("trace", "");//追踪码
            keyword = arguments.getString("keyword", "");//搜索关键字
            from = arguments.getString("from", "");//搜索入口
            cityId = arguments.getInt("cityId");//城市id
            sortBy = arguments.getString("sortBy", "");//排序条件
            order = arguments.getInt("order", 0);
            receiverGender = arguments.getInt("receiverGender");//性别
            receiverAgeMetaVals = arguments.getString("receiverAgeMetaVals", "");//年龄
            personality = arguments.getString("personality", "");//特点
        }
        listView.getRefreshableView().setDividerHeight(AppUtils.dpToPx
                (getActivity(), 10.f));
        initialized = false;
        loadPage();
    }

    final void loadPage() {
        // customFilter picks the request. Both requests share the same page fields and
        // resultCallback.
        if (customFilter) {
            ApiClient.filterStrategies(this.page, this.pageSize, this.from, this.keyword, this.trace, this
                    .sortBy, this.order, this.receiverGender, this.receiverAgeMetaVals, this
                    .personality, resultCallback);
        } else {
            ApiClient.searchStrategies(this.page, this.pageSize, this.from, this.cityId, this.keyword,
                    this.trace, resultCallback);
        }
    }

    private ApiCallback resultCallback = new ApiCallback() {

        @Override
        public void success(Object obj) {
            ArrayList<Strategy> resp = (ArrayList<Strategy>) obj;
            // A full page means there may be more. For example, 20 items keep pulling on, while 7
            // items or a null list turn it off.
            hasMore = resp != null && resp
                    .size() >= pageSize;
            listView.onRefreshComplete();
            if (!hasMore) {
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
            } else {
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
            if (page == 0) {
                // A first page replaces the adapter wholesale, which is how applyFilters clears
                // the old results.
                adapter = new StrategyAdapter(getActivity(), resp, trace);
                listView.setAdapter(adapter);
            } else {
                adapter.addItems(resp, false);
            }
            // The empty alert is decided once, on the first result after onActivityCreated or
            // applyFilters.
            if (!initialized) {
                initialized = true;
                if (adapter.getCount() > 0) {
                    contentView.findViewById(R.id.search_empty_alert).setVisibility(View.GONE);
                } else {
                    contentView.findViewById(R.id.search_empty_alert).setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void failure(int errorCode, String msg) {
            listView.onRefreshComplete();
            // Failure on the first page shows the empty alert. Failure on later pages keeps the
            // list as it is. Either way the page steps back, so the next pull asks for it again.
            if (page == 0) {
                contentView.findViewById(R.id.search_empty_alert).setVisibility(View.VISIBLE);
            }
            // After a first-page failure page becomes -1, so the next pull brings it back to 0.
            page--;
        }
    };
}
