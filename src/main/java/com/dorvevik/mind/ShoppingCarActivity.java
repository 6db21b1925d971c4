package com.dorvevik.mind;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aspsine.irecyclerview.IRecyclerView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.entity.CartItem3;
import com.dorvevik.mind.entity.ShoppingCartInfo;
import com.dorvevik.mind.utils.AppUtils2;
import com.dorvevik.mind.utils.DialogCancelListener;
import com.dorvevik.mind.utils.DialogConfirmListener;
import com.dorvevik.mind.utils.DialogUtils;
import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.view.CountdownView;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Cart page. With a phone bound, the cart is merged with the server. Otherwise the local cart is
 * refreshed through the API.
 */
public class ShoppingCarActivity extends BaseActivity {
    /* ACTIVITY lifecycle ============================================================================================ */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_car);
        MobclickAgent.onEvent(this, "cart");

        ButterKnife.bind(this);
        setTitle("购物车");

        // The city is read once here and used by every cart API call.
        cityId = PrefUtils.getCity(getApplicationContext()).getId();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.octinn.login");
        filter.addAction("com.octinn.update.shoppingcar");
        // The receiver is unregistered only in onDestroy.
        registerReceiver(cartReceiver, filter);
        initListView();

        // refreshCart uses headerView, so initListView must run first.
        refreshCart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        refreshCart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Goods already sent to order are left out of the saved cart, matched by goodsId. For
        // example, cart A,B,C with B ordered saves A,C. Everything sits in one try, so a failing
        // step skips the steps after it.
        try {
            ArrayList<CartItem3> cartItems0 = cartAdapter.getAllItems();
            ArrayList<CartItem3> cartItems1 = new ArrayList<>();
            for (CartItem3 item : cartItems0) {
                boolean contains = false;
                for (CartItem3 item2 : orderedItems) {
                    if (item.getGoodsId().equals(item2.getGoodsId())) {
                        contains = true;
                        break;
                    }
                }
                if (!contains) {
                    cartItems1.add(item);
                }
            }

            // Server sync needs a login, but the local copy is always saved.
            if (isLoggedIn()) {
                ApiClient.syncCart(cityId, cartItems1, null);
            }

            PrefUtils.saveLocalCart(cartItems1);

            // This file receives only the selected items, not the filtered cart.
            saveCartLocally(cartAdapter.getSelectedItems());
            unregisterReceiver(cartReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        handleBackAction();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        // Item id 0 is the edit toggle that onOptionsItemSelected checks.
        menu.add(0, 0, 0, "编辑").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MobclickAgent.onEvent(getApplicationContext(), "cart_action", "edit");
        if (item.getItemId() == 0) {
            // The title shows the action the next tap performs, so it is set from the state before
            // the flag flips.
            if (editMode) {
                item.setTitle("编辑");
                findViewById(R.id.layout_edit_bottom).setVisibility(View.GONE);
                findViewById(R.id.layout_settle_bottom).setVisibility(View.VISIBLE);
            } else {
                item.setTitle("完成");
                findViewById(R.id.layout_edit_bottom).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_settle_bottom).setVisibility(View.GONE);
            }

            editMode = !editMode;
            reloadCart();
        } else if (item.getItemId() == android.R.id.home) {
            handleBackAction();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to handleBackAction and consumed, so the default finish never runs here.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            handleBackAction();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /* CONFIG ======================================================================================================== */

    private final String cartType = "shoppingcar";

    private final int initialIndex = 0;

    String sortOrder;
    int cityId;


    ExpandableListView expandableListView;

    Menu optionsMenu;

    boolean editMode;

    private final String tag = "ShoppingCar";

    // 已去下单的商品，退出时不再写回本地购物车
    private ArrayList<CartItem3> orderedItems = new ArrayList<>();

    ShoppingCartInfo cartInfo;
    long startTime;
    long endTime;


    /* FOOTER ======================================================================================================== */

    private View headerView;
    LinearLayout stateLayout;
    TextView footerAction;

    /**
     * headerView is inflated once and reused. The footer is added only when none exists, but the
     * recycler adapter and click listener are recreated on every call.
     */
    public void initHeaderView() {
        if (headerView == null) {
            headerView = View.inflate(this, R.layout.layout_cart_recycler, null);
        }

        stateLayout = (LinearLayout) headerView.findViewById(R.id.layout_cart_state);
        footerAction = (TextView) headerView.findViewById(R.id.tv_footer_action);
        recyclerView = (IRecyclerView) headerView.findViewById(R.id.irv_footer_recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        adapter = new RecommendAdapter(this);
        recyclerView.setIAdapter(adapter);

        footerAction.setOnClickListener(new FooterActionClickListener(this));

        if (expandableListView.getFooterViewsCount() == 0) {
            expandableListView.addFooterView(headerView);
        }
    }

    @BindView(R.id.check_box_iv)
    ImageView checkBoxImg;
    @BindView(R.id.tv_all_price)
    TextView tvAllPrice;
    @BindView(R.id.move_to_collect)
    TextView moveToCollect;
    @BindView(R.id.del)
    TextView del;
    @BindView(R.id.priceZ)
    TextView priceZ;//总额
    @BindView(R.id.priceL)
    TextView priceL;//立减
    @BindView(R.id.finish)
    TextView finish;

    /* CART ========================================================================================================== */


    /**
     * 初始化ListView
     */
    public void initListView() {
        //配置列表数据
        expandableListView = (ExpandableListView) findViewById(R.id.elv_cartlist);
        expandableListView.setVerticalScrollBarEnabled(false);
        cartAdapter = new CartAdapter(this);
        expandableListView.setAdapter(cartAdapter);

        expandableListView.setOnGroupClickListener(new CartGroupClickListener(this));
        initHeaderView();
    }

    /**
     * 更新显示
     */
    final void refreshCart() {
        // Without a phone, an empty local cart shows the empty state with no network check.
        if (MyApplication.getInstance().hasPhone()) {
            if (hasNetwork()) {
                loadCartFromServer(true);
            } else {
                showNetworkError();
            }
        } else {
            ArrayList<CartItem3> cartItems = PrefUtils.getLocalCart();
            if (cartItems == null || cartItems.size() == 0) {
                showEmptyCart();
            } else {
                if (hasNetwork()) {
                    ApiClient.refreshCartItems(cityId, cartItems, refreshCallback);
                } else {
                    showNetworkError();
                }
            }
        }

        headerView.findViewById(R.id.idt_rv_layout_cart_recommend).setVisibility(View.VISIBLE);

        // Bottom-bar listeners are replaced on every refresh.
        findViewById(R.id.select_all).setOnClickListener(new SelectAllClickListener(this));
        findViewById(R.id.finish).setOnClickListener(new SettleClickListener(this));
        findViewById(R.id.move_to_collect).setOnClickListener(new MoveToCollectClickListener(this));
        findViewById(R.id.del).setOnClickListener(new DeleteClickListener(this));

    }

    /**
     * 处理加载到的商品
     */
    private void handleCartItems(ArrayList<CartItem3> cartItems, boolean mergeServer) {
        // Loaded items are reset to status 0.
        for (CartItem3 item : cartItems) {
            item.setStatus(0);
        }
        // When logged in, the cart is synced, grouped and re-priced. When logged out, it is only
        // added and priced.
        if (isLoggedIn()) {
            syncCartWithServer(mergeServer);
            addToAdapter(cartItems);
            cartAdapter.refreshGroups();
            reloadCart();
        } else {
            addToAdapter(cartItems);
        }
    }

    public void reloadCart() {
        saveAndSyncCart();
        uploadCart(cartAdapter.getSelectedItems());
    }

    /**
     * 同服务器数据同步
     */
    public void syncCartWithServer(boolean mergeServer) {
        ApiClient.syncCart(cityId, cartAdapter.getAllItems(), new CartSyncCallback(this, mergeServer));
    }

    /**
     * 回传购物车数据到服务器
     */
    public void uploadCart(ArrayList<CartItem3> cartItems) {
        ApiClient.calculatePrice(cityId, cartItems, new CartPriceCallback(this));
    }

    /**
     * 保存和同步购物车数据
     */
    public void saveAndSyncCart() {
        saveCartLocally(cartAdapter.getSelectedItems());
        ApiClient.refreshCartItems(cityId, cartAdapter.getAllItems(), refreshCallback);
    }

    private IRecyclerView recyclerView;

    /**
     * 添加数据到适配器
     */
    private void addToAdapter(ArrayList<CartItem3> new_cartItems) {
        // Null input is ignored. Every goodsId is recorded in prefs before the adapter is
        // notified.
        if (new_cartItems != null) {
            if (cartAdapter.getGroupCount() == 0) {
                showEmptyCart();
            }

            for (CartItem3 item : new_cartItems) {
                PrefUtils.addCartGoodsId(item.getGoodsId());
            }
            cartAdapter.notifyDataSetChanged();
            uploadCart(cartAdapter.getSelectedItems());
        }
    }

    /**
     * 跳转到订单
     */
    double originalAmount;
    double discountAmount;

    final void goToOrder() {
        Intent intent = new Intent();
        intent.setClass(this, NewShoppingCarOrderActivity.class);
        // This is the amount saved. For example, original 120.00 with final 100.00 passes 20.00.
        intent.putExtra("luckyPrice", originalAmount - discountAmount);
        intent.putExtra("cityId", cityId);
        intent.putExtra("params", cartAdapter.getSelectedItems());
        // Recording the items lets onDestroy drop them from the saved cart. Each call appends, so
        // repeats accumulate.
        orderedItems.addAll(cartAdapter.getSelectedItems());

        startActivity(intent);
    }

    /**
     * 设置价格和按钮
     */
    final void updateBottomBar() {
        int size = cartAdapter.getSelectedItems().size();
        if (editMode) {
            // The count appears only when something is selected.
            moveToCollect.setText("移至收藏夹" + (size > 0 ? "(" + size + ")" : ""));
            del.setText("删除" + (size > 0 ? "（" + size + "）" : ""));
        } else {
            finish.setText("去结算(" + size + ")");
            // The "立减" line hides only when the two amounts are exactly equal.
            priceL.setVisibility((originalAmount - discountAmount) == 0 ? View.GONE : View.VISIBLE);
            // -1 marks a price not yet known. Either one at -1 shows "未知" and turns the total into
            // a retry button.
            if (originalAmount != -1 && discountAmount != -1) {//既有原价格又有了折扣后的价格（都未 -1）

                priceZ.setText("总额:￥" + formatPrice(originalAmount));
                priceL.setText("立减:￥" + formatPrice(originalAmount - discountAmount));
                tvAllPrice.setText(Html.fromHtml("合计:<font color='red'>" + "￥"
                        + formatPrice(discountAmount) + "</font>"));
                tvAllPrice.setOnClickListener(null);
            } else {//至少有一个是 -1
                priceZ.setText("总额:未知");
                priceL.setText("立减:未知");
                tvAllPrice.setText(Html.fromHtml("合计:<font color='red'>重试</font>"));
                tvAllPrice.setOnClickListener(new PriceRetryClickListener(this));
            }
        }

        checkBoxImg.setBackgroundResource(cartAdapter.isAllSelected() ? R.drawable.cart_alled : R.drawable.cart_checkbox);
        // An empty cart clears the menu and leaves edit mode.
        if (cartAdapter.getGroupCount() == 0) {
            showEmptyCart();
            optionsMenu.clear();
            editMode = false;
        }
    }

    /**
     * 保留两位小数
     */
    private String formatPrice(double price) {
        // Two fixed decimals, e.g. 5 gives "5.00".
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(price);
    }

    /**
     * 返回：编辑模式下退出编辑，否则确认退出
     */
    public void handleBackAction() {
        // In edit mode, back only leaves edit mode and does not reload the cart.
        if (editMode) {
            optionsMenu.getItem(0).setTitle("编辑");
            findViewById(R.id.layout_edit_bottom).setVisibility(View.GONE);
            findViewById(R.id.layout_settle_bottom).setVisibility(View.VISIBLE);
            editMode = false;
        } else {
            confirmExit();
        }
    }

    /**
     * 从服务器加载购物车
     */

    private void loadCartFromServer(final boolean mergeServer) {
        // The map is keyed by goodsId, so a later duplicate id overwrites an earlier quantity.
        ArrayList<CartItem3> cartitems = PrefUtils.getLocalCart();
        HashMap<String, Integer> cartMap = new HashMap<>();
        for (CartItem3 item : cartitems) {
            //以默认参数下的goodId为标准，进行本地和服务端数量的合并
            cartMap.put(item.getGoodsId(), item.getNum());
        }
        ApiClient.syncCart(cityId, cartitems, new CartLoadCallback(this, mergeServer, cartMap));
    }

    /**
     * Mutates and returns the same list. Missing sources become "shoppingcar", and local
     * quantities override server ones for ids found in the map.
     */
    public ArrayList applyLocalQuantities(ArrayList<CartItem3> cartItems, HashMap<String, Integer> cartMap) {
        for (CartItem3 item : cartItems) {
            if (TextUtils.isEmpty(item.getSource())) {
                item.setSource("shoppingcar");
            }
            if (cartMap.get(item.getGoodsId()) != null) {
                item.setNum(cartMap.get(item.getGoodsId()));
            }
        }

        return cartItems;
    }

    private void showNetworkError() {
        stateLayout.setVisibility(View.VISIBLE);
        headerView.findViewById(R.id.idt_rv_layout_cart_recommend).setVisibility(View.GONE);
        TextView tv1 = (TextView) headerView.findViewById(R.id.account_content);
        TextView tv2 = (TextView) headerView.findViewById(R.id.account_cart);
        ImageView icon = (ImageView) headerView.findViewById(R.id.account_empty_icon);
        Button button = (Button) headerView.findViewById(R.id.empty_account_button);
        String btnText = "重试";
        button.setText(btnText);
        tv1.setText("网络请求失败");
        String tvText2 = "请检查您的网络";
        tv2.setText(tvText2);
        icon.setBackgroundResource(R.drawable.cart_icon_net_error);
        button.setOnClickListener(new NetworkRetryClickListener(this));
        findViewById(R.id.bottom_panel).setVisibility(View.GONE);
    }

    /**
     * 显示空购物车提示界面
     */
    final void showEmptyCart() {
        // The menu is null until onCreateOptionsMenu has run.
        if (optionsMenu != null) {
            optionsMenu.clear();
        }

        stateLayout.setVisibility(View.VISIBLE);

        TextView tv1 = (TextView) headerView.findViewById(R.id.account_content);
        TextView tv2 = (TextView) headerView.findViewById(R.id.account_cart);
        ImageView icon = (ImageView) headerView.findViewById(R.id.account_empty_icon);
        Button button = (Button) headerView.findViewById(R.id.empty_account_button);


        String tvText1 = "购物车还是空的";
        tv1.setText(tvText1);
        String tvText2 = "快去挑几件喜欢的礼品吧~";
        tv2.setText(tvText2);
        icon.setBackgroundResource(R.drawable.cart_icon_empty);
        String btnText = "去逛逛";
        button.setText(btnText);
        button.setOnClickListener(new GoShoppingClickListener(this));
        findViewById(R.id.bottom_panel).setVisibility(View.GONE);
    }
    /* DIALOG ======================================================================================================== */

    /**
     * 显示编辑对话框
     */
    Dialog discountDialog;

    public void showEditDialog(final CartItem3 target) {

        // The dialog is built once. Its list adapter and close listener are rebound on every call
        // for the current target.
        if (discountDialog == null) {
            discountDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
            WindowManager.LayoutParams wl = discountDialog.getWindow().getAttributes();
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wl.x = 0;
            wl.y = 0;
            // Full width, pinned to the bottom, dimming the screen behind it to half.
            wl.gravity = Gravity.BOTTOM;
            wl.dimAmount = 0.5f;
            discountDialog.getWindow().setAttributes(wl);
            discountDialog.setContentView(R.layout.layout_list_dialog);
            discountDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            discountDialog.setCanceledOnTouchOutside(true);
            discountDialog.getWindow().setWindowAnimations(R.style.bottom2top);
        }

        ListView listView = (ListView) discountDialog.findViewById(R.id.list);
        listView.setAdapter(new ItemEditAdapter(this, target));
        discountDialog.findViewById(R.id.dialog_pick_photo_cancel).setOnClickListener(new EditDialogCloseClickListener(this));
        if (!(discountDialog instanceof Dialog)) {
            discountDialog.show();
        } else {
            VdsAgent.showDialog((Dialog) discountDialog);
        }
    }

    /**
     * 退出对话框
     */
    public void confirmExit() {
        // Exits without asking when nothing is selected or nothing is saved. Otherwise it shows
        // the saving and the adapter's countdown, if one exists.
        if (cartAdapter.getSelectedItems().size() == 0 || ((originalAmount - discountAmount) == 0)) {
            finish();
        } else {
            View view = View.inflate(this, R.layout.layout_cart_dialog, null);
            TextView textPrice = (TextView) view.findViewById(R.id.tv_price_dialog);

            LinearLayout container = (LinearLayout) view
                    .findViewById(R.id.countdown_container);
            textPrice.setText("￥" + formatPrice(originalAmount - discountAmount));
            if (cartAdapter.getCountdownView() != null) {
                view.findViewById(R.id.id_layout_counttime).setVisibility(View.VISIBLE);
                container.removeAllViews();
                CountdownView count = cartAdapter.getCountdownView();
                container.addView(count.getView());
                count.setTimeBgColor(getResources().getColor(R.color.cart_black_74));
                count.setSuffixColor(getResources().getColor(R.color.cart_back_53));
                count.setTimeTextColor(getResources().getColor(R.color.cart_back_53));
                // 12dp is converted to pixels first.
                count.setTextSize(AppUtils2.dip2px(this, 12.0f));
                count.setBorderColor(getResources().getColor(R.color.cart_black_74));
            } else {
                view.findViewById(R.id.id_layout_counttime).setVisibility(View.GONE);
            }

            DialogUtils.showDialog((Context) this, "优惠不等人", view, "不要优惠",
                    (DialogConfirmListener) new DropDiscountListener(this),
                    "再想想看", (DialogConfirmListener) new KeepDiscountListener(this),
                    (DialogCancelListener) null);
        }
    }

    /**
     * 显示重试提示
     */
    private void showRetryDialog(String msg) {
        DialogUtils.showDialog(this, msg + " ，重试？", "重试",
                new RetryConfirmListener(this), "取消", new RetryCancelListener(this));
    }

    /**
     * 跳转到浏览器
     */
    public void openUri(String url) {
        try {
            Intent n = new Intent();
            n.setData(Uri.parse(url));
            // Failures such as no matching activity are ignored.
            startActivity(n);
        } catch (Exception e) {
        }
    }

    /**
     * 显示删除和移入收藏对话框
     */
    private void showItemActions(final CartItem3 item) {
        DialogUtils.showDialog(this, "请选择您的操作", "要把" + item.getName() + "如何呢？", "删除",
                new DeleteItemListener(this, item), "移入收藏", new CollectItemListener(this, item));
    }

    /* LOCAL =========================================================================================================================*/
    private final String localFileName = "shop_list_local";

    /**
     * Serializes the whole list into a private file and overwrites it. Errors are ignored.
     */
    public void saveCartLocally(ArrayList<CartItem3> shops) {
        try {
            ObjectOutputStream oos = new ObjectOutputStream(
                    openFileOutput(localFileName, MODE_PRIVATE));
            oos.writeObject(shops);
            oos.close();
        } catch (Exception e) {
        }
    }

    /**
     * Returns null when the file is missing or unreadable.
     */
    public ArrayList loadCartLocally() {
        ArrayList<CartItem3> ids = null;
        try {
            ObjectInputStream ois = new ObjectInputStream(
                    openFileInput(localFileName));
            ids = (ArrayList<CartItem3>) ois.readObject();
            ois.close();
        } catch (Exception e) {
        }
        return ids;
    }


    /* REFRESHABLE  AND ADAPTER ===================================================================================================== */

    /**
     * 响应 get item list 的结果
     */
    ApiCallback refreshCallback = new CartRefreshCallback(this);


    RecommendAdapter adapter;


    final void fetchRecommendedGoods() {
        // Sends the goodsId of every cart item. The list is empty when there is no adapter or no
        // item.
        ArrayList<String> starList = new ArrayList<>();
        if (cartAdapter != null) {
            ArrayList<CartItem3> cartItems = cartAdapter.getAllItems();
            if (cartItems != null && cartItems.size() != 0) {
                for (CartItem3 cartItem : cartItems) {
                    starList.add(cartItem.getGoodsId());
                }
            }
        }
        ApiClient.getRecommendGoods(MyApplication.getInstance().getConfigInfo(), starList, 0, 10, sortOrder,
                new RecommendGoodsCallback(this));
    }

    /**
     * Receives the login and cart-update actions registered in onCreate.
     */
    BroadcastReceiver cartReceiver = new CartUpdateReceiver(this);

    CartAdapter cartAdapter;
}
