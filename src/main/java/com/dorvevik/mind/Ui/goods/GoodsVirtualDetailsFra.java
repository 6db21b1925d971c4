/*
 * Runs a phone top-up screen: it loads a grid of top-up amounts, takes a phone number typed or
 * picked from contacts, and pays for the chosen amount. Once a full number is entered, the number
 * and the current amount go to the server, which returns the carrier/region text and a new list of
 * amounts and may enable the submit button. Submitting creates an order, and its id goes to a
 * prepay request whose reply starts either the WeChat or the Alipay payment, chosen by applyWay.
 * The list, sel_money, sel_prodid, ispay and applyWay are shared between the adapter, the
 * listeners and the network callbacks. initView must run after setContentView, because every view
 * is looked up by id and the phone field's watcher uses views bound earlier in the same setup.
 */
package com.dorvevik.mind.Ui.goods;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.Adapter.AutoScrollViewPagerAdapter;
import com.dorvevik.mind.aliapi.AliPayActivity;
import com.dorvevik.mind.dao.DBUtils;
import com.dorvevik.mind.network.RequestListener;
import com.dorvevik.mind.network.RequestManager;
import com.dorvevik.mind.network.VolleyErrorHelper;
import com.dorvevik.mind.network.volley.VolleyError;
import com.dorvevik.mind.util.Tools;
import com.dorvevik.mind.widget.Banner.AutoScrollViewPager.AutoScrollViewPager;
import com.dorvevik.mind.widget.Banner.ViewPageIondicator.CirclePageIndicator;
import com.dorvevik.mind.widget.GridViewForScrollView;
import com.dorvevik.mind.widget.ViewPagerIndicator.LazyFragment;
import com.dorvevik.mind.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 *	充值模块
 */

public class GoodsVirtualDetailsFra extends LazyFragment implements View.OnClickListener {


    /**
     * Stays null until the first list arrives; notify_apdater creates it and attaches it to the
     * grid.
     */
    Adapter adapter = null;

    GridViewForScrollView gridview;
    TextView address, contact_name, tv_write_bill;
    TextView red_bag, tv_write_youhui;
    EditText phone_num;
    Button tv_submit_bill;
    ImageView sel_contact;
    /**
     * Each server response replaces this list with a new one instead of editing it. The adapter
     * and the tap handler read the field directly, so they always use whichever list was assigned
     * last.
     */
    ArrayList<Denomination> list;

    public void post_type(int s) {
        this.post_type = s;
    }

