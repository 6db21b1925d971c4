/*
 * Shows one tab of the user's gift orders in an expandable list with pull-to-refresh and
 * load-more. loadOrders posts the token, a page size of 10, the tab position as the status and the
 * page index, then replaces or extends the shared orders list and hands it to the adapter. The
 * adapter's button callback routes each order either to reordering (all its goods go to the cart
 * by API, then the cart opens) or to payment (the name is stored in preferences, then the payment
 * screen opens). An OK result from the detail or payment screen refreshes this list and calls the
 * host activity's refreshFirst.
 */
package com.dorvevik.mind.Ui.UserCenter.activity.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.EmptyView;
import com.dorvevik.mind.Ui.UserCenter.activity.OrderDetailActivity;
import com.dorvevik.mind.Ui.goods.PaySelActivity;
import com.dorvevik.mind.Ui.goods.ShoppingCartActivity;
import com.dorvevik.mind.adapter.BillExpandableAdapter;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.model.OrderModel;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.util.Logger;
import com.dorvevik.mind.widget.ViewPagerIndicator.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单列表
 */
public class OrderListFragment extends BaseFragment {

    /**
     * 订单列表
     */
    private ExpandableListView orderList;

    /**
     * 下拉刷新控件
     */
    private PtrClassicFrameLayout refreshLayout;

    /**
     * Placeholder shown by the list when it has no rows; it carries its own pull-to-refresh
     * layout, which also triggers a reload.
     */
    private EmptyView emptyView;

    /**
     * 标签页序号
     */
    private int tabPosition = 0;

    /**
     * Layout that the empty view is added into, so that it sits in the page's hierarchy.
     */
    private RelativeLayout container;
    /**
     * 上一个账单 ID
     */
    private long lastOrderId = 0;

    /**
     * 页面序号
     */
    private int pageIndex = 0;

    /**
     * Receives the same orders list after every change; group positions in click and button
     * callbacks index into orders.
     */
    private BillExpandableAdapter adapter;

    /**
     * Shared by the adapter and the load callbacks: a refresh clears and refills it, and load-more
     * appends to it.
     */
    private List<OrderModel> orders = new ArrayList<>();

    /**
     * 将商品添加到购物车
     *
     * @param order 订单信息
     */
    private void addGiftsToCart(OrderModel order) {
        // Three parallel lists, one entry per goods item, so index i in each describes the same
        // product; an order with 3 items sends num [1, 1, 1].
        final ArrayList<Integer> goodsIds = new ArrayList<>();
        final ArrayList<Integer> goodsSubIds = new ArrayList<>();
        final ArrayList<Integer> goodsNums = new ArrayList<>();
        for (int i = 0; i < order.getGoodsItems().size(); i++) {
            goodsIds.add(order.getGoodsItems().get(i).getGoodsId());
            goodsSubIds.add(order.getGoodsItems().get(i).getGoodsSubId());
            goodsNums.add(1);
        }
        showLoading();
        Map<String, Object> map = new HashMap<>();
        map.put("token", getUserInfo().getToken());
        map.put("goods_id", goodsIds);
        map.put("goods_sub_id", goodsSubIds);
        map.put("num", goodsNums);

        // A status of 200 opens the cart, and any other status shows the server's msg; on a failed
        // request only the loading dialog is closed.
        ApiClient.postParams(getActivity(), "v1/gift_basket/add", false, getActivity(), map, new RequestCallback() {
            @Override
            public void requestSuccess(JSONObject jsonObject) {
                dismissLoading();
                AuthUtil.logoutIfExpired(getActivity(), jsonObject);
                AuthUtil.saveTokenFromResponse(getActivity(), jsonObject, getUserInfo());
                String msg = jsonObject.optString("msg");
                int resultStatus = jsonObject.optInt("status");
                Logger.log(jsonObject.toString());
                if (resultStatus == 200) {
                    openActivity(new Intent(getActivity(), ShoppingCartActivity.class));
                } else {
                    showToast(msg);
                }
            }

            @Override
            public void requestError(RequestError requestError) {
                if (isLoadingShowing()) {
                    dismissLoading();
                }
            }
        });
    }

    /**
     * 查看订单详情
     *
     * @param pos 订单序号
     */
    private void openOrderDetail(int pos) {
        // Positions outside the list, or an empty list, are ignored so that a stale click cannot
        // index past the end.
        if (orders != null && orders.size() > 0 && pos >= 0 && pos < orders.size()) {
            long orderId = orders.get(pos).getOid();
            openActivityForResult(new Intent(getActivity(), OrderDetailActivity.class).putExtra("order_id", orderId), 2013);
        }
    }

