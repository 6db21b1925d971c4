/*
 * Lets the user pick one coupon for an order from a JSON list passed in by the caller, or redeem a
 * code to reload that list, and returns the choice as an activity result. onCreate builds the
 * views (a list header with the code field and exchange button, the list, an empty placeholder)
 * before getData reads the intent extras "position", "goodsData" and "obj" and attaches the
 * adapter. A redeemed code triggers sendCouponRequest, which posts the order's goods ids, sub ids
 * and quantities, then replaces arrList and sets isArrListChange. Tapping a row, tapping tv_nosel
 * or pressing back finishes with "position", the chosen "obj" and, after a reload, "couponList".
 */
package com.dorvevik.mind.Ui.goods;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvevik.mind.Api.ApiCallbackListener;
import com.dorvevik.mind.Api.ApiResponse;
import com.dorvevik.mind.Api.model.BaseData;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.BaseUi.CouponEmptyView;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.model.GoodsModel;
import com.dorvevik.mind.model.GoodsSubModel;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.widget.CustomEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderCouponActivity extends BaseFragmentActivity{
ListView lv;
TextView tv_nosel;
CouponAdapter adapter;
private View headerView;
CustomEditText et_couponcode;
/**
 * Set only after a successful reload; from then on every result also carries the new list as
 * "couponList" so the caller can replace its copy.
 */
private boolean isArrListChange = false;
/**
 * Coupon JSON objects; index k here is list row k+1, because the header view takes row 0.
 */
private JSONArray arrList=null;
/**
 * Index into arrList of the selected coupon, or -1 for none; getView compares it with each row
 * index to pick the check icon.
 */
int sel=-1;
InputMethodManager inputMethodManager;
RelativeLayout rl_exchange;
RadioButton tv_exchange;
Drawable clear;
private ArrayList<GoodsModel> goodsData = new ArrayList<>();
private CouponEmptyView emptyView;
/**
 * Whether emptyView is currently a child of relativeLayout; starts true because initView adds it,
 * and switchEmptyView checks it so the view is neither added twice nor removed when absent.
 */
boolean emptyAdd=true;
RelativeLayout relativeLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_coupon);
        AppUtils.applyTypeface(this, (ViewGroup) getWindow().getDecorView());
        initView();
        getData();

    }
    /**
     * Wires the header's code field and exchange button; it reads headerView, so it must run after
     * initView inflates the header.
     */
    private void CouponExchangeView(){
        inputMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        clear = getResources().getDrawable(R.mipmap.coupon_del);
        tv_exchange= (RadioButton) headerView.findViewById(R.id.tv_exchange);
        et_couponcode = (CustomEditText) headerView.findViewById(R.id.et_couponcode);
        et_couponcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text unchecks and disables the exchange button and drops the clear icon;
                // any text enables the button and shows the clear drawable at the right edge.
                if(TextUtils.isEmpty(s)){
                    tv_exchange.setChecked(false);
                    tv_exchange.setEnabled(false);
                    et_couponcode.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }else{
                    tv_exchange.setChecked(true);
                    tv_exchange.setEnabled(true);
                    et_couponcode.setCompoundDrawablesWithIntrinsicBounds(null, null, clear, null);
                }
            }
        });
        // Stays disabled until the watcher sees text.
        tv_exchange.setEnabled(false);
        tv_exchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String code = et_couponcode.getText().toString();
                if (!TextUtils.isEmpty(code)) {
                    // With no application object the tap does nothing, and the keyboard and
                    // progress bar are left as they are.
                    if (getMindApplication() == null) {
                        return;
                    }
                    et_couponcode.clearFocus();
                    inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // Checked first so a second tap does not show the progress bar again.
                    if (!isProgressBarShown()) {
                       showProgressBar();
                    }
                    getMindApplication().apiManager.exchangeCoupon(getContext(), getDbUser().getToken(), code, new ApiCallbackListener() {
                        @Override
                        public void onSuccess(Object obj) {
                            handleResponse((ApiResponse<BaseData>) obj);
                        }

                        @Override
                        public void onFalure(com.dorvevik.mind.Api.model.Error error) {
                            // On failure the progress bar is hidden here; on success it stays up
                            // until sendCouponRequest's callback hides it.
                            if (isProgressBarShown()) {
                                hideProgressBar();
                            }
                            AppUtils.showToast("兑换码无效，请检查后重试");
                        }



                        // Shows the server's message, then reloads the coupon list so a newly
                        // redeemed coupon can appear in it.
                        public void handleResponse(ApiResponse<BaseData> apiResponse) {
                            AppUtils.showToast(apiResponse.getMsg());
                            sendCouponRequest();
                        }
                    });
                }
            }
        });

    }
    private void initView(){
        find(R.id.title_bar).setBackgroundColor(ContextCompat.getColor(this,R.color.white));
        setCustomTitle("选择可用红包");
        setLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        tv_nosel = (TextView) find(R.id.tv_nosel);
        relativeLayout = (RelativeLayout) find(R.id.relativeLayout);
        lv = (ListView)findViewById(R.id.lv);
        emptyView=new CouponEmptyView(getContext());
        emptyView.emptyTextView.setText("无可用红包");
        emptyView.emptyImageView.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.cry1));
        relativeLayout.addView(emptyView);
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.header_coupon, null);

        rl_exchange = (RelativeLayout)headerView.findViewById(R.id.rl_exchange);
        // The header shifts every coupon row down by one, which is why the click handler subtracts
        // one.
        lv.addHeaderView(headerView);
        CouponExchangeView();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                 // Maps the list row to an arrList index: tapping the first coupon gives i = 1, so
                 // sel = 0 and "obj" is arrList[0]. "position" is sent as text.
                 sel=i-1;
                 adapter.notifyDataSetChanged();
                Intent intent=new Intent();
                intent.putExtra("position",i-1+"");
                intent.putExtra("obj",arrList.optJSONObject(i-1).toString());
                // The full list is sent back only when it was reloaded here; otherwise the caller
                // keeps its own copy.
                if(isArrListChange){
                    intent.putExtra("couponList", arrList.toString());
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        tv_nosel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent();
                // "-1" tells the caller that no coupon was chosen.
                intent.putExtra("position","-1");
                if(isArrListChange){
                    intent.putExtra("couponList", arrList.toString());
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void sendCouponRequest() {
        // Drops any pending request under the same tag, so only the latest response updates the
        // list.
        ApiClient.cancelRequests("v2/coupon/order_coupon_list");
        Map<String, Object> params = new HashMap<>();

        List<String> ids = new ArrayList<>();
        List<String> skuIds = new ArrayList<>();
        List<String> nums = new ArrayList<>();
        // Builds three parallel lists, one entry per goods item at the same index in each.
        for (GoodsModel goodsModel : goodsData) {
            int goodsId = goodsModel.getId();
            GoodsSubModel sel = goodsModel.getSelectSub();
            // An item with no selected sub model is sent with sub id 0.
            int skuId = 0;
            if (sel != null) {
                skuId = sel.getId();
            }
            int quantity = goodsModel.getChooseNum();

            // Items with a non-positive id or quantity are skipped in all three lists, keeping
            // them aligned; for example goods 12 with no sub model and quantity 2 adds "12", "0"
            // and "2".
            if (goodsId <= 0 || quantity <= 0) {
                continue;
            }

            ids.add(goodsId + "");
            skuIds.add(skuId + "");
            nums.add(quantity + "");
        }
        params.put("token", getDbUser().getToken());
        params.put("status", "1");
        params.put("goods_id", ids);
        params.put("goods_sub_id", skuIds);
        params.put("goods_num", nums);
        ApiClient.postParams(getApplicationContext(), "v2/coupon/order_coupon_list", false,
                "v2/coupon/order_coupon_list", params, new RequestCallback() {
                    @Override
                    public void requestError(RequestError error) {
                        // On error the current list stays, and the placeholder is re-evaluated
                        // against it.
                        switchEmptyView();
                        if (isProgressBarShown()) {
                            hideProgressBar();
                        }
                        showToast(error.toString());
                    }
                    @Override
                    public void requestSuccess(JSONObject response) {
                        if (isProgressBarShown()) {
                            hideProgressBar();
                        }
                        AuthUtil.logoutIfExpired(getApplicationContext(), response);
                        AuthUtil.saveTokenFromResponse(getApplicationContext(), response, getDbUser());
                        try {
                            // The list is replaced only when status is "200" and data.list is
                            // present; the selection resets to -1 because old indexes no longer
                            // match the new list.
                            String statusCode = response.getString("status");
                            if (statusCode.equals("200")) {
                                JSONObject jsonObject=response.getJSONObject("data");
                                JSONArray array = jsonObject.optJSONArray("list");
                                if( array != null) {
                                    arrList = array;
                                    isArrListChange = true;
                                    sel = -1;
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } catch (Exception ignored) {
                        }
                        // Runs whether or not the list changed, so the placeholder always matches
                        // arrList.
                        switchEmptyView();
                    }
                });

    }
    /**
     * A null or empty list shows the placeholder and hides tv_nosel; otherwise the placeholder is
     * removed and tv_nosel shown.
     */
    private void switchEmptyView() {
        if (arrList == null || arrList.length()<=0) {
            if(!emptyAdd){
                relativeLayout.addView(emptyView);
                emptyAdd=true;
            }
            tv_nosel.setVisibility(View.GONE);
        } else {
            if (emptyAdd)
            {
                relativeLayout.removeView(emptyView);
                emptyAdd=false;
            }
            tv_nosel.setVisibility(View.VISIBLE);
        }
    }
    void getData(){
        if(this.getIntent()!=null){
            if(getIntent().getStringExtra("position")!=null&&getIntent().getStringExtra("position").length()>0){
                // Integer.parseInt throws on non-numeric text; an absent or empty extra leaves sel
                // at -1.
                sel=Integer.parseInt(getIntent().getStringExtra("position"));
            }
            goodsData = getIntent().getParcelableArrayListExtra("goodsData");
            try {
                // If "obj" is not a valid JSON array, the JSONException is caught and the
                // following steps, including setting the adapter, do not run.
                arrList = new JSONArray(getIntent().getStringExtra("obj"));
                switchEmptyView();
                adapter=new CouponAdapter();
                lv.setAdapter(adapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
    @Override
    public void onBackPressed() {
        // Without a reload no result is set, so the caller gets the default cancelled result;
        // after a reload it gets sel, its coupon when sel is not -1, and the new list.
        if(isArrListChange){
            Intent intent=new Intent();
            intent.putExtra("position",sel+"");
            if(sel!=-1){
                intent.putExtra("obj",arrList.optJSONObject(sel).toString());
            }
            intent.putExtra("couponList",arrList.toString());
            setResult(RESULT_OK, intent);
        }
        finish();

    }
    /**
     * Renders one row per arrList entry; getItem and getItemId both return the index itself.
     */
    class  CouponAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return arrList==null?0:arrList.length();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // Final so the instructions click listener below can reach this row's views.
            final CouponItemHolder itemHolder;
            if(convertView==null){
                itemHolder = new CouponItemHolder();
                convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.coupon_list_item_sel, null);
                itemHolder.tvMoneySymbol = (TextView) convertView.findViewById(R.id.tv_money_symbol);
                itemHolder.tvTimeLimit = (TextView) convertView.findViewById(R.id.tv_time_limit);
                itemHolder.tvMoney = (TextView) convertView.findViewById(R.id.tv_money);
                itemHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                itemHolder.tvMoneyLimit = (TextView) convertView.findViewById(R.id.tv_money_limit);
                itemHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                itemHolder.tvTimeTips= (TextView) convertView.findViewById(R.id.tv_time_tips);
                itemHolder.tvDetail = (TextView) convertView.findViewById(R.id.tv_detail);
                itemHolder.isSelIcon = (ImageView) convertView.findViewById(R.id.is_sel);
                itemHolder.arrowImage= (ImageView)convertView.findViewById(R.id.tv_arrow);
                itemHolder.selLayout = (LinearLayout) convertView.findViewById(R.id.sel_layout);
                itemHolder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
                itemHolder.bottomLayout = (RelativeLayout) convertView.findViewById(R.id.rl_bottom);
                itemHolder.instructionsLayout = (LinearLayout) convertView.findViewById(R.id.ll_instructions);
                itemHolder.bottomView = convertView.findViewById(R.id.viewbottom);
                convertView.setTag(itemHolder);
            }else{
                itemHolder = (CouponItemHolder)convertView.getTag();
            }
            // Only the last row shows the bottom spacer view.
            if (getCount()-1==i) {
                itemHolder.bottomView.setVisibility(View.VISIBLE);
            } else {
                itemHolder.bottomView.setVisibility(View.GONE);
            }
            itemHolder.layout.setSelected(true);
            itemHolder.bottomLayout.setSelected(true);
            itemHolder.tvMoneySymbol.setSelected(true);
            JSONObject object = arrList.optJSONObject(i);
            itemHolder.tvName.setText(object.optString("Name"));
            itemHolder.tvMoneyLimit.setText(object.optString("Min_title"));
            itemHolder.tvTimeLimit.setText(object.optString("Scope_name"));
            itemHolder.tvMoney.setText(""+object.optString("Par_value"));
            // Empty Content hides both the details and the toggle; otherwise the toggle is shown
            // and its listener is set again on each bind, since recycled rows keep the previous
            // listener.
            String content = object.optString("Content");
            if (TextUtils.isEmpty(content)) {
                itemHolder.tvDetail.setVisibility(View.GONE);
                itemHolder.instructionsLayout.setVisibility(View.GONE);
            }else{
                itemHolder.tvDetail.setText(content);
                itemHolder.instructionsLayout.setVisibility(View.VISIBLE);
                itemHolder.instructionsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The arrow's enabled flag holds the expanded state: while enabled, a tap
                        // shows the details and disables the arrow, and the next tap hides them
                        // again.
                        if (itemHolder.arrowImage.isEnabled()) {
                            itemHolder.tvDetail.setVisibility(View.VISIBLE);
                        } else {
                            itemHolder.tvDetail.setVisibility(View.GONE);
                        }
                        itemHolder.arrowImage.setEnabled(!itemHolder.arrowImage.isEnabled());
                    }
                });
            }
            // The selected-coupon icon is drawn only on the row whose index equals sel.
            if (sel==i) {
                itemHolder.isSelIcon.setImageDrawable(getResources().getDrawable(R.mipmap.coupon_sel));
            } else {
                itemHolder.isSelIcon.setImageDrawable(getResources().getDrawable(R.mipmap.issel));
            }
            try {
                // Dates are read as yyyy-MM-dd and shown as yyyy.MM.dd, start and end joined by
                // "-".
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date EndTime = sdf.parse(object.optString("End_time"));
                Date StartTime = sdf.parse(object.optString("Start_time"));
                sdf = new SimpleDateFormat("yyyy.MM.dd");
                String time = sdf.format(StartTime) + "-" + sdf.format(EndTime);
                itemHolder.tvTime.setText(time);
                long endTime=EndTime.getTime();
                // Whole days since the end date, truncated toward zero: 3.5 days past the end
                // gives 3 and shows the tip, and any time before the end gives 0 or less and hides
                // it. The tip shows only from 1 to 6 full days past the end.
                long overtime = (System.currentTimeMillis() - endTime) / (3600L * 24 * 1000);
                if (overtime > 0L && overtime < 7L) {
                    itemHolder.tvTimeTips.setVisibility(View.VISIBLE);
                }else{
                    itemHolder.tvTimeTips.setVisibility(View.GONE);
                }

            } catch (Exception ignored) {
                itemHolder.tvTime.setText("");
                itemHolder.tvTimeTips.setVisibility(View.GONE);
            }
            return convertView;
        }
        /**
         * Cached in the row's tag so recycled rows skip findViewById.
         */
        class CouponItemHolder {
            TextView tvMoneySymbol;
            TextView tvTimeLimit;
            TextView tvMoney;
            TextView tvName;
            TextView tvMoneyLimit;
            TextView tvTime;
            TextView tvTimeTips;
            TextView tvDetail;
            ImageView isSelIcon;
            ImageView arrowImage;
            LinearLayout selLayout,layout,instructionsLayout;
            RelativeLayout bottomLayout;
            View bottomView;
        }
    }
}
