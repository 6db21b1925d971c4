/*
 * Shows the goods that can be added under one privilege offer, sorted by three tabs and loaded
 * page by page, and keeps a local list of what has been picked. Selecting a tab or loading more
 * calls loadTab, which asks ApiClient for a page, and LoadTabCallback then fills mAdapter and the
 * countdown header. Tapping a row's cart icon goes to submitCart, which sends the whole picked
 * list plus that item to the server. AddCartCallback then records the pick through addToCart and
 * shows the cart total. Leaving by back or a menu item broadcasts a cart update if anything was
 * added.
 */
package com.dorvevik.mind;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.IViewHolder;
import com.bumptech.glide.Glide;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.entity.CartItem3;
import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.view.CountdownView;
import com.dorvevik.mind.view.FavouriteLoadFooterView;

import java.util.ArrayList;
import java.util.Iterator;

public class AddOnItemActivity extends BaseActivity {

    /**
     * Intent extra keys: an int offer id, and a serializable list of CartItem3 that are already
     * picked.
     */
    public static String EXTRA_PRIVILEGE_ID = "privilegeId";
    public static String EXTRA_ALREADY_PICKED = "alreadyPicked";
    /**
     * Sent with every page and cart request and stamped on picked items; it is 0 when the extra is
     * missing.
     */
    private int privilegeId;
    /**
     * Set only by addToCart; it makes exitPage send the cart-update broadcast.
     */
    private boolean cartChanged;

    // Entry points for the helper classes of this screen that need its private methods.
    static String accessFormatPrice(AddOnItemActivity activity, double price) {
        return activity.formatPrice(price);
    }

    static void accessLoadTab(AddOnItemActivity activity, TabLayout.Tab tab) {
        activity.loadTab(tab);
    }

    static void accessAddToCart(AddOnItemActivity activity, CartItem3 ci) {
        activity.addToCart(ci);
    }

    static void accessSetContentLocked(AddOnItemActivity activity, boolean lock) {
        activity.setContentLocked(lock);
    }

    /**
     * Needs currentTab, which is set on the first tab selection; LoadMoreListener checks for null
     * before calling this.
     */
    final void reloadCurrentTab() {
        loadTab(currentTab);
    }

    /**
     * The sort key comes from the tab's content description and the direction from its Boolean
     * tag, sent as 1 for ascending and 0 otherwise, together with the current page and the page
     * size. The screen is unlocked here, relocked by the callback's onStart, and unlocked again on
     * success or failure.
     */
    private void loadTab(TabLayout.Tab info) {
        currentTab = info;
        String sortCol = info.getContentDescription().toString();
        boolean sortUp = (boolean) info.getTag();
        setContentLocked(false);
        ApiClient.getAddOnItems(privilegeId, sortCol, sortUp ? 1 : 0, page, pageSize, new LoadTabCallback(this));
    }

    /**
     * Clears the container and adds a fresh CountdownView each time a page carries header data, so
     * repeated pages never stack countdowns.
     */
    final void bindHeader(String skuDesc, String name, long end, long start, long now) {
        CountdownView countdown = new CountdownView(this);
        countdown.setTextSize(14);
        countdownContainer.removeAllViews();
        countdownContainer.addView(countdown.getView());
        countdown.setLabel("");
        titleView.setText(name);
        subtitleView.setText(skuDesc);
        long ds = System.currentTimeMillis() / 1000;
        // ds cancels out, so s is end minus now in the server's clock: with end 10000 and now
        // 4000, s is 6000 seconds.
        long s = (end - ds) - (now - ds);
        View dayView = headerView.findViewById(R.id.time_day);
        // The day field shows only when more than 12 hours (43200 seconds) are left, so 6000
        // seconds hides it.
        dayView.setVisibility(s > 60 * 60 * 12 ? View.VISIBLE : View.GONE);
        countdown.setSeconds(s);
        countdown.setDayColor(getResources().getColor(R.color.colorPrimary));
        countdown.setHourColor(getResources().getColor(R.color.colorPrimary));
        countdown.setMinuteColor(getResources().getColor(R.color.colorAccent));
        countdown.setSecondColor(getResources().getColor(R.color.colorAccent));
        endLabel.setText("后结束");
    }

