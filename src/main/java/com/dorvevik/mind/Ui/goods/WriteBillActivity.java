/*
 * Builds and submits an order from one of three sources chosen in dealIntent: a single product, a
 * list of cart rows, or a gift package (type 1) whose goods and extra service rows arrive as JSON.
 * The screen keeps shared state in goodsData, address, couponModel, mindMsgIds and mindMsgPrice.
 * Each async result (address list, coupon list, service details, results from child screens)
 * updates that state and then calls initData, which redraws everything from it. The confirm button
 * is disabled on tap and routed to sendSubmitRequest or sendMutilSubmitRequest by submitType. An
 * address not yet saved on the server is uploaded first, and the same submit is then called again.
 * Views must exist, via initViews, before initData or any callback touches them.
 */
package com.dorvevik.mind.Ui.goods;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.Api.ApiCallbackListener;
import com.dorvevik.mind.Api.model.Gift;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.PassPort.LoginHelper;
import com.dorvevik.mind.Ui.UserCenter.activity.EditAddressActivity;
import com.dorvevik.mind.Ui.UserCenter.activity.GetAddressActivity;
import com.dorvevik.mind.Ui.WebViewShow;
import com.dorvevik.mind.adapter.BillGoodsAdapter;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.dao.DBAddress;
import com.dorvevik.mind.model.CartModel;
import com.dorvevik.mind.model.CouPonModel;
import com.dorvevik.mind.model.GoodsModel;
import com.dorvevik.mind.model.GoodsSubModel;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.util.Logger;
import com.dorvevik.mind.util.UriUtils;
import com.dorvevik.mind.widget.SimplePopupWindow;
import com.dorvevik.mind.wxapi.WXPayEntryActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写订单界面
 *
 */
