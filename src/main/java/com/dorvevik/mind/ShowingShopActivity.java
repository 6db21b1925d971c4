/*
 * Shows one server list of shops or goods, fetched 20 items a page for listId, in one of two pull
 * lists. The first page's type picks the view: types 0 and 3 use listView and types 1 and 2 use
 * gridView. That same page also builds the adapter, a header with intro and image, and a footer
 * banner. ShopListResponseHandler, loadShops and reload share pageIndex, hasMore and noMoreData.
 * Each page that arrives advances pageIndex, and a page shorter than 20 ends paging. A pull down
 * calls reload, which clears the adapter and starts again from page 0. A pull up calls
 * loadShops(false), which asks for the next page without a dialog.
 */
package com.dorvevik.mind;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.adapter.BaseListAdapter;
import com.dorvevik.mind.adapter.FilterGoodsAdapter;
import com.dorvevik.mind.adapter.ShopBannerAdapter;
import com.dorvevik.mind.adapter.ShopListAdapter;
import com.dorvevik.mind.entity.BannerInfo;
import com.dorvevik.mind.entity.ListPage;
import com.dorvevik.mind.image.ImageLoader2;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.utils.ThemeUtils;
import com.dorvevik.mind.view.PullListView;

import java.util.ArrayList;

import me.maxwin.view.XListView;
import me.maxwin.view.XListView.IXListViewListener;

import org.json.JSONObject;
import android.graphics.Bitmap;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.dorvevik.mind.api.ApiCallback;

