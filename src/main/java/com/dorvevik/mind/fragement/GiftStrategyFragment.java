/*
 * Shows a pull-to-refresh list of gift strategies, fetched with ApiClient.getStrategyList using
 * the kind "gift" and the source taken from the "r" argument. onActivityCreated sets up the
 * IRecyclerView with a vertical layout, a custom refresh header and StrategyRefreshListener, then
 * calls loadGifts. GiftLoadCallback sets isLoading when a request starts and clears it on every
 * success or failure, so no second request starts while one is pending. isEnd comes from the
 * response's "end" flag and blocks further loads until a pull-down or the empty view's retry
 * clears it. parseGifts rebuilds the whole adapter from each page, and updateEmptyView shows the
 * empty view when there is nothing to show.
 */
package com.dorvevik.mind.fragement;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.dorvevik.mind.R;
import com.dorvevik.mind.adapter.HomeLayoutAdapter;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.model.HomeItem;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.HomeItemFactory;
import com.dorvevik.mind.view.FavouriteRefreshHeaderView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import com.dorvevik.mind.api.ApiCallback;
import org.json.JSONException;

public class GiftStrategyFragment extends BaseFragment {

    /**
     * Filled by ButterKnife.bind in onCreateView through the generated binding class, so it is
     * null before onCreateView runs.
     */
    @BindView(R.id.strategy_recycler)
    IRecyclerView recyclerView;
    /**
     * Built again from scratch on every parseGifts call; pages replace the list rather than add to
     * it.
     */
    HomeLayoutAdapter adapter;
    /**
     * The recycler's own pool, fetched in onActivityCreated; parseGifts uses it, so a response
     * must not be parsed before that point.
     */
    private RecyclerView.RecycledViewPool recycledPool;

    /**
     * True from the callback's onStart until its success or failure; while it is true, loadGifts
     * does nothing.
     */
    boolean isLoading = false;
    /**
     * Stays "" until onActivityCreated reads "r" from the arguments.
     */
    String source = "";
    /**
     * Set from the response's "end" flag; once true, loadGifts stops sending requests until a
     * refresh or retry resets it.
     */
    boolean isEnd = false;
    OnRefreshListener refreshListener = new StrategyRefreshListener(this);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The null parent means the root's parent-dependent layout attributes are not applied.
        View view = inflater.inflate(R.layout.fragment_recyclerview, null);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * The callback keeps a reference to this fragment and reports back through it, so each result
     * lands on the fragment that asked.
     */
    public void loadGifts() {
        if (isLoading) {
            return;
        }
        if (isEnd) {
            return;
        }
        ApiClient.getStrategyList(source, "gift", new GiftLoadCallback(this));
    }

    /**
     * true shows the empty view and false hides it; callers pass true for an empty list or a
     * failed request. getView() must be non-null, so callers check it first. The retry listener is
     * attached again on every call.
     */
    public void updateEmptyView(boolean loaded) {
        getView().findViewById(R.id.empty_view).
                setVisibility(loaded ? View.VISIBLE : View.GONE);
        getView().findViewById(R.id.reload).setOnClickListener(new EmptyRetryClickListener(this));
    }