    @BindView(R.id.all_price)
    TextView allPrice;
    @BindView(R.id.sku_privilege)
    TextView skuPrivilege;
    @BindView(R.id.go_shopping_car)
    TextView goShoppingCar;

    /**
     * Value of the "r" extra sent with the cart screen intent.
     */
    private final String sourceName = "addOnItem";
    @OnClick(R.id.go_shopping_car)
    public void goToShoppingCar() {
        // Opens the cart and closes this screen with finish alone, so the cart-update broadcast
        // that exitPage sends is not sent on this path.
        Intent i = new Intent();
        i.setClass(AddOnItemActivity.this, ShoppingCarActivity.class);
        i.putExtra("r", sourceName);
        startActivity(i);
        finish();
    }

    @BindView(R.id.tab_container)
    TabLayout tabView;
    @BindView(R.id.recycler_view)
    IRecyclerView recyclerView;
    /**
     * Header views are found in headerView by initViews rather than bound by ButterKnife, because
     * the header is inflated separately.
     */
    TextView titleView, subtitleView, endLabel;
    LinearLayout countdownContainer, countdownLayout;
    View headerView;
    FavouriteLoadFooterView loadMoreFooter;
    TabLayout.Tab currentTab;
    private final String pageName = "AddOnItem";
    /**
     * Zero-based page index. It is reset to 0 on tab selection, raised by load-more and lowered
     * again when a load fails.
     */
    int page = 0;
    private final int pageSize = 20;
    /**
     * Picked CartItem3 entries, starting from the intent and grown by addToCart; it stays null
     * until the first addition if the extra was missing.
     */
    ArrayList items;

    /**
     * Needs ButterKnife.bind first, so that recyclerView is set. The header is added once here,
     * and clearItems empties only mAdapter's own list.
     */
    private void initViews() {
        setTitle("凑单专区");
        recyclerView.setLoadMoreEnabled(true);
        recyclerView.setRefreshEnabled(false);
        LinearLayoutManager lm = new LinearLayoutManager(getApplicationContext());
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        lm.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(lm);
        recyclerView.setIAdapter(adapter);
        headerView = getLayoutInflater().inflate(R.layout.view_header_addonitem, null);
        titleView = (TextView) headerView.findViewById(R.id.take_title);
        subtitleView = (TextView) headerView.findViewById(R.id.take_subtitle);
        countdownContainer = (LinearLayout) headerView.findViewById(R.id.time_container);
        endLabel = (TextView) headerView.findViewById(R.id.end_label);
        countdownLayout = (LinearLayout) headerView.findViewById(R.id.time_day);
        recyclerView.addHeaderView(headerView);
        loadMoreFooter = (FavouriteLoadFooterView) recyclerView.getLoadMoreFooterView();
        recyclerView.setOnLoadMoreListener(new LoadMoreListener(this));
    }

    /**
     * The listener is set before the tabs are added because TabLayout selects the first tab added,
     * which fires onTabSelected and loads the first page. Every tab starts with tag false, so its
     * first load is sent as 0, not ascending.
     */
    private void initTabs() {
        tabView.setOnTabSelectedListener(new TabSelectListener(this));
        TabInfo[] tabInfos = new TabInfo[3];
        String[] titles = new String[]{"销量", "价格", "评价"};
        String[] keys = new String[]{"salable", "price", "priority"};
        for (int i = 0; i < titles.length; ++i) {
            TabInfo info = new TabInfo(this);
            info.title = titles[i];
            info.key = keys[i];
            info.selected = false;
            tabInfos[i] = info;
        }
        for (TabInfo info : tabInfos) {
            tabView.addTab(tabView.newTab().setText(info.title)
                    .setContentDescription(info.key).setTag(info.selected));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_xiao);
        ButterKnife.bind(this);
        initViews();
        readIntent();
        initTabs();
    }

    /**
     * Only the focusable and clickable flags of content_layout change; passing true clears both.
     */
    private void setContentLocked(boolean lock) {
        findViewById(R.id.content_layout).setFocusable(!lock);
        findViewById(R.id.content_layout).setClickable(!lock);
    }

