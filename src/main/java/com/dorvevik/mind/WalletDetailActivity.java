package com.dorvevik.mind;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.LinearLayout;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.utils.AppUtils2;
import com.dorvevik.mind.view.FavouriteLoadFooterView;
import com.dorvevik.mind.view.FavouriteRefreshHeaderView;

/**
 * Paged list of wallet income and expense entries. Pages hold 20 items and numbering starts at 0.
 * Only the load-more listener asks for further pages.
 */
public class WalletDetailActivity extends BaseActivity {

    IRecyclerView recyclerView;
    FavouriteLoadFooterView footerView;
    DetailAdapter adapter;
    int pageIndex = 0;
    private final int pageSize = 20;
    OnLoadMoreListener loadMoreListener = new DetailLoadMoreListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        recyclerView = (IRecyclerView) findViewById(R.id.irecyclerView);
        // Pull-to-refresh is off, so data arrives only from the first load and from load-more at
        // the bottom.
        recyclerView.setRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(true);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this);
        layoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager1.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(layoutManager1);
        FavouriteRefreshHeaderView headerView = new FavouriteRefreshHeaderView(this);
        headerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils2.dpToPx(this, 80.0F)));
        recyclerView.setRefreshHeaderView(headerView);
        // The cast holds only while the layout's load-more footer is a FavouriteLoadFooterView.
        // Any other footer type throws ClassCastException here.
        footerView = (FavouriteLoadFooterView) recyclerView.getLoadMoreFooterView();
        recyclerView.setOnLoadMoreListener(loadMoreListener);
        setTitle("收支明细");
        adapter = new DetailAdapter(this);
        recyclerView.setIAdapter(adapter);
        loadDetails();
    }

    public void loadDetails()
    {
        // pageIndex is sent as it is. This method never advances it.
        ApiClient.getWalletDetails(pageIndex, pageSize, new DetailLoadCallback(this));
    }

}