public class WriteBillActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Selected in dealIntent; when dealIntent exits early, submitType stays 0, matching neither
     * mode, so both price methods return 0 and no submit path runs.
     */
    private static final int SUBMIT_TYPE_SINGLE = 0X1;      // 单商品提交模式
    private static final int SUBMIT_TYPE_MUTIL = 0X2;       // 多商品提交模式

    /**
     * Only set when type is 0 and the "goods" extra is present; calcGoodsPrice, calcActuallyPrice
     * and the single submit path read it only under SUBMIT_TYPE_SINGLE.
     */
    private GoodsModel goodsModel;                          // 当前需要提交的商品数据（单商品提交模式）
    /**
     * Shared by the adapter, the price methods and the request builders; in gift mode it also
     * holds service rows with id 0, which the coupon and cart-submit payloads skip because they
     * only take ids above 0.
     */
    private ArrayList<GoodsModel> goodsData = new ArrayList<>();    // 需要提交的多商品数据（多商品提交模式）
    /**
     * Kept after dealIntent so a successful multi-product submit can pass the same rows to the
     * cart manager.
     */
    private List<CartModel> cartData;                       // 商品数据中的CartModel
    private DBAddress address;                              // 当前选择的地址
    /**
     * Position string returned by the coupon screen and sent back to it on the next visit; the
     * value "-1" is treated as no coupon chosen.
     */
    private String selectedCouponIndex = null;              // 当前选择的优惠券下标

    private ListView listView;                              // 商品列表
    private TextView nameTV, mobileTV, addressTV;           // 地址
    private TextView mindMsgTV, couponNumTV, couponHintTV;       // 商品
    private TextView goodsPriceTV, mindMsgPriceTV, discountTV, fareTV, actuallyPriceTV, heartHint;  // 价格信息
    private EditText leaveMsgET;                            // 留言
    private Button confirmBTN;                              // 提交按钮
    private Button btn_services;
    private View addressLayout, mindMsgLayout, couponLayout;                 // 各个Layout的监听点
    private BillGoodsAdapter goodsAdapter;                   // 商品列表适配器
    /**
     * Comma-separated service ids, as returned by the service web page or taken from the gift;
     * initData counts its entries above 0, and an empty value is sent to the server as "0,0,0".
     */
    private String mindMsgIds = "";                     //选的选项值
    /**
     * Added to the payable amount only when above 0; replaced whenever the service page returns a
     * price.
     */
    private double mindMsgPrice = 0;                    //选项价格
    private ImageView bill_mind_message_arrow, iv_services1, iv_services2, iv_services3;
    private LinearLayout ll_services1, ll_services2, ll_services3;
    /**
     * Raw coupon list from the server or from the coupon screen; it is passed on to the coupon
     * screen and its length drives the "available" count.
     */
    private JSONArray couponJson;                           // 优惠券json数据
    /**
     * The coupon applied to prices and sent as coupon_id; null means no coupon.
     */
    private CouPonModel couponModel;                                 // 当前需要的优惠券数据
    private int submitType = 0;                             // 提交类型
    /**
     * Read from the "type" extra: 0 for product or cart orders, 1 for gift packages; other values
     * leave goodsData empty and submitType 0.
     */
    private int type = 0;
    private Gift gift;
    /**
     * Makes the image sizing in onWindowFocusChanged run only on the first focus change.
     */
    private boolean isInit = false;
    /**
     * Set from the coupon response: true when the returned list has at least one entry.
     */
    private boolean hasAvailableCoupon = false;             //判断可用优惠券


    /**
     * Closes this screen when the payment callback broadcast arrives; registered in onCreate and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver PayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
    /**
     * Drops the current address when a broadcast names it, so the next onResume redraws with the
     * empty-address prompt.
     */
    private BroadcastReceiver AddressRefresh = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String newAddreeId = intent.getStringExtra("addressId");
            if (address!=null) {
                // The int id is turned into text for the comparison, e.g. id 42 becomes "42", to
                // match the string extra.
                if(newAddreeId.equals(address.getAddressId()+"")){
                    address=null;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_write_bill);

        // 处理Intent
        dealIntent();

        // 初始化组件,数据,监听点
        initTitle();
        // dealIntent must run first so goodsData and submitType are ready; initViews must run
        // before initData because initData writes into the views and the adapter.
        initViews();
        initData();
        initListener();

        // The address request runs in every mode, while coupons are skipped for gift packages,
        // whose price is the fixed package price and whose coupon hint is set by initData.
        sendAddressRequest();
        if(type!=1) {
            sendCouponRequest();
        }
        // Both receivers use the maximum priority; they are unregistered in onDestroy.
        IntentFilter pay = new IntentFilter();
        pay.addAction("cn.dorvevik.mind.broadcastreceiverregister.PAYCAAYCALLBACK");
        pay.setPriority(Integer.MAX_VALUE);
        registerReceiver(PayReceiver,pay);
        IntentFilter refreshaddss = new IntentFilter();
        refreshaddss.addAction("cn.dorvevik.mind.broadcastreceiverregister.REFRESHSELADDRESS");
        refreshaddss.setPriority(Integer.MAX_VALUE);
        registerReceiver(AddressRefresh,refreshaddss);

    }

    @Override
    protected void onDestroy() {
        // Unregisters both receivers registered in onCreate, before the base class tears the
        // screen down.
        unregisterReceiver(PayReceiver);
        unregisterReceiver(AddressRefresh);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws only when there is no address, which covers the case where the address-refresh
        // broadcast cleared the address while another screen was on top.
        if (address==null)
            initData();

    }

    /**
     * 处理Intent，区分本界面的两种提交模式
     */
    private void dealIntent() {
        // Three outcomes: a single product from the "goods" extra, cart rows from the "list"
        // extra, or (type 1) a gift package parsed from the "goods_list" JSON string.
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);
        if (type == 0) {
            // 单商品提交
            goodsModel = getIntent().getParcelableExtra("goods");
            if (goodsModel == null) {
                // 多商品提交（从购物车）
                cartData = getIntent().getParcelableArrayListExtra("list");
                // A missing or empty cart list ends the screen, leaving submitType at 0.
                if (cartData == null || cartData.size() == 0) {
                    // 没有商品数据时提示错误并退出页面
                    showToast("商品参数错误");
                    finish();
                    return;
                } else {
                    // 依据cartModel生成GoodsModel列表
                    goodsData.clear();
                    // Each cart row becomes its GoodsModel with the row's quantity copied in, and
                    // its chosen spec is looked up by id. Example: goods sub id 7 with specs [5,
                    // 7] selects the second spec; a sub id of 0 leaves no spec selected.
                    for (CartModel cm : cartData) {
                        GoodsModel tempGoods = cm.getGoodsModel();
                        tempGoods.setChooseNum(cm.getNum());
                        long subid = cm.getGoodsSubId();
                        if (0 != subid && tempGoods.getListSub() != null && tempGoods.getListSub().size() != 0) {
                            for (GoodsSubModel sub : tempGoods.getListSub()) {
                                if (sub != null && subid == sub.getId()) {
                                    tempGoods.setSelectSub(sub);
                                    break;
                                }
                            }
                        }
                        goodsData.add(tempGoods);
                    }
                    // 设置提交模式为多商品提交
                    submitType = SUBMIT_TYPE_MUTIL;
                }


            } else {
                // 单商品提交（详情页面直接提交）
                goodsData.clear();
                // Single mode still fills goodsData so the list adapter and the coupon request
                // have rows to show and send.
                goodsData.add(goodsModel);
                // 设置提交模式为单商品提交
                submitType = SUBMIT_TYPE_SINGLE;

            }
        } else if (1 == type) {
            // Gift mode always uses the multi-product submit path.
            submitType = SUBMIT_TYPE_MUTIL;
            String data = intent.getStringExtra("goods_list");
            if (TextUtils.isEmpty(data)) {
                showToast("商品参数错误");
                finish();
                return;
            }
            // Gson maps the JSON text onto Gift; the goods list is only read when the parse yields
            // a gift with a non-null list.
            gift = new Gson().fromJson(data, Gift.class);
            if (gift != null && gift.getGoods_list() != null) {
                goodsData.clear();
                // Each gift item becomes a row with quantity 1 and only its discount price, id,
                // image, name and attributes.
                for (Gift.GoodsBean bean : gift.getGoods_list()) {
                    GoodsModel goodsModel = new GoodsModel();
                    goodsModel.setId(bean.getGid());
                    goodsModel.setChooseNum(1);
                    goodsModel.setImagUrl(bean.getImg());
                    goodsModel.setName(bean.getName());
                    goodsModel.setDisPrice(bean.getDiscount_price());
                    goodsModel.setAttrs(bean.getAttr());
                    goodsData.add(goodsModel);
                }
                // Asks the server for the services already attached to the package, then keeps its
                // ids as the current service selection so initData counts them.
                getDataGiftService(gift.getIds(), "" + gift.getPackage_id());
                mindMsgIds = gift.getIds();

            }
        }

    }

    /**
     * Fetches service details for the given ids, and the package id in gift mode. On success,
     * handleGift turns the audio, box and card entries into extra list rows and redraws the
     * screen. Does nothing when mindApplication is null.
     */
    private void getDataGiftService(String ids, String package_id) {
        if (null != mindApplication) {
            mindApplication.apiService.getGiftServiceList(this, getDbUser().getToken(),
                    ids, package_id, new ApiCallbackListener() {
                        @Override
                        public void onFalure(com.dorvevik.mind.Api.model.Error error) {
                            showToast(error.getMsg());
                        }

                        @Override
                        public void onSuccess(Object response) {
                            handleGift((Gift) response);
                        }

                        // Removes service rows (id 0) added by an earlier call before appending
                        // the new ones, so the rows track the latest selection.
                        private void addServiceGoods(List<Gift.ServiceBean> serviceBeans) {
                            for (int i = 0; i < goodsData.size(); i++) {
                                if (goodsData.get(i).getId() == 0) {
                                    goodsData.remove(goodsData.get(i));
                                    i = 0;
                                }
                            }
                            for (int i = 0; i < serviceBeans.size(); i++) {
                                GoodsModel goodsModel = new GoodsModel();
                                // When a duration is present it is appended to the attribute text;
                                // e.g. attr "A" with second 30 yields "A共30秒".
                                if (serviceBeans.get(i).getSecond() > 0)
                                    goodsModel.setAttrs(serviceBeans.get(i).getAttr() + "共" + serviceBeans.get(i).getSecond() + "秒");
                                else
                                    goodsModel.setAttrs(serviceBeans.get(i).getAttr());
                                goodsModel.setPrice(serviceBeans.get(i).getChoose_price());
                                goodsModel.setName(serviceBeans.get(i).getChoose_title());
                                goodsModel.setImagUrl(serviceBeans.get(i).getImage());
                                goodsModel.setChooseNum(1);
                                goodsData.add(goodsModel);
                            }
                        }

                        // Copies each non-null service part into the screen's own gift object,
                        // creating it when absent; the order audio, box, card sets the order of
                        // the appended rows.
                        public void handleGift(Gift gift) {
                            if (WriteBillActivity.this.gift == null) {
                                WriteBillActivity.this.gift = new Gift();
                            }
                            List<Gift.ServiceBean> serviceBeans = new ArrayList<>();
                            if (gift.getAudio() != null) {
                                WriteBillActivity.this.gift.setAudio(gift.getAudio());
                                serviceBeans.add(gift.getAudio());
                            }
                            if (gift.getBox() != null) {
                                WriteBillActivity.this.gift.setBox(gift.getBox());
                                serviceBeans.add(gift.getBox());

                            }
                            if (gift.getCard() != null) {
                                WriteBillActivity.this.gift.setCard(gift.getCard());
                                serviceBeans.add(gift.getCard());
                            }
                            addServiceGoods(serviceBeans);
                            goodsAdapter.setGoods(goodsData);
                            goodsAdapter.notifyDataSetChanged();
                            initData();
                        }
                    });
        }
    }


    /**
     * Sends the real goods ids (rows with non-zero id) and the chosen service ids to the logistics
     * endpoint; on status 200 a non-empty "tip" is shown, prefixed with an asterisk, in the hint
     * view.
     */
    private void getLogistics(String service_ids) {
        int goods_id_count=0;
        for (int i = 0; i < goodsData.size(); i++) {
            if (goodsData.get(i).getId() != 0) {
                goods_id_count++;
            }
        }
        // The array is sized by the count of real goods rows from the loop above, and is filled at
        // each row's position in goodsData.
        int[] goods_ids=new int[goods_id_count];
        for (int i = 0; i < goodsData.size(); i++) {
            if (goodsData.get(i).getId() != 0) {
                goods_ids[i] = goodsData.get(i).getId();
            }
        }
        Map<String,Object> param=new HashMap<>();
        param.put("token",dbUser.getToken().toString());
        param.put("goods_id",goods_ids);
        param.put("service_ids",service_ids);
        ApiClient.postParams(WriteBillActivity.this, "v1/gift_service/get_logistics",
                false, this, param, new RequestCallback() {
                    @Override
                    public void requestSuccess(JSONObject json) {
                        json.optString("msg");
                        int status = json.optInt("status");

                        // On each response, the session is logged out when the server reports the
                        // token expired, and a refreshed token in the reply is saved for the user.
                        AuthUtil.logoutIfExpired(getApplicationContext(), json);
                        AuthUtil.saveTokenFromResponse(getApplicationContext(), json, getDbUser());
                        if (status == 200) {
                            JSONObject jsonObject = json.optJSONObject("data");
                            if (jsonObject != null) {
                               String tip= jsonObject.optString("tip");
                                if(!TextUtils.isEmpty(tip)) {
                                    heartHint.setText("*"+tip);
                                    heartHint.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }

                    @Override
                    public void requestError(RequestError e) {
                    }
                });

    }

    /**
     * 检测当前参数并初始化页面组件
     */
    private void initViews() {
        // 商品列表初始化
        listView = (ListView) find(R.id.bill_goods_list);
        // 地址界面初始化
        nameTV = (TextView) find(R.id.bill_address_name);
        mobileTV = (TextView) find(R.id.bill_address_number);
        addressTV = (TextView) find(R.id.bill_address_location);
        // 价格信息初始化
        mindMsgTV = (TextView) find(R.id.bill_mind_message_text);
        couponNumTV = (TextView) find(R.id.bill_coupon_num);
        couponHintTV = (TextView) find(R.id.bill_coupon_num_hint);
        goodsPriceTV = (TextView) find(R.id.bill_goods_price);
        mindMsgPriceTV = (TextView) find(R.id.bill_mind_message_price);
        discountTV = (TextView) find(R.id.bill_discount_price);
        fareTV = (TextView) find(R.id.bill_fare_price);
        actuallyPriceTV = (TextView) find(R.id.bill_actually_price);
        heartHint = (TextView) find(R.id.heart_hint);


        // 其他数据初始化
        leaveMsgET = (EditText) find(R.id.bill_leave_message);
        confirmBTN = (Button) find(R.id.bill_confirm_button);
        bill_mind_message_arrow = (ImageView) find(R.id.bill_mind_message_arrow);
        btn_services = (Button) find(R.id.btn_services);
        ll_services1 = (LinearLayout) find(R.id.ll_services1);
        ll_services2 = (LinearLayout) find(R.id.ll_services2);
        ll_services3 = (LinearLayout) find(R.id.ll_services3);
        iv_services1 = (ImageView) find(R.id.iv_services1);
        iv_services2 = (ImageView) find(R.id.iv_services2);
        iv_services3 = (ImageView) find(R.id.iv_services3);

        // 点击界面初始化
        addressLayout = find(R.id.bill_address_layout);
        mindMsgLayout = find(R.id.bill_mind_message_layout);
        couponLayout = find(R.id.bill_coupon_layout);

        // 商品列表适配器初始化
        goodsAdapter = new BillGoodsAdapter();
        // The adapter starts empty; initData hands it goodsData.
        listView.setAdapter(goodsAdapter);

        // 检测地址数据
        long starttime = Logger.now();
        // Takes the first locally stored address with a non-zero id that is flagged default
        // (isDefault 1); sendAddressRequest may later replace it with the server's default.
        if (isLogin()) {
            List<DBAddress> list = getDbUser().getDetails().getAddressList();
            for (DBAddress temp : list) {
                //如果当前地址有效并且是默认地址，就获取为当前地址
                if (temp != null && temp.getId() != 0 && temp.getIsDefault() == 1) {
                    address = temp;
                    break;
                }
            }
        }
        // The time spent reading the stored addresses is logged.
        long endtime = Logger.now();
        Logger.logElapsed(starttime, endtime, "读取默认地址用时->");
    }

    /**
     * 初始化最顶端title
     */
    private void initTitle() {
        // The title bar gets a white background, and its left button runs the same confirmation as
        // the back key.
        setCustomTitle("填写订单");
        View titleBarView = find(R.id.title_bar);
        titleBarView.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        setLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * 初始化页面数据
     */
    private void initData() {

        // Reads only fields, so it can be called again after any async result or returning screen.
        // The work is timed and logged.
        long start_time = Logger.now();

        // 显示商品列表
        goodsAdapter.setGoods(goodsData);

        // 显示地址
        if (address != null) {
            // The address line joins province, city, area and detail with single spaces.
            nameTV.setText(address.getName());
            mobileTV.setText(address.getMobile());
            addressTV.setText(String.format("%s %s %s %s", address.getProvince(), address.getCity(), address.getArea(), address.getAddress()));
            mobileTV.setVisibility(View.VISIBLE);
            addressTV.setVisibility(View.VISIBLE);
        } else {
            // With no address, the name view shows the prompt and the phone and address views are
            // hidden.
            nameTV.setText("请填写收货地址");
            mobileTV.setText("");
            addressTV.setText("");
            mobileTV.setVisibility(View.GONE);
            addressTV.setVisibility(View.GONE);
        }
        // 设置实际付款价格
        double payPrice = calcActuallyPrice();
        // The payable amount shown is clamped at 0, so coupons larger than the goods total never
        // show a negative price.
        if (payPrice < 0) {
            payPrice = 0;
        }
        actuallyPriceTV.setText(String.format("¥%.2f", payPrice));
        //设置商品个数
        goodsPriceTV.setText(String.format("¥%.2f", calcGoodsPrice()));
        //设置邮费
        fareTV.setText("+¥0.00");
        //设置心意服务选择内容，解析失败时按未选择处理
        try {
            // Counts the positive ids for the service summary. Example: "3,0,5" gives 2. An empty
            // string splits into one empty piece, parseInt throws, and the catch shows 0 services.
            String[] ids = mindMsgIds.split(",");
            int count = 0;
            for (int i = 0; i < ids.length; i++) {
                int id = Integer.parseInt(ids[i]);
                if (id > 0) count++;
            }
            setServicesTextView(count);
        } catch (Exception e) {
            setServicesTextView(0);
        }
        long end_time = Logger.now();
        Logger.logElapsed(start_time, end_time, "initData 用时->");
        // Gift mode overrides the price lines: goods price is the sum of the items' discount
        // prices, and the discount shown is the absolute gap to the package price. Example: items
        // 50 + 30 = 80 against a package price of 65 shows "-¥15.00".
        if (1 == type && gift != null) {
            couponHintTV.setText("无可用红包");
            couponHintTV.setTextColor(getResources().getColor(R.color.c8));
            double good_price = 0;
            for (Gift.GoodsBean g : gift.getGoods_list()) {
                good_price += g.getDiscount_price();
            }
            goodsPriceTV.setText(String.format("¥%.2f", good_price));
            double d = gift.getDiscount_price() - good_price;
            d = Math.abs(d);
            discountTV.setText(String.format("-¥%.2f", d));
        }

    }
    /**
     * 初始化各个点击点的OnClickListener
     */
    private void initListener() {
        // All clickable areas share this activity's onClick, which switches on the view id.
        addressLayout.setOnClickListener(this);
        mindMsgLayout.setOnClickListener(this);

        couponLayout.setOnClickListener(this);
        confirmBTN.setOnClickListener(this);
        btn_services.setOnClickListener(this);

        ll_services1.setOnClickListener(this);
        ll_services2.setOnClickListener(this);
        ll_services3.setOnClickListener(this);
    }

    /**
     * 拉取地址列表，并从中选取默认地址
     */
    private void sendAddressRequest() {
        // Loads page 1 (20 entries) of the user's addresses; only runs when logged in.
        if (isLogin()) {
            Map<String, String> map = new HashMap<>();
            map.put("token", getDbUser().getToken());
            map.put("size", "20");
            map.put("page", "1");
            // Request errors are ignored here, so the screen keeps whatever address it already
            // had.
            ApiClient.post2(getApplicationContext(), "v1/address/list", false, "v1/address/list",
                    map, new RequestCallback() {
                        @Override
                        public void requestSuccess(JSONObject json) {
                            AuthUtil.logoutIfExpired(getApplicationContext(), json);
                            try {
                                String status = json.optString("status");
                                if ("200".equals(status)) {
                                    // Any exception while handling the reply is caught and
                                    // ignored, leaving the screen unchanged.
                                    JSONObject jsonobj = json.optJSONObject("data");

                                    long start_time = Logger.now();

                                    ArrayList<DBAddress> data = DBAddress.listFromJson(jsonobj.optJSONArray("list"));
                                    // An empty list returns before the redraw, so the locally
                                    // chosen address stays on screen.
                                    if (data == null || data.size() == 0)
                                        return;
                                    //更换默认地址的details_id
                                    long details_id = getDbUser().getDetailsId();
                                    //循环数据，查找默认地址
                                    for (int i = 0; i < data.size(); i++) {
                                        DBAddress dbAddress = data.get(i);
                                        // Every returned address is tagged with the user's details
                                        // id before it is written to the local database.
                                        dbAddress.setDetailsId(details_id);
                                        //获取默认地址且当前没有地址，才为当前地址设置默认地址
                                        if (dbAddress.getIsDefault() == 1 && (address == null || address.getAddressId() == 0)) {
                                            address = dbAddress;
                                        }
                                        databaseManager.insertOrUpdateAddress(dbAddress);
                                    }

                                    long end_time = Logger.now();
                                    Logger.logElapsed(start_time, end_time, "存储地址用时->");

                                    // Redraws once, after all addresses have been stored.
                                    initData();
                                }
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void requestError(RequestError e) {
                        }

                    });
        }
    }

    /**
     * 拉取该订单能使用的优惠券列表
     */
    private void sendCouponRequest() {
        // 取消可能进行中的请求
        ApiClient.cancelRequests("v2/coupon/order_coupon_list");
        // Cancels a pending coupon request so an older reply cannot overwrite a newer one; without
        // login or goods, it shows "no coupons" and stops.
        if (!isLogin() || goodsData.size() == 0) {
            couponHintTV.setText("无可用红包");
            couponHintTV.setTextColor(getResources().getColor(R.color.c8));
            couponNumTV.setVisibility(View.GONE);
            return;
        }
        // The loading text stays until a reply, error or exception replaces it.
        couponHintTV.setText("加载中...");
        couponNumTV.setVisibility(View.GONE);
        couponHintTV.setTextColor(getResources().getColor(R.color.c8));
        Map<String, Object> param = new HashMap<>();
        List<String> idList = new ArrayList<>();
        List<String> specIdList = new ArrayList<>();
        List<String> numList = new ArrayList<>();
        // Builds three parallel lists in which position i of each describes the same row. Example:
        // goods 12, no spec, quantity 2 adds "12", "0", "2". Rows with id or quantity not above 0,
        // such as gift service rows, are left out.
        for (GoodsModel g : goodsData) {
            int goodsId = g.getId();
            int specId = 0;
            if (null != g.getSelectSub()) {
                specId = g.getSelectSub().getId();
            }
            int num = g.getChooseNum();
            if (goodsId > 0 && num > 0) {
                idList.add(goodsId + "");
                specIdList.add(specId + "");
                numList.add(num + "");
            }
        }
        param.put("token", getDbUser().getToken());
        param.put("status", "1");
        param.put("goods_id", idList);
        param.put("goods_sub_id", specIdList);
        param.put("goods_num", numList);

        // The request is tagged with its endpoint path, which is the tag cancelRequests uses
        // above.
        ApiClient.postParams(getApplicationContext(), "v2/coupon/order_coupon_list", false, "v2/coupon/order_coupon_list", param, new RequestCallback() {
            @Override
            public void requestSuccess(JSONObject json) {

                AuthUtil.logoutIfExpired(getApplicationContext(), json);
                AuthUtil.saveTokenFromResponse(getApplicationContext(), json, getDbUser());

                try {
                    // getString throws when "status" is absent; the JSONException catch below then
                    // shows the "no coupons" text.
                    if (json.getString("status").equals("200")) {
                        JSONObject jsonObj = json.getJSONObject("data");
                        JSONArray couponListJson = jsonObj.optJSONArray("list");
                        if (couponListJson != null) {
                            couponJson = couponListJson;
                            // 有可用优惠券时，订单页这样显示
                            if (couponListJson.length() > 0) {
                                couponNumTV.setVisibility(View.VISIBLE);
                                couponNumTV.setText(couponListJson.length() + "");
                                couponHintTV.setText("个可用红包");
                                couponHintTV.setTextColor(getResources().getColor(R.color.c2));
                            }
                            // 无可用优惠券时，订单页这样显示
                            else {
                                couponHintTV.setText("无可用红包");
                                couponHintTV.setTextColor(getResources().getColor(R.color.c8));
                                couponNumTV.setVisibility(View.GONE);
                            }
                            //判断是否有可用优惠券
                            if (couponListJson.length() >0) {
                                hasAvailableCoupon=true;
                            } else {
                                hasAvailableCoupon=false;
                            }
                            //依据优惠券Json计算默认最优惠券
                            List<CouPonModel> couponlist = CouPonModel
                                    .parseJsonArray(couponListJson);
                            if (couponlist != null
                                    && couponlist.size() > 0) {
                                CouPonModel temp = couponlist.get(0);
                                for (int i = 0; i < couponlist.size(); i++) {
                                    if (Double
                                            .parseDouble(couponlist
                                                    .get(i)
                                                    .getPar_value()) >= Double
                                            .parseDouble(temp
                                                    .getPar_value())) {
                                        try {
                                            long currenttime = new SimpleDateFormat(
                                                    "yyyy-MM-dd HH:mm:ss")
                                                    .parse(couponlist
                                                            .get(i)
                                                            .getEnd_time())
                                                    .getTime();
                                            long defaulttime = new SimpleDateFormat(
                                                    "yyyy-MM-dd HH:mm:ss")
                                                    .parse(temp.getEnd_time())
                                                    .getTime();
                                            if (defaulttime > currenttime) {
                                                if (Integer
                                                        .parseInt(couponlist
                                                                .get(i)
                                                                .getId()) < Integer
                                                        .parseInt(temp.getId())) {
                                                    temp = couponlist.get(i);
                                                } else {
                                                    temp = couponlist.get(i);
                                                }

                                            } else {
                                                temp = couponlist.get(i);

                                            }
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                // The chosen coupon is applied at once: setCouponLayout shows it
                                // and initData recomputes the payable amount.
                                couponModel = temp;
                                setCouponLayout();
                                initData();
                            }
                        }else{
                            // A reply without a "list" array only changes the hint text; the count
                            // view and colour stay as they were.
                            couponHintTV.setText("无可用红包");
                        }
                    }
                    // 拉取失败时，订单页这样显示
                    else {
                        couponHintTV.setText("无可用红包");
                        // A non-200 status uses a different hint colour from the empty-list case.
                        couponHintTV.setTextColor(getResources().getColor(R.color.c7));
                        couponNumTV.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    couponHintTV.setText("无可用红包");
                    e.printStackTrace();
                }

            }

            @Override
            public void requestError(RequestError e) {
                // Network failures show the error as a toast as well as the "no coupons" hint.
                couponHintTV.setText("无可用红包");
                showToast(e.toString());
            }

        });
    }

    /**
     * 发送订单添加请求，请求成功跳转到支付选择界面
     *
     */
    private void sendSubmitRequest(final GoodsModel gm, String message) {
        // Cancels a pending order request. Each early exit re-enables the confirm button, which
        // onClick disabled. The unsaved-address branch keeps it disabled while the address upload
        // runs; that upload calls this method again on success.
        ApiClient.cancelRequests("v1/order");
        if (!isLogin()) {
            confirmBTN.setEnabled(true);
            LoginHelper.getInstance().showLoginDialog(getContext());
        } else if (address == null) {
            showToast("请填写收货地址");
            confirmBTN.setEnabled(true);
        } else if (address.getAddressId() == 0) {
            // 如果选择的地址是未提交至服务器的地址，将先提交该地址到服务器
            // 成功后，将紧接着重新提交订单
            sendAddAddressRequest(address, message);
        } else {
            if (!isProgressBarShown())
                showProgressBar();
            // 正常提交订单
            final Map<String, String> submitParam = new HashMap<String, String>();
            // All values are sent as strings; when no spec is selected, goods_sub_id is "0".
            submitParam.put("token", getDbUser().getToken());  // 用户token
            submitParam.put("address_id", address.getAddressId() + ""); // 地址id
            submitParam.put("pay_type", "1");  // 支付方式id
            // 分商品参数
            submitParam.put("goods_id", gm.getId() + "");   // 商品id
            submitParam.put("goods_num", gm.getChooseNum() + "");   // 商品数量
            submitParam.put("order_remark", message);        // 买家留言
            // With no service selection the server receives "0,0,0".
            if (!TextUtils.isEmpty(mindMsgIds)) {
            submitParam.put("service_ids", mindMsgIds);
            }else{
                submitParam.put("service_ids","0,0,0");

            }
            if (gm.getSelectSub()!=null){
                submitParam.put("goods_sub_id", gm.getSelectSub().getId() + "");   // 商品规格id
            }else{
                submitParam.put("goods_sub_id", 0 + "");    // 商品规格id

            }

            // coupon_id is only sent when a coupon with a non-empty id is selected.
            if (couponModel == null || TextUtils.isEmpty(couponModel.getId())) {
            } else {
                submitParam.put("coupon_id", couponModel.getId());  // 当前使用的优惠券id
            }
            submitParam.put("source", "2");
            // The full parameter map, including the token, is printed to standard output.
            System.out.println(submitParam);
            ApiClient.post2(this, "v1/order", false, "v1/order", submitParam, new RequestCallback() {

                @Override
                public void requestSuccess(JSONObject json) {
                    confirmBTN.setEnabled(true);
                    json.optString("msg");
                    int status = json.optInt("status");

                    AuthUtil.logoutIfExpired(getApplicationContext(), json);
                    AuthUtil.saveTokenFromResponse(getApplicationContext(), json, getDbUser());

                    // On status 200 the order id and goods name are saved to the "GoodsInfo"
                    // preferences, but only when both are non-empty.
                    if (status == 200) {
                        // 服务器处理成功
                        // 隐藏加载视图
                        JSONObject jsonObject = json.optJSONObject("data");
                        if (isProgressBarShown())
                            hideProgressBar();
                        // 替换shareprefer为订单ID与商品名称
                        SharedPreferences sPreferences = getSharedPreferences("GoodsInfo", 0);
                        SharedPreferences.Editor editor = sPreferences.edit();
                        if (!TextUtils.isEmpty(gm.getName())&&!TextUtils.isEmpty(jsonObject.optString("id"))){
                            editor.putString("Goods_name", gm.getName());
                            editor.putString("Goods_order_id", jsonObject.optString("id"));
                            editor.commit();
                        }
                        // A payable amount of 0 or less skips payment selection: it goes to
                        // WXPayEntryActivity with type "1" and closes this screen.
                        if (calcActuallyPrice()<=0) {
                            Intent intent = new Intent(getContext(), WXPayEntryActivity.class);
                            intent.putExtra("type","1");
                            startAnimatedActivity(intent);
                            finish();
                        } else {
                            // The amount passed on is the displayed total with the currency sign
                            // stripped, e.g. "¥63.00" becomes "63.00"; this screen stays open
                            // behind the payment screen.
                            startAnimatedActivity(new Intent(getContext(), PaySelActivity.class)
                                    .putExtra("oid", jsonObject.optString("id"))
                                    .putExtra("money", actuallyPriceTV.getText().toString().trim().replace("¥", "")));
                        }
                    } else {
                        // 服务器处理失败
                        if (isProgressBarShown())
                            hideProgressBar();
                        // A server-side failure shows the message in a popup; dismissing it, by
                        // button or otherwise, sets RESULT_OK and closes the screen.
                        final SimplePopupWindow popupWindow = new SimplePopupWindow(getContext(), json.optString("msg"));
                        popupWindow.setPrimaryClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                popupWindow.dismiss();
                            }
                        });
                        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                        popupWindow.showAtCenter(getWindow().getDecorView());
                    }
                }

                @Override
                public void requestError(RequestError e) {
                    // Transport errors re-enable the button and hide the progress bar, so the user
                    // can retry.
                    confirmBTN.setEnabled(true);
                    showToast(e.toString());
                    if (isProgressBarShown()) {
                        hideProgressBar();
                    }
                }
            });
        }
    }

    /**
     * 多商品提交
     */
    private void sendMutilSubmitRequest(String message) {

        // Same login and address guards as the single submit, against the "v2/order" endpoint.
        ApiClient.cancelRequests("v2/order");

        if (!isLogin()) {
            confirmBTN.setEnabled(true);
            LoginHelper.getInstance().showLoginDialog(getContext());
        } else if (address == null) {
            showToast("请填写收货地址");
            confirmBTN.setEnabled(true);
        } else if (address.getAddressId() == 0) {
            // 如果选择的地址是未提交至服务器的地址，将先提交该地址到服务器
            // 成功后，将紧接着重新提交订单
            sendAddAddressRequest(address, message);
        } else {
            if (!isProgressBarShown())
                showProgressBar();
            // 正常提交订单
            List<String> idList = new ArrayList<>();
            List<String> specIdList = new ArrayList<>();
            List<String> numList = new ArrayList<>();
            // Cart orders send only real goods rows (id and quantity above 0), with each row's
            // spec id or 0. Gift orders send every gift item with its own spec id and quantity 1,
            // ignoring the service rows in goodsData.
            if (type == 0) {
                for (GoodsModel g : goodsData) {
                    int goodsId = g.getId();
                    int specId = 0;
                    if (null != g.getSelectSub()) {
                        specId = g.getSelectSub().getId();
                    }
                    int num = g.getChooseNum();
                    if (goodsId > 0 && num > 0) {
                        idList.add(goodsId + "");
                        specIdList.add(specId + "");
                        numList.add(num + "");
                    }
                }
            } else if (type == 1) {
                for (Gift.GoodsBean b : gift.getGoods_list()) {
                    idList.add(b.getGid() + "");
                    specIdList.add(b.getGoods_sub_id() + "");
                    numList.add("1");

                }
            }
            Map<String, Object> param = new HashMap<>();
            param.put("token", getDbUser().getToken());
            param.put("address_id", address.getAddressId() + "");
            param.put("goods_id", idList);
            param.put("goods_sub_id", specIdList);
            param.put("goods_num", numList);
            param.put("order_remark", message);
            if (!TextUtils.isEmpty(mindMsgIds)) {
                param.put("service_ids", mindMsgIds);
            } else {
                param.put("service_ids", "0,0,0");

            }
            if (couponModel == null || TextUtils.isEmpty(couponModel.getId())) {
            } else {
                param.put("coupon_id", couponModel.getId());  // 当前使用的优惠券id
            }
            param.put("source", "2");
            // Gift orders also carry the package id, the package price as text and the callback
            // event taken from the gift.
            if (type == 1) {
                param.put("package_id", gift.getPackage_id());
                param.put("discount_price", gift.getDiscount_price() + "");
                param.put("event", gift.getCallback_event());
            }

            ApiClient.postParams(getApplicationContext(), "v2/order", false, "v2/order", param,
                    new RequestCallback() {

                        @Override
                        public void requestSuccess(JSONObject json) {

                            if (isProgressBarShown())
                                hideProgressBar();
                            Logger.debug("zb", "提交成功");
                            int status = json.optInt("status");
                            // On status 200, the submitted cart rows are handed to the cart
                            // manager, the stored invalid-item count is reset to 0, and the order
                            // id is saved in "GoodsInfo".
                            if (200 == status) {
                                JSONObject data_json = json.optJSONObject("data");
                                // 将当前购物车数据设置为不可用
                                if (cartData != null)
                                    getMindApplication().getCartManager().setId(cartData);
                                // 重置购物车失效商品数目
                                SharedPreferences cartPreferences = getSharedPreferences(
                                        "shoppingCart", 0);
                                SharedPreferences.Editor cartEditor = cartPreferences.edit();
                                cartEditor.putInt("invalidNum", 0);
                                cartEditor.commit();
                                SharedPreferences sPreferences = getSharedPreferences("GoodsInfo", 0);
                                SharedPreferences.Editor editor = sPreferences.edit();
                                editor.putString("Goods_order_id", data_json.optString("id"));
                                editor.commit();
                                //判定实付款是否小于等于0
                                if (calcActuallyPrice()<=0) {
                                    Intent mintent = new Intent(getContext(), WXPayEntryActivity.class);
                                    mintent.putExtra("type","1");
                                    startAnimatedActivity(mintent);
                                    finish();
                                } else {
                                    // If starting the payment screen throws, the button is
                                    // re-enabled and a toast is shown instead.
                                    try {
                                        startAnimatedActivity(
                                                new Intent(getContext(), PaySelActivity.class)
                                                .putExtra("oid", data_json.optString("id"))
                                                .putExtra("money", calcActuallyPrice() + ""));
                                    } catch (Exception e) {
                                        confirmBTN.setEnabled(true);
                                        showToast("提交错误");
                                    }
                                }
                            } else {
                                // A server-side failure re-enables the button before showing the
                                // message; dismissing the popup sets RESULT_OK and closes the
                                // screen.
                                confirmBTN.setEnabled(true);
                                final SimplePopupWindow popupWindow = new SimplePopupWindow(
                                        getContext(), json.optString("msg"));
                                popupWindow.setPrimaryClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        popupWindow.dismiss();
                                    }
                                });

                                popupWindow
                                        .setOnDismissListener(new PopupWindow.OnDismissListener() {
                                            @Override
                                            public void onDismiss() {
                                                setResult(RESULT_OK);
                                                finish();
                                            }
                                        });


                                popupWindow.showAtCenter(getWindow().getDecorView());

                            }

                        }

                        @Override
                        public void requestError(RequestError e) {
                            confirmBTN.setEnabled(true);
                            showToast(e.toString());
                            if (isProgressBarShown())
                                hideProgressBar();

                        }

                    });
        }
    }


    /**
     * 新增地址后提交订单
     *
     * @param address 选中的地址
     * @param message 留言
     */
    private void sendAddAddressRequest(final DBAddress address, final String message) {
        // Uploads an address that exists only locally, then retries the order in the current
        // submit mode; the parameter is the same object as the address field when called from the
        // submit methods.
        if (address != null) {
            Map<String, String> map = new HashMap<>();
            map.put("token", getDbUser().getToken());
            map.put("name", address.getName());
            map.put("mobile", address.getMobile());
            map.put("province_id", String.valueOf(address.getProvinceId()));
            map.put("city_id", String.valueOf(address.getCityId()));
            map.put("area_id", String.valueOf(address.getAreaId()));
            map.put("address", address.getAddress());
            // A missing default flag is sent as "2".
            if (address.getIsDefault() != null) {
                map.put("is_default", String.valueOf(address.getIsDefault()));
            } else {
                map.put("is_default", "2");
            }
            if (!isProgressBarShown()) {
                showProgressBar();
            }
            ApiClient.post2(getApplicationContext(), "v1/address/add", false, "v1/address/add", map, new RequestCallback() {
                @Override
                public void requestSuccess(JSONObject json) {
                    String msg = json.optString("msg");
                    int status = json.optInt("status");

                    AuthUtil.logoutIfExpired(getApplicationContext(), json);
                    AuthUtil.saveTokenFromResponse(getApplicationContext(), json, getDbUser());

                    JSONObject jsonobj = json.optJSONObject("data");
                    if (status == 200) {
                        try {
                            // The server id is written both as the long local id and as the int
                            // address id, so the submit methods' addressId check passes on the
                            // retry.
                            long idL = jsonobj.optLong("id");
                            int idI = jsonobj.optInt("id");
                            address.setId(idL);
                            address.setAddressId(idI);
                            // The saved address is tagged with the user's id and written to the
                            // local database before the order is retried.
                            address.setDetailsId(getDbUser().getUserId());
                            databaseManager.insertOrUpdateAddress(address);

                            if (submitType == SUBMIT_TYPE_SINGLE) {
                                // 提交地址后，提交订单
                                sendSubmitRequest(goodsModel, message);
                            } else if (submitType == SUBMIT_TYPE_MUTIL) {
                                // 提交地址后，提交订单
                                sendMutilSubmitRequest(message);
                            }

                        } catch (Exception e) {
                            // Any exception while storing or retrying hides the progress bar and
                            // re-enables the button.
                            e.printStackTrace();
                            if (isProgressBarShown()) {
                                hideProgressBar();
                            }
                            confirmBTN.setEnabled(true);
                        }
                    } else {
                        if (isProgressBarShown()) {
                            hideProgressBar();
                        }
                        // A non-200 status hides the progress bar and shows the server message as
                        // a toast.
                        showToast(msg);
                    }

                }

                @Override
                public void requestError(RequestError e) {
                    showToast(e.toString());
                    if (isProgressBarShown()) {
                        hideProgressBar();
                    }
                    confirmBTN.setEnabled(true);
                }
            });
        }
    }

    /**
     * 计算商品的总原价
     *
     * @return 商品的总原价
     */
    private double calcGoodsPrice() {
        // Returns 0 when submitType matches neither mode.
        double result = 0;
        if (submitType == SUBMIT_TYPE_SINGLE) {
            // Single mode takes getRealPrice() once and ignores chooseNum. Cart and gift mode
            // multiply disPrice, plus the chosen spec's price, by chooseNum for each row.
            result = Double.parseDouble(goodsModel.getRealPrice());
        } else if (submitType == SUBMIT_TYPE_MUTIL) {
            for (GoodsModel gm : goodsData) {
                double price = gm.getDisPrice() + (gm.getSelectSub() != null ? gm.getSelectSub().getPrice() : 0);
                result += (gm.getChooseNum() * price);
            }
        }
        return result;
    }

    /**
     * 计算总实付款
     *
     * @return 总实付款
     */
    private double calcActuallyPrice() {
        double result = 0;
        if (submitType == SUBMIT_TYPE_SINGLE) {
            // Single mode subtracts the coupon discount from getRealPrice(), clamps at 0, then
            // adds the service price. Example: 99 − 20 = 79, plus 8 is 87.
            result = Double.parseDouble(goodsModel.getRealPrice()) - (couponModel == null ? 0 : Double.parseDouble(couponModel.getDiscount()));
            result = result < 0 ? 0 : result;
            result = mindMsgPrice > 0 ? result += mindMsgPrice : result;

        } else if (submitType == SUBMIT_TYPE_MUTIL) {
            if (1 == type && gift != null) {
                // Gift mode ignores coupons: the package price plus any positive service price.
                result += gift.getDiscount_price();
                result = mindMsgPrice > 0 ? result += mindMsgPrice : result;
            } else {
                double goodsPrice = 0;
                for (GoodsModel gm : goodsData) {
                    double price = gm.getDisPrice() + (gm.getSelectSub() != null ? gm.getSelectSub().getPrice() : 0);
                    goodsPrice += (gm.getChooseNum() * price);
                }
                // Cart mode subtracts the coupon from the sum of (disPrice + spec price) × chooseNum. Example: 2
                // × 30 + 1 × 15 = 75, minus a discount of 20 is 55, plus a service fee of 8 is 63.
                result = goodsPrice - (couponModel == null ? 0 : Double.parseDouble(couponModel.getDiscount()));
                result = result < 0 ? 0 : result;
                result = mindMsgPrice > 0 ? result += mindMsgPrice : result;
            }

        }
        return result;
    }

    /**
     * 设置优惠券layout
     */
    private void setCouponLayout() {
        // Without a coupon the discount line shows "-¥0.00"; with one, the hint becomes a badge
        // showing the par value.
        if (couponModel == null) {
            discountTV.setText("-¥0.00");
        } else {
            couponNumTV.setVisibility(View.GONE);
            couponHintTV.setBackgroundResource(R.mipmap.bill_coupon_bg);
            couponHintTV.setText("¥ "+couponModel.getPar_value());
            couponHintTV.setTextSize(13.9f);
            couponHintTV.setTextColor(getResources().getColor(R.color.c1));
            // The shown discount never exceeds the goods total. Example: goods 15 against a
            // discount of 20 shows "-¥15.00"; goods 75 against 20 shows "-¥20.00".
            if (calcGoodsPrice() <= Double.parseDouble(couponModel.getDiscount()))
                discountTV.setText(String.format("-¥%.2f", calcGoodsPrice()));
            else
                discountTV.setText(String.format("-¥%.2f", Double.parseDouble(couponModel.getDiscount())));
        }

    }

    /**
     * 返回键事件处理
     */
    @Override
    public void onBackPressed() {
        // Hides the soft keyboard if a focused view has a window, then asks for confirmation
        // instead of leaving directly.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        showPop("陛下真的要放弃填写订单？", "朕去意已决", "待朕想想");
    }

    private void showPop(String promptText,
                         String confirmBtnText, String cancelBtnText) {
        // The primary button closes only the popup; the secondary button finishes this screen.
        final SimplePopupWindow popupWindow = new SimplePopupWindow(this, promptText, confirmBtnText, cancelBtnText);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());//响应键必须设置
        popupWindow.setFocusable(true);

        // 取消事件
        popupWindow.setPrimaryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.setFocusable(false);
                popupWindow.dismiss();
            }
        });
        // 确认事件
        popupWindow.setSecondaryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WriteBillActivity.this.finish();
                popupWindow.setFocusable(false);
                popupWindow.dismiss();

            }
        });
        popupWindow
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Any dismissal, including a tap outside, clears focusability and
                        // dismisses the popup.
                        popupWindow.setFocusable(false);
                        popupWindow.dismiss();
                    }
                });
        // The popup is anchored to the goods list window at the bottom centre.
        popupWindow.showAtLocation(listView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // 点击提交
            case R.id.bill_confirm_button:
                // The button stays disabled until a reply or an early exit in the submit path
                // re-enables it.
                confirmBTN.setEnabled(false); // 防止点击多次产生点击响应，还未请求返回的问题
                // 依据提交模式提交数据
                String message = leaveMsgET.getText().toString().trim();
                if (submitType == SUBMIT_TYPE_SINGLE) {
                    sendSubmitRequest(goodsModel, message);
                } else if (submitType == SUBMIT_TYPE_MUTIL) {
                    sendMutilSubmitRequest(message);
                }

                //友盟统计事件
                MobclickAgent.onEvent(this, "order_submit_click");
                break;
            // 点击地址
            case R.id.bill_address_layout:
                // A logged-in user with no stored addresses goes straight to the add-address form;
                // otherwise the picker opens with the current address id. Without login the add
                // form receives the current address object. All return under request code 2001.
                if (isLogin()) {
                    List<DBAddress> addressListTest = getDbUser().getDetails().getAddressList();
                    if (addressListTest == null || addressListTest.size() == 0) {
                        intent = new Intent(this, EditAddressActivity.class);
                        intent.putExtra("address", "add");
                        intent.putExtra("isback", true);
                        startAnimatedActivityForResult(intent, 2001);
                    } else {
                        intent = new Intent(getContext(), GetAddressActivity.class);
                        if (address != null) {
                            intent.putExtra("addressId", address.getAddressId());
                        }
                        startAnimatedActivityForResult(intent, 2001, 1);
                    }
                } else {
                    intent = new Intent(getContext(), EditAddressActivity.class);
                    intent.putExtra("address", "add");
                    intent.putExtra("obj", address);
                    startAnimatedActivityForResult(intent, 2001, 1);
                }
                break;

            case R.id.bill_mind_message_layout://心意服务点击

                goServices();

                break;
            // 点击优惠券
            case R.id.bill_coupon_layout:
                // Coupon choice is unavailable in gift mode. The screen receives the coupon JSON
                // (an empty array if none was loaded), the goods and the previous choice, and
                // returns under 2012.
                if (type != 1 && isLogin()) {
                    intent = new Intent(getContext(), OrderCouponActivity.class);
                    if (couponJson == null) {
                        couponJson = new JSONArray();
                    }
                    intent.putExtra("obj", couponJson.toString());
                    intent.putParcelableArrayListExtra("goodsData", goodsData);
                    if (!TextUtils.isEmpty(selectedCouponIndex))
                        intent.putExtra("position", selectedCouponIndex);
                    startAnimatedActivityForResult(intent, 2012);
                }
                break;
            // The three service tiles and the services button open the same service page as the
            // service row.
            case R.id.ll_services1:
                goServices();
                break;
            case R.id.ll_services2:
                goServices();
                break;
            case R.id.ll_services3:
                goServices();
                break;
            case R.id.btn_services:
                goServices();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the service web page; without login it shows the login dialog instead.
     */
    private void goServices() {
        if (isLogin()) {

            Intent intent;
            try {
                // The page address is read from the stored settings; when services are already
                // chosen, its "ids" query value is replaced with them.
                String mind_url = databaseManager.getSettingInfo().getHeadImg();
                if (!TextUtils.isEmpty(mindMsgIds) && !TextUtils.isEmpty(mind_url))
                    mind_url = UriUtils.replaceQueryParam(mind_url, "ids", mindMsgIds);
                if (type == 1) {
                    // The package id is appended after any existing query, or starts the query.
                    mind_url += (mind_url.contains("?") ? "&" : "?") + "package_id=" + gift.getPackage_id();
                }
                intent = new Intent(getContext(), WebViewShow.class).putExtra("web_url", mind_url);
                startAnimatedActivityForResult(intent, 2017);
                MobclickAgent.onEvent(getContext(), "order_service_click");
            } catch (Exception e) {

            }

        } else {
            LoginHelper.getInstance().showLoginDialog(getContext());
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK results are handled; cancelled child screens leave the state unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 地址界面返回(结果为空，说明与之前地址相同)
                case 2001:
                    // A logged-in user returning without an intent keeps the old address; the
                    // screen is redrawn only when an address exists.
                    if (isLogin()) {
                        if (intent != null) {
                            address = intent.getParcelableExtra("address");

                        }
                        if (address != null) {
                            initData();
                        }
                    } else {

                        // For a guest the returned address replaces the current one directly; it
                        // has no server id, so the first submit will upload it.
                        address = intent.getParcelableExtra("address");
                        initData();
                    }
                    break;

                // 优惠券界面返回
                case 2012:
                    if (intent != null) {
                        selectedCouponIndex = intent.getStringExtra("position");
                        String tem = intent.getStringExtra("couponList");
                        if (!TextUtils.isEmpty(tem)) {
                            try {
                                couponJson = new  JSONArray(tem);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // "-1" clears the coupon, removes the badge background and restores the
                        // available-count display from the returned list.
                        if (selectedCouponIndex.equals("-1")) {
                            couponModel = null;
                            setCouponLayout();
                            initData();
                            // 当有优惠券时，订单页显示是这样的
                            if (couponJson.length() > 0) {
                                couponNumTV.setVisibility(View.VISIBLE);
                                couponNumTV.setText(couponJson.length() + "");
                                couponHintTV.setText("个可用红包");
                                couponHintTV.setBackgroundDrawable(null);
                                couponHintTV.setTextColor(getResources().getColor(R.color
                                        .c2));
                            }
                            // 当没优惠券时，订单页显示是这样的
                            else {
                                couponHintTV.setText("无可用红包");
                                couponHintTV.setTextColor(getResources().getColor(R.color
                                        .c8));
                                couponNumTV.setVisibility(View.GONE);
                            }
                        } else {
                            // Any other position carries the chosen coupon as JSON in "obj", which
                            // replaces the current coupon and redraws the prices.
                            String obj = intent.getStringExtra("obj");
                            try {
                                couponModel = CouPonModel.parseJsonData(new JSONObject(obj));
                                setCouponLayout();
                                initData();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                // 心意服务回调
                case 2017:
                    try {
                        // Handles the service page result. A missing ids extra makes split throw,
                        // and the catch then drops the whole result.
                        String ids = intent.getStringExtra("service_ids");
                        Double price = intent.getDoubleExtra("service_price", 0);
                        String[] temp = ids.split(",");
                        if (temp != null) {
                            for (int i = 0; i < temp.length; i++) {
                                // Only the third position (index 2) triggers the record event,
                                // when it is non-empty and not "0". Example: "3,0,7" fires it;
                                // "3,7,0" does not.
                                if (!TextUtils.isEmpty(temp[i])&&!temp[i].equals("0")&&i==2)
                                    MobclickAgent.onEvent(this, "order_service_record_click");
                            }
                            MobclickAgent.onEvent(this, "order_service_finish_click");
                        }
                        // The logistics tip is requested for the new ids, then the ids and price
                        // are stored, the service rows are refetched (with the package id only in
                        // gift mode), and the screen is redrawn.
                        getLogistics(ids);
                        mindMsgIds = ids;
                        mindMsgPrice = price;
                        if (1 == type) {
                            getDataGiftService(mindMsgIds, gift.getPackage_id() + "");
                        } else {
                            getDataGiftService(mindMsgIds,null);
                        }
                        initData();
                    }catch(Exception e){

                    }
                    break;
                // Request code 10000 reloads both the address list and the coupons.
                case 10000:
                    sendAddressRequest();
                    sendCouponRequest();
                    break;
            }

        }
    }

    /**
     * With at least one service it shows the count text, the arrow and the price, hides the add
     * button and enables the row; with none it does the reverse and shows "+¥0.00".
     */
    private void setServicesTextView(int serviceCount) {
        if (serviceCount > 0) {
            //已选择1项心意服务
            String str = "已选择" + serviceCount + "项心意服务";
            SpannableStringBuilder style = new SpannableStringBuilder(str);
            ForegroundColorSpan span = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.c1));
            // The span covers character 3, the first digit after the three-character prefix; for
            // counts of 10 or more only the first digit is coloured.
            style.setSpan(span, 3, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            mindMsgTV.setText(style);
            mindMsgTV.setVisibility(View.VISIBLE);
            bill_mind_message_arrow.setVisibility(View.VISIBLE);
            btn_services.setVisibility(View.GONE);
            mindMsgLayout.setEnabled(true);
            mindMsgPriceTV.setText(String.format("+¥%.2f", mindMsgPrice));
        } else {
            btn_services.setVisibility(View.VISIBLE);
            bill_mind_message_arrow.setVisibility(View.GONE);
            mindMsgTV.setVisibility(View.GONE);
            mindMsgLayout.setEnabled(false);
            mindMsgPriceTV.setText("+¥0.00");
        }
    }

    /**
     * Runs once, on the first focus change, when the views have been measured.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        //图片宽高
        if (!isInit) {
            isInit = true;
            // The first image's measured width becomes the height of all three images, so each
            // gets that square size if the three share the same width.
            int imageWidth = iv_services1.getMeasuredWidth();
            System.out.println("imageWidth=" + imageWidth);
            //图片高度
            ViewGroup.LayoutParams para;
            para = iv_services1.getLayoutParams();
            para.height = imageWidth;

            para = iv_services2.getLayoutParams();
            para.height = imageWidth;

            para = iv_services3.getLayoutParams();
            para.height = imageWidth;
        }
    }
}