public class ShowingShopActivity extends BaseActivity implements IXListViewListener {
    PullListView listView;
    XListView gridView;
    BaseListAdapter adapter;
    /**
     * Comes from the "listId" extra, or from a deep link's JSON (see onCreate). It is sent to the
     * API as a string.
     */
    int listId;
    /**
     * Zero means the next response rebuilds the header, adapter and footer instead of appending.
     */
    int pageIndex;
    String shopUrl;
    boolean loading;
    /**
     * Keeps addFooter to a single footer; reload does not reset it, so a reloaded list keeps its
     * first footer.
     */
    boolean footerAdded;
    String pageName = "ShowingShopActivity";
    boolean headerAdded = false;
    /**
     * This flag and hasMore are set together in every place they change, so each is the opposite
     * of the other.
     */
    boolean noMoreData = false;
    boolean hasMore = true;
    private int userId;
    private String referrer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so the inflated views use it.
        super.setTheme(ThemeUtils.getThemeId(getApplicationContext()));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_activity);

        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            this.setTitle(title);
        } else {
            this.setTitle("");
        }

        // A deep link in the intent data overrides both extras below.
        listId = getIntent().getIntExtra("listId", 0);
        referrer = getIntent().getStringExtra("r");

        Uri uri = getIntent().getData();
        if (null != uri) {
            String intent = uri.getQueryParameter("intent");
            // The referrer is always replaced by the link's "r" parameter, even when that
            // parameter is absent.
            referrer = uri.getQueryParameter("r");
            try {
                JSONObject json = new JSONObject(intent);
                // A missing or non-JSON "intent" parameter throws and is caught, which leaves
                // listId from the extra. Valid JSON without "listId" sets it to 0 through optInt.
                listId = json.optInt("listId");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        userId = PrefUtils.getUser(getApplicationContext()).getId();

        listView = (PullListView) findViewById(R.id.pull_list);
        // Both views report to this activity; setupAdapter later makes only one of them visible.
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);

        gridView = (XListView) findViewById(R.id.gridView);
        gridView.setPullLoadEnable(true);
        gridView.setXListViewListener(this);

        // The first page shows the loading dialog; later pages from a pull up do not.
        loadShops(true);
    }

    /**
     * Stops the spinners on both views, because which view is in use depends on the page type.
     */
    public void stopLoading() {
        gridView.stopLoadMore();
        gridView.stopRefresh();

        listView.stopLoadMore();
        listView.stopRefresh();
    }

    Menu optionsMenu;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * These are the values page.getType() can take; each method below tests them in the same
     * pairs.
     */
    private final int typeDefault = 0;
    private final int typeList = 1;
    private final int typeGrid = 2;
    private final int typeCompact = 3;

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every selection is reported as handled (true), so super never sees these items.
        VdsAgent.onOptionsItemSelected(this, item);
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                this.overridePendingTransition(AppUtils.getEnterAnimation(getApplicationContext()), AppUtils
                        .getExitAnimation(getApplicationContext()));
                break;
            // An item with id 0 opens shopUrl in whatever app handles ACTION_VIEW.
            case 0:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(this.shopUrl));
                startActivity(intent);
                break;

        }
        VdsAgent.handleClickResult(new Boolean(true));
        return true;
    }

    public void loadShops(final boolean showLoading) {
        // Once the list is known to be complete, a pull only stops the spinner so no request is
        // sent.
        if (hasMore && !noMoreData) {
            ApiClient.getShowingShopList(userId, pageIndex, 20, "" + listId, referrer,
                            new ShopListResponseHandler(this, showLoading));
        } else {
            stopLoading();
        }
    }

    public void addFooter(ListPage page) {
        BannerInfo banner = page.getBanner();
        // A banner without a title adds no footer. Because footerAdded stays false then, a later
        // first page may still add one.
        if (banner != null && StringUtils.isNotEmpty(banner.getTitle()) && !footerAdded) {
            footerAdded = true;
            // 添加底部
            View view = this.getLayoutInflater().inflate(R.layout.list_more_item, null);

            final TextView info = (TextView) view.findViewById(R.id.infoText);
            info.setText(banner.getTitle());
            info.setOnClickListener(new BannerClickListener(this, banner));

            int type = page.getType();

            // The footer goes to whichever view setupAdapter showed for this type.
            if (type == typeDefault || type == typeCompact) {
                listView.addFooterView(view);
            } else if (type == typeList || type == typeGrid) {
                gridView.addFooterView(view);
            }
        }
    }

    public void addHeader(ListPage page) {
        // Added once only; a page with neither intro nor image leaves headerAdded false.
        if (headerAdded) return;

        if (StringUtils.isNotEmpty(page.getIntro()) || StringUtils.isNotEmpty(page.getImageUrl())) {
            View headerView = getLayoutInflater().inflate(R.layout.shop_header, null);
            final ImageView image = (ImageView) headerView.findViewById(R.id.image);
            TextView info = (TextView) headerView.findViewById(R.id.shop_header_info);

            // 加载图片
            if (StringUtils.isNotEmpty(page.getImageUrl())) {
            // The image loads asynchronously; HeaderImageListener sizes and shows it, or hides it
            // on failure.
            ImageLoader2.getInstance().loadImage(page.getImageUrl(), new HeaderImageListener(this, image, page));
        } else {
            image.setVisibility(View.GONE);
        }

        // The intro text is set even when empty, as long as an image URL made the header worth
        // adding.
        info.setText(page.getIntro());
            int type = page.getType();
            if (type == typeDefault || type == typeCompact) {
                listView.addHeaderView(headerView);
            } else if (type == typeList || type == typeGrid) {
                gridView.addHeaderView(headerView);
            }

            headerAdded = true;
        }

    }

    public void setupAdapter(ListPage page) {
        // The adapter is replaced on every first page, including after reload.
        adapter = (BaseListAdapter) createAdapter(page.getType(), page.getItems());
        // 添加内容
        int type = page.getType();
        // The matching view is shown and the other hidden, so only one list is ever visible.
        if (type == typeDefault || type == typeCompact) {
            gridView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(adapter);
        } else if (type == typeList || type == typeGrid) {
            gridView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            gridView.setAdapter(adapter);
        }
    }

    @Override
    public void onRefresh() {
        reload();
    }

    @Override
    public void onLoadMore() {
        loadShops(false);
    }

    public BaseAdapter createAdapter(int type, ArrayList list) {
        // List and grid share FilterGoodsAdapter and differ only in the boolean argument (false
        // for list, true for grid).
        if (type == typeList) {// 列表
            return new FilterGoodsAdapter(0, list, this, userId, false, referrer);
        } else if (type == typeGrid) {// 网格
            return new FilterGoodsAdapter(0, list, this, userId, true, referrer);
        } else if (type == typeCompact) {// 紧凑列表
            return new ShopBannerAdapter(list, this, userId, referrer);
        }

        // Type 0 and any unknown type get ShopListAdapter.
        return new ShopListAdapter(list, this, userId, referrer);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    public void reload() {
        // The adapter is null before the first page arrives.
        if (adapter != null) {
            adapter.clear();
        }
        // Load-more may have been switched off by a short page, so it is switched back on for both
        // views.
        listView.setPullLoadEnable(true);
        gridView.setPullLoadEnable(true);
        hasMore = true;
        noMoreData = false;
        // With pageIndex at 0, the next response takes the first-page branch and rebuilds the
        // adapter.
        pageIndex = 0;
        loadShops(true);

    }

    /**
     * A page of the list: the first page sets the header, footer and adapter; later pages add
     * their goods. Fewer than 20 means the list is complete.
     */
    static class ShopListResponseHandler extends ApiCallback {
        final ShowingShopActivity a;
        final boolean showLoading;

        ShopListResponseHandler(ShowingShopActivity a, boolean showLoading) {
            this.a = a;
            this.showLoading = showLoading;
        }

        @Override
        public void onStart() {
            if (showLoading) {
                a.showLoadingDialog("加载中...");
            }
        }

        @Override
        public void success(Object obj) {
            // The dialog is dismissed before the finishing check so it is not left on a closing
            // screen.
            a.dismissLoadingDialog();
            if (a.isFinishing()) {
                return;
            }
            a.stopLoading();
            if (!(obj instanceof ListPage)) {
                return;
            }
            ListPage page = (ListPage) obj;
            // Null items count as an empty page, which ends paging through the size check below.
            ArrayList items = page.getItems() != null ? page.getItems() : new ArrayList();
            // A null adapter also counts as a first page, so a page can never be appended to
            // nothing. For example, page 0 with 20 items sets up the adapter and pageIndex becomes
            // 1. Page 1 with 7 items is appended, pageIndex becomes 2, and because 7 < 20
            // load-more is switched off.
            if (a.pageIndex == 0 || a.adapter == null) {
                a.addHeader(page);
                a.setupAdapter(page);
                a.addFooter(page);
            } else {
                a.adapter.addData(items);
            }
            a.pageIndex++;
            if (items.size() < 20) {
                a.hasMore = false;
                a.noMoreData = true;
                a.listView.setPullLoadEnable(false);
                a.gridView.setPullLoadEnable(false);
            }
        }

        @Override
        public void failure(int errorCode, String msg) {
            a.dismissLoadingDialog();
            // Errors on a closing screen are dropped; otherwise the spinners stop and the message
            // is shown.
            if (!a.isFinishing()) {
                a.stopLoading();
                a.showShortToast(msg);
            }
        }
    }

    /** The footer's banner opens its link. */
    static class BannerClickListener implements View.OnClickListener {
        final ShowingShopActivity a;
        final BannerInfo banner;

        BannerClickListener(ShowingShopActivity a, BannerInfo banner) {
            this.a = a;
            this.banner = banner;
        }

        @Override
        public void onClick(View v) {
            // A banner without a URL ignores taps.
            if (StringUtils.isEmpty(banner.getUrl())) {
                return;
            }
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getUrl()));
                // The flag keeps this activity from getting onUserLeaveHint when the viewer opens.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                a.startActivity(intent);
            } catch (Exception e) {
                // When no app handles the URL, startActivity throws and the in-app browser opens
                // it instead.
                Intent intent = new Intent(a, WebBrowserActivity.class);
                intent.putExtra("url", banner.getUrl());
                a.startActivity(intent);
            }
        }
    }

    /** The header picture, shown at the screen's width with its own proportions. */
    static class HeaderImageListener extends SimpleImageLoadingListener {
        final ShowingShopActivity a;
        final ImageView image;
        final ListPage page;

        HeaderImageListener(ShowingShopActivity a, ImageView image, ListPage page) {
            this.a = a;
            this.image = image;
            this.page = page;
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A bitmap that arrives after the screen is closing, or a null one, changes nothing.
            if (a.isFinishing() || loadedImage == null) {
                return;
            }
            int width = a.getResources().getDisplayMetrics().widthPixels;
            image.getLayoutParams().width = width;
            // The height keeps the image's aspect at full screen width. For example, a 600×300
            // image on a 1080-pixel screen gives 1080 * 300 / 600 = 540. Math.max(1, ...) avoids
            // dividing by zero for a zero-width bitmap.
            image.getLayoutParams().height = width * loadedImage.getHeight() / Math.max(1, loadedImage.getWidth());
            image.setImageBitmap(loadedImage);
            image.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // A failed load hides the header image, leaving only the intro text.
            image.setVisibility(View.GONE);
        }
    }
}