    int post_type = 0;
    /**
     * Amount text of the selected item. It is sent as "price" in the segment request and stays
     * empty until a checked item is drawn or tapped.
     */
    String sel_money = "";
    /**
     * Product id of the selected item, sent as "prodid" when the order is placed.
     */
    String sel_prodid = "";
    /**
     * Gates the submit button. Only requesPostData sets it to true; the clear icon and any phone
     * text that is not 13 characters long reset it to false.
     */
    boolean ispay = false;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        // The layout must be set before initView, since initView finds every widget through
        // findViewById.
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.virtual_charges);
        initView();
    }

    /**
     * Attaches the adapter on the first call and only notifies it after that. Because list is
     * replaced rather than mutated, the notify makes the grid read the new list.
     */
    private void notify_apdater() {
        if (adapter == null) {
            adapter = new Adapter();
            gridview.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private class Adapter extends BaseAdapter {


        @Override
        public int getCount() {
            // Reads the current list field, so the count follows whichever list was assigned last.
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the Denomination; callers index list themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            // Reuses recycled rows through the ViewHolder tag, so each row is inflated only once.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.virtual_details, null);
                vh.text = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            Denomination obj = list.get(position);
            int prodStatus = obj.getProdStatus();
            int prodCheck = obj.getProdCheck();
            // There are three looks. Status 1 with check 1 is selected (red text on pay_sel).
            // Status 1 with check 0 is the default style. Any other status, for example 2, is
            // drawn grey as disabled.
            if (prodStatus == 1) {
                if (prodCheck == 1) {
                    vh.text.setBackgroundResource(R.mipmap.pay_sel);
                    vh.text.setTextColor(getResources().getColor(R.color.red));
                    vh.text.setText(obj.getProdTitle());
                    // Rendering has a side effect. The checked, enabled item sets sel_money,
                    // sel_prodid and the amount in tv_write_bill, so they follow whatever the
                    // adapter last drew.
                    sel_money = obj.getProdContent();
                    sel_prodid = obj.getProdId();
                    tv_write_bill.setText(sel_money);
                } else {
                    vh.text.setBackgroundResource(R.drawable.virtual_goods_item_backgrund_defualt);
                    vh.text.setTextColor(getResources().getColor(R.color.tab_top_text_1));
                    vh.text.setText(obj.getProdTitle());

                }
            } else {
                // Disabled items never change sel_money or sel_prodid here or in the tap handler.
                vh.text.setBackgroundResource(R.drawable.virtual_goods_item_backgrund_disable);
                vh.text.setTextColor(getResources().getColor(R.color.gray));
                vh.text.setText(obj.getProdTitle());
            }
            return convertView;
        }

        class ViewHolder {
            TextView text;
        }
    }

    /**
     * Fetches the default amount list with a GET. The tag matches the URL, so the call can be
     * identified by that string. On status 200 with a data array, the grid is rebuilt; any other
     * status shows the server message as a toast.
     */
    private void requestData() {
        showProgressBar();
        RequestManager.get(getActivity(), "v1/fees/list", false, "v1/fees/list", new RequestListener() {
            @Override
            public void requestSuccess(JSONObject json) {
                hideProgressBar();
                // optInt gives 0 when "status" is missing, so such a reply takes the toast branch.
                int status = json.optInt("status");
                // The login check and the token refresh run on every reply, before the status is
                // looked at.
                DBUtils.checkLoginStatus(getActivity(), json);
                DBUtils.updateUserToken(getActivity(), json, getDBUser());
                if (status == 200) {
                    Log.e("error", json.toString());
                    JSONArray data = json.optJSONArray("data");
                    if (data != null) {
                        // The new Denomination only serves as a factory here; setData ignores its
                        // fields and returns a fresh list.
                        list = new Denomination().setData(data);
                        notify_apdater();
                    }
                } else {
                    showToast(json.optString("msg"));
                }
            }

            @Override
            public void requestError(VolleyError e) {
                hideProgressBar();
                showToast(VolleyErrorHelper.getMessage(e, getActivity()));
            }
        });
    }

    String coupon_id, position;

    /**
     * Looks up a specific number: it posts the mobile number and the current amount. Because the
     * tag is "v1/fees/segment", the clear icon and the text watcher can cancel an unfinished
     * lookup with cancelAll.
     */
    private void requesPostData(String phone, String price) {
        Map<String, String> obj = new HashMap<>();
        obj.put("mobile", phone);
        obj.put("price", price);
        RequestManager.post(getActivity(), "v1/fees/segment", false, "v1/fees/segment", obj, new RequestListener() {
            @Override
            public void requestSuccess(JSONObject json) {
                int status = json.optInt("status");
                DBUtils.checkLoginStatus(getActivity(), json);
                DBUtils.updateUserToken(getActivity(), json, getDBUser());
                if (status == 200) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        JSONObject obj = data.optJSONObject("address");
                        // Shows the carrier field and the province field joined with no separator.
                        address.setText(obj.optString("prodIsptype") + obj.optString("prodProvinceid"));
                        address.setTextColor(getResources().getColor(R.color.gray_text_color));
                        list = new Denomination().setData(data.optJSONArray("list"));
                        // Counts items that are both enabled and checked. For statuses [1,1,2] and
                        // checks [0,1,1], k is 1, because the third item is disabled, so payment
                        // is enabled. Any count other than one leaves ispay as it was.
                        int k = 0;
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getProdStatus() == 1 && list.get(i).getProdCheck() == 1) {
                                k++;
                            }
                        }
                        if (k == 1) {
                            ispay = true;
                            tv_submit_bill.setBackgroundResource(R.drawable.but_background);
                        }
                        notify_apdater();
                    }
                } else {
                    // On a non-200 status the server message goes into the address line in a
                    // highlight colour, not into a toast.
                    address.setText(json.optString("msg"));
                    address.setTextColor(getResources().getColor(R.color.ScrollIndicatorView_selected));
                }
            }

            @Override
            public void requestError(VolleyError e) {
                hideProgressBar();
                showToast(VolleyErrorHelper.getMessage(e, getActivity()));
            }
        });
    }

    /**
     * Places the order with the token, the number without spaces and sel_prodid. On status 200
     * with data, the returned order "id" goes straight to requestPay. Other statuses show nothing
     * here.
     */
    private void requesPostOrder() {
        Map<String, String> obj = new HashMap<>();
        obj.put("token", getDBUser().getToken());
        // Strips the display spaces, for example "138 0013 8000" becomes "13800138000".
        obj.put("mobile", phone_num.getText().toString().replaceAll(" ", ""));
        obj.put("prodid", sel_prodid);
        RequestManager.post(getActivity(), "v1/fees/order", false, "v1/fees/order", obj, new RequestListener() {
            @Override
            public void requestSuccess(JSONObject json) {
                int status = json.optInt("status");
                DBUtils.checkLoginStatus(getActivity(), json);
                DBUtils.updateUserToken(getActivity(), json, getDBUser());
                if (status == 200) {
                    Log.e("error", json.toString());
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        requestPay(data.optString("id"));
                    }
                }
            }

            @Override
            public void requestError(VolleyError e) {
                hideProgressBar();
                showToast(VolleyErrorHelper.getMessage(e, getActivity()));
            }
        });
    }

    /**
     * Binds the grid and the submit button, then prepares the WeChat objects before anything else.
     * requestPay needs req and msgApi, and contactInit may already start network work.
     */
    private void initView() {
        gridview = (GridViewForScrollView) findViewById(R.id.gridview);
        tv_write_bill = (TextView) findViewById(R.id.tv_write_bill);
        tv_submit_bill = (Button) findViewById(R.id.tv_submit_bill);
        tv_submit_bill.setOnClickListener(this);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only status 1 takes the tap. Every item is unchecked first, so at most one
                // stays checked.
                if (list.get(position).getProdStatus() == 1) {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setProdCheck(0);
                    }
                    // Tapping sets sel_money and sel_prodid right away. tv_write_bill is only
                    // updated when the redraw reaches the checked item in getView.
                    list.get(position).setProdCheck(1);
                    sel_money = list.get(position).getProdContent();
                    sel_prodid = list.get(position).getProdId();
                    notify_apdater();
                }
            }
        });
        req = new PayReq();
        // The same app id string is registered again in requestPay just before each payment
        // request is sent.
        msgApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", true);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        requestData();
        // paySel runs before contactInit. The prefilled number in contactInit can start the
        // segment lookup at once, and by then the payment selection from preferences is already
        // applied.
        paySel();
        contactInit();
    }


    @Override
    public void onClick(View v) {
        if (tv_submit_bill == v) {
            // While ispay is false, a tap on the grey button does nothing.
            if (ispay) {
                requesPostOrder();
            }
        }
    }

    boolean paytype = false;
    /**
     * 1 takes the WeChat branch in requestPay and 2 the Alipay branch. The default is 1 until the
     * user or a saved preference changes it.
     */
    private int applyWay = 1;
    /**
     * Created once and reused; each WeChat payment overwrites its fields.
     */
    PayReq req;
    IWXAPI msgApi;
    String money;
    /**
     * When true, a successful prepay opens WXPayEntryActivity with type "1" and starts neither
     * payment SDK.
     */
    boolean isPayment = false;

    /**
     * Requests prepay data for the order, using applyWay as pay_type. On success it saves the
     * goods name and order id to the "GoodsInfo" preferences, then starts the selected payment.
     * The progress bar is hidden on every path, success, error or exception.
     */
    private void requestPay(final String order_id) {
        showProgressBar_style();
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", getDBUser().getToken());
        params.put("oid", order_id);
        params.put("pay_type", String.valueOf(applyWay));
        RequestManager.post(getActivity(), "v1/order/prepay", false, "v1/order/prepay", params, new RequestListener() {
            @Override
            public void requestSuccess(JSONObject jsonObject) {
                DBUtils.checkLoginStatus(getActivity(), jsonObject);
                DBUtils.updateUserToken(getActivity(), jsonObject, getDBUser());
                String msg = jsonObject.optString("msg");
                try {
                    // getString throws when "status" is missing, which lands in the catch below. A
                    // numeric 200 is returned as the string "200", so it still matches.
                    String status = jsonObject.getString("status");
                    if (status.equals("200")) {
                        // This is read before the payment branch. If the nested data.data object
                        // is missing, the resulting exception skips payment on both the Alipay and
                        // the WeChat branch and shows the toast.
                        JSONObject jsonObject1 = jsonObject.optJSONObject("data").getJSONObject("data");
                        SharedPreferences settings = getActivity().getSharedPreferences("GoodsInfo",
                                Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("Goods_name", "话费");
                        editor.putString("Goods_order_id", order_id);
                        // commit writes synchronously, so these values are stored before any
                        // payment screen is started.
                        editor.commit();
                        //发起支付

                        if (isPayment) {
                            //立即支付
                            Intent intent = new Intent(getActivity(), WXPayEntryActivity.class);
                            intent.putExtra("type", "1");
                            startAnimatedActivity(intent);

                        } else {
                            if (applyWay == 2) {
                                SharedPreferences.Editor editor1 = settings.edit();
                                // The stored pay_type is 1 on this Alipay branch and 2 on the
                                // WeChat branch, the reverse of the applyWay values. Code that
                                // reads GoodsInfo has to use this mapping.
                                editor1.putInt("pay_type", 1);
                                // The raw Alipay payload is also saved as a string under
                                // "alipay_info" before the payment starts.
                                editor1.putString("alipay_info", jsonObject.optJSONObject("data").optJSONObject("data").toString());
                                editor1.commit();
                                AliPayActivity aliPay = new AliPayActivity();
                                // AliPayActivity is created with new and driven by init, with the
                                // payload and the host activity.
                                aliPay.init(jsonObject.optJSONObject("data").optJSONObject("data"), getActivity());
                            } else if (applyWay == 1) {
                                SharedPreferences.Editor editor1 = settings.edit();
                                editor1.putInt("pay_type", 2);
                                editor1.commit();
                                // Every required field uses getString, so a missing one throws to
                                // the outer catch and no request is sent.
                                req.appId = jsonObject1.getString("appid");
                                req.partnerId = jsonObject1.getString("partnerid");
                                try {
                                    // prepayid alone has its own try. If it is missing,
                                    // req.prepayId keeps its earlier value and the request still
                                    // goes out.
                                    req.prepayId = jsonObject1.getString("prepayid");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The WeChat SDK expects this literal as the package value for app
                                // payments.
                                req.packageValue = "Sign=WXPay";
                                req.nonceStr = jsonObject1.getString("noncestr");
                                req.timeStamp = jsonObject1.getString("timestamp");
                                req.sign = jsonObject1.getString("sign");
                                // The request fields are written through the first editor and
                                // committed a second time, next to the goods name and order id.
                                editor.putString("appId", req.appId);
                                editor.putString("partnerId", req.partnerId);
                                editor.putString("prepayId", req.prepayId);
                                editor.putString("packageValue", req.packageValue);
                                editor.putString("nonceStr", req.nonceStr);
                                editor.putString("timeStamp", req.timeStamp);
                                editor.putString("sign", req.sign);
                                editor.commit();
                                msgApi.registerApp("YOUR_WECHAT_APP_ID");
                                msgApi.sendReq(req);
                            }
                        }
                        if (isProgressBarShown()) {
                            hideProgressBar();
                        }
                    } else {
                        if (isProgressBarShown()) {
                            hideProgressBar();
                        }
                        Log.e("error", jsonObject.toString());
                        showToast(msg);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (isProgressBarShown()) {
                        hideProgressBar();
                    }
                    showToast(msg);

                }
            }

            @Override
            public void requestError(VolleyError volleyError) {
                // On a network error the toast comes first, then the progress bar is hidden.
                showToast(VolleyErrorHelper.getMessage(volleyError, getActivity()));

                if (isProgressBarShown()) {
                    hideProgressBar();
                }
            }
        });
    }

    LinearLayout wxpay_sel, alipay_sel;
    /**
     * Hidden by paySel when a saved payment type fixes the method.
     */
    LinearLayout pay_sel_is_hide;
    TextView wx_tv, zfb_tv;

    /**
     * Wires the contact icon and the phone watcher, then fills in the user's stored number.
     * Filling it in runs the watcher, so a complete stored number starts the segment lookup during
     * setup.
     */
    private void contactInit() {
        View.OnClickListener click = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (sel_contact == v) {
                    // The icon has two roles. With an empty field it opens the contact picker
                    // (request code 2004, handled in onActivityResult). Otherwise it clears the
                    // number, cancels any pending lookup and disables payment.
                    if (phone_num.length() == 0) {
                        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 2004);
                    } else {
                        // The cleared text re-enters the watcher, which only resets the icon and
                        // returns.
                        phone_num.setText("");
                        sel_contact.setImageResource(R.mipmap.edit_address_user_bg);
                        tv_submit_bill.setBackgroundResource(R.drawable.but_background_gray);
                        RequestManager.cancelAll("v1/fees/segment");
                        ispay = false;
                        address.setText("");
                    }
                }
            }
        };
        SpannableString ss = new SpannableString("请选择或者填写充值号码");
        // The size is 12 in density-independent units (second argument true). Covering the whole
        // hint makes it smaller than typed digits.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(12, true);
        ss.setSpan(ass, 0, ss.length(), 33);
        address = (TextView) findViewById(R.id.address);
        contact_name = (TextView) findViewById(R.id.contact_name);
        sel_contact = (ImageView) findViewById(R.id.sel_contact);
        phone_num = (EditText) findViewById(R.id.phone_num);
        phone_num.setHint(ss);
        sel_contact.setOnClickListener(click);
        phone_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field shows the contact-picker icon and skips the formatting below.
                if (s == null || s.length() == 0) {
                    sel_contact.setImageResource(R.mipmap.edit_address_user_bg);
                    return;
                }
                sel_contact.setImageResource(R.mipmap.goods_virtual_del);
                // Reformat the number as "xxx xxxx xxxx"
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < s.length(); i++) {
                    // Spaces are dropped except at indexes 3 and 8, and a space is inserted before
                    // the 4th and 9th kept characters. Pasting "1380013" yields "138 0013"; typing
                    // "8" after it gives "138 00138", whose space at index 3 is kept and which
                    // becomes "138 0013 8".
                    if (i == 3 || i == 8 || s.charAt(i) != ' ') {
                        sb.append(s.charAt(i));
                        if ((sb.length() == 4 || sb.length() == 9)) {
                            if (sb.charAt(sb.length() - 1) != ' ') {
                                sb.insert(sb.length() - 1, ' ');
                            }
                        }
                    }
                }
                // If formatting changed the text, setText runs the watcher again with the
                // formatted value. The early return stops this pass from acting on the unformatted
                // s.
                if (!sb.toString().equals(s.toString())) {
                    // This places the cursor after the edit. Typing "0" after "138" (start 3)
                    // gives "138 0"; index 3 is a space and before is 0, so the cursor goes to 5,
                    // after the new digit. When deleting, it steps back over the space.
                    int index = start + 1;
                    if (sb.charAt(start) == ' ') {
                        if (before == 0) {
                            index++;
                        } else {
                            index--;
                        }
                    } else {
                        if (before == 1) {
                            index--;
                        }
                    }

                    phone_num.setText(sb.toString());
                    phone_num.setSelection(index);
                    return;
                }
                // 13 characters means 11 digits plus the two spaces. The keyboard is hidden and
                // the lookup is sent with the digits and the current sel_money, which may still be
                // empty.
                if (s.length() == 13) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(phone_num.getWindowToken(), 0);
                    requesPostData(phone_num.getText().toString().replaceAll(" ", ""), sel_money);
                } else {
                    // Any other length cancels an unfinished lookup, so its reply does not arrive
                    // for an old number. It also greys the button and clears the derived text.
                    contact_name.setText("");
                    RequestManager.cancelAll("v1/fees/segment");
                    tv_submit_bill.setBackgroundResource(R.drawable.but_background_gray);
                    ispay = false;
                    address.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // For a stored "13800138000", the first pass reformats it to "138 0013 8000". The second
        // pass sees 13 characters and calls requesPostData.
        phone_num.setText(getDBUser().getDetails().getPhone());
        sel_contact = (ImageView) findViewById(R.id.sel_contact);
    }

    /**
     * The two payment rows act as radio choices: a tap sets applyWay to 1 or 2 and swaps the
     * highlight. A saved "pay_type_over" of "1" or "2" then fixes the method and hides the row.
     * With any other value, or none, the row stays visible and applyWay stays at 1.
     */
    private void paySel() {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wxpay_sel == v) {
                    wxpay_sel.setBackgroundResource(R.mipmap.pay_sel);
                    alipay_sel.setBackgroundResource(R.mipmap.pay_no_sel);
                    wx_tv.setTextColor(getResources().getColor(R.color.red));
                    applyWay = 1;
                    paytype = false;
                    zfb_tv.setTextColor(getResources().getColor(R.color.qianhui));
                }
                if (alipay_sel == v) {
                    wxpay_sel.setBackgroundResource(R.mipmap.pay_no_sel);
                    alipay_sel.setBackgroundResource(R.mipmap.pay_sel);
                    wx_tv.setTextColor(getResources().getColor(R.color.qianhui));
                    zfb_tv.setTextColor(getResources().getColor(R.color.red));
                    applyWay = 2;
                    paytype = false;
                }
            }
        };
        wxpay_sel = (LinearLayout) findViewById(R.id.wxpay_sel);
        wxpay_sel.setOnClickListener(click);
        alipay_sel = (LinearLayout) findViewById(R.id.alipay_sel);
        alipay_sel.setOnClickListener(click);
        pay_sel_is_hide = (LinearLayout) findViewById(R.id.pay_sel_is_hide);
        wx_tv = (TextView) findViewById(R.id.wx_tv);
        zfb_tv = (TextView) findViewById(R.id.zfb_tv);

        SharedPreferences settings2 = getActivity().getSharedPreferences("GoodsInfo",
                Activity.MODE_PRIVATE);
        // The null check comes first, because getString returns the null default when the key is
        // absent.
        if (settings2.getString("pay_type_over", null) != null && settings2.getString("pay_type_over", null).equals("1")) {

            wxpay_sel.setBackgroundResource(R.mipmap.pay_sel);
            alipay_sel.setBackgroundResource(R.mipmap.pay_no_sel);
            wx_tv.setTextColor(getResources().getColor(R.color.red));
            applyWay = 1;
            paytype = false;
            zfb_tv.setTextColor(getResources().getColor(R.color.qianhui));
            wx_tv.setTextColor(getResources().getColor(R.color.red));
            pay_sel_is_hide.setVisibility(View.GONE);
        } else if (settings2.getString("pay_type_over", null) != null && settings2.getString("pay_type_over", null).equals("2")) {
            wxpay_sel.setBackgroundResource(R.mipmap.pay_no_sel);
            alipay_sel.setBackgroundResource(R.mipmap.pay_sel);
            wx_tv.setTextColor(getResources().getColor(R.color.qianhui));
            zfb_tv.setTextColor(getResources().getColor(R.color.red));
            applyWay = 2;
            paytype = false;
            pay_sel_is_hide.setVisibility(View.GONE);
        }
    }

    private AutoScrollViewPager topBanner;
    private AutoScrollViewPagerAdapter topBannerAdapter;
    private CirclePageIndicator bannerIndicator;
    private RelativeLayout topBannerLayout;

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        switch (reqCode) {
            case 2004:
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    // 查询就是获取到联系人的id
                    Cursor cursor = getActivity().managedQuery(contactData, null, null, null, null);
                    // An empty or null cursor means the contact could not be read, so a toast is
                    // shown instead.
                    if (cursor != null && cursor.getCount() != 0) {
                        cursor.moveToFirst();
                        String disPlayName = cursor.getString(cursor
                                .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        getContactPhone(cursor, disPlayName);
                    } else {
                        showToast("无法读取通讯录");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Numbers of the last picked contact. It is cleared at the start of each pick.
     */
    private List<String> result = new ArrayList<>();

    /**
     * 获取联系人的手机号
     */
    private void getContactPhone(Cursor cursor, String disPlayName) {
        result.clear();
        int phoneColumn = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
        int phoneNum = cursor.getInt(phoneColumn);
        if (phoneNum > 0) {
            // 获得联系人的ID号
            int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
            String contactId = cursor.getString(idColumn);
            // 获得联系人电话的cursor
            Cursor phone = getActivity().getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
                    new String[]{contactId}, null);
            if (phone.moveToFirst()) {
                for (; !phone.isAfterLast(); phone.moveToNext()) {
                    int index = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    String phoneNumber = phone.getString(index);
                    result.add(phoneNumber);
                }
                if (!phone.isClosed()) {
                    phone.close();
                }
            }
        }
        if (result.size() > 1) {
            // 提示窗口
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final List<String> tels = new ArrayList<>();
            for (String tel : result) {
                // Spaces are stripped before validation, so numbers stored with separators can
                // pass Tools.isPhoneNumberValid. Numbers that fail are left out of the chooser.
                if (!TextUtils.isEmpty(tel) && tel.contains(" ")) {
                    tel = tel.replaceAll(" ", "");
                }
                if (Tools.isPhoneNumberValid(tel)) {
                    tels.add(tel);
                }
            }
            builder.setTitle("请选择一个号码").setItems(tels.toArray(new String[tels.size()]), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String phone = tels.get(which);
                    // Splits the number as 3-4-rest, for example "13800138000" becomes "138 0013
                    // 8000". The watcher then sees 13 characters and starts the lookup.
                    String num = phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7, phone.length());
                    phone_num.setText(num);
                }
            }).create().show();
        } else if (result.size() == 0) {
            // Reached when the contact has no number or none came back from the phone query.
            Tools.showToast("该手机号码格式不正确，请重新选择");
        } else {
            if (!TextUtils.isEmpty(result.get(0)) && result.get(0).contains(" ")) {
                String tel = result.get(0).replaceAll(" ", "");
                result.set(0, tel);
            }
            // A single number still has to pass validation before it is formatted; otherwise the
            // same toast is shown.
            if (Tools.isPhoneNumberValid(result.get(0))) {
                String num = result.get(0).substring(0, 3) + " " + result.get(0).substring(3, 7) + " " + result.get(0).substring(7, result.get(0).length());
                phone_num.setText(num);
            } else {
                Tools.showToast("该手机号码格式不正确，请重新选择");
            }
        }
    }

    /**
     * Builds an auto-scrolling banner from entries holding attributes.src and attributes.href. A
     * null or empty array hides the banner layout. Pages rotate every 4000 ms, and a page tap
     * records an analytics event and opens its link.
     */
    private void initTopBanner(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() == 0) {
            topBannerLayout.setVisibility(View.GONE);
            return;
        }
        topBannerLayout.setVisibility(View.VISIBLE);
        // The density converts dp sizes to pixels for the indicator.
        final float density = GoodsVirtualDetailsFra.this.getResources()
                .getDisplayMetrics().density;

        //Set circle indicator radius
        bannerIndicator.setBackgroundColor(Color.TRANSPARENT);
        // A radius of 3dp; at density 2.0 it is 6 pixels.
        bannerIndicator.setRadius(3 * density);
        // ARGB colours: translucent black for the other dots, opaque white for the current one.
        bannerIndicator.setPageColor(0x4C000000);
        bannerIndicator.setFillColor(0xFFFFFFFF);
        bannerIndicator.setStrokeColor(Color.TRANSPARENT);
        bannerIndicator.setStrokeWidth(0);
        bannerIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
            }
        });
        List<String> bannerData = new ArrayList<>();
        List<String> bannerJump = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject tem = jsonArray.optJSONObject(i).optJSONObject("attributes");
            String src = tem.optString("src");
            String href = tem.optString("href");
            // src and href are added or skipped together, so bannerJump indexes match page
            // positions.
            if (!TextUtils.isEmpty(src)) {
                bannerData.add(src);
                bannerJump.add(href);
            }
        }
        topBannerAdapter = new AutoScrollViewPagerAdapter(getActivity(), bannerData);
        topBanner.setAdapter(topBannerAdapter);
        bannerIndicator.setViewPager(topBanner);
        bannerIndicator.setSnap(true);
        topBanner.setScrollFactgor(5.0);
        topBanner.setOffscreenPageLimit(4);
        topBanner.startAutoScroll(4000);
        final List<String> jumpLists = bannerJump;
        topBanner.setOnPageClickListener(new AutoScrollViewPager.OnPageClickListener() {
            @Override
            public void onPageClick(AutoScrollViewPager autoScrollPager, int position) {
                // Pages with an empty href ignore taps; nothing is logged or opened.
                if (jumpLists != null && !TextUtils.isEmpty(jumpLists.get(position))) {
                    Map<String, String> map = new HashMap<>();
                    map.put("banner", jumpLists.get(position));
                    MobclickAgent.onEvent(getActivity(), "banner_statistics", map);
                    nativeActivity(getActivity(), jumpLists.get(position));
                }
            }
        });
    }

    /**
     * One top-up amount as sent by the server. prodStatus decides whether the item can be tapped,
     * and prodCheck marks the preselected one.
     */
    private class Denomination {
        private int prodStatus;//1可以点击2不能点击

        public int getProdStatus() {
            return prodStatus;
        }

        public void setProdStatus(int prodStatus) {
            this.prodStatus = prodStatus;
        }

        public int getProdCheck() {
            return prodCheck;
        }

        public void setProdCheck(int prodCheck) {
            this.prodCheck = prodCheck;
        }

        public String getProdTitle() {
            return prodTitle;
        }

        public void setProdTitle(String prodTitle) {
            this.prodTitle = prodTitle;
        }

        private int prodCheck;//1选中其他0不选中

        public String getProdContent() {
            return prodContent;
        }

        public void setProdContent(String prodContent) {
            this.prodContent = prodContent;
        }

        private String prodTitle;
        private String prodContent;//话费
        private String prodId;

        public String getProdId() {
            return prodId;
        }

        public void setProdId(String prodId) {
            this.prodId = prodId;
        }

        /**
         * Parses each array element into a new Denomination. opt* getters turn missing keys into
         * "" or 0, so an entry without prodStatus is drawn disabled and one without prodCheck is
         * unchecked.
         */
        public ArrayList<Denomination> setData(JSONArray array) {
            ArrayList<Denomination> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                Denomination denomination = new Denomination();
                JSONObject obj = array.optJSONObject(i);
                denomination.setProdTitle(obj.optString("prodTitle"));
                denomination.setProdContent(obj.optString("prodContent"));
                denomination.setProdId(obj.optString("prodId"));
                denomination.setProdCheck(obj.optInt("prodCheck"));
                denomination.setProdStatus(obj.optInt("prodStatus"));
                list.add(denomination);
            }
            return list;
        }

        /**
         * prodId is not part of this text.
         */
        @Override
        public String toString() {
            return "Denomination{" +
                    "prodStatus=" + prodStatus +
                    ", prodCheck=" + prodCheck +
                    ", prodTitle='" + prodTitle + '\'' +
                    ", prodContent='" + prodContent + '\'' +
                    '}';
        }
    }
}
