package com.dorvevik.mind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.entity.MapPositionEntity;
import com.dorvevik.mind.entity.PickupInfo;
import com.dorvevik.mind.utils.DialogUtils;
import com.dorvevik.mind.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.Iterator;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * 商店地址
 */
public class PickShopActivity extends BaseActivity {


    StickyListHeadersListView shopList;

    ArrayList shops;

    ListView searchList;

    int cityId, goodsId;

    ShopAdapter adapter;

    /**
     * 查询的地点名称或地址
     */
    String address;
    /**
     * 是否处于搜索界面
     */
    boolean searching;

    /**
     * Set when search mode is left through back and cleared on entering search mode. While it is
     * true, exitSearchMode leaves the soft keyboard alone.
     */
    boolean backPressedFlag = false;

    TextView tipView;

    /**
     * 搜索框
     */
    private EditText searchInput;
    /**
     * 确定搜索按钮
     */
    private Button searchButton;
    /**
     * 头部提示栏
     */
    private View headerView;

    String pageName = "PickShopActivity";

    //搜索门店或地址
    ApiCallback searchCallback = new ShopLoadCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeUtils.getCurrentTheme(getApplicationContext()));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_address);

        Intent intent = getIntent();
        cityId = intent.getIntExtra("cityId", 0);
        goodsId = intent.getIntExtra("goodsId", 0);

        setTitle("选择门店自提");

        // The views must exist before the request starts, because the callback fills them.
        initViews();

        ApiClient.loadPickupShops(goodsId, cityId, address, searchCallback);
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

    private void showError(String msg) {
        DialogUtils.showDialog(this, msg, "重试", new RetryClickListener(this), "返回",
                new BackClickListener(this));
    }

    private void initViews() {
        headerView = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.item_shop_header, null);

        tipView = (TextView) findViewById(R.id.shop_tip);
        searchInput = (EditText) findViewById(R.id.search_input);
        shopList = (StickyListHeadersListView) findViewById(R.id.shop_list);
        searchList = (ListView) findViewById(R.id.auto_search_list);

        searchButton = (Button) findViewById(R.id.search_button);
        searchButton.setOnClickListener(new SearchButtonClickListener(this));
        searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));
        shopList.addHeaderView(headerView);
        shopList.setOnItemClickListener(new ShopItemClickListener(this));
        searchInput.setOnClickListener(new SearchInputClickListener(this));
        searchList.setOnItemClickListener(new SearchItemClickListener(this));
    }

    private void openMap(MapPositionEntity entity) {
        Intent intent = new Intent(this, MapViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

        intent.putExtra("cityId", cityId);
        intent.putExtra("goodsId", goodsId);

        // The map screen receives the point, city name and position of the chosen search result.
        intent.putExtra("pt", entity.getPoint());
        intent.putExtra("pc", entity.getCityName());
        intent.putExtra("position", entity.getPosition());
        // Every map launch uses 0x111, so onActivityResult handles all of them the same way and
        // reads "storeId" from the result.
        startActivityForResult(intent, 0x111);
    }

    private void openMapForStore(PickupInfo pickupInfo) {
        Intent intent = new Intent(this, MapViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

        intent.putExtra("cityId", cityId);
        intent.putExtra("goodsId", goodsId);
        // Opens the map focused on one store through its id, with no search position.
        intent.putExtra("with", pickupInfo.getId());

        startActivityForResult(intent, 0x111);
    }

    /**
     * 搜索地址
     */
    final void searchAddress() {
        String addressName = searchInput.getText().toString().trim();
        // The input is trimmed, so whitespace-only input shows the prompt and sends no request.
        if (TextUtils.isEmpty(addressName)) {
            showShortToast("请输入地址");
        } else {
            ApiClient.searchShops(addressName, cityId, new SearchResultCallback(this));
        }
    }


    /**
     * 进入地址搜索模式
     */
    final void enterSearchMode() {
        // The guard makes repeated taps on the search box harmless once search mode is active.
        if (!searching) {
            tipView.setVisibility(View.GONE);
            shopList.setVisibility(View.GONE);
            searching = true;
            backPressedFlag = false;
            setTitle("地址搜索");
            searchInput.setCursorVisible(true);
        }
    }

    /**
     * 退出地址搜索模式
     */
    private void exitSearchMode(boolean isBackPressed) {
        tipView.setVisibility(View.VISIBLE);
        shopList.setVisibility(View.VISIBLE);
        searchList.setVisibility(View.GONE);

        // toggleSoftInput flips the keyboard's visibility rather than hiding it, so it is skipped
        // when leaving through back.
        if (!isBackPressed) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, 0);
        }
        setTitle("选择门店自提");
        searching = false;
        searchInput.clearFocus();
        searchInput.setCursorVisible(false);
    }

    final void returnResult(PickupInfo pickupInfo) {
        Intent intent = new Intent();
        intent.putExtra("entity", pickupInfo);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        if (searching) {
            backPressedFlag = true;
            exitSearchMode(backPressedFlag);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(Menu.NONE, Menu.NONE, 0, "地图").setIcon(R.drawable.toolbar_sort_icon)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        VdsAgent.onOptionsItemSelected(this, item);
        boolean handled;
        switch (item.getItemId()) {
            // Menu.NONE equals 0, the id given to the single "地图" item added above; it opens the
            // map without a preselected position.
            case Menu.NONE:
                Intent intent = new Intent(this, MapViewActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

                intent.putExtra("cityId", cityId);
                intent.putExtra("goodsId", goodsId);
                startActivityForResult(intent, 0x111);
                break;
            case android.R.id.home:
                // Home while searching only leaves search mode. enterSearchMode has cleared
                // backPressedFlag by then, so the keyboard gets toggled.
                if (searching) {
                    exitSearchMode(backPressedFlag);
                    handled = true;
                    // Each return path reports its handled result to VdsAgent before returning.
                    VdsAgent.handleClickResult(new Boolean(true));
                    return handled;
                }
                break;
            default:
                break;
        }
        handled = super.onOptionsItemSelected(item);
        VdsAgent.handleClickResult(new Boolean(handled));
        return handled;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 0x111) {
            // A missing "storeId" becomes 0.
            int storeId = data.getIntExtra("storeId", 0);
            selectStore(storeId);
        }
    }

    /**
     * Linear search by id. When no shop matches, or shops is still null, the screen stays open and
     * nothing is returned.
     */
    private void selectStore(int storeId) {
        if (shops != null) {
            Iterator iterator = shops.iterator();
            PickupInfo pickupInfo;
            while (iterator.hasNext()) {
                pickupInfo = (PickupInfo) iterator.next();
                if (pickupInfo.getId() == storeId) {
                    returnResult(pickupInfo);
                    return;
                }
            }
        }
    }

    /** The shops: name, address and phone, under one sticky header that counts them. */
    static class ShopAdapter extends BaseAdapter implements StickyListHeadersAdapter {
        final PickShopActivity a;

        ShopAdapter(PickShopActivity a) {
            this.a = a;
        }

        @Override
        public int getCount() {
            return a.shops == null ? 0 : a.shops.size();
        }

        @Override
        public Object getItem(int position) {
            return a.shops.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = a.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            PickupInfo shop = (PickupInfo) a.shops.get(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(shop.getDisplayName());
            String tel = !TextUtils.isEmpty(shop.getTel()) ? shop.getTel() : shop.getPhone();
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(
                    shop.getAddress() + (TextUtils.isEmpty(tel) ? "" : "  " + tel));
            return convertView;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            TextView header = convertView instanceof TextView ? (TextView) convertView : new TextView(a);
            header.setPadding(24, 12, 24, 12);
            header.setText("可自提门店（" + getCount() + "）");
            return header;
        }

        @Override
        public long getHeaderId(int position) {
            return 0;
        }
    }

    /** The shops that can hand the goods over; an empty list or a failure offers to retry. */
    static class ShopLoadCallback extends ApiCallback {
        final PickShopActivity a;

        ShopLoadCallback(PickShopActivity a) {
            this.a = a;
        }

        @Override
        public void onStart() {
            a.showLoadingDialog("加载中...");
        }

        @Override
        public void success(Object obj) {
            a.dismissLoadingDialog();
            if (a.isFinishing()) {
                return;
            }
            a.shops = obj instanceof ArrayList ? (ArrayList) obj : new ArrayList();
            if (a.shops.isEmpty()) {
                a.showError("该地区暂无可自提门店");
                return;
            }
            a.tipView.setText("共" + a.shops.size() + "家门店可自提");
            a.adapter = new ShopAdapter(a);
            a.shopList.setAdapter(a.adapter);
        }

        @Override
        public void failure(int errorCode, String msg) {
            a.dismissLoadingDialog();
            if (!a.isFinishing()) {
                a.showError(msg);
            }
        }
    }

    /** The shops found near the searched address, by name. */
    static class SearchResultCallback extends ApiCallback {
        final PickShopActivity a;

        SearchResultCallback(PickShopActivity a) {
            this.a = a;
        }

        @Override
        public void success(Object obj) {
            if (a.isFinishing()) {
                return;
            }
            ArrayList results = obj instanceof ArrayList ? (ArrayList) obj : new ArrayList();
            if (results.isEmpty()) {
                a.showShortToast("附近没有可自提的门店");
            }
            a.searchList.setAdapter(new ArrayAdapter<Object>(a, android.R.layout.simple_list_item_1, results) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView view = (TextView) super.getView(position, convertView, parent);
                    PickupInfo shop = (PickupInfo) getItem(position);
                    view.setText(shop.getDisplayName() + "\n" + shop.getAddress());
                    return view;
                }
            });
            a.searchList.setVisibility(View.VISIBLE);
        }

        @Override
        public void failure(int errorCode, String msg) {
            if (!a.isFinishing()) {
                a.showShortToast(msg);
            }
        }
    }

    /** Loads the shops again. */
    static class RetryClickListener implements DialogInterface.OnClickListener {
        final PickShopActivity a;

        RetryClickListener(PickShopActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            ApiClient.loadPickupShops(a.goodsId, a.cityId, a.address, a.searchCallback);
        }
    }

    static class BackClickListener implements DialogInterface.OnClickListener {
        final PickShopActivity a;

        BackClickListener(PickShopActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            a.finish();
        }
    }

    static class SearchButtonClickListener implements View.OnClickListener {
        final PickShopActivity a;

        SearchButtonClickListener(PickShopActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.enterSearchMode();
            a.searchAddress();
        }
    }

    static class SearchEditorActionListener implements TextView.OnEditorActionListener {
        final PickShopActivity a;

        SearchEditorActionListener(PickShopActivity a) {
            this.a = a;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                a.enterSearchMode();
                a.searchAddress();
                return true;
            }
            return false;
        }
    }

    static class SearchInputClickListener implements View.OnClickListener {
        final PickShopActivity a;

        SearchInputClickListener(PickShopActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.enterSearchMode();
        }
    }

    /** A shop of the list is the choice. */
    static class ShopItemClickListener implements AdapterView.OnItemClickListener {
        final PickShopActivity a;

        ShopItemClickListener(PickShopActivity a) {
            this.a = a;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object item = parent.getAdapter().getItem(position);
            if (item instanceof PickupInfo) {
                a.returnResult((PickupInfo) item);
            }
        }
    }

    /** A shop found by the search opens on the map, where it can be chosen. */
    static class SearchItemClickListener implements AdapterView.OnItemClickListener {
        final PickShopActivity a;

        SearchItemClickListener(PickShopActivity a) {
            this.a = a;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object item = parent.getAdapter().getItem(position);
            if (item instanceof PickupInfo) {
                a.openMapForStore((PickupInfo) item);
            }
        }
    }
}
