/*
 * Drives the cart order screen. It gathers the lines to order from intent extras or a deep-link
 * URI, loads their server prices and an order preview, and lets the user pick receiver, contact,
 * coupons, delivery choices, tickets and the mind service. It keeps a running payable total and
 * then submits the order. Control starts in onCreate, which may first wait for a service cart
 * answer; initData then sends the cart-list and preview requests and wires the rows. Nested static
 * callbacks and listeners hold the activity and write straight into its fields, and the
 * price-related ones then call updateTotal or recalcShipping. Sub-screen results come back through
 * onActivityResult keyed by request code, and the delivery dialog edits DeliveryGroup objects held
 * in the adapter's shipping map in place.
 */
package com.dorvevik.mind;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.api.Order;
import com.dorvevik.mind.api.ShippingInfo;
import com.dorvevik.mind.api.ShippingOptions;
import com.dorvevik.mind.entity.Address;
import com.dorvevik.mind.entity.BuyerEntity;
import com.dorvevik.mind.entity.CartInfo;
import com.dorvevik.mind.entity.CartItem3;
import com.dorvevik.mind.entity.CartListResponse;
import com.dorvevik.mind.entity.Coupon;
import com.dorvevik.mind.entity.DeliveryGroup;
import com.dorvevik.mind.entity.DeliveryItem;
import com.dorvevik.mind.entity.DeliveryTab;
import com.dorvevik.mind.entity.ItemGroup;
import com.dorvevik.mind.entity.MindInfo;
import com.dorvevik.mind.entity.OrderItem;
import com.dorvevik.mind.entity.OrderRequest;
import com.dorvevik.mind.entity.PickupInfo;
import com.dorvevik.mind.entity.TimeSlotGroup;
import com.dorvevik.mind.entity.UserInfo;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.DialogUtils;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.view.MyListView;
import com.dorvevik.stats.Analytics;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.api.PayOrder;
import com.dorvevik.mind.entity.CartItem2;
import com.google.gson.Gson;
import com.dorvevik.mind.entity.ShippingDate;

/**
 * 购物车 提交订单
 */
public class NewShoppingCarOrderActivity extends BasePayActivity {

