/*
 * Shows entries from ApiClient.getWithdrawCodes as an endless two-line list, fetched twenty at a
 * time. onCreate sets up the IRecyclerView with load-more on and pull-to-refresh off, then
 * requests page 0. When the list reaches its end, CodeLoadMoreListener marks the footer as loading
 * and calls loadCodes. CodeLoadCallback appends the reply to CodeAdapter, advances pageIndex and
 * sets the footer to either the end state or hidden. The helper classes reach pageIndex,
 * footerView and the adapter's list through their back-reference a, so all paging state lives on
 * the activity.
 */
package com.dorvevik.mind;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.LinearLayout;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.view.FavouriteLoadFooterView;
import com.dorvevik.mind.view.FavouriteRefreshHeaderView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;
import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.view.LoadFooterStatus;

public class WalletCodeActivity extends BaseActivity {

    IRecyclerView recyclerView;
    FavouriteLoadFooterView footerView;
    CodeAdapter adapter;
    /**
     * Zero-based page to request next. It only advances after a successful reply, so a failed
     * request is retried with the same index.
     */
    int pageIndex = 0;
    /**
     * Used both as the page size sent to the server and as the end-of-list threshold: a page
     * shorter than this means there are no more pages.
     */
    private final int pageSize = 20;
    OnLoadMoreListener loadMoreListener = new CodeLoadMoreListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        recyclerView = (IRecyclerView) findViewById(R.id.irecyclerView);
        // Only loading more is enabled, so there is no refresh path that resets pageIndex or
        // clears the adapter.
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(true);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this);
        layoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager1.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(layoutManager1);
        FavouriteRefreshHeaderView headerView = new FavouriteRefreshHeaderView(this);
        headerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(this, 80.0F)));
        recyclerView.setRefreshHeaderView(headerView);
        // The footer is the library's load-more view, cast to the app type so the listener and
        // callback can set its status.
        footerView = (FavouriteLoadFooterView) recyclerView.getLoadMoreFooterView();
        recyclerView.setOnLoadMoreListener(loadMoreListener);
        adapter = new CodeAdapter(this);
        recyclerView.setIAdapter(adapter);
        setTitle("提现口令");
        // Page 0 is requested here without first setting the footer to LOADING.
        loadCodes();
    }

    public void loadCodes()
    {
        // Each request gets a new callback, which writes its reply back into this activity through
        // its back-reference.
        ApiClient.getWithdrawCodes(pageIndex, pageSize, new CodeLoadCallback(this));
    }

    /** Asks for the next page when the list reaches its end and the footer allows it. */
    static class CodeLoadMoreListener implements OnLoadMoreListener {
        final WalletCodeActivity a;

        CodeLoadMoreListener(WalletCodeActivity a) {
            this.a = a;
        }

        @Override
        public void onLoadMore() {
            // Besides the footer's own check, this waits until the list holds at least one row, so
            // an empty list never asks for another page.
            if (a.footerView.canLoadMore() && a.adapter.getItemCount() > 0) {
                a.footerView.setStatus(LoadFooterStatus.LOADING);
                a.loadCodes();
            }
        }
    }

    /** Adds a page of entries ("items") and moves on to the next page. */
    static class CodeLoadCallback extends ApiCallback {
        final WalletCodeActivity a;

        CodeLoadCallback(WalletCodeActivity a) {
            this.a = a;
        }

        @Override
        public void success(int code, JSONObject data, JSONObject rawJson) {
            // A reply that arrives after the activity starts finishing is dropped without touching
            // its views.
            if (a.isFinishing()) {
                return;
            }
            JSONArray items = data.optJSONArray("items");
            // Count comes from the raw array length, so entries that addItems skips still count
            // toward a full page.
            int count = items == null ? 0 : items.length();
            a.adapter.addItems(items);
            a.pageIndex++;
            // With pageSize 20, a reply of 20 entries sets GONE so the next scroll can fetch the
            // next page. A reply of 7 entries, or one with no items array, sets THE_END.
            a.footerView.setStatus(count < a.pageSize ? LoadFooterStatus.THE_END : LoadFooterStatus.GONE);
        }

        @Override
        public void failure(int errorCode, String msg) {
            if (!a.isFinishing()) {
                // The footer shows ERROR and pageIndex stays unchanged, so the next load asks for
                // the same page again.
                a.footerView.setStatus(LoadFooterStatus.ERROR);
                a.showShortToast(msg);
            }
        }
    }

    /** One row an entry, two lines. */
    static class CodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final WalletCodeActivity a;
        final ArrayList<JSONObject> items = new ArrayList<JSONObject>();

        CodeAdapter(WalletCodeActivity a) {
            this.a = a;
        }

        /**
         * A null array adds nothing, and entries that are not JSON objects are skipped. The whole
         * list is redrawn in every case.
         */
        void addItems(JSONArray array) {
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    items.add(item);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            View view = LayoutInflater.from(a).inflate(android.R.layout.simple_list_item_2, parent, false);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass serves as the
            // holder.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Missing keys do not throw: optString gives an empty string and optDouble gives NaN.
            JSONObject item = items.get(position);
            ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText("口令：" + item.optString("code") + "  ¥" + StringUtils.formatMoney(item.optDouble("amount")));
            ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(item.optString("status") + "  " + item.optString("time"));
        }
    }
}