    final void parseGifts(String jsonStr, boolean hasRecom) {
        // The spinner stops before parsing, so it also stops when parsing throws.
        recyclerView.setRefreshing(false);
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // A response without "items" gives null here, and jsonArray.length() then throws; the
            // catch below swallows it and the old adapter stays.
            JSONArray jsonArray = jsonObject.optJSONArray("items");
            ArrayList<HomeItem> items = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonChild = jsonArray.optJSONObject(i);
                // Each item gets a copy of the page's server time. For a page
                // {"sysTime":1500,"items":[{…}]}, every child gets "sysTime":1500; when the page
                // has no sysTime, the children get 0.
                jsonChild.put("sysTime", jsonObject.optLong("sysTime", 0));
                // The position i goes to the factory along with the item. Entries the factory
                // cannot turn into an item come back null and are skipped.
                HomeItem item = HomeItemFactory.create(jsonChild,
                        getActivity(), i);
                if (item != null) {
                    // At most one spare view is kept in the pool for each view type that appears
                    // on the page.
                    recycledPool.setMaxRecycledViews(item.getViewType(), 1);
                    items.add(item);
                }
            }
            // Also limits the view type keyed by this literal's hash code to one spare view.
            recycledPool.setMaxRecycledViews("strategystrategy".hashCode(), 1);
            adapter = new HomeLayoutAdapter(items, getActivity());
            // Existing child views are cleared before the new adapter is set, so no rows from the
            // earlier page stay on screen.
            recyclerView.removeAllViews();
            recyclerView.setIAdapter(adapter);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This must run before loadGifts below, because its response reaches parseGifts, which
        // uses recycledPool.
        recycledPool = recyclerView.getRecycledViewPool();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // If the arguments have no "r", getString returns null, and that null replaces the ""
            // default.
            source = bundle.getString("r");
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setRefreshEnabled(true);
        FavouriteRefreshHeaderView refreshHeaderView = new FavouriteRefreshHeaderView(getActivity());
        // The refresh header is as wide as the list and 80dp tall, converted to pixels for this
        // screen.
        refreshHeaderView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(getActivity(), 80.0F)));
        recyclerView.setRefreshHeaderView(refreshHeaderView);
        recyclerView.setOnRefreshListener(refreshListener);
        // The first load; later loads come from a pull-down or the retry button.
        loadGifts();
    }

    /** The empty view's retry loads the list again. */
    static class EmptyRetryClickListener implements View.OnClickListener {
        final GiftStrategyFragment fragment;

        EmptyRetryClickListener(GiftStrategyFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // The empty view is hidden and isEnd is cleared first, so that loadGifts is not
            // skipped by its end check.
            fragment.updateEmptyView(false);
            fragment.isEnd = false;
            fragment.loadGifts();
        }
    }

    /** The gift strategies: drawn as home components; nothing or a failure shows the empty view. */
    static class GiftLoadCallback extends ApiCallback {
        final GiftStrategyFragment fragment;

        GiftLoadCallback(GiftStrategyFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onStart() {
            // Runs when the request starts, which is what makes loadGifts ignore repeat calls
            // until the result arrives.
            fragment.isLoading = true;
        }

        @Override
        public void success(int code, JSONArray data, JSONObject rawJson) {
            // isLoading is cleared before the detach check, so a result that arrives after the
            // view is gone does not block later loads.
            fragment.isLoading = false;
            if (fragment.getActivity() == null || fragment.getView() == null) {
                return;
            }
            JSONObject page = new JSONObject();
            try {
                page.put("items", data);
                page.put("sysTime", rawJson.optLong("sysTime", 0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            show(page);
        }

        @Override
        public void success(int code, JSONObject data, JSONObject rawJson) {
            fragment.isLoading = false;
            if (fragment.getActivity() == null || fragment.getView() == null) {
                return;
            }
            // If the page has no "end" flag, optBoolean returns false, so more loads stay allowed.
            fragment.isEnd = data.optBoolean("end");
            show(data);
        }

        /**
         * The page is turned into a string and parsed again by parseGifts. The empty view is then
         * shown when "items" is missing or has no entries.
         */
        void show(JSONObject page) {
            JSONArray items = page.optJSONArray("items");
            fragment.parseGifts(page.toString(), false);
            fragment.updateEmptyView(items == null || items.length() == 0);
        }

        @Override
        public void failure(int errorCode, String msg) {
            fragment.isLoading = false;
            if (fragment.getActivity() == null || fragment.getView() == null) {
                return;
            }
            // A failure does not reach parseGifts, so the refresh spinner is stopped here before
            // the empty view is shown.
            fragment.recyclerView.setRefreshing(false);
            fragment.updateEmptyView(true);
        }
    }

    /** Pulling down loads the strategies again. */
    static class StrategyRefreshListener implements OnRefreshListener {
        final GiftStrategyFragment fragment;

        StrategyRefreshListener(GiftStrategyFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onRefresh() {
            // A pull-down always clears isEnd so the list can be fetched again after the server
            // has reported its end.
            fragment.isEnd = false;
            fragment.loadGifts();
        }
    }
}