    /**
     * The bound views below are filled by ButterKnife.bind in onCreate, so they are null before
     * that call.
     */
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.tv_allPrice)
    TextView tvAllPrice;
    @BindView(R.id.tv_LuckyPrice)
    TextView tvLuckyPrice;
    @BindView(R.id.tv_consignee)
    TextView tvConsignee;
    @BindView(R.id.tv_contact)
    TextView tvContact;
    @BindView(R.id.tv_contact_phone)
    TextView tvContactPhone;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.consignee_layout)
    RelativeLayout consigneeLayout;
    @BindView(R.id.contact_layout)
    LinearLayout contactLayout;
    @BindView(R.id.rootLayout)
    ScrollView rootLayout;
    /**
     * Its checked state becomes the request's anonymous flag, 1 or 0, in submitOrder.
     */
    @BindView(R.id.anonymous)
    ToggleButton anonymous;
    /**
     * Cart info from the service cart or from the submitCart answer. While it is null,
     * checkPhoneBound lets the order through, and showDetailError retries the service cart when
     * serviceId is set.
     */
    CartInfo bundle;
    /**
     * Receiver set by setAddress; submitOrder stops while it is null, and loadFreight sends
     * nothing without it.
     */
    Address address;
    MindInfo mindInfo;
    /**
     * Read from the deep-link JSON; when non-empty, the screen loads the service cart first and
     * starts initData only from that answer.
     */
    String serviceId;
    /**
     * Holds the shown list, the selected items and the shipping map keyed by string. Callbacks,
     * dialogs and onActivityResult all work on this one instance.
     */
    CartAdapter adapter = new CartAdapter(this);
    /**
     * Pay-mode code that dispatchPayMode branches on.
     */
    int payMode2;
    /**
     * Order used by the pay paths: dispatchPayMode is handed it, and openPayPasswordPage and
     * openPaySuccess skip its id, price and items while it is null.
     */
    Order order;
    /**
     * 配送抵扣，免费活动，红包抵扣的金额，(商品总额+运费+心服务费用)-优惠卷金额 = payable;
     */
    double payable = 0;
    /**
     * CartItem3 lines to order. They are replaced in turn by the intent extra, the deep-link skus,
     * the service cart's products and the server's priced goods.
     */
    private ArrayList skuList = new ArrayList();
    /**
     * Reused request; submitOrder fills it just before sending it.
     */
    private OrderRequest request = new OrderRequest();
    /**
     * City used by the cart, preview and picker requests; a picked address in another city
     * replaces it and reloads the cart.
     */
    int cityId = 0;
    /**
     * Id of the last non-null address given to setAddress; onActivityResult compares a newly
     * picked address against it to decide on a reload.
     */
    private int addressId = 0;
    private int retryCount= 0;
    /**
     * Starts at -1, before any figure is known; recalcShipping sums the group fees, and a freight
     * answer then overwrites that sum with the server's figure.
     */
    private double shippingFee = -1;
    private BuyerEntity contact;
    /**
     * -1 means not known yet. CartListCallback sums the lines only while it is still negative, and
     * the preview replaces it only with a positive amount.
     */
    double totalPrice = -1;
    /**
     * Coupon amount from the order preview, parsed from text; a value that fails to parse counts
     * as 0.
     */
    private double couponAmount = 0;
    double maxAmount = -1;
    /**
     * Sum of the chosen service and extra-service prices, rebuilt from mindInfo by calcMindFee.
     */
    private double mindFee = 0;
    /**
     * 外部来源的唯一编码
     */
    private String source = "trolleyorder";// trolleyorder 购物车order
    /**
     * Coupon objects chosen in request 2. It may become null after a result without data, which
     * sumGoodsPrice and showCoupons treat as no coupons.
     */
    ArrayList discountList = new ArrayList();// 抵扣
    /**
     * Bottom dialogs built on first use and then reused; later calls only swap their content.
     */
    Dialog optionDialog;
    Dialog deliveryDialog;
    /**
     * Delivery-dialog views and adapters, looked up again by bindDeliveryViews on each opening so
     * they point at the current group.
     */
    private DeliveryGroupAdapter groupAdapter;
    ShippingAdapter itemAdapter;
    /**
     * Copied into the request as the invoice flag by submitOrder.
     */
    boolean needInvoice = true;
    private LinearLayout timeSlotLayout;
    private ImageView deliveryTipIcon;
    private TabLayout deliveryTabs;
    private RelativeLayout tipLayout;
    private TextView deliveryTip;
    private RecyclerView groupList;
    RecyclerView itemList;
    boolean supportsMind = false;
    /**
     * Ticket total from request 6, added to payable; each result replaces it rather than adding to
     * it.
     */
    private double extraFee;
    /**
     * When true, submitOrder pays the held order through dispatchPayMode instead of sending a new
     * request.
     */
    boolean payNow = false;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_shopping_car_order);
        ButterKnife.bind(this);
        setTitle("填写订单");
        MobclickAgent.onEvent(getApplicationContext(), "cart_order", "enter");
        // Extras come first; a deep-link URI below can override the city, the source and the
        // lines.
        cityId = getIntent().getIntExtra("cityId", 0);
        supportsMind = getIntent().getBooleanExtra("supportMind", false);
        mindInfo = (MindInfo) getIntent().getSerializableExtra("MindInfo");
        skuList = (ArrayList<CartItem3>) getIntent().getSerializableExtra("params");
        // The URI carries a JSON object in its 'intent' parameter and the source code in 'r'.
        // getQueryParameter returns null for an absent 'r', and that null then replaces the
        // default source.
        Uri uri = getIntent().getData();
        if (uri != null) {
            String intent = uri.getQueryParameter("intent");
            source = uri.getQueryParameter("r");
            try {
                JSONObject o = new JSONObject(intent);
                // optInt falls back to 0, so JSON without cityId resets the city taken from the
                // extra. An absent serviceID leaves serviceId empty, which sends onCreate down the
                // initData path.
                cityId = o.optInt("cityId");
                serviceId = o.optString("serviceID");
                if (o.has("skus")) {
                    JSONArray skus = o.optJSONArray("skus");
                    // The list is replaced only when the array has entries, so an empty 'skus'
                    // keeps the lines from the intent extra.
                    if (skus != null && skus.length() > 0) {
                        ArrayList arrays = new ArrayList<>();
                        // Each entry maps cnt to the count and r to the line's own source; absent
                        // numbers become 0.
                        for (int i = 0; i < skus.length(); ++i) {
                            JSONObject c = skus.optJSONObject(i);
                            CartItem3 parse3 = new CartItem3();
                            parse3.setSkuId(c.optString("skuId"));
                            parse3.setCount(c.optInt("cnt"));
                            parse3.setPrivilegeId(c.optInt("privilegeId"));
                            parse3.setSource(c.optString("r"));
                            parse3.setSupportVas(c.optInt("supportVas"));
                            parse3.setVasStatus(c.optInt("vasStatus"));
                            arrays.add(parse3);
                        }
                        skuList = arrays;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With a service id, initData waits for the service cart answer, since CartInfoCallback
        // calls it, so that answer can first swap in its products as the lines.
        if (!TextUtils.isEmpty(serviceId)) {
            ApiClient.getServiceCartInfo(serviceId, new CartInfoCallback(this));
        } else {
            initData();
        }
    }

    /**
     * Sends the cart-list request through loadOrderPreview, then the preview request and the row
     * wiring through handlePaySuccess; each answer updates the totals on its own through its
     * callback.
     */
    final void initData() {
        loadOrderPreview();
        handlePaySuccess();
    }

    /**
     * Recomputes the service fee, sends the preview request and wires the rows. The consignee row
     * gets ServiceClickListener here, and setAddress may later swap in AddressClickListener; both
     * open the same picker with request 0. The contact listener is built with the contact known at
     * this moment, and setContact rebuilds it.
     */
    public void handlePaySuccess() {
        calcMindFee();
        loadDeliveryPrices();
        findViewById(R.id.consignee_layout).setOnClickListener(new ServiceClickListener(this));
        contactLayout.setOnClickListener(new ContactClickListener(this, contact));
        findViewById(R.id.null_address_layout).setOnClickListener(new SubmitClickListener(this));
        findViewById(R.id.mind_service_layout).setOnClickListener(new MindClickListener(this));
    }

    /**
     * For example, a service price of 20 and an extra service of 5 give a fee of 25; either part
     * may be absent and is then skipped.
     */
    private void calcMindFee() {
        // The fee is reset first, so a null mindInfo leaves it at 0.
        mindFee = 0;
        if (mindInfo == null) {
            return;
        }
        if (mindInfo.getService() != null) {
            mindFee += mindInfo.getService().getPrice();
        }
        if (mindInfo.getExtraService() != null) {
            mindFee += mindInfo.getExtraService().getPrice();
        }
    }

    /**
     * Asks for the shipping choices of item id pos. ShippingCallback stores the answer under
     * String.valueOf(pos) in the adapter's shipping map and recalculates shipping.
     */
    private void loadShippingFor(int pos) {
        ApiClient.getItemServices(String.valueOf(pos), new ShippingCallback(this, pos));
    }

    /**
     * Binds the response's items to the service list; a null item list shows an empty list because
     * ServiceAdapter substitutes one.
     */
    public void showServices(CartListResponse response) {
        ((MyListView) findViewById(R.id.space_list)).setAdapter(new ServiceAdapter(this, response.getItems()));

    }

    /**
     * Retry repeats loadShippingFor with the same pos; cancel does nothing, leaving that item
     * without shipping info.
     */
    final void showRetryDialog(String retry, final int pos) {
        DialogUtils.showConfirmDialog(this, retry + " ，重试？", "重试", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                loadShippingFor(pos);
            }
        }, "取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });
    }

    /**
     * Returns the summed amount of every Coupon in discountList, or 0 when the list is null or
     * empty; updateTotal subtracts it from totalPrice.
     */
    private double sumGoodsPrice() {
        if (discountList == null) {
            return 0d;
        }
        // fractions are kept in the running sum
        double amount = 0;
        for (Object aDiscountList : discountList) {
            Coupon coupon = (Coupon) aDiscountList;
            // For example, amounts 2.5 and 3.7 give 6.2.
            amount = coupon.getAmount() + amount;
        }
        return amount;
    }

    /**
     * Sends the lines with the city to getOrderPreview; OrderPreviewCallback then reads the coupon
     * and the total amount.
     */
    private void loadDeliveryPrices() {
        // This early return also keeps the substring below from running on an empty builder, where
        // length - 1 would be -1.
        if (skuList == null || skuList.size() == 0) {
            return;
        }
        // For lines (101, 2) and (205, 1) the builder holds '101:2,205:1,', and the trailing comma
        // is then cut off, giving '101:2,205:1'.
        StringBuilder sb = new StringBuilder();
        for (Object aSkuList3 : skuList) {
            CartItem3 entity = (CartItem3) aSkuList3;
            sb.append(entity.getSkuId() + ":" + entity.getCount() + ",");
        }
        String s = sb.substring(0, sb.length() - 1);
        ApiClient.getOrderPreview(cityId, s, 0, 0, -1, "", new OrderPreviewCallback(this));
    }

    /**
     * Asks for freight to the address's city only when an address is set; CalcFreightCallback then
     * overwrites shippingFee with the server's figure.
     */
    private void loadFreight() {
        if (address != null) {
            ApiClient.calcFreight(address.getCityId(), adapter.getFreightParams(), new CalcFreightCallback(this));
        }
    }

    /**
     * Returns true to let the order proceed. It returns false after opening phone binding as
     * request 3, whose OK result calls submitOrder again. Binding is asked for only when cart info
     * is loaded, the user is signed in through a third party with at least one such account, the
     * cart requires a phone, and the user has neither a verified phone nor a bound phone.
     */
    private boolean checkPhoneBound() {
        UserInfo mine = MyApplication.getInstance().getUserInfo();
        if (bundle == null || !mine.isThirdPartyLogin() || !bundle.isPhoneRequired() || mine.getThirdPartyAccounts() == null
                || mine.getThirdPartyAccounts().size() == 0) {
            return true;
        }
        if (!StringUtils.isEmpty(mine.getPhone()) && mine.isPhoneVerified()) {
            return true;
        }
        if (!StringUtils.isEmpty(mine.getBoundPhone())) {
            return true;
        }

        Intent intent = new Intent();
        intent.setClass(NewShoppingCarOrderActivity.this,
                RegisterByPhoneActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("hintStr", "为了您的账户安全，下单前请先绑定手机");
        startActivityForResult(intent, 3);
        return false;
    }

    /**
     * Sends the lines to getCartList, whose callback shows a loading dialog and then sets the
     * list, the total and shipping. With no lines it shows an error and closes the screen, since
     * nothing can be priced.
     */
    final void loadOrderPreview() {
        if (skuList == null || skuList.size() == 0) {
            showCartError("参数错误");
            finish();
        } else {
            ApiClient.getCartList(cityId, skuList, new CartListCallback(this));
        }
    }

    /*
     * 正常下单逻辑，但请求失败
     */
    final void showDetailError(String retry) {
        // The server message is followed by a retry prompt; cancel leaves the screen as it is.
        DialogUtils.showConfirmDialog(this, retry + " ，重试？", "重试", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // This retries the service cart while it has not loaded, otherwise the full cart load.
                if (!TextUtils.isEmpty(serviceId) && bundle == null) {
                    ApiClient.getServiceCartInfo(serviceId, new CartInfoCallback(NewShoppingCarOrderActivity.this));
                } else {
                    loadOrderPreview();
                }
            }
        }, "取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
    }

    /**
     * Shows the cart info's address and contact, loads its groups and fetches shipping for the
     * first item's id. The item list must be non-empty, as CartInfoCallback checks, because get(0)
     * is read without a check.
     */
    private void applyBundle(CartInfo info) {
        setAddress(info.getAddress());
        setContact(info.getContact());
        loadBundleGroups(info);
        loadShippingFor(((CartItem3) info.getItems().get(0)).getId());
    }

    /**
     * A null address shows the prompt text and hides the address line but leaves addressId at its
     * previous value. A real address records its id and joins province, city, district and detail
     * with spaces.
     */
    public void setAddress(Address addr) {
        this.address = addr;
        if (addr == null) {
            tvConsignee.setText("点此填写收货人信息");
            tvPhone.setText("");
            tvAddress.setVisibility(View.GONE);
        } else {
            addressId = addr.getId();
            tvConsignee.setText("收货人: " + addr.getName());
            tvPhone.setText(addr.getPhone());
            tvAddress.setVisibility(View.VISIBLE);
            tvAddress.setText(addr.getProvince() + " " + addr.getCity() + " " + addr.getDistrict() + " "
                    + addr.getDetail());
        }
        // Set again on every call, replacing the listener that handlePaySuccess put on the same
        // row.
        consigneeLayout.setOnClickListener(new AddressClickListener(this));
    }

    /**
     * A null contact shows the prompt; the listener is rebuilt each time so it carries the current
     * contact.
     */
    public void setContact(BuyerEntity contact) {
        this.contact = contact;
        if (contact == null) {
            tvContact.setText("请填写联系人");
            tvContactPhone.setText("");
        } else {
            tvContact.setText("联系人: " + contact.getName());
            tvContactPhone.setText(contact.getPhone());
        }
        contactLayout.setOnClickListener(new ContactClickListener(this, contact));
    }

    /**
     * Request codes 0, 2, 3 and 4 need only RESULT_OK; 6, 7, 8 and 9 also need data; 5 needs data
     * but runs on any result code.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The address is compared before setAddress stores it, so addressId still holds the
        // previous id here. A new city or a different address in the same city reloads the cart
        // list; the same address reloads nothing.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            Address entity = (Address) data.getSerializableExtra("entity");
            if (entity != null) {
                if (cityId != entity.getCityId()) {
                    cityId = entity.getCityId();
                    loadOrderPreview();
                } else {
                    if (addressId != entity.getId())
                        loadOrderPreview();
                }
            } else {
                // With no address returned, the totals are only redrawn and setAddress(null) then
                // clears the row.
                updateTotal();
            }
            setAddress(entity);
        }
        if (requestCode == 4 && resultCode == RESULT_OK) {
            setContact((BuyerEntity) data.getSerializableExtra("entity"));
        }
        // Coupon result: the list is replaced (null when no data came back) and redrawn, then
        // freight and totals follow.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            findViewById(R.id.coupon_hint).setVisibility(View.GONE);
            if (data != null) {
                discountList = (ArrayList) data.getSerializableExtra("data");
            } else {
                discountList = null;
            }
            showCoupons();
            loadFreight();
            updateTotal();
        }
        if (requestCode == 3 && resultCode == RESULT_OK) {
            // The phone binding opened by checkPhoneBound succeeded, so the submit starts over and
            // runs every check again.
            submitOrder();
        }
        // Tickets: extraFee takes the returned total and the items are kept under the ticket key.
        // Items are grouped by id, ids the adapter lacks are skipped, and each found line gets its
        // list; e.g. ids 7, 7 and 9 give 7 with two tickets and 9 with one.
        if (requestCode == 6 && resultCode == RESULT_OK && data != null) {
            String ticket = data.getStringExtra("ticket");
            extraFee = data.getDoubleExtra("totalPrice", 0);
            ArrayList<CartItem3> ticketItems = (ArrayList<CartItem3>) data.getSerializableExtra("items");
            this.ticketItems.put(ticket, ticketItems);
            updateTotal();

            if (adapter == null) {
                return;
            }
            HashMap<Integer, ArrayList> itemMap = new HashMap<>();
            for (CartItem3 ticketItem : ticketItems) {
                if (adapter.findItem(ticketItem.getId()) == null) {
                    continue;
                }
                ArrayList tickets = itemMap.get(ticketItem.getId());
                if (tickets == null) {
                    tickets = new ArrayList<>();
                    tickets.add(ticketItem.getTicket());
                    itemMap.put(ticketItem.getId(), tickets);
                } else {
                    tickets.add(ticketItem.getTicket());
                }
            }
            Iterator<Integer> iterator = itemMap.keySet().iterator();
            if (iterator != null) {
                while (iterator.hasNext()) {
                    Integer skuId = iterator.next();
                    CartItem3 cartItem3 = adapter.findItem(skuId);
                    if (cartItem3 != null) {
                        cartItem3.setTickets(itemMap.get(skuId));
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
        // Copies each returned service selection onto the selected line with the same id;
        // unmatched lines keep theirs, and no redraw follows here.
        if (requestCode == 7 && resultCode == RESULT_OK && data != null) {
            ArrayList<CartItem3> entities = (ArrayList<CartItem3>) data
                    .getSerializableExtra("items");
            if (adapter != null) {
                for (CartItem3 adapterItem : adapter.getSelectedItems()) {
                    for (CartItem3 itemOfEntities : entities) {
                        if (itemOfEntities.getId() == adapterItem.getId()) {
                            adapterItem.setVasSelection(itemOfEntities.getVasSelection());
                            break;
                        }
                    }
                }
            }
        }
        // Pickup result: only the first group whose id matches gets it. The group always takes the
        // entity, null included, but its items' pickup ids change only for a non-null one.
        if (requestCode == 5 && data != null) {
            PickupInfo entity = (PickupInfo) data.getSerializableExtra("entity");
            String groupId = data.getStringExtra("groupId");
            if (adapter != null && !TextUtils.isEmpty(groupId)) {
                ArrayList<ItemGroup> groups = adapter.getGroups();
                for (ItemGroup group : groups) {
                    if (!groupId.equals(group.getGroupId())) {
                        continue;
                    }
                    group.setPickup(entity);
                    ArrayList<CartItem3> cartItem3s = group.getItems();
                    for (CartItem3 item : cartItem3s) {
                        if (entity != null) {
                            item.setPickupId(entity.getId());
                        }
                    }
                    break;
                }
                adapter.notifyDataSetChanged();
            }
        }
        // Stores the shipping info returned for the group and redraws; shippingFee is not
        // recomputed here.
        if (resultCode == RESULT_OK && requestCode == 8 && data != null
                && adapter != null && adapter.getShippingMap() != null) {
            String groupId = data.getStringExtra("groupId");
            ShippingInfo info = (ShippingInfo) data
                    .getSerializableExtra("OrderShipping");
            adapter.getShippingMap().put(groupId, info);
            adapter.notifyDataSetChanged();
        }
        // The new service info replaces the old, and the fee is rebuilt from it before the totals.
        if (resultCode == RESULT_OK && requestCode == 9 && data != null) {
            mindInfo = (MindInfo) data.getSerializableExtra("MindServiceInfo");
            supportsMind = data.getBooleanExtra("supportMind", false);
            calcMindFee();
            updateTotal();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Clears the coupon rows and adds one small right-aligned text per coupon: its name, then ' ￥'
     * and its amount.
     */
    private void showCoupons() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.itemlistlayout);
        if (discountList == null || discountList.size() == 0) {
            layout.removeAllViews();
            return;
        }
        layout.removeAllViews();
        int padding = AppUtils.dip2px(getApplicationContext(), 2);
        for (Object aDiscountList : discountList) {
            Coupon coupon = (Coupon) aDiscountList;
            TextView view = new TextView(NewShoppingCarOrderActivity.this);
            view.setText(coupon.getName() + " ￥" + coupon.getAmount());
            view.setGravity(Gravity.RIGHT);
            view.setPadding(0, padding, 0, padding);
            view.setTextSize(12);
            view.setTextColor(getResources().getColor(R.color.item_text2));
            layout.addView(view);
        }
    }

    /**
     * Resets the fee to 0. With an address and at least one delivery group, it adds the fee of
     * each stored ShippingInfo that has a delivery group; e.g. fees 6 and 4 give 10. Both branches
     * end in updateTotal and loadFreight, and a freight answer later replaces this sum.
     */
    final void recalcShipping() {
        shippingFee = 0;
        // Without an address the fee stays 0 because loadFreight sends nothing; with an address
        // but no groups, only the server freight will set it.
        if (address == null || adapter.getDeliveryGroups().size() == 0) {
            loadFreight();
            updateTotal();
            return;
        }
        HashMap<String, ShippingInfo> shippingInfoMap = adapter.getShippingMap();
        Set<String> set = shippingInfoMap.keySet();
        for (String key : set) {
            ShippingInfo info = shippingInfoMap.get(key);
            if (info == null || info.getDeliveryGroup() == null) {
                continue;
            }
            shippingFee += info.getDeliveryGroup().getFee();
        }
        updateTotal();
        loadFreight();
    }

    /**
     * Needs at least one selected item. SubmitCartCallback stores the returned cart info and fills
     * address or contact only where none is set yet.
     */
    public void submitCart() {
        if (adapter == null || adapter.getSelectedItems().size() == 0) {
            showCartError("请先选择至少一个商品再下单");
            return;
        }
        ApiClient.submitCart(cityId, adapter.getSelectedItems(), new SubmitCartCallback(this));
    }

    /**
     * Coupons come off the goods total first, the result is floored at 0, and shipping, service
     * and ticket fees are added on top. E.g. total 100, preview coupon 10 and coupons 5 give
     * payable 85 and saved 15; shipping 8 and service 20 raise payable to 113. Total 10 with
     * coupon 15 gives -5, so payable is 0 and saved shows the whole 10.
     */
    private void updateTotal() {
        payable = totalPrice - couponAmount - sumGoodsPrice();
        double luckyPrice = totalPrice;
        // At exactly 0 the saved figure also stays at the goods total.
        if (payable > 0) {
            luckyPrice = couponAmount + sumGoodsPrice();
        }
        if (payable < 0) {
            payable = 0;
        }
        payable += Math.max(shippingFee, 0) + mindFee + extraFee;
        // shippingFee starts at -1 and only recalcShipping sets it to zero or more. Until then
        // it counts as 0 here.
        tvAllPrice.setText("应付总额: ￥" + formatPrice(payable < 0 ? 0 : payable));
        tvLuckyPrice.setText("已优惠: ¥" + formatPrice(luckyPrice));
        tvAllPrice.setOnClickListener(null);
    }

    /**
     * Always two decimals, e.g. 7.5 gives '7.50' and 113 gives '113.00'; a new DecimalFormat is
     * built on each call.
     */
    private String formatPrice(double price) {
        DecimalFormat formater = new DecimalFormat("0.00");
        return formater.format(price);
    }

    /**
     * Does nothing for a cart without groups. With an address, it first asks for the groups'
     * delivery prices, and DeliveryPriceCallback shows them and submits the cart; without one, it
     * shows the groups and submits right away.
     */
    private void loadBundleGroups(CartInfo cart) {
        ArrayList groups = cart.getGroups();
        if (groups == null || groups.size() == 0) {
            return;
        }
        if (address != null) {
            ApiClient
                    .getDeliveryPrices(cityId, addressId, address.getLocation(), address.getDetail(), groups,
                            new DeliveryPriceCallback(this, groups));
        } else {
            setItems(groups);
            submitCart();
        }
    }

    /**
     * Attaches the shared adapter to the group list on each call and hands it the new list, which
     * holds lines or groups depending on the caller.
     */
    public void setItems(ArrayList cartItems) {
        ((MyListView) findViewById(R.id.group_list)).setAdapter(adapter);
        adapter.setData(cartItems);
    }

    /**
     * The back press, the home arrow and the back key all open the same confirmation instead of
     * leaving.
     */
    @Override
    public void onBackPressed() {
        // 提交订单页面，弹框提示
        confirmExit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // 提交订单页面，弹框提示
            confirmExit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // 监听键盘 返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key here, so the confirmation shows in place of the
        // default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 提交订单页面，弹框提示
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * '继续填写' only cancels the dialog; '稍后再订' finishes the screen without setting a result.
     */
    private void confirmExit() {
        DialogUtils.showDialog(this,
                "提示",
                "\n 确定要放弃填写订单吗？\n",
                "继续填写", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                },
                "稍后再订", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }, null);
    }

    /**
     * Built once as a full-width bottom dialog over a half-dimmed background and then reused; each
     * call only sets a new ShippingOptionAdapter for this group before showing.
     */
    public void showShippingOptions(final String groupId,
                                    final ArrayList shippingOptionses) {
        if (optionDialog == null) {
            optionDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
            android.view.WindowManager.LayoutParams lp = optionDialog
                    .getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.x = 0;
            lp.y = 0;
            lp.gravity = Gravity.BOTTOM;
            lp.dimAmount = 0.5f;
            optionDialog.getWindow().setAttributes(lp);
            optionDialog.setContentView(R.layout.layout_list);
            optionDialog.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            optionDialog.setCanceledOnTouchOutside(true);
            optionDialog.getWindow().setWindowAnimations(R.style.pop_animation);

        }
        ((ListView) optionDialog.findViewById(R.id.space_list))
                .setAdapter(new ShippingOptionAdapter(this, groupId,
                        shippingOptionses));
        optionDialog.show();
    }

    /**
     * With no shipping info for the group, it only shows a message. The dialog is reused, so its
     * views are rebound and its cancel listener replaced on each call to point at this group and
     * info.
     */
    public void showDeliveryPicker(final String groupId,
                                   final ShippingInfo deliveryGroups) {
        if (deliveryGroups == null) {
            showCartError("没有可选择的配送方式");
            return;
        }
        if (deliveryDialog == null) {
            deliveryDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
            android.view.WindowManager.LayoutParams lp = deliveryDialog.getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.x = 0;
            lp.y = 0;
            lp.gravity = Gravity.BOTTOM;
            lp.dimAmount = 0.5f;
            deliveryDialog.getWindow().setAttributes(lp);
            deliveryDialog.setContentView(R.layout.layout_new_delivery);
            deliveryDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            deliveryDialog.setCanceledOnTouchOutside(true);
            deliveryDialog.getWindow().setWindowAnimations(R.style.pop_animation);
        }
        bindDeliveryViews(deliveryGroups);
        // Cancelling by tapping outside or pressing back writes the edited info back under the
        // group id and recomputes shipping.
        deliveryDialog.setOnCancelListener(new DeliveryCancelListener(this, groupId, deliveryGroups));
        deliveryDialog.show();
    }

    /**
     * The tab listener is removed first, so rebuilding and selecting tabs cannot fire the previous
     * group's listener; the new one is attached only at the end. A null delivery group returns
     * early, leaving the old lists in place with no listener.
     */
    public void bindDeliveryViews(ShippingInfo item) {
        deliveryTipIcon = (ImageView) deliveryDialog.findViewById(R.id.delivery_tip_icon);
        deliveryTabs = (TabLayout) deliveryDialog.findViewById(R.id.tabs);
        deliveryTip = (TextView) deliveryDialog.findViewById(R.id.delivery_slot_tip);
        timeSlotLayout = (LinearLayout) deliveryDialog.findViewById(R.id.time_slot);
        tipLayout = (RelativeLayout) deliveryDialog.findViewById(R.id.delivery_slot_tip_layout);
        groupList = (RecyclerView) deliveryDialog.findViewById(R.id.time_slot_list);
        itemList = (RecyclerView) deliveryDialog.findViewById(R.id.item_list);
        deliveryTabs.setOnTabSelectedListener(null);
        DeliveryGroup deliveryGroup = item.getDeliveryGroup();
        if (deliveryGroup == null) {
            return;
        }
        groupAdapter = new DeliveryGroupAdapter(this, deliveryGroup);
        itemAdapter = new ShippingAdapter(this, deliveryGroup);
        groupList.setAdapter(groupAdapter);
        itemList.setAdapter(itemAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        groupList.setLayoutManager(layoutManager);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        itemList.setLayoutManager(layoutManager);
        // Tabs are rebuilt from the three option groups in order only when options exist;
        // otherwise the tabs from the previous opening stay.
        ShippingOptions options = item.getOptions();
        if (options != null) {
            deliveryTabs.removeAllTabs();
            addDeliveryTabs(options.getFirstGroup());
            addDeliveryTabs(options.getSecondGroup());
            addDeliveryTabs(options.getThirdGroup());
        }
        if (deliveryGroup != null) {
            // The index in item.getTabs() is used as the TabLayout position, so that list must
            // follow the order of the tabs added above. selectTab is called directly because no
            // listener is attached while select() runs.
            ArrayList<DeliveryTab> tabs = item.getTabs();
            for (int i = 0; i < tabs.size(); i++) {
                int id = deliveryGroup.getSelectedTabId();
                if (id == tabs.get(i).getId()) {
                    TabLayout.Tab tab = deliveryTabs.getTabAt(i);
                    tab.select();
                    selectTab(tab, deliveryGroup);
                    break;
                }
            }
        }
        deliveryTabs.setOnTabSelectedListener(new DeliveryTabSelectedListener(this, deliveryGroup));
    }

    /**
     * Adds one tab per DeliveryTab, labelled with its name and tagged with the tab itself so
     * selectTab can read it back; a null group or tab list adds nothing.
     */
    private void addDeliveryTabs(DeliveryGroup group) {
        if (group == null || group.getTabs() == null) {
            return;
        }
        for (DeliveryTab tab : group.getTabs()) {
            deliveryTabs.addTab(deliveryTabs.newTab().setText(tab.getName()).setTag(tab));
        }
    }

    /**
     * Records the tab as the group's choice and, when the tab offers exactly one delivery item,
     * picks that item too. It then shows the time slots, with the list only when non-empty;
     * setData also clears the slot highlight. Last it shows the tip line, where a warning wins
     * over a hint.
     */
    private void selectTab(TabLayout.Tab tab, DeliveryGroup currentTab) {
        DeliveryTab deliveryTab = (DeliveryTab) tab.getTag();
        if (currentTab != null) {
            currentTab.setSelectedTabId(deliveryTab.getId());
            ArrayList<DeliveryItem> deliveryItems = deliveryTab.getItems();
            if (deliveryItems != null && deliveryItems.size() == 1) {
                currentTab.setSelectedItemId(deliveryItems.get(0).getId());
            }
        }

        TimeSlotGroup timeSlot = deliveryTab.getTimeSlots();
        if (timeSlot != null) {
            timeSlotLayout.setVisibility(View.VISIBLE);
            ArrayList slots = timeSlot.getSlots();
            if (slots != null && slots.size() > 0) {
                groupList.setVisibility(View.VISIBLE);
                groupAdapter.setData(slots);
            } else {
                groupList.setVisibility(View.GONE);
            }
        } else {
            timeSlotLayout.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(deliveryTab.getWarning())) {
            tipLayout.setVisibility(View.VISIBLE);
            deliveryTipIcon.setVisibility(View.GONE);
            deliveryTip.setText(deliveryTab.getWarning());
            deliveryTip.setTextColor(getResources().getColor(R.color.item_text3));
        } else if (!TextUtils.isEmpty(deliveryTab.getHint())) {
            tipLayout.setVisibility(View.VISIBLE);
            // The info icon shows with a hint only while the time-slot section is hidden.
            deliveryTipIcon.setVisibility(timeSlotLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            deliveryTip.setText(deliveryTab.getHint());
            deliveryTip.setTextColor(getResources().getColor(R.color.item_text2));
        } else {
            tipLayout.setVisibility(View.GONE);
        }
    }

    // 打开心服务
    final void openMindService() {
        // Sends the city, the lines and the current service info; the choice comes back as request
        // 9 in onActivityResult.
        Intent intent = new Intent();
        intent.setClass(NewShoppingCarOrderActivity.this,
                MindServiceActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("fromOrder", true);// 是否来自订单页
        intent.putExtra("cityId", cityId);
        intent.putExtra("params", skuList);
        intent.putExtra("MindServiceInfo", mindInfo);
        startActivityForResult(intent, 9);
    }

    // 提交订单
    final void submitOrder() {
        // Without a phone on the account, the login screen opens and the submit stops, so the user
        // has to submit again.
        if (!MyApplication.getInstance().hasPhone()) {
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivity(intent);
            return;

        }
        if (address == null) {
            showCartError("请选择收货人地址");
            return;
        }
        if (contact == null) {
            showCartError("请选择联系人");
            return;
        }
        // Each selected line needs a delivery time or a delivery type other than -1; the first
        // line lacking both stops the submit with a message.
        for (CartItem3 item : adapter.getSelectedItems()) {
            if (item.getDeliveryTime() != null || item.getDeliveryTypeId() != -1) {
                continue;
            }
            showCartError("请选择配送方式和时间");
            return;
        }

        if (mindInfo != null) {
            request.setMindServiceId(mindInfo.getId());// 心服务id
        }
        request.setSource(source);
        request.setCityId(address.getCityId());
        request.setItems(adapter.getSelectedItems());
        request.setAddress(address);
        request.setContact(contact);
        request.setCoupons(discountList);
        request.setNeedInvoice(needInvoice);
        request.setAnonymous(anonymous.isChecked() ? 1 : 0);
        // The phone check runs after the request is filled; a return through request 3 refills it
        // when submitOrder runs again.
        if (!checkPhoneBound()) {
            return;
        }
        if (payNow) {
            dispatchPayMode(order);
        } else {
            ApiClient.submitOrder(request, new OrderSubmitCallback(this));
        }
    }

    /**
     * Branches on payMode2 alone. Codes 12, 24, 5 or 6, 15 and 28 call the inherited pay methods
     * with the order id, the last one also passing payable floored at 0. Any other code does
     * nothing.
     */
    public void dispatchPayMode(Order order) {
        int payMode = payMode2;
        if (payMode == 12) {
            payByAlipay(order.getOrderId());
        } else if (payMode == 24) {
            payByBank(order.getOrderId());
        } else if (payMode == 5 || payMode == 6) {
            payByUnionPay(order.getOrderId());
        } else if (payMode == 15) {
            payByWeixin(order.getOrderId());
        } else if (payMode == 28) {
            showPasswordDialog(order.getOrderId(), payable < 0 ? 0 : payable);
        }
    }

    /**
     * Marks the result OK, broadcasts payRet 0 on the pay-view action and shows a message before
     * opening the follow-up pages.
     */
    @Override
    public void onPaySuccess() {
        Analytics.onEvent(getApplicationContext(), "paySuccessed");
        setResult(RESULT_OK);
        Intent intent = new Intent("com.octinn.payview");
        intent.putExtra("payRet", 0);
        sendBroadcast(intent);
        showCartError("付款成功");
        openPayPasswordPage(true);
    }

    /**
     * Opens the same follow-up page, without the success page.
     */
    @Override
    public void onPayFailure() {
        openPayPasswordPage(false);
    }

    /**
     * Starts OrderConfirmActivity with the city, the joined item names and, when an order is held,
     * its id and price. On success the browser page is started after it, so it lands on top. The
     * screen finishes either way.
     */
    public void openPayPasswordPage(boolean isPaySuccess) {
        Intent intent = new Intent(NewShoppingCarOrderActivity.this, OrderConfirmActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        if (order != null) {
            intent.putExtra("orderId", order.getOrderId());
            intent.putExtra("price", order.getPrice());
        }
        intent.putExtra("cityId", cityId);
        intent.putExtra("fromOrder", true);// 是否来自订单页
        intent.putExtra("name", buildItemNames(order));
        startActivity(intent);
        if (isPaySuccess) {
            openPaySuccess();
        }
        finish();
    }

    /**
     * Opens the success page in the in-app browser with the order id appended as a query value;
     * nothing happens without an order.
     */
    public void openPaySuccess() {
        if (order != null) {
            Intent intent = new Intent();
            intent.setClass(NewShoppingCarOrderActivity.this, WebBrowserActivity.class);
            intent.putExtra(
                    "url",
                    "https://m.shop.example/order/pay_success?orderId="
                            + order.getOrderId());
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivity(intent);
        }
    }

    /**
     * Joins item names with commas and drops the trailing one, e.g. 'Rose' and 'Card' give
     * 'Rose,Card'. A null or empty item list returns an empty string.
     */
    private String buildItemNames(Order order) {
        if (order == null || order.getItems() == null || order.getItems().size() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (OrderItem item : order.getItems()) {
            sb.append(item.getName() + ",");
        }
        String s = sb.toString();
        s = s.substring(0, s.length() - 1);
        return s;
    }

    /**
     * Maps each ticket code to the items returned for it by request 6; a repeated ticket replaces
     * its earlier list.
     */
    HashMap ticketItems = new HashMap();

    /**
     * Shared listener for the service rows; it acts only on views whose tag is a group id String.
     */
    View.OnClickListener clickListener = new ItemClickListener(this);

    /** A service's cart: its address, contact, groups and the first item's shipping. */
    static class CartInfoCallback extends ApiCallback {
        final NewShoppingCarOrderActivity a;

        CartInfoCallback(NewShoppingCarOrderActivity a) {
            this.a = a;
        }

        /**
         * Ignores any answer that is not a CartInfo. Products, when present, become the lines
         * before initData runs, so the cart-list and preview requests use them. applyBundle runs
         * only for a non-empty item list because it reads the first item.
         */
        @Override
        public void success(Object obj) {
            if (a.isFinishing() || !(obj instanceof CartInfo)) {
                return;
            }
            a.bundle = (CartInfo) obj;
            if (a.bundle.getProducts() != null && !a.bundle.getProducts().isEmpty()) {
                a.skuList = new ArrayList(a.bundle.getProducts());
            }
            if (a.bundle.getItems() != null && !a.bundle.getItems().isEmpty()) {
                a.applyBundle(a.bundle);
            }
            a.initData();
        }

        @Override
        public void failure(int errorCode, String msg) {
            if (!a.isFinishing()) {
                a.showDetailError(msg);
            }
        }
    }

    /** The cart's goods with their prices: the list and the totals. */
    static class CartListCallback extends ApiCallback {
        final NewShoppingCarOrderActivity a;

        CartListCallback(NewShoppingCarOrderActivity a) {
            this.a = a;
        }

        /**
         * The loading dialog opened here is closed by the JSON success handler and by failure,
         * each before its finishing check.
         */
        @Override
        public void onStart() {
            a.showLoadingDialog("加载中...");
        }

        @Override
        public void success(int code, JSONObject data, JSONObject rawJson) {
            a.dismissLoadingDialog();
            if (a.isFinishing()) {
                return;
            }
            // optDouble keeps the current value when a key is absent, so an answer without
            // totalPrice leaves the total as it was.
            a.totalPrice = data.optDouble("totalPrice", a.totalPrice);
            a.maxAmount = data.optDouble("maxAmount", a.maxAmount);
            // the lines asked for, as the server prices them: they are the goods shown and ordered
            JSONArray goods = data.optJSONArray("goods");
            if (goods != null && goods.length() > 0) {
                ArrayList lines = new ArrayList();
                for (int i = 0; i < goods.length(); i++) {
                    lines.add(new Gson().fromJson(goods.optString(i), CartItem3.class));
                }
                a.skuList = lines;
            }
        }

        @Override
        public void success(Object obj) {
            if (a.isFinishing()) {
                return;
            }
            if (obj instanceof CartListResponse) {
                a.showServices((CartListResponse) obj);
            }
            a.setItems(a.skuList);
            // Runs only while no total has arrived: each line's price times its num, or its
            // quantity when num is null; e.g. 12.5 x 2 and 30 x 1 give 55.
            if (a.totalPrice < 0) {
                double total = 0;
                for (Object o : a.skuList) {
                    CartItem3 item = (CartItem3) o;
                    total += item.getPrice() * (item.getNum() != null ? item.getNum() : item.getQuantity());
                }
                a.totalPrice = total;
            }
            // Shipping and totals are recomputed last so they use this total.
            a.recalcShipping();
        }

        @Override
        public void failure(int errorCode, String msg) {
            a.dismissLoadingDialog();
            if (!a.isFinishing()) {
                a.showDetailError(msg);
            }
        }
    }

    /** The preview of the order (its coupon and totals). */
    static class OrderPreviewCallback extends ApiCallback {
        final NewShoppingCarOrderActivity a;

        OrderPreviewCallback(NewShoppingCarOrderActivity a) {
            this.a = a;
        }

        @Override
        public void success(Object obj) {
            if (a.isFinishing() || !(obj instanceof Order)) {
                return;
            }
            Order preview = (Order) obj;
            // A coupon amount that is not a number sets 0, and an answer without a coupon keeps
            // the previous amount. The total is taken only when positive, so a 0 from the preview
            // keeps the cart-list total.
            if (preview.getCoupon() != null) {
                try {
                    a.couponAmount = Double.parseDouble(preview.getCoupon().getAmount());
                } catch (Exception e) {
                    a.couponAmount = 0;
                }
            }
            if (preview.getTotalAmount() > 0) {
                a.totalPrice = preview.getTotalAmount();
            }
            a.updateTotal();
        }
    }

    /** The freight of the chosen goods to the address. */
    static class CalcFreightCallback extends ApiCallback {
        final NewShoppingCarOrderActivity a;

        CalcFreightCallback(NewShoppingCarOrderActivity a) {
            this.a = a;
        }

        @Override
        public void success(int code, JSONObject data, JSONObject rawJson) {
            if (a.isFinishing()) {
                return;
            }
            // An answer without a freight key counts as 0; the value replaces the fee that
            // recalcShipping summed from the groups.
            a.shippingFee = data.optDouble("freight", 0);
            a.updateTotal();
        }
    }

    /** The shipping choices of an item (pos), kept for its group. */
    static class ShippingCallback extends ApiCallback {
        final NewShoppingCarOrderActivity a;
        final int pos;

        ShippingCallback(NewShoppingCarOrderActivity a, int pos) {
            this.a = a;
            this.pos = pos;
        }

        @Override
        public void success(Object obj) {
            if (a.isFinishing() || !(obj instanceof ShippingInfo)) {
                return;
            }
            // Stored under a string key in the same map that the group rows look up by group id.
            a.adapter.getShippingMap().put(String.valueOf(pos), (ShippingInfo) obj);
            a.adapter.notifyDataSetChanged();
            a.recalcShipping();
        }

        @Override
        public void failure(int errorCode, String msg) {
            if (!a.isFinishing()) {
                // The retry dialog asks again for the same item.
                a.showRetryDialog(msg, pos);
            }
        }
    }

    /** The delivery prices of the groups to the address: the groups show, then the cart goes up. */
    static class DeliveryPriceCallback extends ApiCallback {
        final NewShoppingCarOrderActivity a;
        final ArrayList groups;

        DeliveryPriceCallback(NewShoppingCarOrderActivity a, ArrayList groups) {
            this.a = a;
            this.groups = groups;
        }

        @Override
        public void handleResult(int status, Object data, JSONObject raw, Object parsed) {
            if (a.isFinishing()) {
                return;
            }
            // On success the groups are shown and the cart is submitted; on failure they are still
            // shown, but nothing is submitted.
            a.setItems(groups);
            a.submitCart();
        }

        @Override
        public void handleFailure(int status, String msg, boolean network) {
            if (!a.isFinishing()) {
                a.showCartError(msg);
                a.setItems(groups);
            }
        }
    }

    /** The cart was taken by the server: its answer sets address, contact and groups. */
    static class SubmitCartCallback extends ApiCallback {
        final NewShoppingCarOrderActivity a;

        SubmitCartCallback(NewShoppingCarOrderActivity a) {
            this.a = a;
        }

        @Override
        public void success(Object obj) {
            if (a.isFinishing() || !(obj instanceof CartInfo)) {
                return;
            }
            CartInfo info = (CartInfo) obj;
            a.bundle = info;
            // Address and contact from the server fill only empty slots, so choices the user
            // already made are kept.
            if (info.getAddress() != null && a.address == null) {
                a.setAddress(info.getAddress());
            }
            if (info.getContact() != null && a.contact == null) {
                a.setContact(info.getContact());
            }
        }

        @Override
        public void failure(int errorCode, String msg) {
            if (!a.isFinishing()) {
                a.showCartError(msg);
            }
        }
    }

    /** The order was made: it is paid (or opened, when payment is not asked for here). */
    static class OrderSubmitCallback extends ApiCallback {
        final NewShoppingCarOrderActivity a;

        OrderSubmitCallback(NewShoppingCarOrderActivity a) {
            this.a = a;
        }

        @Override
        public void onStart() {
            a.showLoadingDialog("提交订单中...");
        }

        @Override
        public void success(Object obj) {
            a.dismissLoadingDialog();
            if (a.isFinishing() || !(obj instanceof PayOrder)) {
                return;
            }
            // The price is payable as text, e.g. 113.0 becomes '113.0'; the screen then closes
            // with RESULT_OK.
            Intent intent = new Intent(a, StorePayActivity.class);
            intent.putExtra("orderId", ((PayOrder) obj).getOrderId());
            intent.putExtra("price", String.valueOf(a.payable));
            intent.putExtra("weixinOrder", false);
            a.startActivity(intent);
            a.setResult(RESULT_OK);
            a.finish();
        }

        @Override
        public void failure(int errorCode, String msg) {
            a.dismissLoadingDialog();
            if (!a.isFinishing()) {
                a.showCartError(msg);
            }
        }
    }

    /** The services that can go with the goods (the list under the goods). */
    static class ServiceAdapter extends BaseAdapter {
        final NewShoppingCarOrderActivity a;
        final ArrayList<CartItem2> items;

        ServiceAdapter(NewShoppingCarOrderActivity a, ArrayList<CartItem2> items) {
            this.a = a;
            this.items = items != null ? items : new ArrayList<CartItem2>();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled view when it is a TextView; each row shows the channel name of
            // its item's pay type, and taps go to the shared clickListener.
            TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(a);
            text.setPadding(24, 12, 24, 12);
            text.setText(StorePayActivity.channelName(items.get(position).getPayType()));
            text.setOnClickListener(a.clickListener);
            return text;
        }
    }

    /** The receiver: the saved addresses (request 0). */
    static class AddressClickListener implements View.OnClickListener {
        final NewShoppingCarOrderActivity a;

        AddressClickListener(NewShoppingCarOrderActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            // pickConsignee true opens the picker in address mode; the choice returns as request
            // 0.
            Intent intent = new Intent(a, PickConsigneeActivity.class);
            intent.putExtra("pickConsignee", true);
            intent.putExtra("cityId", a.cityId);
            a.startActivityForResult(intent, 0);
        }
    }

    /** The buyer: the saved buyers (request 4). */
    static class ContactClickListener implements View.OnClickListener {
        final NewShoppingCarOrderActivity a;
        final BuyerEntity contact;

        ContactClickListener(NewShoppingCarOrderActivity a, BuyerEntity contact) {
            this.a = a;
            this.contact = contact;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(a, PickConsigneeActivity.class);
            // pickConsignee false opens the picker in contact mode; the choice returns as request
            // 4.
            intent.putExtra("pickConsignee", false);
            intent.putExtra("cityId", a.cityId);
            a.startActivityForResult(intent, 4);
        }
    }

    /** The receiver row (also when no address is set yet). */
    static class ServiceClickListener implements View.OnClickListener {
        final NewShoppingCarOrderActivity a;

        ServiceClickListener(NewShoppingCarOrderActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            // Delegates to a new AddressClickListener, so both listeners on this row act the same.
            new AddressClickListener(a).onClick(v);
        }
    }

    /** 提交订单 */
    static class SubmitClickListener implements View.OnClickListener {
        final NewShoppingCarOrderActivity a;

        SubmitClickListener(NewShoppingCarOrderActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.submitOrder();
        }
    }

    /** The mind service (gift card, wrapping...) of the order. */
    static class MindClickListener implements View.OnClickListener {
        final NewShoppingCarOrderActivity a;

        MindClickListener(NewShoppingCarOrderActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            // Opens the service picker, which answers as request 9.
            a.openMindService();
        }
    }

    /** A group's row: its delivery choices. */
    static class ItemClickListener implements View.OnClickListener {
        final NewShoppingCarOrderActivity a;

        ItemClickListener(NewShoppingCarOrderActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            // A missing or non-String tag is ignored. Otherwise the group's stored shipping info
            // goes to the delivery picker, which shows a message when that info is null.
            String groupId = tag instanceof String ? (String) tag : null;
            if (groupId == null) {
                return;
            }
            a.showDeliveryPicker(groupId, a.adapter.getShippingMap().get(groupId));
        }
    }

    /** The delivery choices of a group (in the options dialog). */
    static class ShippingOptionAdapter extends BaseAdapter {
        final NewShoppingCarOrderActivity a;
        final String groupId;
        final ArrayList options;

        ShippingOptionAdapter(NewShoppingCarOrderActivity a, String groupId, ArrayList options) {
            this.a = a;
            this.groupId = groupId;
            // A null option list is replaced by an empty one, so getCount and getItem work on it.
            this.options = options != null ? options : new ArrayList();
        }

        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public Object getItem(int position) {
            return options.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(a);
            text.setPadding(32, 24, 32, 24);
            final Object option = options.get(position);
            // DeliveryTab options show their name; anything else shows its string form.
            text.setText(option instanceof DeliveryTab ? ((DeliveryTab) option).getName() : String.valueOf(option));
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The options dialog closes before the delivery picker opens for the same
                    // group.
                    a.optionDialog.dismiss();
                    a.showDeliveryPicker(groupId, a.adapter.getShippingMap().get(groupId));
                }
            });
            return text;
        }
    }

    /** Closing the delivery dialog keeps the choice and counts its fee. */
    static class DeliveryCancelListener implements DialogInterface.OnCancelListener {
        final NewShoppingCarOrderActivity a;
        final String groupId;
        final ShippingInfo info;

        DeliveryCancelListener(NewShoppingCarOrderActivity a, String groupId, ShippingInfo info) {
            this.a = a;
            this.groupId = groupId;
            this.info = info;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // The dialog edited this same ShippingInfo in place, so putting it back keeps the
            // chosen tab, item and slot, and recalcShipping then adds its fee.
            a.adapter.getShippingMap().put(groupId, info);
            a.adapter.notifyDataSetChanged();
            a.recalcShipping();
        }
    }

    /** A delivery tab chosen by the user. */
    static class DeliveryTabSelectedListener implements TabLayout.OnTabSelectedListener {
        final NewShoppingCarOrderActivity a;
        final DeliveryGroup group;

        DeliveryTabSelectedListener(NewShoppingCarOrderActivity a, DeliveryGroup group) {
            this.a = a;
            this.group = group;
        }

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Reselecting or leaving a tab does nothing; only a new selection updates the group
            // and the panel.
            a.selectTab(tab, group);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    }

    /** The time slots of the chosen tab; a tap chooses one. */
    static class DeliveryGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final NewShoppingCarOrderActivity a;
        final DeliveryGroup group;
        final ArrayList slots = new ArrayList();
        /**
         * Position of the highlighted slot, -1 for none; setData resets it whenever the list is
         * replaced.
         */
        int selected = -1;

        DeliveryGroupAdapter(NewShoppingCarOrderActivity a, DeliveryGroup group) {
            this.a = a;
            this.group = group;
        }

        void setData(ArrayList data) {
            slots.clear();
            if (data != null) {
                slots.addAll(data);
            }
            selected = -1;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return slots.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView text = new TextView(a);
            text.setPadding(32, 20, 32, 20);
            return new RecyclerView.ViewHolder(text) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            TextView text = (TextView) holder.itemView;
            final Object slot = slots.get(position);
            // ShippingDate slots show their text, and a tap stores that same text as the group's
            // selected item id.
            text.setText(slot instanceof ShippingDate ? ((ShippingDate) slot).getText() : String.valueOf(slot));
            text.setSelected(position == selected);
            text.setTextColor(position == selected ? Color.RED : Color.DKGRAY);
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped position becomes the red highlight, and the whole list is redrawn
                    // so the old highlight turns gray.
                    selected = position;
                    group.setSelectedItemId(slot instanceof ShippingDate ? ((ShippingDate) slot).getText() : String.valueOf(slot));
                    notifyDataSetChanged();
                }
            });
        }
    }

    /** The delivery items of the group's tab and its fee. */
    static class ShippingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final NewShoppingCarOrderActivity a;
        final DeliveryGroup group;

        ShippingAdapter(NewShoppingCarOrderActivity a, DeliveryGroup group) {
            this.a = a;
            this.group = group;
        }

        ArrayList<DeliveryTab> tabs() {
            // A null tab list is read as empty.
            return group.getTabs() != null ? group.getTabs() : new ArrayList<DeliveryTab>();
        }

        @Override
        public int getItemCount() {
            return tabs().size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView text = new TextView(a);
            text.setPadding(32, 20, 32, 20);
            return new RecyclerView.ViewHolder(text) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final DeliveryTab tab = tabs().get(position);
            TextView text = (TextView) holder.itemView;
            // Each row shows the group's fee rather than a per-tab one, and only when it is above
            // 0, formatted by StringUtils.formatMoney.
            text.setText(tab.getName() + (group.getFee() > 0 ? "  ¥" + StringUtils.formatMoney(group.getFee()) : ""));
            text.setTextColor(tab.getId() == group.getSelectedTabId() ? Color.RED : Color.DKGRAY);
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the group's selected tab id changes and this list is redrawn; the tab
                    // strip and the time slots are left as they are.
                    group.setSelectedTabId(tab.getId());
                    notifyDataSetChanged();
                }
            });
        }
    }
}
