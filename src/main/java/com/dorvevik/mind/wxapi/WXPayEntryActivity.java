/*
 * Shows the outcome of a payment and lets the user leave toward the home screen or an invoice
 * screen. A WeChat Pay result arrives through IWXAPI.handleIntent into onResp, while an intent
 * whose "type" extra is "1" is handled by alipayResult. Both success paths fill the same success
 * view from the "GoodsInfo" preferences and record pay_type_over there. Failed WeChat payments
 * show a toast and close. A receiver for a refresh-invoice action, registered in onCreate and
 * removed in onDestroy, closes the screen, and the close button, back key and invoice link each
 * broadcast a pay callback action.
 */
package com.dorvevik.mind.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.MainActivity;
import com.dorvevik.mind.Ui.UserCenter.activity.invoice.InvoiceActivity;
import com.dorvevik.mind.Ui.goods.GoodsDetailActivity;
import com.dorvevik.mind.Ui.goods.PaySelActivity;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.model.GoodsModel;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.widget.Combinations.HorizontalGoodsListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class WXPayEntryActivity extends BaseFragmentActivity implements IWXAPIEventHandler, View.OnClickListener {

    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
    private IWXAPI api;
    private ImageView pay_state_image;
    private TextView pay_state_title, getPay_state_content, getInvoiceTV, gobackTV;
    private TextView hintTV;
    SharedPreferences settings1 = null;
    SharedPreferences.Editor editor = null;
    PayReq req;
    private HorizontalGoodsListView listView;
    /**
     * Backing list for the recommendation view; click positions index into it, so requestGoods
     * replaces it together with the view's data.
     */
    private List<GoodsModel> goodsData = new ArrayList<GoodsModel>();
    private LinearLayout recommendGoods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pay_result);
        find(R.id.title_bar).setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        // The close button broadcasts the pay callback action before finishing, as onBackPressed
        // also does.
        setLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendBroadcast(new Intent("cn.dorvevik.mind.broadcastreceiverregister.PAYCAAYCALLBACK"));
                finish();
            }
        }, R.mipmap.icon_new_close);

        recommendGoods = (LinearLayout) find(R.id.recommend_goods);
        pay_state_image = (ImageView) findViewById(R.id.imageView34);
        pay_state_title = (TextView) findViewById(R.id.textView84);
        getPay_state_content = (TextView) findViewById(R.id.textView85);
        gobackTV = (TextView) findViewById(R.id.pay_result_goback);
        getInvoiceTV = (TextView) findViewById(R.id.pay_result_invoice);
        hintTV = (TextView) find(R.id.pay_result_hint);
        listView = (HorizontalGoodsListView) findViewById(R.id.pay_result_recommand_list);
        gobackTV.setOnClickListener(this);
        getInvoiceTV.setOnClickListener(this);
        listView.setData(goodsData);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
        req = new PayReq();
        settings1 = getSharedPreferences("GoodsInfo", 0);
        // alipayResult runs only after the views are bound, since it writes into them.
        alipayResult();
        initListener();
        SharedPreferences mPrefsCinema = getSharedPreferences("GoodsInfo", 0);
        // Because && binds tighter than ||, the invoice link and hint are hidden in two cases: the
        // goods name is non-empty and contains the first keyword, or it contains the second
        // keyword whatever the empty check says. A missing name reads as "" and matches neither.
        if (!TextUtils.isEmpty(mPrefsCinema.getString("Goods_name", ""))
                && mPrefsCinema.getString("Goods_name", "").contains("话费")
                || mPrefsCinema.getString("Goods_name", "").contains("流量")) {
            setCustomTitle("支付成功");
            getInvoiceTV.setVisibility(View.GONE);
            hintTV.setVisibility(View.GONE);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.dorvevik.mind.broadcastreceiverregister.REFRESHINVOICE");
        // Highest priority so this receiver comes first if the action is sent as an ordered
        // broadcast; any receipt simply finishes the activity.
        filter.setPriority(Integer.MAX_VALUE);
        this.registerReceiver(InvoiceRefresh, filter);
    }

    /**
     * Shows the success state when the intent's "type" extra equals "1"; a missing extra or any
     * other value leaves the view unchanged. On success it also closes PaySelActivity, hides the
     * invoice options when order_type is 2, and writes pay_type_over as "2".
     */
    private void alipayResult() {
        if (getIntent().getStringExtra("type") != null) {
            if (getIntent().getStringExtra("type").equals("1")) {
                PaySelActivity.close();
                setCustomTitle("支付成功");
                pay_state_image.setImageDrawable(getResources().getDrawable(R.mipmap.pay_success_bg));
                pay_state_title.setText("支付成功");
                pay_state_title.setTextColor(getResources().getColor(R.color.c1));
                SharedPreferences mPrefsCinema = getSharedPreferences("GoodsInfo", 0);
                String Goods_name = mPrefsCinema.getString("Goods_name", null);
                // A missing Goods_name formats as the text "null" inside this message.
                String content = String.format("您购买的%s已支付成功！我们将尽快为您发货。", Goods_name);
                // order_type defaults to 0, so only a stored 2 hides the invoice link and hint.
                if (2 == mPrefsCinema.getInt("order_type", 0)) {
                    getInvoiceTV.setVisibility(View.GONE);
                    hintTV.setVisibility(View.GONE);
                }
                getPay_state_content.setText(content);
                editor = mPrefsCinema.edit();
                editor.putString("pay_type_over", "2");
                editor.commit();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so that alipayResult, which reads getIntent(), sees the new extras
        // rather than the ones from creation.
        setIntent(intent);
        api.handleIntent(intent, this);
        alipayResult();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * Handles only pay results. errCode 0 fills the success view and stores pay_type_over as "1",
     * which tells it apart from the "2" written by alipayResult. -1, -2 and -5 each show their own
     * toast before closing, and any other code closes silently.
     */
    @Override
    public void onResp(BaseResp baseResp) {

        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {

            if (baseResp.errCode == 0) {
                PaySelActivity.close();
                setCustomTitle("支付成功");
                pay_state_image.setImageDrawable(getResources().getDrawable(R.mipmap.pay_success_bg));
                pay_state_title.setText("支付成功");
                pay_state_title.setTextColor(getResources().getColor(R.color.c1));
                SharedPreferences mPrefsCinema = getSharedPreferences("GoodsInfo", 0);
                String Goods_name = mPrefsCinema.getString("Goods_name", null);
                String content = String.format("您购买的%s已支付成功！我们将尽快为您发货。", Goods_name);
                getPay_state_content.setText(content);
                if (2 == mPrefsCinema.getInt("order_type", 0)) {
                    getInvoiceTV.setVisibility(View.GONE);
                    hintTV.setVisibility(View.GONE);
                }
                editor = mPrefsCinema.edit();
                editor.putString("pay_type_over", "1");
                editor.commit();
            } else if (baseResp.errCode == -1) {
                showToast("支付失败,请重新支付");
                finish();
            } else if (baseResp.errCode == -2) {
                showToast("支付已取消,请重新支付");
                finish();
            } else if (baseResp.errCode == -5) {
                showToast("微信版本不支持付款");
                finish();
            } else {
                finish();
            }
        }
    }

    /**
     * Opens the product detail for a tapped recommendation and logs an analytics event with its
     * id. Ids of 0 or below are skipped, and any exception, such as an index outside goodsData, is
     * ignored.
     */
    private void initListener() {
        listView.setOnRecyclerViewItemClickListener(new HorizontalGoodsListView.OnRecyclerViewItemClick() {
            @Override
            public void onItemClick(int Idx) {
                try {
                    int goodsId = goodsData.get(Idx).getId();
                    if (goodsId > 0) {
                        startAnimatedActivity(new Intent(getContext(), GoodsDetailActivity.class).putExtra("goods_id", goodsId));
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("goods_id", goodsId + "");
                        MobclickAgent.onEvent(WXPayEntryActivity.this, "pay_recommendgift_click", map);

                    }
                } catch (Exception e) {
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Continue broadcasts a return-home action and starts MainActivity. The invoice link
        // passes Goods_order_id from the preferences, which may be null, to InvoiceActivity, then
        // broadcasts the pay callback action after finishing.
        switch (v.getId()) {
            case R.id.pay_result_goback:
                sendBroadcast(new Intent("cn.dorvevik.mind.broadcastreceiverregister.PAY_SUCCESS_BACKHOME_TAB0"));
                MobclickAgent.onEvent(this, "pay_goon_click");
                startAnimatedActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            case R.id.pay_result_invoice:
                MobclickAgent.onEvent(this, "pay_takereceipt_click");
                Intent intent = new Intent(WXPayEntryActivity.this, InvoiceActivity.class);
                SharedPreferences mPrefsCinema = getSharedPreferences("GoodsInfo", MODE_PRIVATE);
                intent.putExtra("order_id", mPrefsCinema.getString("Goods_order_id", null));
                startAnimatedActivity(intent);
                finish();
                sendBroadcast(new Intent("cn.dorvevik.mind.broadcastreceiverregister.PAYCAAYCALLBACK"));
                break;
        }
    }

    /**
     * Closes this screen when the refresh-invoice action registered in onCreate arrives.
     */
    private BroadcastReceiver InvoiceRefresh = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Loads the "pay" recommendation list, first calling ApiClient.cancelRequests with this
     * endpoint's full URL. The login token is added only when a user is signed in. On status 200
     * the parsed list replaces both goodsData and the view's data, and the section becomes visible
     * only when the list is non-empty. Other statuses, parse errors and network errors leave the
     * screen as it is.
     */
    private void requestGoods() {
        ApiClient.cancelRequests(ApiClient.baseUrl + "v1/goods/recommend_list");
        Map<String, String> params = new HashMap<String, String>();
        if (isLogin()) {
            params.put("token", getDbUser().getName());
        }
        params.put("code", "pay");
        ApiClient.post2(getApplicationContext(), "v1/goods/recommend_list", false, "v1/goods/recommend_list", params,
                new RequestCallback() {
                    @Override
                    public void requestSuccess(JSONObject response) {
                        try {
                            int status = response.optInt("status");
                            if (200 == status) {
                                JSONObject data = response.optJSONObject("data");
                                JSONArray goodslist = data.optJSONArray("list");
                                List<GoodsModel> modelList = GoodsModel.parseJSONDataForList(goodslist);
                                goodsData = modelList;
                                listView.setData(modelList);
                                if (modelList != null && modelList.size() > 0) {
                                    recommendGoods.setVisibility(View.VISIBLE);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; unregistering a receiver that was never
        // registered throws, so the two must stay together.
        unregisterReceiver(InvoiceRefresh);
    }
    @Override
    public void onBackPressed() {
        // Broadcasts the pay callback action, then leaves through AppUtils.returnToMainOrFinish
        // instead of the default back behavior.
        sendBroadcast(new Intent("cn.dorvevik.mind.broadcastreceiverregister.PAYCAAYCALLBACK"));
        AppUtils.returnToMainOrFinish(this);

    }
    @Override
    protected void onResume() {
        super.onResume();
        // The Umeng session calls are paired in onResume and onPause so that time on this page is
        // counted.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
