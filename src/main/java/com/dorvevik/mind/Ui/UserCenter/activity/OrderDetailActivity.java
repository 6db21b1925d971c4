/*
 * Shows one order fetched by id. dealIntent reads the "order_id" extra and sendOrderDetailRequest
 * posts it to "v1/order/item"; each successful reply replaces the order field and calls initData,
 * which fills the views and sets the buttons through initGoodsStatus. Taps handled in onClick lead
 * to cancelling (showPop, then sendOrderCancelRequest), paying through PaySelActivity, re-buying
 * the items into the cart (addGoods), opening the invoice screen, or starting a Unicorn service
 * chat built from the order. A child screen that returns RESULT_OK triggers a fresh detail
 * request, and finish reports RESULT_OK when the status differs from the first one loaded.
 */
package com.dorvevik.mind.Ui.UserCenter.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.ProductDetail;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.UnreadCountChangeListener;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.PassPort.LoginHelper;
import com.dorvevik.mind.Ui.UserCenter.activity.invoice.InvoiceActivity;
import com.dorvevik.mind.Ui.goods.GoodsDetailActivity;
import com.dorvevik.mind.Ui.goods.PaySelActivity;
import com.dorvevik.mind.Ui.goods.ShoppingCartActivity;
import com.dorvevik.mind.adapter.BillGoodsAdapter;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.model.CouPonModel;
import com.dorvevik.mind.model.GoodsAttrValueModel;
import com.dorvevik.mind.model.GoodsAttributeModel;
import com.dorvevik.mind.model.GoodsModel;
import com.dorvevik.mind.model.OrderModel;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.util.Logger;
import com.dorvevik.mind.widget.BadgeView;
import com.dorvevik.mind.widget.SimplePopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 订单详情
 */