    private void readIntent() {
        privilegeId = getIntent().getIntExtra(EXTRA_PRIVILEGE_ID, 0);
        // The cast is unchecked and elements are later read as CartItem3; a missing extra leaves
        // items null.
        items = (ArrayList) getIntent().getSerializableExtra(EXTRA_ALREADY_PICKED);
        // With null, nothing is added: the picked list is sent as it is, and the callback only
        // shows the cart total.
        submitCart(null);
    }

    /**
     * A fullwidth yen sign plus StringUtils.formatMoney; used for unit prices and the cart total.
     */
    private String formatPrice(double i) {
        return "￥" + StringUtils.formatMoney(i);
    }

    public SpannableString strikeThrough(String price) {
        StringBuilder builder = new StringBuilder();
        builder.append(price);
        SpannableString ss1 = new SpannableString(builder.toString());
        // The span covers the whole string, from 0 to its length.
        ss1.setSpan(new StrikethroughSpan(), 0, builder.toString().length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss1;
    }

    /**
     * Saves to prefs first, then merges into items by skuId. An existing entry, already incremented
     * by submitCart, gets the privilegeId. A new one is forced to quantity 1, so the quantity saved to prefs can
     * differ from what is stored here.
     */
    private void addToCart(CartItem3 ci) {
        PrefUtils.saveAddOnItem(ci.getQuantity(), ci.getSkuId(), ci.getStoreId(), privilegeId);
        if (items == null) {
            items = new ArrayList();
        }
        boolean skuExist = false;
        for (Object obj : items) {
            CartItem3 item = (CartItem3) obj;
            // Compared with equals, so the incoming item's skuId must not be null.
            if (item.getSkuId().equals(ci.getSkuId())) {
                item.setPrivilegeId(privilegeId);
                skuExist = true;
                break;
            }
        }
        if (!skuExist) {
            ci.setQuantity(1);
            ci.setPrivilegeId(privilegeId);
            items.add(ci);
        }
        cartChanged = true;
        showShortToast("已加入购物车");
    }

    @Override
    public void onBackPressed() {
        // Back goes through exitPage so the broadcast is sent when needed.
        exitPage();
    }

    private void exitPage() {
        if (cartChanged) {
            // Sent only when addToCart ran at least once on this screen.
            Intent i = new Intent("com.octinn.update.shoppingcar");
            sendBroadcast(i);
        }
        finish();
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        VdsAgent.onOptionsItemSelected(this, item);
        exitPage();
        VdsAgent.handleClickResult(new Boolean(true));
        return true;
    }

    /**
     * Created with the activity, before onCreate, so initViews can attach it.
     */
    mAdapter adapter = new mAdapter(this);

    /**
     * oldCart is a new list but holds the same CartItem3 objects as items, so raising a quantity
     * here also raises it in items before the server answers. Every entry with a matching skuId is
     * raised, not just the first. A sku not yet picked is sent with quantity 1 and the offer id,
     * and enters items only later, through addToCart on success. Example: items holds sku A at 2;
     * tapping A sends A at 3, and tapping B sends A at 2 and B at 1.
     */
    final void submitCart(CartItem3 ci) {
        ArrayList oldCart = new ArrayList();
        if (items != null) {
            oldCart.addAll(items);
        }
        if (ci != null) {
            boolean skuExist = false;
            Iterator iterator = oldCart.iterator();

            while(iterator.hasNext()) {
                CartItem3 item = (CartItem3)iterator.next();
                if (ci.getSkuId().equals(item.getSkuId())) {
                    item.setQuantity(item.getQuantity() + 1);
                    skuExist = true;
                }
            }

            if (!skuExist) {
                ci.setPrivilegeId(this.privilegeId);
                ci.setQuantity(1);
                oldCart.add(ci);
            }
        }

        // The token comes from PrefUtils, and the whole list is sent, not only the new item.
        ApiClient.addCartItems(PrefUtils.getInstance(this.getApplicationContext()).getToken(),
                oldCart, new AddCartCallback(this, ci));
    }

    /** A sort tab: its title, sort key and whether it sorts ascending. */
    static class TabInfo {
        final AddOnItemActivity activity;
        String title;
        String key;
        boolean selected;

        TabInfo(AddOnItemActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * A tab loads its first page; choosing it again turns its order round. The page is reset here
     * because loadTab sends it as it stands.
     */
    static class TabSelectListener implements TabLayout.OnTabSelectedListener {
        final AddOnItemActivity activity;

        TabSelectListener(AddOnItemActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            activity.page = 0;
            activity.adapter.clearItems();
            accessLoadTab(activity, tab);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // Flips the tag, then reloads from page 0; false becomes true on the first reselect.
            tab.setTag(!(boolean) tab.getTag());
            onTabSelected(tab);
        }
    }

    /** The next page of the current tab. */
    static class LoadMoreListener implements com.aspsine.irecyclerview.OnLoadMoreListener {
        final AddOnItemActivity activity;

        LoadMoreListener(AddOnItemActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onLoadMore() {
            // Nothing loads before the first tab selection.
            if (activity.currentTab == null) {
                return;
            }
            // Raised before the request; LoadTabCallback.failure lowers it again.
            activity.page++;
            activity.reloadCurrentTab();
        }
    }

    /**
     * A page of the add-on goods: {"items": [...], "sku_desc", "name", "end", "start", "now"}; the
     * rows go to the list and the offer's heading with its countdown to the header.
     */
    static class LoadTabCallback extends com.dorvevik.mind.api.ApiCallback {
        final AddOnItemActivity activity;

        LoadTabCallback(AddOnItemActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onStart() {
            accessSetContentLocked(activity, true);
        }

        @Override
        public void success(int code, org.json.JSONObject data, org.json.JSONObject rawJson) {
            // Unlocked before the finishing check, so the content is unlocked even when the screen
            // is closing.
            accessSetContentLocked(activity, false);
            if (activity.isFinishing()) {
                return;
            }
            ArrayList rows = new ArrayList();
            org.json.JSONArray array = data.optJSONArray("items");
            com.google.gson.Gson gson = new com.google.gson.Gson();
            // A missing "items" array adds no rows, but addItems still runs and refreshes the
            // list.
            for (int i = 0; array != null && i < array.length(); i++) {
                rows.add(gson.fromJson(array.optJSONObject(i).toString(), CartItem3.class));
            }
            activity.adapter.addItems(rows);
            // The header updates only when the page carries a name; the three times are passed on
            // unchanged.
            if (data.has("name")) {
                activity.bindHeader(data.optString("sku_desc"), data.optString("name"), data.optLong("end"),
                        data.optLong("start"), data.optLong("now"));
            }
        }

        @Override
        public void failure(int errorCode, String msg) {
            accessSetContentLocked(activity, false);
            // Undoes the increment of a failed load-more so the next attempt asks for the same
            // page; page 0 stays 0.
            if (activity.page > 0) {
                activity.page--;
            }
            activity.showShortToast(msg);
        }
    }

    /** The cart as the server holds it now: the picked item is kept locally too. */
    static class AddCartCallback extends com.dorvevik.mind.api.ApiCallback {
        final AddOnItemActivity activity;
        final CartItem3 item;

        AddCartCallback(AddOnItemActivity activity, CartItem3 item) {
            this.activity = activity;
            this.item = item;
        }

        @Override
        public void success(Object obj) {
            // The pick is stored locally only after the server accepts it. A null item, as in the
            // startup request from readIntent, stores nothing.
            if (item != null) {
                accessAddToCart(activity, item);
            }
            double total = 0;
            // obj must be a List of CartItem3. The total is the sum of price times quantity: 9.9 x
            // 2 plus 5 x 1 gives 24.8.
            for (Object o : (java.util.List) obj) {
                CartItem3 ci = (CartItem3) o;
                total += ci.getPrice() * ci.getQuantity();
            }
            activity.allPrice.setText(accessFormatPrice(activity, total));
        }

        @Override
        public void failure(int errorCode, String msg) {
            // A null item is the startup total request, so its failure stays silent.
            if (item != null) {
                activity.showShortToast(msg);
            }
        }
    }

    /**
     * Holds the rows of the current tab as CartItem3 parsed from the server. addItems appends each
     * page, and clearItems wipes the list on tab selection.
     */
    static class mAdapter extends RecyclerView.Adapter {
        final AddOnItemActivity activity;

        ArrayList items = new ArrayList();

        public void addItems(ArrayList cis) {
            items.addAll(cis);
            notifyDataSetChanged();
        }

        public void clearItems() {
            items.clear();
            notifyDataSetChanged();
        }

        mAdapter(final AddOnItemActivity a) {
            activity = a;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The casts hold because onCreateViewHolder only ever creates mViewHolder.
            bindItem((IViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        public IViewHolder inflateHolder(ViewGroup parent, int viewType) {
            // Every row uses the same layout, whatever the viewType.
            View view = LayoutInflater.from(activity.getApplicationContext())
                    .inflate(R.layout.item_addonitem_txt1, parent, false);
            return new mViewHolder(this, view);
        }

        private String getLabel(CartItem3 item) {
            return item.getLabel();
        }

        public void bindItem(IViewHolder baseHolder, final int i) {
            final CartItem3 item = (CartItem3) items.get(i);
            mViewHolder holder = ((mViewHolder) baseHolder);
            // Glide shows the default image while the picture loads.
            Glide.with(activity.getApplicationContext())
                    .load(item.getImageUrl())
                    .placeholder(R.drawable.default_image).into(holder.img);
            holder.nameTv.setText(item.getName());
            holder.skuDesc.setText("规格" + item.getSpec());
            holder.priceTv.setText(AddOnItemActivity.accessFormatPrice(activity, item.getPrice()));
            String oriPrice = "¥" + StringUtils.formatMoney(item.getOriginalPrice());
            holder.priceOri.setText(activity.strikeThrough(oriPrice));
            // The original price hides when both doubles print the same: 9.9 and 9.9 hide it,
            // while 12.0 and 9.9 show it struck through.
            holder.priceOri.setVisibility(
                    (item.getOriginalPrice() + "").equals(item.getPrice() + "")
                            ? View.GONE : View.VISIBLE
            );
            holder.labelTv.setText(getLabel(item));
            // New listeners are created on each bind with this row's item, so a recycled holder
            // never acts on an earlier row.
            holder.addToMarket.setOnClickListener(new AddToMarketListener(this, item));
            holder.img.setOnClickListener(new ImageClickListener(this, item.getGoodsId()));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /** Adds the row's item to the cart on the server. */
        static class AddToMarketListener implements View.OnClickListener {
            final mAdapter adapter;
            final CartItem3 item;

            AddToMarketListener(mAdapter adapter, CartItem3 item) {
                this.adapter = adapter;
                this.item = item;
            }

            @Override
            public void onClick(View v) {
                // Goes through submitCart, so the server call comes first and the local pick
                // follows in AddCartCallback.
                adapter.activity.submitCart(item);
            }
        }

        /** Opens the row's goods. */
        static class ImageClickListener implements View.OnClickListener {
            final mAdapter adapter;
            final String goodsId;

            ImageClickListener(mAdapter adapter, String goodsId) {
                this.adapter = adapter;
                this.goodsId = goodsId;
            }

            @Override
            public void onClick(View v) {
                // Non-numeric ids are ignored; otherwise the id is sent as the int extra "itemId".
                if (!StringUtils.isNumber(goodsId)) {
                    return;
                }
                adapter.activity.startActivity(new android.content.Intent(adapter.activity, ShopItemDetailActivity.class)
                        .putExtra("itemId", Integer.parseInt(goodsId)).putExtra("r", "addOnItem"));
            }
        }

        static class mViewHolder extends IViewHolder {
            @BindView(R.id.goods_image)
            ImageView img;
            @BindView(R.id.goods_name)
            TextView nameTv;
            @BindView(R.id.goods_price)
            TextView priceTv;
            @BindView(R.id.sku_attr)
            TextView skuDesc;
            @BindView(R.id.goods_label)
            TextView labelTv;
            @BindView(R.id.add_2_cart)
            ImageView addToMarket;
            @BindView(R.id.goods_original_price)
            TextView priceOri;
            final mAdapter adapter;

            public mViewHolder(mAdapter adapter, View itemView) {
                super(itemView);
                this.adapter = adapter;
                // ButterKnife.bind fills the @BindView fields through
                // AddOnItemActivity$mAdapter$mViewHolder_ViewBinding.
                ButterKnife.bind(this, itemView);
            }
        }
    }
}
