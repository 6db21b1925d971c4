/*
 * Shows the shopping cart as an expandable list of goods, with the price of the chosen goods in a
 * bottom bar, edit and delete actions, and a footer of recommended goods. The cart is kept on the
 * phone and, when logged in, synced with the server. onCreate registers cartReceiver, builds the
 * list and footer, then refreshCart loads the cart. When MyApplication reports a phone, it fetches
 * the server cart merged with local quantities (CartLoadCallback); otherwise it refreshes the
 * local cart from the server (CartRefreshCallback). Changes of selection, quantity or contents go
 * through reloadCart or uploadCart, which ask ApiClient.calculatePrice; CartPriceCallback stores
 * originalAmount and discountAmount, and updateBottomBar draws them. The nested listeners and
 * callbacks each hold the page in field a and call its package-private methods. onDestroy writes
 * the cart back without the goods sent to an order.
 */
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
import com.dorvevik.mind.utils.AppUtils;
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
import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import com.bumptech.glide.Glide;
import org.json.JSONArray;
import org.json.JSONObject;
import com.dorvevik.mind.utils.StringUtils;

public class ShoppingCarActivity extends BaseActivity {
    /* ACTIVITY lifecycle ============================================================================================ */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_car);
        MobclickAgent.onEvent(this, "cart");

        ButterKnife.bind(this);
        setTitle("购物车");

        // Read once per creation and passed to every ApiClient cart call on this page.
        cityId = PrefUtils.getCity(getApplicationContext()).getId();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.octinn.login");
        filter.addAction("com.octinn.update.shoppingcar");
        // Login and cart-change broadcasts both lead to refreshCart through CartUpdateReceiver.
        // The receiver is unregistered at the end of onDestroy.
        registerReceiver(cartReceiver, filter);
        // Must come before refreshCart, which reads headerView and stateLayout that initHeaderView
        // sets up.
        initListView();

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
        try {
            // Keeps every cart goods whose goodsId matches no goods sent to an order. For example,
            // a cart of A, B and C with B ordered leaves A and C. The match is by goodsId alone,
            // so all entries sharing an ordered id are dropped.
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

            // The filtered cart is pushed to the server only when logged in, with no callback. The
            // local copy below is written in either case.
            if (isLoggedIn()) {
                ApiClient.syncCart(cityId, cartItems1, null);
            }

            PrefUtils.saveLocalCart(cartItems1);

            // A second, separate store: the selected goods are serialized to the private file,
            // apart from the PrefUtils cart above.
            saveCartLocally(cartAdapter.getSelectedItems());
            unregisterReceiver(cartReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // Both back paths, this one and the BACK key in onKeyDown, go through handleBackAction, so
        // edit mode is left before the page can close.
        handleBackAction();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        // Item id 0 is the edit toggle checked in onOptionsItemSelected, and handleBackAction
        // renames it through getItem(0).
        menu.add(0, 0, 0, "编辑").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Logged for every menu selection, including the home arrow, because it runs before the id
        // is checked.
        MobclickAgent.onEvent(getApplicationContext(), "cart_action", "edit");
        if (item.getItemId() == 0) {
            // The title always names the next action: "编辑" outside edit mode and "完成" inside it,
            // while the settle and edit bottom bars swap.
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
            // Entering or leaving edit mode saves, syncs and prices the cart again through
            // reloadCart.
            reloadCart();
        } else if (item.getItemId() == android.R.id.home) {
            handleBackAction();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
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

    /**
     * False shows the settle bar (price and 去结算); true shows the edit bar (move to favourites and
     * delete), which changes what updateBottomBar writes.
     */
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
     * Builds the list footer, not a header: the state panel, the footer action and a two-column
     * recommendation grid. The view is inflated only once and attached only if the list has no
     * footer yet, so a repeat call rebinds a fresh RecommendAdapter without adding a second
     * footer.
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
        expandableListView.setAdapter((android.widget.ExpandableListAdapter) cartAdapter);

        // CartGroupClickListener consumes group clicks, so groups expanded by showCartItems cannot
        // be collapsed by tapping.
        expandableListView.setOnGroupClickListener(new CartGroupClickListener(this));
        initHeaderView();
    }

    /**
     * 更新显示
     */
    final void refreshCart() {
        // showNetworkError hides the recommendation block, so each refresh shows it again first.
        headerView.findViewById(R.id.idt_rv_layout_cart_recommend).setVisibility(View.VISIBLE);

        if (MyApplication.getInstance().hasPhone()) {
            if (hasNetwork()) {
                loadCartFromServer(true);
            } else {
                showNetworkError();
            }
        } else {
            // Without a phone the cart comes only from PrefUtils. An empty local cart shows the
            // empty page without any network call.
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

        // These listeners are set again on each refresh; each setOnClickListener replaces the
        // previous one, so they do not stack.
        findViewById(R.id.select_all).setOnClickListener(new SelectAllClickListener(this));
        findViewById(R.id.finish).setOnClickListener(new SettleClickListener(this));
        findViewById(R.id.move_to_collect).setOnClickListener(new MoveToCollectClickListener(this));
        findViewById(R.id.del).setOnClickListener(new DeleteClickListener(this));

    }

    /**
     * 处理加载到的商品
     */
    private void handleCartItems(ArrayList<CartItem3> cartItems, boolean mergeServer) {
        // Every loaded goods gets status 0 before it is shown or synced.
        for (CartItem3 item : cartItems) {
            item.setStatus(0);
        }
        // Logged in: the adapter's current goods are synced first, then the new goods are added,
        // the groups rebuilt and reloadCart run, which prices the selection again. Logged out: the
        // goods are only added, and addToAdapter does the pricing.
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
        // saveAndSyncCart triggers refreshCartItems, whose callback redraws only when the goods
        // count changed; uploadCart then prices the current selection.
        saveAndSyncCart();
        uploadCart(cartAdapter.getSelectedItems());
    }

    /**
     * 同服务器数据同步
     */
    public void syncCartWithServer(boolean mergeServer) {
        // mergeServer decides whether CartSyncCallback writes the server's answer into the
        // PrefUtils cart.
        ApiClient.syncCart(cityId, cartAdapter.getAllItems(), new CartSyncCallback(this, mergeServer));
    }

    /**
     * 回传购物车数据到服务器
     */
    public void uploadCart(ArrayList<CartItem3> cartItems) {
        // Every price request replaces originalAmount and discountAmount through
        // CartPriceCallback, so the bar reflects whichever answer arrives last.
        ApiClient.calculatePrice(cityId, cartItems, new CartPriceCallback(this));
    }

    /**
     * 保存和同步购物车数据
     */
    public void saveAndSyncCart() {
        // The selected goods go to the private file while all goods are sent for refreshing, so
        // the two stores hold different sets.
        saveCartLocally(cartAdapter.getSelectedItems());
        ApiClient.refreshCartItems(cityId, cartAdapter.getAllItems(), refreshCallback);
    }

    private IRecyclerView recyclerView;

    /**
     * 添加数据到适配器
     */
    private void addToAdapter(ArrayList<CartItem3> new_cartItems) {
        if (new_cartItems != null) {
            // With an empty adapter the empty page is shown, yet the ids are still recorded and
            // pricing still asked. A null list does nothing at all.
            if (cartAdapter.getGroupCount() == 0) {
                showEmptyCart();
            }

            for (CartItem3 item : new_cartItems) {
                // Each goods id is handed to PrefUtils.addCartGoodsId, with duplicates passed as
                // they come.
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
    /**
     * Set by CartPriceCallback. Both are -1 after a failed or priceless answer, which
     * updateBottomBar shows as unknown with a retry.
     */
    double discountAmount;

    final void goToOrder() {
        Intent intent = new Intent();
        intent.setClass(this, NewShoppingCarOrderActivity.class);
        // The saving passed on is originalAmount minus discountAmount: 120 and 100 give 20, and -1
        // and -1 give 0.
        intent.putExtra("luckyPrice", originalAmount - discountAmount);
        intent.putExtra("cityId", cityId);
        intent.putExtra("params", cartAdapter.getSelectedItems());
        // Recorded so onDestroy leaves these goods out of the stored cart. getSelectedItems is
        // called again here, so the list matches the extra only if the selection is unchanged in
        // between.
        orderedItems.addAll(cartAdapter.getSelectedItems());

        startActivity(intent);
    }

    /**
     * 设置价格和按钮
     */
    final void updateBottomBar() {
        int size = cartAdapter.getSelectedItems().size();
        if (editMode) {
            // For example, 3 selected shows "移至收藏夹(3)" and "删除（3）"; with nothing selected the
            // count is left off.
            moveToCollect.setText("移至收藏夹" + (size > 0 ? "(" + size + ")" : ""));
            del.setText("删除" + (size > 0 ? "（" + size + "）" : ""));
        } else {
            // The settle button always shows the count, even "去结算(0)".
            finish.setText("去结算(" + size + ")");
            // The saving line is hidden when there is no saving, which also holds when both
            // amounts are -1.
            priceL.setVisibility((originalAmount - discountAmount) == 0 ? View.GONE : View.VISIBLE);
            // For example, price 99.5 with originalPrice 120 shows 总额 120.00, 立减 20.50 and 合计
            // 99.50. If either amount is -1, the bar shows unknown and a retry.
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
                // Tapping the total asks calculatePrice again for the current selection; a good
                // answer then removes this listener.
                tvAllPrice.setOnClickListener(new PriceRetryClickListener(this));
            }
        }

        checkBoxImg.setBackgroundResource(cartAdapter.isAllSelected() ? R.drawable.cart_alled : R.drawable.cart_checkbox);
        // When the adapter becomes empty, the empty page is shown, the menu is cleared and edit
        // mode is switched off, whichever mode the bar was drawn in.
        if (cartAdapter.getGroupCount() == 0) {
            showEmptyCart();
            if (optionsMenu != null) {
                optionsMenu.clear();
            }
            editMode = false;
        }
    }

    /**
     * 保留两位小数
     */
    private String formatPrice(double price) {
        // Pattern "0.00" always gives two decimals, for example 5 becomes "5.00" and 3.456 becomes
        // "3.46".
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(price);
    }

    /**
     * 返回：编辑模式下退出编辑，否则确认退出
     */
    public void handleBackAction() {
        // Leaving edit mode by back only swaps the bars and renames the item; unlike the menu
        // toggle, it does not call reloadCart.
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
        // Local quantities are mapped by goodsId. If two local entries share a goodsId, the later
        // one's num wins.
        ArrayList<CartItem3> cartitems = PrefUtils.getLocalCart();
        HashMap<String, Integer> cartMap = new HashMap<>();
        for (CartItem3 item : cartitems) {
            //以默认参数下的goodId为标准，进行本地和服务端数量的合并
            cartMap.put(item.getGoodsId(), item.getNum());
        }
        // The local cart is sent in the sync, and the server's answer is then merged in
        // CartLoadCallback with the map built above.
        ApiClient.syncCart(cityId, cartitems, new CartLoadCallback(this, mergeServer, cartMap));
    }

    /**
     * Changes the given list in place and returns the same list. An empty source becomes
     * "shoppingcar", and a goods whose id has a non-null local num takes that num; for example,
     * server num 1 and local num 3 gives 3.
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
        // Reuses the empty-cart widgets in the footer with network-error text and icon; the retry
        // button runs refreshCart. The recommendation block and bottom panel are hidden.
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
        // Clearing the menu hides the edit item; showCartItems adds it back when the menu has no
        // items.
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

        // The bottom dialog is built and styled once and then reused. Each call only gives it a
        // new ItemEditAdapter for the given goods and sets the close button again.
        if (discountDialog == null) {
            discountDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
            WindowManager.LayoutParams wl = discountDialog.getWindow().getAttributes();
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
            wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wl.x = 0;
            wl.y = 0;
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
            VdsAgent.showDialog(discountDialog);
        }
    }

    /**
     * 退出对话框
     */
    public void confirmExit() {
        // Leaves at once when nothing is selected or there is no saving (also when both amounts
        // are -1). Otherwise it asks, showing the saving, for example "￥20.00" for 120 and 100,
        // plus the adapter's countdown view when one exists.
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
                // The countdown view is moved into this dialog's container and restyled with the
                // dialog's colours and a 12dp text size.
                container.removeAllViews();
                CountdownView count = cartAdapter.getCountdownView();
                container.addView(count.getView());
                count.setTimeBgColor(getResources().getColor(R.color.cart_black_74));
                count.setSuffixColor(getResources().getColor(R.color.cart_back_53));
                count.setTimeTextColor(getResources().getColor(R.color.cart_back_53));
                count.setTextSize(AppUtils.dip2px(this, 12.0f));
                count.setBorderColor(getResources().getColor(R.color.cart_black_74));
            } else {
                view.findViewById(R.id.id_layout_counttime).setVisibility(View.GONE);
            }

            // "不要优惠" finishes the page, while "再想想看" only closes the dialog and keeps the cart
            // open; no cancel listener is given.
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
        // Retry runs the whole refreshCart again; cancel only closes the dialog and leaves the
        // page as it is.
        DialogUtils.showDialog(this, msg + " ，重试？", "重试",
                new RetryConfirmListener(this), "取消", new RetryCancelListener(this));
    }

    /**
     * 跳转到浏览器
     */
    public void openUri(String url) {
        // The Intent carries only data and no action. Any exception from parsing or starting it is
        // caught, so a URL that nothing opens has no effect.
        try {
            Intent n = new Intent();
            n.setData(Uri.parse(url));
            startActivity(n);
        } catch (Exception e) {
        }
    }

    /**
     * 显示删除和移入收藏对话框
     */
    private void showItemActions(final CartItem3 item) {
        // The title includes the goods' name. 删除 removes it through removeFromCart, and 移入收藏 goes
        // through moveToFavourites.
        DialogUtils.showDialog(this, "请选择您的操作", "要把" + item.getName() + "如何呢？", "删除",
                new DeleteItemListener(this, item), "移入收藏", new CollectItemListener(this, item));
    }

    /* LOCAL =========================================================================================================================*/
    private final String localFileName = "shop_list_local";

    /**
     * Each call replaces the whole "shop_list_local" file with the serialized list. Write errors
     * are ignored, so an old file may remain.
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
     * Returns null when the file is missing or cannot be read back as a list.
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


    /**
     * Sends every cart goods id so recommendations can depend on the cart. An empty or missing
     * adapter sends an empty list.
     */
    final void fetchRecommendedGoods() {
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
     * Held in a field so the same instance can be registered in onCreate and unregistered in
     * onDestroy.
     */
    BroadcastReceiver cartReceiver = new CartUpdateReceiver(this);

    CartAdapter cartAdapter;

    /** A goods' tick changed: the price is asked again and the bar follows. */
    final void onSelectionChanged() {
        // The bar is redrawn at once with the previous amounts and again when the new price
        // arrives.
        uploadCart(cartAdapter.getSelectedItems());
        updateBottomBar();
    }

    /** A long press on a goods offers to delete it or move it to the favourites. */
    final void onItemLongPressed(CartItem3 item) {
        showItemActions(item);
    }

    /** Takes goods out of the cart and keeps the rest. */
    final void removeFromCart(ArrayList<CartItem3> removed) {
        // Order matters: the remaining goods are stored before reloadCart syncs them and asks
        // their price.
        cartAdapter.removeItems(removed);
        PrefUtils.saveLocalCart(cartAdapter.getAllItems());
        reloadCart();
        updateBottomBar();
    }

    /** Moves goods into the favourites, then out of the cart. */
    final void moveToFavourites(final ArrayList<CartItem3> moved) {
        // Each goods is marked as collected without waiting for the answer. The toast and the
        // removal happen at once, and a failed call only shows its message; the goods stays
        // removed.
        for (CartItem3 item : moved) {
            ApiClient.setCollect(item.getGoodsId(), true, new ApiCallback() {
                @Override
                public void failure(int errorCode, String msg) {
                    if (!isFinishing()) {
                        showShortToast(msg);
                    }
                }
            });
        }
        showShortToast("已移入收藏");
        removeFromCart(moved);
    }

    /** Shows the cart's goods (or the empty page) with the bottom bar. */
    final void showCartItems(ArrayList<CartItem3> items) {
        // Every group is expanded after the data is set, and group clicks are consumed, so the
        // list always shows its goods.
        cartAdapter.setData(items);
        for (int i = 0; i < cartAdapter.getGroupCount(); i++) {
            expandableListView.expandGroup(i);
        }
        if (items.isEmpty()) {
            showEmptyCart();
            return;
        }
        stateLayout.setVisibility(View.GONE);
        findViewById(R.id.bottom_panel).setVisibility(View.VISIBLE);
        // Rebuilds the edit item only if showEmptyCart or updateBottomBar cleared the menu
        // earlier.
        if (optionsMenu != null && optionsMenu.size() == 0) {
            onCreateOptionsMenu(optionsMenu);
        }
    }

    static class CartGroupClickListener implements ExpandableListView.OnGroupClickListener {
        final ShoppingCarActivity a;

        CartGroupClickListener(ShoppingCarActivity a) {
            this.a = a;
        }

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // Returning true consumes the click, so a group is never collapsed.
            return true;
        }
    }

    /** The server's cart, with the quantities changed on this phone kept. */
    static class CartLoadCallback extends ApiCallback {
        final ShoppingCarActivity a;
        final boolean mergeServer;
        final HashMap<String, Integer> cartMap;

        CartLoadCallback(ShoppingCarActivity a, boolean mergeServer, HashMap<String, Integer> cartMap) {
            this.a = a;
            this.mergeServer = mergeServer;
            this.cartMap = cartMap;
        }

        @Override
        public void success(Object obj) {
            // Responses can arrive after the page is closing; they are dropped then.
            if (a.isFinishing()) {
                return;
            }
            // A response that is not a list counts as an empty cart. It shows the empty page,
            // skips handleCartItems and still asks for recommendations.
            ArrayList<CartItem3> items = obj instanceof ArrayList ? (ArrayList<CartItem3>) obj : new ArrayList<CartItem3>();
            a.applyLocalQuantities(items, cartMap);
            a.showCartItems(items);
            if (!items.isEmpty()) {
                a.handleCartItems(items, mergeServer);
            }
            a.fetchRecommendedGoods();
        }

        @Override
        public void failure(int errorCode, String msg) {
            if (!a.isFinishing()) {
                a.showRetryDialog(msg);
            }
        }
    }

    /** The cart as the server keeps it now is also kept on the phone. */
    static class CartSyncCallback extends ApiCallback {
        final ShoppingCarActivity a;
        final boolean mergeServer;

        CartSyncCallback(ShoppingCarActivity a, boolean mergeServer) {
            this.a = a;
            this.mergeServer = mergeServer;
        }

        @Override
        public void success(Object obj) {
            // Only when mergeServer is set and the answer is a list does the server's cart replace
            // the local one.
            if (mergeServer && obj instanceof ArrayList) {
                PrefUtils.saveLocalCart((ArrayList<CartItem3>) obj);
            }
        }
    }

    /** The goods' current prices and states (for a cart kept only on the phone). */
    static class CartRefreshCallback extends ApiCallback {
        final ShoppingCarActivity a;

        CartRefreshCallback(ShoppingCarActivity a) {
            this.a = a;
        }

        @Override
        public void success(Object obj) {
            if (a.isFinishing() || !(obj instanceof ArrayList)) {
                return;
            }
            ArrayList<CartItem3> items = (ArrayList<CartItem3>) obj;
            // Redraws only when the goods count differs from the list or the list is still empty.
            // A same-size answer keeps the shown goods and only fetches recommendations again.
            if (items.size() != a.cartAdapter.getAllItems().size() || a.cartAdapter.getGroupCount() == 0) {
                a.showCartItems(items);
                a.uploadCart(a.cartAdapter.getSelectedItems());
            }
            a.fetchRecommendedGoods();
        }

        @Override
        public void failure(int errorCode, String msg) {
            // A failure asks for a retry only when nothing is shown yet, so an already drawn cart
            // stays as it is.
            if (!a.isFinishing() && a.cartAdapter.getGroupCount() == 0) {
                a.showRetryDialog(msg);
            }
        }
    }

    /** The total of the chosen goods: before ("originalPrice") and after ("price") discounts. */
    static class CartPriceCallback extends ApiCallback {
        final ShoppingCarActivity a;

        CartPriceCallback(ShoppingCarActivity a) {
            this.a = a;
        }

        @Override
        public void success(int code, JSONObject data, JSONObject rawJson) {
            if (a.isFinishing()) {
                return;
            }
            // A missing "price" gives -1. A missing "originalPrice" falls back to the price, so
            // {"price":80} gives 80 and 80, and the saving line is hidden.
            a.discountAmount = data.optDouble("price", -1);
            a.originalAmount = data.optDouble("originalPrice", a.discountAmount);
            a.updateBottomBar();
        }

        @Override
        public void failure(int errorCode, String msg) {
            if (a.isFinishing()) {
                return;
            }
            // Both amounts become -1, which updateBottomBar shows as unknown with a retry on the
            // total.
            a.originalAmount = -1;
            a.discountAmount = -1;
            a.updateBottomBar();
        }
    }

    /** Login or a change of the cart elsewhere: the cart loads again. */
    static class CartUpdateReceiver extends BroadcastReceiver {
        final ShoppingCarActivity a;

        CartUpdateReceiver(ShoppingCarActivity a) {
            this.a = a;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while the page is finishing are ignored.
            if (!a.isFinishing()) {
                a.refreshCart();
            }
        }
    }

    static class DeleteItemListener implements DialogInterface.OnClickListener {
        final ShoppingCarActivity a;
        final CartItem3 item;

        DeleteItemListener(ShoppingCarActivity a, CartItem3 item) {
            this.a = a;
            this.item = item;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Wraps the single goods in a list so it goes through the same removal path as a
            // multi-select delete.
            ArrayList<CartItem3> removed = new ArrayList<CartItem3>();
            removed.add(item);
            a.removeFromCart(removed);
        }
    }

    static class CollectItemListener implements DialogInterface.OnClickListener {
        final ShoppingCarActivity a;
        final CartItem3 item;

        CollectItemListener(ShoppingCarActivity a, CartItem3 item) {
            this.a = a;
            this.item = item;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            ArrayList<CartItem3> moved = new ArrayList<CartItem3>();
            moved.add(item);
            a.moveToFavourites(moved);
        }
    }

    /** "不要优惠": leaves the cart. */
    static class DropDiscountListener implements DialogConfirmListener {
        final ShoppingCarActivity a;

        DropDiscountListener(ShoppingCarActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            a.finish();
        }
    }

    /** "再想想看": stays. */
    static class KeepDiscountListener implements DialogConfirmListener {
        final ShoppingCarActivity a;

        KeepDiscountListener(ShoppingCarActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    static class EditDialogCloseClickListener implements View.OnClickListener {
        final ShoppingCarActivity a;

        EditDialogCloseClickListener(ShoppingCarActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            if (a.discountDialog != null) {
                a.discountDialog.dismiss();
            }
        }
    }

    /** What can be done with one goods: one more, one less, delete, move to favourites. */
    static class ItemEditAdapter extends BaseAdapter {
        final ShoppingCarActivity a;
        final CartItem3 target;
        /**
         * Positions 0 to 3 match the switch cases in getView: plus one, minus one, delete, and
         * (default) move to favourites.
         */
        final String[] actions = { "数量 +1", "数量 -1", "删除", "移入收藏" };

        ItemEditAdapter(ShoppingCarActivity a, CartItem3 target) {
            this.a = a;
            this.target = target;
        }

        @Override
        public int getCount() {
            return actions.length;
        }

        @Override
        public Object getItem(int position) {
            return actions[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A TextView convertView is reused, and padding is in pixels.
            TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(a);
            text.setPadding(32, 24, 32, 24);
            text.setText(actions[position]);
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shared dialog is closed before any action, including a refused
                    // decrement.
                    a.discountDialog.dismiss();
                    // Uses num, or the quantity when num is null; for example, num null and
                    // quantity 2 makes +1 set num to 3.
                    int num = target.getNum() != null ? target.getNum() : target.getQuantity();
                    ArrayList<CartItem3> list = new ArrayList<CartItem3>();
                    list.add(target);
                    switch (position) {
                        case 0:
                            target.setNum(num + 1);
                            a.cartAdapter.notifyDataSetChanged();
                            a.reloadCart();
                            break;
                        case 1:
                            // At num 1 or below the decrement is refused with a toast, so the
                            // count never goes under 1.
                            if (num <= 1) {
                                a.showShortToast("至少购买1件");
                                return;
                            }
                            target.setNum(num - 1);
                            a.cartAdapter.notifyDataSetChanged();
                            a.reloadCart();
                            break;
                        case 2:
                            a.removeFromCart(list);
                            break;
                        // Position 3 moves the goods into the favourites, which also takes it out
                        // of the cart.
                        default:
                            a.moveToFavourites(list);
                            break;
                    }
                }
            });
            return text;
        }
    }

    /** The footer opens all the goods recommended for this cart. */
    static class FooterActionClickListener implements View.OnClickListener {
        final ShoppingCarActivity a;

        FooterActionClickListener(ShoppingCarActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            // The recommend page receives every goods in the cart, not only the selected ones.
            Intent intent = new Intent(a, ShopcarRecommendActivity.class);
            intent.putExtra("totalShopList", a.cartAdapter.getAllItems());
            a.startActivity(intent);
        }
    }

    /** The empty cart leads to the shop. */
    static class GoShoppingClickListener implements View.OnClickListener {
        final ShoppingCarActivity a;

        GoShoppingClickListener(ShoppingCarActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(a, MainFrameActivity.class);
            // CLEAR_TOP with SINGLE_TOP returns to an existing main page instead of stacking a new
            // one; this page then closes.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            a.startActivity(intent);
            a.finish();
        }
    }

    static class MoveToCollectClickListener implements View.OnClickListener {
        final ShoppingCarActivity a;

        MoveToCollectClickListener(ShoppingCarActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            // The same selection check guards both move and delete.
            ArrayList<CartItem3> selected = a.cartAdapter.getSelectedItems();
            if (selected.isEmpty()) {
                a.showShortToast("请选择商品");
                return;
            }
            a.moveToFavourites(selected);
        }
    }

    static class DeleteClickListener implements View.OnClickListener {
        final ShoppingCarActivity a;

        DeleteClickListener(ShoppingCarActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            final ArrayList<CartItem3> selected = a.cartAdapter.getSelectedItems();
            if (selected.isEmpty()) {
                a.showShortToast("请选择商品");
                return;
            }
            // For example, 2 selected goods asks "确定要删除这2件商品吗？". The list captured at this click
            // is what gets removed on confirm.
            DialogUtils.showConfirmDialog(a, "确定要删除这" + selected.size() + "件商品吗？",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            a.removeFromCart(selected);
                        }
                    });
        }
    }

    static class NetworkRetryClickListener implements View.OnClickListener {
        final ShoppingCarActivity a;

        NetworkRetryClickListener(ShoppingCarActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.refreshCart();
        }
    }

    static class PriceRetryClickListener implements View.OnClickListener {
        final ShoppingCarActivity a;

        PriceRetryClickListener(ShoppingCarActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.uploadCart(a.cartAdapter.getSelectedItems());
        }
    }

    static class RetryConfirmListener implements DialogInterface.OnClickListener {
        final ShoppingCarActivity a;

        RetryConfirmListener(ShoppingCarActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            a.refreshCart();
        }
    }

    static class RetryCancelListener implements DialogInterface.OnClickListener {
        final ShoppingCarActivity a;

        RetryCancelListener(ShoppingCarActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    static class SelectAllClickListener implements View.OnClickListener {
        final ShoppingCarActivity a;

        SelectAllClickListener(ShoppingCarActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            // Selects all unless all are already selected, in which case it clears them; the price
            // is then asked again.
            a.cartAdapter.setAllSelected(!a.cartAdapter.isAllSelected());
            a.onSelectionChanged();
        }
    }

    /** 去结算: the chosen goods go to the order (after logging in). */
    static class SettleClickListener implements View.OnClickListener {
        final ShoppingCarActivity a;

        SettleClickListener(ShoppingCarActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            // An empty selection is checked before login. Without login, the login page opens and
            // this page stays as it is.
            if (a.cartAdapter.getSelectedItems().isEmpty()) {
                a.showShortToast("请选择要结算的商品");
                return;
            }
            if (!a.isLoggedIn()) {
                a.startActivity(new Intent(a, LoginActivity.class));
                return;
            }
            MobclickAgent.onEvent(a, "cart_action", "settle");
            a.goToOrder();
        }
    }

    /** The goods recommended for this cart, under it. */
    static class RecommendGoodsCallback extends ApiCallback {
        final ShoppingCarActivity a;

        RecommendGoodsCallback(ShoppingCarActivity a) {
            this.a = a;
        }

        @Override
        public void success(int code, JSONObject data, JSONObject rawJson) {
            // The adapter is rebuilt by initHeaderView, so the check makes sure a late answer has
            // an adapter to write into.
            if (a.isFinishing() || a.adapter == null) {
                return;
            }
            a.adapter.addItems(data.optJSONArray("items"));
            // The footer action shows only when at least one recommendation came back.
            a.footerAction.setVisibility(a.adapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /** The recommended goods, two a row: picture, name and price; a tap opens the goods. */
    static class RecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final Activity a;
        final ArrayList<JSONObject> items = new ArrayList<JSONObject>();

        RecommendAdapter(Activity a) {
            this.a = a;
        }

        void addItems(JSONArray array) {
            // Replaces rather than appends. A null array clears the list, and entries that are not
            // objects are skipped.
            items.clear();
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
            LinearLayout layout = new LinearLayout(a);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(8, 8, 8, 8);
            ImageView image = new ImageView(a);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The image height is half the screen width minus 16 pixels, which matches the 8-pixel
            // padding on each side; a 1080-pixel screen gives 524.
            layout.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    a.getResources().getDisplayMetrics().widthPixels / 2 - 16));
            TextView name = new TextView(a);
            name.setMaxLines(2);
            layout.addView(name);
            TextView price = new TextView(a);
            layout.addView(price);
            return new RecyclerView.ViewHolder(layout) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final JSONObject item = items.get(position);
            LinearLayout layout = (LinearLayout) holder.itemView;
            // Children 0, 1 and 2 are the image, name and price, in the order onCreateViewHolder
            // added them.
            Glide.with(a).load(item.optString("img")).into((ImageView) layout.getChildAt(0));
            ((TextView) layout.getChildAt(1)).setText(item.optString("name"));
            ((TextView) layout.getChildAt(2)).setText("¥" + StringUtils.formatMoney(item.optDouble("price")));
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(a, ShopItemDetailActivity.class);
                    // Missing fields fall back to optInt's 0 and optString's empty string.
                    intent.putExtra("itemId", item.optInt("itemId"));
                    intent.putExtra("unitId", item.optString("unitId"));
                    intent.putExtra("r", item.optString("source"));
                    a.startActivity(intent);
                }
            });
        }
    }
}