    /**
     * 重新购买订单中的商品
     *
     * @param pos 订单序号
     */
    private void reorderGoods(int pos) {
        // No bounds check here, so pos must be a valid index into orders.
        OrderModel order = orders.get(pos);
        order.getGoodsItems();
        addGiftsToCart(order);
    }

    /**
     * 支付订单
     *
     * @param pos 订单序号
     */
    private void payOrder(int pos) {
        // Any exception, such as a bad position, is caught and ignored, so the payment screen is
        // then not opened.
        try {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("GoodsInfo", Context.MODE_PRIVATE);
            OrderModel order = orders.get(pos);
            SharedPreferences.Editor sharedPreferencesEdit = sharedPreferences.edit();
            // Type 1 orders take their display name from the first goods item and other types use
            // the order name; when that name is null, Goods_name keeps whatever was stored before.
            if (order.getOrderType() == 1) {
                if(order.getGoodsItems() != null && order.getGoodsItems().size()>0){
                    if (order.getGoodsItems().get(0).getName() != null) {
                        sharedPreferencesEdit.putString("Goods_name", order.getGoodsItems().get(0).getName());
                    }
                }
            } else {
                if (order.getOrderName() != null) {
                    sharedPreferencesEdit.putString("Goods_name", order.getOrderName());
                }
            }
            sharedPreferencesEdit.commit();
            // The price is formatted with two decimals, so 12.5 becomes "12.50"; the id is sent as
            // a string.
            openActivityForResult(new Intent(getActivity(), PaySelActivity.class).putExtra("oid", "" + order.getOid())
                    .putExtra("order_type", order.getOrderType())
                    .putExtra("money", String.format("%.2f", order.getActualPrice())), 2015);
        } catch (Exception e) {
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        refreshLayout = findView(R.id.list_refersh_layout_ptrClassicFrameLayout);
        refreshLayout.disableWhenHorizontalMove(true);
        orderList = findView(R.id.fra_order_list);
        emptyView = new EmptyView(getContext());
        emptyView.emptyImageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.mipmap.cry1));
        emptyView.emptyTextView.setText("您还没有订单哦！");
        // The list shows the empty view's refresh layout whenever the adapter has no rows.
        orderList.setEmptyView(emptyView.refreshLayout);
        adapter = new BillExpandableAdapter();
        adapter.setListView(orderList);
        orderList.setAdapter(adapter);
        container = findView(R.id.refersh_layout_relativeLayout);
        container.addView(emptyView);
        // The tab picks the empty message: 0 all, 1 unpaid, 2 awaiting receipt, 3 completed; any
        // other position keeps the text set above.
        switch (tabPosition) {
            case 0:
                emptyView.emptyTextView.setText("您还没有订单哦!");
                break;
            case 1:
                emptyView.emptyTextView.setText("您还没有未付款订单哦!");
                break;
            case 2:
                emptyView.emptyTextView.setText("您还没有待收货订单哦!");
                break;
            case 3:
                emptyView.emptyTextView.setText("您还没有已完成订单哦!");
                break;
        }
    }

    //显示数据
    private void showOrders() {
        adapter.setOrders(orders);
        // Posted so that the refresh starts after onInit returns, by which time bindListeners has
        // installed the handler that loadOrders needs.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh(true);
            }
        });
    }

    /**
     * 绑定事件监听器
     */
    private void bindListeners() {
        emptyView.refreshLayout.setPtrHandler(new com.chanven.lib.cptr.PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadOrders(false);
            }
        });
        refreshLayout.setPtrHandler(new com.chanven.lib.cptr.PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadOrders(false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.chanven.lib.cptr.loadmore.OnLoadMoreListener() {
            @Override
            public void loadMore() {
                loadOrders(true);
            }
        });
        // Returning true consumes the click, so tapping a group opens the order's detail instead
        // of expanding or collapsing it.
        orderList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                openOrderDetail(groupPosition);
                return true;
            }
        });
        orderList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                openOrderDetail(groupPosition);
                return true;
            }
        });
        adapter.setContactListener(new BillExpandableAdapter.OnContactClickListener() {
            @Override
            public void onContactClick(int orderStatus, String phone, int pos, int tab) {
                // Status 0 reorders and 1 pays; other statuses, along with the phone and tab
                // arguments, are ignored.
                switch (orderStatus) {
                    case 0://重新购买
                        reorderGoods(pos);
                        break;
                    case 1:
                        //付款
                        payOrder(pos);
                        break;
                }
            }
        });
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        // The layout must be set before initViews, because findView looks up views inside it.
        setContentView(R.layout.fra_order);
        if (getArguments() != null) {
            tabPosition = getArguments().getInt("position", 0);
        }
        initViews();
        showOrders();
        bindListeners();
    }

    /**
     * 加载提货订单
     *
     * @param isMore 是否加载下一页
     */
    public void loadOrders(final boolean isMore) {
        // Cancelling this tab's pending request keeps a late page from mixing with a fresh refresh;
        // the other tabs' requests go on.
        ApiClient.cancelRequests(this);
        // A refresh restarts at page 0; load-more keeps the current pageIndex, which each
        // successful response has already advanced.
        if (!isMore) {
            pageIndex = 0;
            lastOrderId = 0;
        } else {
            if (orders == null || orders.size() == 0) {
                lastOrderId = 0;
            } else {
                lastOrderId = orders.get(orders.size() - 1).getOid();
            }
        }
        Map<String, String> values = new HashMap<>();
        // Without user info the request goes out with no token.
        if (getUserInfo() != null) {
            values.put("token", getUserInfo().getToken());
        }
        // The 10 here must match the full-page size checked in the response handler.
        values.put("size", String.valueOf(10));
        values.put("status", "" + tabPosition);
        values.put("page", "" + pageIndex);
        ApiClient.post2(getHostContext(), "v1/order/gift_list", false, this, values, new RequestCallback() {
            @Override
            public void requestSuccess(JSONObject jsonObject) {
                AuthUtil.logoutIfExpired(getHostContext(), jsonObject);
                AuthUtil.saveTokenFromResponse(getHostContext(), jsonObject, getUserInfo());
                // Either refresh layout may have started this load, so each one still spinning is
                // stopped.
                if (emptyView.refreshLayout.isRefreshing()) {
                    emptyView.refreshLayout.refreshComplete();
                }
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.refreshComplete();
                }
                try {
                    // Only a status of 200 changes the list; any other status leaves orders and
                    // the adapter as they were.
                    if ("200".equals(jsonObject.optString("status"))) {
                        JSONObject dataObject = jsonObject.optJSONObject("data");
                        JSONArray items = dataObject.optJSONArray("list");
                        ArrayList<OrderModel> newOrders = OrderModel.parseJsonArrayData(items);
                        if (newOrders != null) {
                            if (!isMore) {
                                // A refresh replaces the list and turns load-more back on.
                                orders.clear();
                                orders.addAll(newOrders);
                                refreshLayout.setLoadMoreEnable(true);
                            } else {
                                orders.addAll(newOrders);
                            }
                            // With 7 items the flag passed is false, which marks the last page; a
                            // full page of 10, or an empty page, passes true.
                            if (newOrders.size() > 0 && newOrders.size() < 10) {
                                refreshLayout.loadMoreComplete(false);
                            } else {
                                refreshLayout.loadMoreComplete(true);
                            }
                            // Example: a refresh loads page 0 and sets pageIndex to 1, so the next
                            // load-more asks for page 1.
                            pageIndex++;
                        } else {
                            if (!isMore) {
                                orders.clear();
                            }
                            if (isMore) {
                                refreshLayout.loadMoreComplete(false);
                            }
                        }
                         // Runs for every 200 response, including when parsing returned null and a
                         // refresh emptied the list.
                         adapter.setOrders(orders);
                    }
                } catch (Exception e) {
                    // Missing data or parse errors end up here; only the load-more indicator is
                    // reset.
                    if (isMore) {
                        refreshLayout.loadMoreComplete(false);
                    }
                }
            }

            @Override
            public void requestError(RequestError requestError) {
                if (emptyView.refreshLayout.isRefreshing()) {
                    emptyView.refreshLayout.refreshComplete();
                }
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.refreshComplete();
                }
                // The message is shown only while the fragment is attached to an activity.
                if (getActivity() != null && requestError != null) {
                    String message = requestError.toString();
                    if (!TextUtils.isEmpty(message)) {
                        showToast(message);
                    }
                }
                if (isMore) {
                    refreshLayout.loadMoreComplete(false);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so an OK result from either detail (2013) or payment
        // (2015) triggers the refresh.
        if (resultCode == Activity.RESULT_OK) {
            // Delayed by 100 ms and posted to the view so that the refresh starts once the
            // fragment is visible again.
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.autoRefresh(true);
                }
            }, 100);
            ((MyOrderActivity) getActivity()).refreshFirst();
        }
    }
}