public class OrderDetailActivity extends BaseFragmentActivity
        implements View.OnClickListener {

    private TextView orderIdTV;
    private TextView dateTV;
    private TextView addressNameTV;
    private TextView addressNumberTV;
    private TextView addressLocationTV;
    private TextView virtualMobileTV;
    private TextView virtualLocationTV;
    private TextView couponTV;
    private TextView payTypeTV;
    private TextView mindMsgTV;
    private TextView mindMsgPriceTV;
    private ImageView order_detail_mind_message_arrow;
    private ImageView iv_order_payway;
    private TextView goodsNumTV;
    private TextView goodsPriceTV;
    private TextView discountPriceTV;
    private TextView farePriceTV;
    private TextView actuallyPayTV;

    /**
     * 新增 七鱼客服 按钮
     */

    private ImageView goods_detail_bottom_kefu;
    /**
     * Badge drawn on the service icon in initViews. Only switchKeFuBadgeView changes it, both for
     * the starting count and for each count the Unicorn listener reports.
     */
    private BadgeView keFuBadgeView;
    /**
     * 发票信息
     */
    private TextView invoiceTV, invoiceTypeTV;

    /**
     * Shown only for status 1, and reused as the disabled closed-order label for status 6.
     */
    private Button cancelBtn;// 取消按钮
    /**
     * Serves as the pay button for status 1 and the re-buy button for statuses 2 to 5 on order
     * type 1. onClick picks the action from the order status, not from the label.
     */
    private Button payBtn;// 去支付按钮;


    private View mainLayout;
    private ListView listView;

    private RelativeLayout leaveMessageLayout;// 留言布局

    private View logisticLayout;
    private View couponLayout;
    private View invoiceLayout;
    private View invoiceContentLayout;
    private View payTypeLayout;
    private View mindMsgLayout;
    private RelativeLayout rl_kefu;
    /**
     * 新增 开票
     */
    private TextView invoice_add;

    private View virtualLayout;
    private View addressLayout;
    private View mindMsgPriceLayout;
    private View discountPriceLayout;
    private View farePriceLayout;
    private TextView bill_leave_message;

    /**
     * Null until the first successful detail reply. While it is null, initData hides the main
     * layout, and most click handlers check it before use.
     */
    private OrderModel order;
    /**
     * The list handed to the adapter. List clicks and action callbacks index it by position, so it
     * must stay in the adapter's order. It is refilled only when a reply has at least one goods
     * item.
     */
    private List<GoodsModel> orderData = new ArrayList<GoodsModel>();
    private BillGoodsAdapter adapter;

    //弹窗
    private SimplePopupWindow pop;
    /**
     * Zero means no order was passed, and onActivityResult reloads only when this is non-zero.
     */
    private long orderId = 0L;//订单ID
    //订单类型
    private int orderType = 0;
    /**
     * Order status from the first successful load, or -1 before any load. Later reloads leave it
     * unchanged, so finish can tell whether the status has moved.
     */
    private int initState = -1;

    /**
     * 七鱼客服相关
     */

    private UnreadCountChangeListener listener = new UnreadCountChangeListener() {
        @Override
        public void onUnreadCountChange(int count) {
            switchKeFuBadgeView(count);
        }
    };

	
	/*
	 * 添加或取消监听顾客消息数量
	 * @param add true为添加监听，false为取消监听
	 */

    private void addUnreadCountChangeListener(boolean add) {
        // Passing true registers the shared listener and false removes it. The two calls are
        // paired in initListener and onDestroy.
        Unicorn.addUnreadCountChangeListener(listener, add);
    }

    /**
     * 设置消息数角标布局
     *
     * @param unReadCount
     */
    private void switchKeFuBadgeView(int unReadCount) {
        // Zero hides the badge, and counts above 99 show as "99+". So 150 gives "99+" and 7 gives
        // "7". show() is skipped when the badge is already on screen.
        if (unReadCount == 0) {
            keFuBadgeView.hide();
        } else {
            if (unReadCount > 99) {
                keFuBadgeView.setText("99+");
            } else {
                keFuBadgeView.setText(unReadCount + "");
            }
            if (!keFuBadgeView.isShown()) {
                keFuBadgeView.show();
            }
        }
    }

    /**
     * 点击七鱼
     */
    private void qiYuKefu() {
        // A logged-in user is required; otherwise the login dialog appears and no chat opens. When
        // the service is not available, nothing happens at all.
        if (!isLogin()) {
            LoginHelper.getInstance().showLoginDialog(getContext());
        } else {
            if (Unicorn.isServiceAvailable()) {
                String title = "ID " + order.getOid();
                // The consult URL carries the id of the first goods item, or an empty value when
                // the order lists no goods.
                String URL = "http://admin.example/admin/neworder/view?goods_oid=" + (null != order.getGoodsItems() && order.getGoodsItems().size() > 0 ? order.getGoodsItems().get(0).getId() : "");
                // 给顾客端的显示名称，方便客服在管理后台查看信息
                String sourceTitle = "订单详情";
                ConsultSource source = new ConsultSource(URL, sourceTitle, "custom information string");
                // 设置商品信息
                source.productDetail = new ProductDetail.Builder()
                        .setPicture(order.getOrderImage())
                        .setTitle(title)
                        .setUrl(order.getOrderRemark())
                        .setDesc(getOrderAttrsList())
                        .setNote(order.getOrderStatusName())
                        .create();
                source.groupId = 74126L;
                Unicorn.openServiceActivity(
                        this, // 上下文
                        "在线客服", // 聊天窗口的标题
                        source // 咨询的发起来源，包括发起咨询的url，title，描述信息等
                );
            }
        }
    }

    /**
     * 订单状态有变化时通知上一页
     */
    @Override
    public void finish() {
        // A change is reported only after a load has happened. For example, an order opened at
        // status 1, then paid and reloaded at status 2, gives the caller RESULT_OK so it can
        // refresh.
        if (initState >= 0 && order != null && initState != order.getOrderStatus()) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked. So any child started for a result here (payment with
        // 2015 or invoice with 2016) that returns RESULT_OK marks this screen's result OK and
        // reloads the order to show its new state.
        switch (resultCode) {
            case RESULT_OK:
                setResult(RESULT_OK);
                if (0L != orderId) {
                    sendOrderDetailRequest(orderId);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 再次购买订单商品
     */
    private void addGoods() {
        // Three parallel lists are built in the same order, so index i of each refers to the same
        // goods line. The quantity sent is 1 for every line, whatever was ordered.
        ArrayList<Integer> listGoods = new ArrayList<>();
        ArrayList<Integer> listGoodsSub = new ArrayList<>();
        ArrayList<Integer> listNum = new ArrayList<>();
        for (int i = 0; i < order.getGoodsItems().size(); i++) {
            listGoods.add(order.getGoodsItems().get(i).getGoodsId());
            listGoodsSub.add(order.getGoodsItems().get(i).getGoodsSubId());
            listNum.add(1);
        }
        showProgressBar();
        Map<String, Object> params = new HashMap<>();
        params.put("token", dbUser.getToken());
        params.put("goods_id", listGoods);
        params.put("goods_sub_id", listGoodsSub);
        params.put("num", listNum);
        // The lists go out as object parameters. On status 200 the cart screen opens; otherwise
        // the server message is shown.
        ApiClient.postWithObjectParams(this, "v1/gift_basket/add", false, this, params, new RequestCallback() {
            @Override
            public void requestError(RequestError error) {
                if (isProgressBarShown()) {
                    hideProgressBar();
                }
            }

            @Override
            public void requestSuccess(JSONObject json) {
                hideProgressBar();
                // The expiry check and the token save run on every reply before its status is
                // read, which keeps the stored token current.
                AuthUtil.logoutIfExpired(OrderDetailActivity.this, json);
                AuthUtil.saveTokenFromResponse(OrderDetailActivity.this, json, dbUser);
                String msg = json.optString("msg");
                int status = json.optInt("status");
                Logger.info(json.toString());
                if (status == 200) {
                    startAnimatedActivity(new Intent(OrderDetailActivity.this, ShoppingCartActivity.class));
                } else {
                    showToast(msg);
                }
            }
        });
    }

    /**
     * 取消按钮
     */
    private void showPop(final long oid) {
        // The primary button only closes the popup. The secondary button confirms and sends the
        // cancel request for the given oid.
        pop = new SimplePopupWindow(this, "你确认要取消订单吗？", null, null);
        // An empty BitmapDrawable background, together with focusable, lets the platform close the
        // popup on an outside touch or a back press.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setPrimaryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.setFocusable(false);
                pop.dismiss();
            }
        });
        pop.setSecondaryClickListener


                (new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendOrderCancelRequest(oid);
                        pop.setFocusable(false);
                        pop.dismiss();
                    }
                });
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                pop.setFocusable(false);
                pop.dismiss();
            }
        });
        // The popup is anchored to the main layout and shown at the bottom centre of the window.
        pop.showAtLocation(mainLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    /**
     * 请求取消订单
     *
     * @param orderId
     */
    private void sendOrderCancelRequest(long orderId) {
        // Does nothing for id 0 or when the user is not logged in. The parameter shadows the
        // orderId field; the caller passes the order's oid.
        if (0 != orderId && isLogin()) {
            showProgressBar();
            Map<String, String> params = new HashMap<String, String>();
            params.put("token", getDbUser().getToken());
            params.put("oid", String.valueOf(orderId));

            ApiClient.post2(getApplicationContext(), "v1/order/del", false, "v1/order/del",
                    params, new RequestCallback() {
                        @Override
                        public void requestError(RequestError error) {
                            showToast(error.toString());
                            if (isProgressBarShown()) {
                                hideProgressBar();
                            }
                        }

                        @Override
                        public void requestSuccess(JSONObject json) {
                            if (isProgressBarShown()) {
                                hideProgressBar();
                            }
                            // Only the expiry check runs here; no token is saved from this reply.
                            AuthUtil.logoutIfExpired(getApplicationContext(), json);
                            int status = json.optInt("status");
                            String msg = json.optString("msg");
                            // Status 200 closes this screen with RESULT_OK so the previous screen
                            // can refresh. Any other status only shows the server message.
                            if (200 == status) {
                                AppUtils.showToast(msg);
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                AppUtils.showToast(msg);
                            }
                        }
                    });
        }
    }

    /**
     * 请求订单详情
     */
    private void sendOrderDetailRequest(final long orderId) {
        // Without a stored user no request is sent, and the screen stays as it is.
        if (null != dbUser) {
            showProgressBar();
            Map<String, String> params = new HashMap<>();
            params.put("token", dbUser.getToken());
            params.put("oid", String.valueOf(orderId));
            ApiClient.post2(this, "v1/order/item", false, "v1/order/item", params, new RequestCallback() {

                @Override
                public void requestError(RequestError error) {
                    showToast(error.toString());
                    if (isProgressBarShown()) {
                        hideProgressBar();
                    }
                }

                @Override
                public void requestSuccess(JSONObject json) {
                    if (isProgressBarShown()) {
                        hideProgressBar();
                    }
                    String msg = json.optString("msg");
                    int status = json.optInt("status");
                    AuthUtil.logoutIfExpired(getApplicationContext(), json);
                    AuthUtil.saveTokenFromResponse(getApplicationContext(), json, getDbUser());
                    if (status == 200) {
                        // The reply is expected to hold data.order. Parsing replaces the whole
                        // order model, and initData then redraws every view from it.
                        JSONObject orderObj = json.optJSONObject("data").optJSONObject("order");
                        order = OrderModel.parseJsonData(orderObj);
                        if (initState < 0) {
                            initState = order.getOrderStatus();
                        }
                        Logger.debug("zb", "order->" + order.toString());
                        initData();
                    } else {
                        AppUtils.showToast(msg);
                    }
                }
            });
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData runs before any request, while order is still null, so the main layout stays
        // hidden until dealIntent's request returns.
        setContentView(R.layout.activity_order_detail);
        initTitle();
        initViews();
        initData();
        initListener();
        dealIntent();
    }

    /**
     * 处理跳转的订单
     */
    private void dealIntent() {
        // A missing or zero "order_id" extra closes the screen before any request is sent.
        orderId = getIntent().getLongExtra("order_id", 0L);
        if (0L == orderId) {
            showToast("参数传递错误");
            finish();
            return;
        }
        sendOrderDetailRequest(orderId);
    }

    private void initTitle() {
        // Paints the title bar white. Its left button goes through finish, so the status-change
        // result is applied on that path too.
        View topView = find(R.id.title_bar);
        topView.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        setLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setCustomTitle("订单详情");
    }

    private void initViews() {
        orderIdTV = (TextView) find(R.id.order_detail_no);
        dateTV = (TextView) find(R.id.order_detail_date);
        addressNameTV = (TextView) find(R.id.order_detail_address_name);
        addressNumberTV = (TextView) find(R.id.order_detail_address_number);
        addressLocationTV = (TextView) find(R.id.order_detail_address_location);
        listView = (ListView) find(R.id.order_detail_goods_list);
        invoiceTV = (TextView) find(R.id.order_detail_invoice_name);
        invoiceTypeTV = (TextView) find(R.id.order_detail_invoice_type_text);
        couponTV = (TextView) find(R.id.order_detail_coupon_name);
        payTypeTV = (TextView) find(R.id.order_detail_pay_name);
        mindMsgTV = (TextView) find(R.id.order_detail_mind_message_name);
        goodsPriceTV = (TextView) find(R.id.order_detail_goods_price);
        mindMsgPriceTV = (TextView) find(R.id.order_detail_mind_message_price);
        discountPriceTV = (TextView) find(R.id.order_detail_discount_price);
        farePriceTV = (TextView) find(R.id.order_detail_fare_price);
        goodsNumTV = (TextView) find(R.id.order_detail_goods_num);
        actuallyPayTV = (TextView) find(R.id.order_detail_pay_price);
        cancelBtn = (Button) find(R.id.order_detail_cancel);
        payBtn = (Button) find(R.id.order_detail_bottom_pay);
        order_detail_mind_message_arrow = (ImageView) find(R.id.order_detail_mind_message_arrow);
        //支付图片
        iv_order_payway = (ImageView) find(R.id.iv_order_payway);
        // 开票
        invoice_add = (TextView) find(R.id.invoice_add);
        goods_detail_bottom_kefu = (ImageView) find(R.id.goods_detail_bottom_kefu);
        // 主体布局
        mainLayout = find(R.id.order_detail_main_layout);
        // 物流布局
        logisticLayout = find(R.id.order_detail_logistic_layout);
        // 发票
        invoiceLayout = find(R.id.order_detail_invoice_layout);
        // 发票抬头
        invoiceContentLayout = find(R.id.order_detail_invoice_content_layout);
        // 优惠信息
        couponLayout = find(R.id.order_detail_coupon_layout);
        // 支付方式
        payTypeLayout = find(R.id.order_detail_pay_type_layout);
        // 心意信息
        mindMsgLayout = find(R.id.order_detail_mind_message_layout);
        //联系客服
        rl_kefu = (RelativeLayout) find(R.id.rl_kefu);

        // The adapter is bound here with no goods; initData later gives it orderData.
        adapter = new BillGoodsAdapter();
        listView.setAdapter(adapter);

        virtualLayout = find(R.id.order_detail_virtual_layout);
        virtualMobileTV = (TextView) find(R.id.order_detail_virtual_mobile);
        virtualLocationTV = (TextView) find(R.id.order_detail_virtual_location);

        addressLayout = find(R.id.order_detail_address_layout);

        mindMsgPriceLayout = find(R.id.order_detail_mind_message_price_layout);
        discountPriceLayout = find(R.id.order_detail_discount_price_layout);

        farePriceLayout = find(R.id.order_detail_fare_price_layout);

        bill_leave_message = (TextView) findViewById(R.id.bill_leave_message);
        leaveMessageLayout = (RelativeLayout) find(R.id.leave_message_layout);

        // The badge wraps the service icon view, and its text size comes from a dimension
        // resource.
        keFuBadgeView = new BadgeView(this, goods_detail_bottom_kefu);
        keFuBadgeView.setTextSize(getResources().getDimension(R.dimen.badgetext_size));
        keFuBadgeView.setBadgeMargin(0, -1);
    }

    /**
     * 显示订单详情
     */
    private void initData() {
        // Runs once at creation with a null order, and again after each successful detail reply.
        if (order == null) {
            mainLayout.setVisibility(View.GONE);
            return;
        } else {
            mainLayout.setVisibility(View.VISIBLE);
        }

        initGoodsPriceAndNum();
        initGoodsStatus(order.getOrderStatus());

        // 商品信息
        if (null != order.getGoodsItems() && order.getGoodsItems().size() > 0) {
            orderData.clear();
            orderData.addAll(order.getGoodsItems());
            adapter.setGoods(orderData);
        }

        adapter.setOrderDate(order.getUpdateTime());

        // 基本信息
        orderIdTV.setText("" + order.getOid());
        dateTV.setText(order.getAddTime());

        // 收货信息
        if (2 == order.getOrderType() || 3 == order.getOrderType()) {
            addressLayout.setVisibility(View.GONE);

            virtualLayout.setVisibility(View.VISIBLE);

            // 无需发票
            invoiceLayout.setVisibility(View.GONE);
            virtualMobileTV.setText("充值号码: " + order.getReceiverMobile());
            virtualLocationTV.setText("归属地: " + order.getOrderRemark());

            // 无需心意消息和运费
            mindMsgLayout.setVisibility(View.GONE);
            mindMsgPriceLayout.setVisibility(View.GONE);
            farePriceLayout.setVisibility(View.GONE);

            leaveMessageLayout.setVisibility(View.GONE);
        } else {
            addressLayout.setVisibility(View.VISIBLE);

            virtualLayout.setVisibility(View.GONE);

            addressNameTV.setText(order.getReceiverName());
            addressNumberTV.setText(order.getReceiverMobile());
            addressLocationTV.setText(order.getProvinceName() + " " + order.getCityName() + " "
                    + order.getAreaName() + " " + order.getAddress());

            // 发票
            invoiceLayout.setVisibility(View.VISIBLE);
            // An empty invoice head means no invoice, so the type text is cleared and its row
            // hidden. Otherwise invoice text "1", "2" or "3" picks the type label, and any other
            // value leaves it blank.
            if (TextUtils.isEmpty(order.getInvoiceHead())) {
                invoiceTV.setText("未开发票");
                invoiceTypeTV.setText("");
                invoiceContentLayout.setVisibility(View.GONE);
            } else {
                invoiceTV.setText(order.getInvoiceHead());
                invoiceContentLayout.setVisibility(View.VISIBLE);
                switch (order.getInvoiceText()) {
                    case "1":
                        invoiceTypeTV.setText("明细");
                        break;
                    case "2":
                        invoiceTypeTV.setText("礼品");
                        break;
                    case "3":
                        invoiceTypeTV.setText("办公用品");
                        break;
                    default:
                        invoiceTypeTV.setText("");
                        break;
                }
            }

            // 心意消息
            mindMsgLayout.setVisibility(View.VISIBLE);
            mindMsgPriceLayout.setVisibility(View.VISIBLE);
            // With a service URL, the message row is highlighted, shows its arrow and opens the
            // URL when tapped in onClick. Without one, the row is greyed, the arrow is removed,
            // and the text is pinned to the parent's right edge with zero margin to take the
            // arrow's space.
            if (!TextUtils.isEmpty(order.getServiceUrl())) {
                mindMsgTV.setTextColor(getResources().getColor(R.color.c2));
                order_detail_mind_message_arrow.setVisibility(View.VISIBLE);
            } else {
                mindMsgTV.setTextColor(getResources().getColor(R.color.c8));
                order_detail_mind_message_arrow.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mindMsgTV.getLayoutParams();
                params.rightMargin = 0;
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                mindMsgTV.setLayoutParams(params);
            }
            mindMsgTV.setText(order.getServiceName());
            // Amounts are formatted to two decimals; for example, 12.5 becomes "+12.50元".
            mindMsgPriceTV.setText(String.format("+%.2f元", order.getServicePrice()));

            // 优惠信息
            couponLayout.setVisibility(View.VISIBLE);

            // 优惠金额和运费
            discountPriceLayout.setVisibility(View.VISIBLE);
            farePriceLayout.setVisibility(View.VISIBLE);
        }

        // 红包信息
        CouPonModel coupon = order.getUserCoupon();
        // A coupon shows its name plus par value in the highlight colour; otherwise a grey
        // placeholder is shown.
        if (null != coupon) {
            couponTV.setText(coupon.getName() + " " + coupon.getPar_value() + "元");
            couponTV.setTextColor(getResources().getColor(R.color.c2));
        } else {
            couponTV.setText("未使用红包");
            couponTV.setTextColor(getResources().getColor(R.color.c8));
        }

        discountPriceTV.setText(String.format("-%.2f元", order.getDiscountPrice()));
        actuallyPayTV.setText(String.format("¥ %.2f元", order.getActualPrice()));
        // 支付方式
        iv_order_payway.setVisibility(View.VISIBLE);
        // Pay types 1 to 4 each set a label and an icon. Any other value makes the icon INVISIBLE,
        // which keeps its space, and leaves the label text as it was.
        if (1 == order.getPayType()) {
            payTypeTV.setText("微信支付");
            iv_order_payway.setImageResource(R.mipmap.weixin);
        } else if (2 == order.getPayType()) {
            payTypeTV.setText("支付宝支付");
            /**
             * 支付宝支付图片
             */
            iv_order_payway.setImageResource(R.mipmap.zhifubao);
        } else if (3 == order.getPayType()) {
            payTypeTV.setText("银联支付");
            /**
             * 银联支付图片
             */
            iv_order_payway.setImageResource(R.mipmap.icon_yinlian_bg);
        } else if (4 == order.getPayType()) {
            payTypeTV.setText("Apple Pay");
            /**
             * ApplePay 图片
             */
            iv_order_payway.setImageResource(R.mipmap.applepay);
        } else {
            iv_order_payway.setVisibility(View.INVISIBLE);
        }

        // The order remark is shown as the buyer's message, with a fallback string resource when
        // the remark is empty.
        String order_leave_message = order.getOrderRemark();
        String message;
        if (TextUtils.isEmpty(order_leave_message)) {
            message = getResources().getString(R.string.leave_none);
        } else {
            message = order_leave_message;
        }
        bill_leave_message.setVisibility(View.VISIBLE);
        bill_leave_message.setText(message);

    }

    /**
     * 设置商品价格
     */
    private void initGoodsPriceAndNum() {
        // Non-virtual orders sum price times chosen quantity over the lines. For example, 2 × 3.50
        // plus 1 × 10.00 gives ¥17.00元. The count shown is the number of lines, not of units, so
        // that example shows 共2件.
        if (2 != order.getOrderType() && 3 != order.getOrderType()) {
            double price = 0, totalPrice = 0;
            for (GoodsModel good : order.getGoodsItems()) {
                price = good.getPrice();
                totalPrice += (good.getChooseNum() * price);
            }
            goodsNumTV.setText(String.format("共%d件", order.getGoodsItems().size()));
            goodsPriceTV.setText(String.format("¥%.2f元", totalPrice));
        } else {
            // Virtual orders always show one item at the order's sell price.
            goodsNumTV.setText("共1件");
            goodsPriceTV.setText(String.format("¥%.2f元", order.getSellPrice()));
        }
    }

    /**
     * 设置商品订单状态
     */
    private void initGoodsStatus(int status) {
        // Status 1 awaits payment: pay and cancel show, and the pay-type row is hidden. Statuses 2
        // to 5 hide cancel, show the pay type, and turn the pay button into re-buy only for order
        // type 1. Status 6 is closed. Any other value changes nothing.
        switch (status) {
            case 1:
                payBtn.setVisibility(View.VISIBLE);
                cancelBtn.setVisibility(View.VISIBLE);
                payTypeLayout.setVisibility(View.GONE);
                break;
            case 2:
                // order.getOrderType()  1,商品订单  2,充值订单
                if (order.getOrderType() == 1) {
                    payBtn.setVisibility(View.VISIBLE);
                    payBtn.setText("再次购买");
                } else {
                    payBtn.setVisibility(View.GONE);
                }
                cancelBtn.setVisibility(View.GONE);
                payTypeLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
                // order.getOrderType()  1,商品订单  2,充值订单
                if (order.getOrderType() == 1) {
                    payBtn.setVisibility(View.VISIBLE);
                    payBtn.setText("再次购买");
                } else {
                    payBtn.setVisibility(View.GONE);
                }
                cancelBtn.setVisibility(View.GONE);
                payTypeLayout.setVisibility(View.VISIBLE);
                break;
            case 4:
                // order.getOrderType()  1,商品订单  2,充值订单
                if (order.getOrderType() == 1) {
                    payBtn.setVisibility(View.VISIBLE);
                    payBtn.setText("再次购买");
                } else {
                    payBtn.setVisibility(View.GONE);
                }
                cancelBtn.setVisibility(View.GONE);
                /**
                 * 新开发票按钮
                 */
                if (0L != order.getId() && !TextUtils.isEmpty(order.getInvoiceTip()) && 2 != order.getOrderType()) {
                    invoice_add.setVisibility(View.VISIBLE);
                } else {
                    invoice_add.setVisibility(View.GONE);
                }

                payTypeLayout.setVisibility(View.VISIBLE);
                break;
            case 5:
                // order.getOrderType()  1,商品订单  2,充值订单
                if (order.getOrderType() == 1) {
                    payBtn.setVisibility(View.VISIBLE);
                    payBtn.setText("再次购买");
                } else {
                    payBtn.setVisibility(View.GONE);
                }
                cancelBtn.setVisibility(View.GONE);
                payTypeLayout.setVisibility(View.VISIBLE);
                break;
            case 6:
                payBtn.setVisibility(View.GONE);
                cancelBtn.setVisibility(View.VISIBLE);
                cancelBtn.setEnabled(false);
                cancelBtn.setText("该订单已关闭");
                // The closed label replaces both buttons: it is disabled, given a colour with zero
                // alpha (so it is transparent), and widened to fill the row.
                cancelBtn.setBackgroundColor(0xFFFFFF);
                // The cast assumes a LinearLayout parent. If the cast fails, the button keeps its
                // width.
                try {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cancelBtn.getLayoutParams();
                    params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    cancelBtn.setLayoutParams(params);
                } catch (Exception e) {
                    // Ignore
                }
                payTypeLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void initListener() {
        payBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        mindMsgLayout.setOnClickListener(this);
        invoice_add.setOnClickListener(this);
        rl_kefu.setOnClickListener(this);
        addUnreadCountChangeListener(true);
        switchKeFuBadgeView(Unicorn.getUnreadCount());

        // Opens the goods page only for a non-zero goods id. The catch covers a position outside
        // orderData.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    GoodsModel goods = orderData.get(position);
                    if (0 != goods.getGoodsId()) {
                        Intent intent = new Intent(getContext(), GoodsDetailActivity.class);
                        intent.putExtra("goods_id", goods.getGoodsId());
                        startAnimatedActivity(intent);
                    }
                } catch (Exception e) {
                    // Ignore
                }
            }
        });

        // The logistics action opens the item's express URL through nativeActivity, but only when
        // the item's status is 3 or 4 and the URL is not empty.
        adapter.setLogisticsListener(new BillGoodsAdapter.GoodsActionListener() {

            @Override
            public void onActionClick(int position) {
                try {
                    GoodsModel goods = orderData.get(position);
                    switch (goods.getOrderStatus()) {
                        case 3:
                            if (!TextUtils.isEmpty(goods.getExpressUrl())) {
                                nativeActivity(getContext(), goods.getExpressUrl());
                            }
                            break;
                        case 4:
                            if (!TextUtils.isEmpty(goods.getExpressUrl())) {
                                nativeActivity(getContext(), goods.getExpressUrl());
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                }
            }
        });
        // After-sale applies only to items with status 4. The whole order goes as a Parcelable,
        // with the item's own id from getId rather than its goods id.
        adapter.setAfterSaleListener(new BillGoodsAdapter.GoodsActionListener() {

            @Override
            public void onActionClick(int position) {
                GoodsModel goods = orderData.get(position);
                if (4 == goods
                        .getOrderStatus()) {
                    Intent intent = new Intent(OrderDetailActivity.this,
                            OrderServiceActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("order", order);
                    bundle.putInt("goods_id", goods.getId());
                    intent.putExtras(bundle);
                    startAnimatedActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_detail_mind_message_layout:
                // Only a row that has a service URL opens it, matching the arrow that initData
                // shows.
                if (null != order && !TextUtils.isEmpty(order.getServiceUrl())) {
                    nativeActivity(this, order.getServiceUrl());
                }
                break;
            case R.id.invoice_add:
                // The invoice screen opens for status 4 or 5 with request code 2016. Its RESULT_OK
                // reloads the order through onActivityResult.
                if (order.getOrderStatus() == 4 || order.getOrderStatus() == 5) {
                    Intent mIntent = new Intent(OrderDetailActivity.this, InvoiceActivity.class);
                    mIntent.putExtra("order_id", order.getId() + "");
                    startAnimatedActivityForResult(mIntent, 2016);
                }
                break;
            case R.id.rl_kefu:
                if (null != order) {
                    qiYuKefu();
                }
                break;
            case R.id.order_detail_cancel:
                // Cancel is acted on only for status 1, matching the buttons initGoodsStatus
                // shows.
                if (null != order && order.getOrderStatus() == 1) {
                    showPop(order.getOid());
                }
                break;
            case R.id.order_detail_bottom_pay:
                if (null != order) {
                    // Status 1 goes to payment. Status 6 enters this branch but takes no action.
                    // Any other status re-buys the items, and only for order type 1.
                    if (order.getOrderStatus() == 1 ||
                            order.getOrderStatus() == 6) {
                        if (order.getOrderStatus() == 1) {
                            // Payment uses request code 2015 and passes the amount formatted to
                            // two decimals; for example, 25 becomes "25.00".
                            SharedPreferences preferences = getSharedPreferences("GoodsInfo", MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            if (null != order.getGoodsItems() && order.getGoodsItems().size() > 0 && null != order.getGoodsItems().get(0).getName()) {
                                // When the first item has a name, payment starts with it. That name is
                                // stored under "Goods_name" in the "GoodsInfo" preferences.
                                // commit() writes synchronously, so the value is on disk before
                                // PaySelActivity opens.
                                if (null != order.getGoodsItems() && order.getGoodsItems().size() > 0 && null != order.getGoodsItems().get(0).getName()) {
                                    editor.putString("Goods_name", order.getGoodsItems().get(0).getName());
                                    editor.commit();
                                    startAnimatedActivityForResult(new Intent(this, PaySelActivity.class)
                                            .putExtra("oid", order.getOid() + "")
                                            .putExtra("order_type", order.getOrderType())
                                            .putExtra("money", String.format("%.2f", order.getActualPrice()))
                                            .putExtra("backType", "1"), 2015);
                                }

                            } else {
                                // When the first item has no name, the order name is stored
                                // instead. If that is also null, payment does not start.
                                if (null != order.getOrderName()) {
                                    editor.putString("Goods_name", order.getOrderName());
                                    editor.commit();
                                    startAnimatedActivityForResult(new Intent(this, PaySelActivity.class)
                                            .putExtra("oid", order.getOid() + "")
                                            .putExtra("order_type", order.getOrderType())
                                            .putExtra("money", String.format("%.2f", order.getActualPrice()))
                                            .putExtra("backType", "1"), 2015);
                                }
                            }
                        }
                    } else {
                        if (order.getOrderType() == 1) {
                            addGoods();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener registered in initListener, so Unicorn stops calling into this
        // destroyed screen.
        addUnreadCountChangeListener(false);
    }

	/*
     * 将订单的属性以列表的形式展示
	 */

    private String getOrderAttrsList() {
        // Builds one "attributes price " entry per goods item, joined in list order, for the chat
        // product card. A null goods list gives an empty string.
        List<GoodsModel> orderDetailGoodsList = order.getGoodsItems();
        String attrsList = "";
        if (null == orderDetailGoodsList) {


            return attrsList;
        } else {
            for (GoodsModel orderDetailGoods : orderDetailGoodsList) {
                int count = orderDetailGoods.getChooseNum();
                String priceString = null;
                // Each item's price is chosen in this order: the realPrice text as it is (not
                // times count), then the event price, then disPrice (when orderPrice is zero and
                // disPrice is not), then price, then orderPrice. Every choice after realPrice is
                // multiplied by the chosen count. For example, count 2 and price 4.5, with no
                // realPrice, event or disPrice, gives "¥9.00".
                if (!TextUtils.isEmpty(orderDetailGoods.getRealPrice())) {
                    priceString = String.format("¥%.2f", Double.parseDouble(orderDetailGoods.getRealPrice()));
                } else if (orderDetailGoods.getEvent() != null) {
                    priceString = String.format("¥%.2f", count * orderDetailGoods.getEvent().getPrice());
                } else if (0D == orderDetailGoods.getOrderPrice() && 0D != orderDetailGoods.getDisPrice()) {
                    priceString = String.format("¥%.2f", count * orderDetailGoods.getDisPrice());
                } else if (0D != orderDetailGoods.getPrice()) {
                    priceString = String.format("¥%.2f", count * orderDetailGoods.getPrice());
                } else {
                    priceString = String.format("¥%.2f", count * orderDetailGoods.getOrderPrice());
                }
                String goodsAttrsString = getAttrsString(orderDetailGoods);
                // The item's own attrs text wins when it is not empty; otherwise the names rebuilt
                // by getAttrsString are used.
                attrsList += (!TextUtils.isEmpty(orderDetailGoods.getAttrs()) ? orderDetailGoods.getAttrs() : goodsAttrsString)
                        + " " + priceString + " ";
            }
        }
        // Every entry ends with a space, so dropping the last character removes only the final
        // one. For example, "Red;  ¥9.00 " becomes "Red;  ¥9.00".
        if (!TextUtils.isEmpty(attrsList)) {
            attrsList = attrsList.substring(0, attrsList.length() - 1);
        }
        return attrsList;
    }

    private String getAttrsString(GoodsModel goodsItem) {

        String attrsString = "";
        // Without a selected sub-item or any attributes, it lists the attribute names when the
        // item has attributes, for example "Color; Size; ".
        if (null == goodsItem.getSelectSub() || null == goodsItem.getListGoodsAttr() || goodsItem.getListGoodsAttr().size() == 0) {
            if (goodsItem.isHasAttr() && null != goodsItem.getListGoodsAttr()) {
                for (GoodsAttributeModel attr : goodsItem.getListGoodsAttr()) {
                    String name = attr.getName();
                    attrsString += name + "; ";
                }
            }
            return attrsString;
        }


        // The selected sub-item lists value ids separated by commas. Each numeric id is looked up
        // among the values of every attribute.
        String string = goodsItem.getSelectSub().getAttrValusIds();
        if (TextUtils.isEmpty(string)) {
            return attrsString;
        }
        String[] resultStrings = string.split(",");

        for (String resultString : resultStrings) {
            // Empty or non-numeric tokens are skipped. For example, "12,34", where value 12 is
            // "Red" and 34 is "XL", gives "Red; XL; ".
            if (!TextUtils.isEmpty(resultString) && TextUtils.isDigitsOnly(resultString)) {
                int id = Integer.parseInt(resultString);
                for (GoodsAttributeModel attr : goodsItem.getListGoodsAttr()) {
                    if (attr.getListGv() == null) continue;
                    for (GoodsAttrValueModel gav : attr.getListGv()) {
                        // The break ends the search only inside the current attribute. The other
                        // attributes are still scanned for the same id.
                        if (gav.getId() == id) {
                            attrsString += gav.getName() + "; ";
                            break;
                        }
                    }
                }
            }
        }
        return attrsString;
    }
}
