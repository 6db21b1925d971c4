/*
 * Lets a logged-in user set up an invoice for an order by choosing a mailing address, an invoice
 * head and one of three invoice types, then submitting them to the server. onCreate reads the
 * order id, builds the views and preselects the default address from the locally stored user
 * detail. It then fetches the address list and the invoice-head list, writes them to the local
 * database and refreshes the display through initData. Taps on the address or head rows open other
 * screens under request codes 2001, 2009 and 2010, and onActivityResult copies their results into
 * the shared address and invoice fields. A broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, clears the shown address when that address's id is broadcast.
 */
package com.dorvevik.mind.Ui.UserCenter.activity.invoice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.UserCenter.activity.EditAddressActivity;
import com.dorvevik.mind.Ui.UserCenter.activity.GetAddressActivity;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.dao.DBAddress;
import com.dorvevik.mind.dao.DBInvoice;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.util.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class InvoiceActivity extends BaseFragmentActivity implements OnClickListener {
    private TextView addressNameTV, addressMobileTV, addressLocationTV;
    private View addressLayout, headLayout;
    private TextView invoiceHeadTV;
    /**
     * Radio buttons for the three invoice types, sent as invoice_type 1, 2 and 3 in that order.
     */
    private RadioButton type1RB, type2RB, type3RB;
    private Button confirmBtn;
    private ImageButton backBtn;

    /**
     * Order id from the launching intent; submission rechecks that it is non-empty and all digits.
     */
    private String orderId;
    /**
     * Currently selected mailing address; null shows the prompt instead of details. It is set by
     * initViews, the address-list response and onActivityResult, and cleared by the receiver.
     */
    private DBAddress address;
    /**
     * Selected invoice head; null, an id of 0 or an empty head all count as nothing selected, both
     * on display and at submission.
     */
    private DBInvoice invoice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initViews must find the text views and preselect the address before
        // initData writes them, and both requests run afterwards so their callbacks find the views
        // in place.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice);
        dealIntent();
        initTitle();
        initViews();
        initData();
        initListener();
        sendAddressRequest();
        sendInvoiceListRequest();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.dorvevik.mind.broadcastreceiverregister.REFRESHSELADDRESS");
        // Highest priority among receivers for this action when the broadcast is sent ordered.
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(AddressRefresh, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering is ignored so teardown always completes.
        try {
            unregisterReceiver(AddressRefresh);
        } catch (Exception e) {
        }
    }

    /**
     * Without a login the screen toasts and finishes; a bad order id only toasts here and is
     * caught again at submission.
     */
    private void dealIntent() {
        if (!isLogin()) {
            showToast("请先登录!");
            finish();
        } else {
            this.orderId = getIntent().getStringExtra("order_id");
            if (TextUtils.isEmpty(orderId) || !TextUtils.isDigitsOnly(orderId)) {
                showToast("参数错误");
            }
        }
    }

    // Clears the shown address when that address has been changed elsewhere
    private BroadcastReceiver AddressRefresh = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Compares as strings, so a broadcast addressId of "15" matches an address whose
            // getAddressId() is 15; the match uses getAddressId, not getId.
            String addressId = intent.getStringExtra("addressId");
            if (address != null && addressId != null
                    && addressId.equals("" + address.getAddressId())) {
                address = null;
                initAddressData();
            }
        }
    };

    /**
     * With no address the name row shows a prompt, the mobile row is emptied and the location row
     * is hidden.
     */
    private void initAddressData() {
        if (this.address == null) {
            this.addressNameTV.setText("请填写发票寄送地址");
            this.addressMobileTV.setText("");
            this.addressLocationTV.setVisibility(View.GONE);
        } else {
            this.addressNameTV.setText(address.getName());
            this.addressMobileTV.setText(address.getMobile());
            this.addressLocationTV.setVisibility(View.VISIBLE);
            // Joins province, city, area and street with single spaces.
            this.addressLocationTV.setText(String.format("%s %s %s %s", address.getProvince(),
                    address.getCity(), address.getArea(), address.getAddress()));
        }
    }

    private void initData() {
        initAddressData();
        initInvoiceHead();
    }

    /**
     * The head text is shown only for a non-null invoice with a non-empty head and a non-zero id;
     * anything else shows the prompt.
     */
    private void initInvoiceHead() {
        if (this.invoice == null || TextUtils.isEmpty(this.invoice.getInvoiceHead())
                || 0 == this.invoice.getId()) {
            this.invoiceHeadTV.setText("请选择发票抬头");
        } else {
            this.invoiceHeadTV.setText(this.invoice.getInvoiceHead());
        }
    }

    private void initListener() {
        this.addressLayout.setOnClickListener(this);
        this.headLayout.setOnClickListener(this);
        this.confirmBtn.setOnClickListener(this);
    }

    private void initTitle() {
        setCustomTitle("填写发票信息");
        find(R.id.title_bar).setBackgroundColor(ContextCompat.getColor(this, R.color.white));
    }

    private void initViews() {
        addressNameTV = (TextView) find(R.id.invoice_address_name);
        addressMobileTV = (TextView) find(R.id.invoice_address_mobile);
        addressLocationTV = (TextView) find(R.id.invoice_address_location);

        invoiceHeadTV = (TextView) find(R.id.invoice_head_text);

        confirmBtn = (Button) find(R.id.invoice_confirm_button);

        addressLayout = find(R.id.invoice_address_layout);
        headLayout = find(R.id.invoice_head_layout);

        type1RB = (RadioButton) find(R.id.invoice_type_detail);
        type2RB = (RadioButton) find(R.id.invoice_type_gift);
        type3RB = (RadioButton) find(R.id.invoice_type_office_supplies);
        backBtn = (ImageButton) find(R.id.title_left_1);
        backBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Logger.getTime();
        // Picks the first stored address with a non-zero id and isDefault of 1; if none matches,
        // the field stays null. The loop variable shadows the field, hence this.address.
        if (isLogin()) {
            // Preselect the user's default address
            List<DBAddress> addresses = this.getDbUser().getUserDetail().getAddressList();
            Iterator<DBAddress> iterator = addresses.iterator();
            while (iterator.hasNext()) {
                DBAddress address = iterator.next();
                if (address != null && 0 != address.getId()) {
                    if (address.getIsDefault() == 1) {
                        this.address = address;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Nothing happens when logged out. An empty or null stored address list opens the
            // editor in "add" mode; otherwise the picker opens with the isInvoice flag. Both use
            // request code 2001.
            case R.id.invoice_address_layout:
                if (isLogin()) {
                    List<DBAddress> dbAddressList = databaseManager.getDBUserDetailById(dbUser.getId())
                            .getAddressList();
                    if (dbAddressList == null || dbAddressList.size() == 0) {
                        Intent intent = new Intent(InvoiceActivity.this,
                                EditAddressActivity.class);
                        intent.putExtra("address", "add");
                        this.startAnimatedActivityForResult(intent, 2001);
                    } else {
                        Intent intent = new Intent(InvoiceActivity.this, GetAddressActivity.class);
                        intent.putExtra("isInvoice", true);
                        this.startAnimatedActivityForResult(intent, 2001, 1);
                    }
                }
                break;
            case R.id.invoice_head_layout:
                if (isLogin()) {
                    Intent intent = new Intent();
                    // The current head's id is passed as "id" to the next screen. A non-empty
                    // stored head list opens the picker (2010); an empty one opens the add screen
                    // (2009) with isInvoiceEmpty set.
                    List<DBInvoice> invlist = getDbUser().getUserDetail().getInvoiceList();
                    if (invoice != null) {
                        intent.putExtra("id", invoice.getId());
                    }
                    if (invlist != null && invlist.size() > 0) {
                        intent.setClass(InvoiceActivity.this, PickInvoiceActivity.class);
                        this.startAnimatedActivityForResult(intent, 2010);
                    } else {
                        intent.setClass(InvoiceActivity.this, AddInvoiceHeadActivity.class);
                        intent.putExtra("isInvoiceEmpty", true);
                        this.startAnimatedActivityForResult(intent, 2009);
                    }
                }
                break;
            case R.id.invoice_confirm_button:
                sendAskForInvoiceRequest();
                // The analytics event is logged on every tap, whether or not validation passed.
                MobclickAgent.onEvent(this, "pay_takereceipt_finish_click");
                break;
            default:

                break;
        }
    }

    private void sendAddressRequest() {
        if (isLogin()) {
            Map<String, String> data = new HashMap<String, String>();
            data.put("token", getDbUser().getToken());
            // Asks for page 1 with a size of 20.
            data.put("size", "20");
            data.put("page", "1");
            ApiClient.post2(getApplicationContext(), "v1/address/list", false,
                    "v1/address/list", data, new RequestCallback() {

                        @Override
                        public void requestSuccess(JSONObject result) {
                            AuthUtil.logoutIfExpired(getApplicationContext(), result);
                            try {
                                // Here status is compared as the string "200", while the other
                                // callbacks read it as an int.
                                if ("200".equals(result.optString("status"))) {
                                    JSONObject jsonObject = result
                                            .optJSONObject("data");

                                    long currentTimeMillis = Logger.getTime();
                                    List<DBAddress> addresses = DBAddress.listFromJson(jsonObject
                                            .optJSONArray("list"));
                                    if (addresses != null && addresses.size() != 0) {
                                        long detailId = getDbUser().getUserId();
                                        for (int i = 0; i < addresses.size(); i++) {
                                            // Each address is tagged with the user id as its
                                            // detail id before being inserted or updated locally.
                                            addresses.get(i).setDetailsId(detailId);
                                            databaseManager.insertOrUpdateAddress(addresses.get(i));

                                        }
                                        Logger.logElapsed(currentTimeMillis, Logger.getTime(),
                                                "存储地址用时->");
                                        // A default from the response is applied only when nothing
                                        // is selected yet (null or id 0), so a choice the user
                                        // already made is kept. If no default is found, initData
                                        // still refreshes the views with the current value.
                                        if (address == null || 0 == address.getId()) {
                                            for (DBAddress a : addresses) {
                                                if (a != null && a.getIsDefault() == 1) {
                                                    address = a;
                                                    break;
                                                }
                                            }
                                            initData();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void requestError(RequestError error) {
                        }
                    });
        }
    }

    /**
     * Checks run in order: login, address with a non-zero address id, head, type, then order id.
     * The first failing check shows its toast and nothing is sent.
     */
    private void sendAskForInvoiceRequest() {
        if (!isLogin()) {
            showToast("未登录");
            finish();
        } else if (address == null || address.getAddressId() == 0) {
            showToast("请填写发票寄送地址");
        } else if (invoice == null || 0 == invoice.getId()
                || TextUtils.isEmpty(invoice.getInvoiceHead())) {
            showToast("请选择发票抬头");
        } else if (!type1RB.isChecked() && !type2RB.isChecked() && !type3RB.isChecked()) {
            showToast("请选择发票类型");
        } else if (TextUtils.isEmpty(orderId) || !TextUtils.isDigitsOnly(orderId)) {
            showToast("订单有误");
        } else {
            // The type is the first checked button, so choosing the gift button yields 2.
            int type = 0;
            if (type1RB.isChecked()) {
                type = 1;
            } else if (type2RB.isChecked()) {
                type = 2;
            } else if (type3RB.isChecked()) {
                type = 3;
            }
            if (type == 0) {
                showToast("请选择发票类型");
            } else {
                Map<String, String> data = new HashMap<String, String>();
                data.put("token", getDbUser().getToken());
                data.put("oid", orderId);
                data.put("address_id", "" + address.getAddressId());
                data.put("invoice_head", invoice.getInvoiceHead());
                data.put("invoice_type", "" + type);
                // The progress bar is shown only if not already visible, and both callbacks hide
                // it.
                if (!isProgressBarShown()) {
                    showProgressBar();
                }
                ApiClient.post2(getApplicationContext(), "v1/user_invoice/make", false,
                        "v1/user_invoice/make", data, new RequestCallback() {

                            @Override
                            public void requestSuccess(JSONObject jsonObject) {
                                if (isProgressBarShown()) {
                                    hideProgressBar();
                                }
                                try {
                                    // Only status 200 leaves the screen. Any other status shows the
                                    // server's message, and exceptions are swallowed.
                                    if (200 == jsonObject.optInt("status")) {
                                        showToast(jsonObject.optString("msg"));
                                        startActivity(new Intent(InvoiceActivity.this,
                                                CompleteInvoiceActivity.class));
                                        finish();
                                    } else {
                                        showToast(jsonObject.optString("msg"));
                                    }
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void requestError(RequestError error) {
                                if (isProgressBarShown()) {
                                    hideProgressBar();
                                }
                                showToast(error.toString());
                            }
                        });
            }
        }
    }

    private void sendInvoiceListRequest() {
        if (isLogin()) {
            // Captured before the request so the callback tags and replaces invoices for the same
            // user.
            final long detailId = getDbUser().getUserId();
            Map<String, String> map = new HashMap<String, String>();
            map.put("token", getDbUser().getToken());
            if (!isProgressBarShown()) {
                showProgressBar();
            }
            ApiClient.post2(getApplicationContext(), "v1/user_invoice/list", false,
                    "v1/user_invoice/list", map, new RequestCallback() {

                        @Override
                        public void requestSuccess(JSONObject result) {
                            if (isProgressBarShown()) {
                                hideProgressBar();
                            }
                            try {
                                if (200 == result.optInt("status")) {
                                    long currentTimeMillis = Logger.getTime();
                                    List<DBInvoice> invlist = DBInvoice.fromJsonArray(result
                                            .optJSONObject("data").optJSONArray("list"), detailId);
                                    // The stored heads for this user are deleted and then
                                    // bulk-inserted from the response, so the local list mirrors
                                    // the server. initData then refreshes the views.
                                    databaseManager.deleteInvoiceByDetailId(detailId);
                                    databaseManager.bulkInsertInvoice(invlist);
                                    Logger.logElapsed(currentTimeMillis, Logger.getTime(),
                                            "存储发票抬头用时->");
                                    initData();
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void requestError(RequestError error) {
                            if (isProgressBarShown()) {
                                hideProgressBar();
                            }
                            showToast(error.toString());
                        }
                    });

        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are applied; of the other outcomes, only request 2010 is handled.
        if(resultCode == RESULT_OK){
        switch (requestCode) {
            // Both head screens return the chosen id, which setHeadTv resolves against the stored
            // list.
            case 2009:
                setHeadTv(data);
                break;
            case 2010:
                setHeadTv(data);
                break;
            case 2001:
                // When logged in, a null intent keeps the previous address. If the address ends up
                // null, the refresh is skipped.
                if (isLogin()) {
                    if (data != null) {
                        address = data.getParcelableExtra("address");
                    }
                    if(address == null){
                        break;
                    }
                } else {
                    address = data.getParcelableExtra("address");
                }
                initAddressData();
                break;
            default:
                break;
        }}else {
            switch(requestCode){
                case 2010:
                    // Drop the selected invoice head if it is no longer in the list
                    if(invoice != null){
                        try {
                            List<DBInvoice> invlist = getDbUser().getUserDetail().getInvoiceList();
                            boolean flag = false;
                            Iterator<DBInvoice> iterator = invlist.iterator();
                            while(iterator.hasNext()){
                                Long id = iterator.next().getId();
                                if (id == null ? invoice.getId() == null : id.equals(invoice.getId())) {
                                    flag = true;
                                }
                            }
                            if(!flag){
                                invoice = null;
                                initInvoiceHead();
                            }
                        } catch (Exception e) {
            
                        }
                    }
                    
                    break;
                default:
                    break;
            }
            
        }

    }

    /**
     * Reads "id" with a default of 0. A value of 0 clears the selection; otherwise the matching
     * stored head is selected, and no match clears it.
     */
    private void setHeadTv(Intent data) {
        if(data != null){
            long id = data.getLongExtra("id", 0);
            try {
                if(0 != id){
                    List<DBInvoice> invlist = getDbUser().getUserDetail().getInvoiceList();
                    boolean flag = false;
                    Iterator<DBInvoice> iterator = invlist.iterator();
                    while(iterator.hasNext()){
                        DBInvoice invoice = iterator.next();
                        if (invoice.getId() == id) {
                            this.invoice = invoice;
                            flag = true;
                            break;
                        }
                    }
                    if(!flag){
                        invoice = null;
                    }
                }else{
                    this.invoice = null;
                }
            } catch (Exception e) {
    
            }
            
        }
        // Runs even when data is null, so the head row always reflects the current field.
        initInvoiceHead();
    }

}
