/*
 * Runs a mobile top-up screen: it loads a grid of recharge amounts and an ad banner from the
 * server, lets the user type a phone number or pick one from contacts, and asks the server which
 * amounts apply to that number before an order is placed. A text watcher keeps the number in a
 * spaced 3-4-4 layout and, once it reaches 13 characters, calls requesPostData, whose reply
 * replaces the amount list and sets ispay. The fields sel_money, prodId and all_price hold the
 * chosen amount; they are written both by the grid adapter while it draws the checked item and by
 * the server replies. The submit button sends an order only when ispay is true and the user is
 * logged in, then hands the order id to PaySelActivity.
 */
package com.dorvevik.mind.Ui.goods;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.PassPort.LoginActivity;
import com.dorvevik.mind.Ui.WebViewShow;
import com.dorvevik.mind.adapter.ImagePagerAdapter;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.widget.Banner.AutoScrollViewPager.AutoScrollViewPager;
import com.dorvevik.mind.widget.Banner.ViewPageIondicator.CirclePageIndicator;
import com.dorvevik.mind.widget.GridViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsVirtualDetailsActivity extends BaseFragmentActivity implements View.OnClickListener {

    GridViewForScrollView gridview;
    TextView tv_write_bill;
    Button tv_submit_bill;
    DenominationAdapter adapter = null;
    PayReq req;
    IWXAPI msgApi;
    int post_type = 0;
    TextView address, contact_name;
    ImageView sel_contact;
    /**
     * Content of the chosen amount, copied from prodContent; it is sent to the server as the price
     * parameter and is also part of the stored goods name.
     */
    String sel_money = "";
    /**
     * Product id of the chosen amount, sent as prodid when ordering.
     */
    String prodId = "";
    /**
     * Current amount entries, replaced wholesale by each list or segment reply; null until the
     * first reply arrives, so the adapter and grid clicks depend on requestData having succeeded.
     */
    ArrayList<Denomination> list;
    /**
     * Price string of the chosen amount; wherever it is formatted it must parse as a double, for
     * example 29.9 shows as 29.90.
     */
    String all_price = "";
    /**
     * Set true only when a segment reply holds exactly one valid checked amount; cleared whenever
     * the number is cleared or incomplete, and checked by the submit button.
     */
    boolean ispay = false;
    EditText phone_num;
    /**
     * Last phone text that reached the full 13-character formatted length; restored when input
     * grows past 13 characters.
     */
    String phone = "";

    /**
     * Recharge rules page address, taken from rule_url in the list reply.
     */
    String url = "";

    // 顶部广告条
    private RelativeLayout topBannerLayout;
    private AutoScrollViewPager topBanner;
    private ImagePagerAdapter topBannerAdapter;
    private CirclePageIndicator bannerIndicator; // 分页圆点指示器

    private void initView() {
        AppUtils.applyTypeface(this, (ViewGroup) getWindow().getDecorView());
        setCustomTitle("话费充值");
        find(R.id.title_bar).setBackgroundColor(ContextCompat
                .getColor(this, R.color.white));
        setLeftButton(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AppUtils.returnToMainOrFinish(GoodsVirtualDetailsActivity.this);
            }
        });
        // The right button opens the rules page in WebViewShow; url stays empty until the list
        // reply has set it.
        setRightButton("充值说明", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent bill = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("web_url", url);
                bundle.putString("web_title", "充值说明");
                bundle.putInt("flag", 1);
                bill.putExtras(bundle);
                bill.setClass(GoodsVirtualDetailsActivity.this, WebViewShow.class);
                startAnimatedActivity(bill, 1);
            }
        });

        gridview = (GridViewForScrollView) findViewById(R.id.gridview);
        tv_write_bill = (TextView) findViewById(R.id.tv_write_bill);
        tv_submit_bill = (Button) findViewById(R.id.tv_submit_bill);
        tv_submit_bill.setOnClickListener(this);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                //如果当前状态有效可以选择 添加点击状态
                //点击时状态只能为初始状态可以点击
                if (list.get(arg2).getProdStatus() == 1) {//无效不能选择
                    // Only entries with status 1 can be chosen. Every entry is unchecked first so
                    // at most one stays checked; the redraw then lets getView copy the new choice
                    // into sel_money, prodId and all_price.
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setProdCheck(0);
                    }
                    list.get(arg2).setProdCheck(1);
                    notify_apdater();
                }

            }
        });
        req = new PayReq();
        msgApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID", true); //微信支付
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        requestData();
        contactInit();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.virtual_charges);
        initView();
    }

    /**
     * 通讯录联系人
     */
    private void contactInit() {

        // The hint is wrapped in a 12dp AbsoluteSizeSpan so it renders smaller than typed text;
        // the true flag makes the size density-independent.
        SpannableString ss = new SpannableString("请选择或者填写充值号码");
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(12, true);
        ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        address = (TextView) findViewById(R.id.address);
        contact_name = (TextView) findViewById(R.id.contact_name);
        sel_contact = (ImageView) findViewById(R.id.sel_contact);
        phone_num = (EditText) findViewById(R.id.phone_num);
        phone_num.setHint(ss);
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The contact icon doubles as a clear button: with an empty field it opens the
                // contact picker under request code 2004, handled in onActivityResult; otherwise
                // it empties the field and resets the bill, button background, pending segment
                // request, ispay and carrier text.
                if (sel_contact == view) {
                    if (phone_num.length() == 0) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_PICK,
                                    ContactsContract.Contacts.CONTENT_URI);
                            startActivityForResult(intent, 2004);
                        } catch (Exception e) {
                            showToast("读取联系人失败");
                        }
                    } else {
                        phone_num.setText("");
                        tv_write_bill.setText("0.00");
                        sel_contact.setImageResource(R.mipmap.edit_address_user_bg);
                        tv_submit_bill.setBackgroundResource(R.drawable.but_background_gray);
                        ApiClient.cancelRequests("v1/fees/segment");
                        ispay = false;
                        address.setText("");
                    }
                }
            }
        };
        sel_contact.setOnClickListener(listener);
        // This prefill happens before the text watcher is attached, so this value is not
        // reformatted or looked up here.
        if (isLogin())
            phone_num.setText(getDbUser().getProfile().getPhone());
        phone_num.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence str, int start, int before, int count) {

                // A 15-character value starting with 86, such as 86138 1234 5678, has the country
                // prefix cut so 138 1234 5678 remains; setText re-enters this method with the
                // shorter text.
                if (str.length() == 15) {
                    if (str.length() >= 2) {
                        String phone1 = str.toString().substring(0, 2);
                        if (phone1.equals("86")) {
                            phone_num.setText(str.toString().substring(2, str.length()));
                        }
                    }
                }

                // Values longer than 13 characters are rejected in the else branch below by
                // restoring the last complete number kept in phone.
                if (str.length() <= 13) {
                    // Typing (before == 0) that brings the length to 3 or 8 appends the separating
                    // space and moves the cursor after it, so 138 becomes 138 followed by a space.
                    if ((before == 0 && str.toString().length() == 3)
                            || (before == 0 && str.toString().length() == 8)) {
                        String str1 = str.toString() + " ";
                        phone_num.setText(str1);
                        phone_num.setSelection(str1.length());
                    }

                    if (str.length() == 0) {
                        sel_contact.setImageResource(R.mipmap.edit_address_user_bg);
                    } else {
                        sel_contact.setImageResource(R.mipmap.goods_virtual_del);
                        StringBuilder stringBuilder = new StringBuilder();
                        // Rebuilds the text as 3-4-4 with spaces at positions 3 and 8. Traced for
                        // pasted 13812345678: at 1381 the builder has length 4 with no trailing
                        // space, so a space goes before the last char giving 138 1; at 138 12345
                        // (length 9) another is inserted, ending as 138 1234 5678, which is 13
                        // characters.
                        for (int index = 0; index < str.length(); index++) {
                            // 第3、8位原样复制，其他位置的空格忽略
                            if (index == 3 || index == 8 || str.charAt(index) != ' ') {
                                stringBuilder.append(str.charAt(index));
                                // 如果长度到达4或9，并且末尾不为空格，则在末尾字符前插入空格
                                if (stringBuilder.length() == 4 || stringBuilder.length() == 9) {
                                    if (stringBuilder.charAt(stringBuilder.length() - 1) != ' ') {
                                        stringBuilder.insert(stringBuilder.length() - 1, ' ');
                                    }
                                }
                            }
                        }

                        // 如果新复制的字符串和输入框不一致，覆盖
                        if (!stringBuilder.toString().equals(str.toString())) {

                            // 如果新字符串第start位是空格
                            int index = start + 1;
                            // The cursor normally lands after the edited character (start + 1); if
                            // that position now holds a space, typing skips past it and deleting
                            // steps back before it, and a one-character delete elsewhere also
                            // steps back one.
                            if (stringBuilder.charAt(start) == ' ') {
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
                            // setText re-enters this watcher with the rebuilt text, which then
                            // matches itself and is left alone.
                            phone_num.setText(stringBuilder.toString());
                            phone_num.setSelection(index);
                        }
                        // Thirteen characters means a full 11-digit number: the keyboard is hidden
                        // and the carrier and valid amounts are requested with the spaces removed.
                        if (phone_num.getText().length() == 13) {
                            phone = phone_num.getText().toString();
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(contact_name.getWindowToken(), 0);
                            requesPostData(
                                    phone_num.getText().toString().replaceAll(" ", ""), sel_money);
                            phone_num.setSelection(phone_num.getText().length());
                        } else {
                            // Any shorter number voids the bill and payment state and cancels an
                            // in-flight segment request by its tag, so the button stays grey until
                            // a complete number is looked up again.
                            tv_write_bill.setText("0.00");
                            contact_name.setText("");
                            ApiClient.cancelRequests("v1/fees/segment");
                            tv_submit_bill.setBackgroundResource(R.drawable.but_background_gray);
                            ispay = false;
                            address.setText("");
                        }
                    }

                } else {
                    phone_num.setText(phone);
                }


            }

            @Override
            public void beforeTextChanged(CharSequence str, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                Log.e("--afterTextChanged--", arg0.toString());

            }
        });
        sel_contact = ((ImageView) findViewById(R.id.sel_contact));
    }


    /**
     * Creates the adapter on first use, since list only exists after a reply; later calls just
     * redraw the grid.
     */
    private void notify_apdater() {
        if (adapter == null) {
            adapter = new DenominationAdapter();
            gridview.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    //充值面额，也用来解析面额列表
    private class Denomination {
        /**
         * 1 marks an amount that can be chosen; any other value, including 0 when the key is
         * missing, draws it disabled.
         */
        private int prodStatus;
        private String prodTitle;
        /**
         * 1 marks the chosen amount; the server can preset it and grid clicks change it.
         */
        private int prodCheck;
        private String prodContent;
        private String prodId;
        private String prodPrice;
        private String eventPrice;

        public int getProdStatus() {
            return prodStatus;
        }

        /**
         * Builds a new list with one entry per array element; missing string keys become empty
         * strings and missing ints become 0. The array must not be null, and each element is read
         * as a JSON object.
         */
        public ArrayList<Denomination> parseList(JSONArray arr) {
            ArrayList<Denomination> mList = new ArrayList<>();
            for (int i = 0; i < arr.length(); i++) {
                Denomination obj = new Denomination();
                JSONObject item = arr.optJSONObject(i);
                obj.setProdTitle(item.optString("prodTitle"));
                obj.setProdContent(item.optString("prodContent"));
                obj.setProdCheck(item.optInt("prodCheck"));
                obj.setProdStatus(item.optInt("prodStatus"));
                obj.setProdId(item.optString("prodId"));
                obj.setProdPrice(item.optString("prodPrice"));
                obj.setEventPrice(item.optString("eventPrice"));
                mList.add(obj);
            }
            return mList;
        }

        public void setProdStatus(int prodStatus) {
            this.prodStatus = prodStatus;
        }

        public void setProdTitle(String prodTitle) {
            this.prodTitle = prodTitle;
        }

        public int getProdCheck() {
            return prodCheck;
        }

        public void setProdCheck(int prodCheck) {
            this.prodCheck = prodCheck;
        }


        public void setProdContent(String prodContent) {
            this.prodContent = prodContent;
        }

        public String getProdTitle() {
            return prodTitle;
        }

        public void setProdId(String prodId) {
            this.prodId = prodId;
        }

        public String getProdContent() {
            return prodContent;
        }

        public void setProdPrice(String prodPrice) {
            this.prodPrice = prodPrice;
        }

        public String getProdId() {
            return prodId;
        }

        public void setEventPrice(String eventPrice) {
            this.eventPrice = eventPrice;
        }

        public String getProdPrice() {
            return prodPrice;
        }

        public String getEventPrice() {
            return eventPrice;
        }

        @Override
        public String toString() {
            return "Denomination{" +
                    "prodStatus=" + prodStatus +
                    ", prodCheck=" + prodCheck +
                    ", prodTitle='" + prodTitle + '\'' +
                    ", prodContent='" + prodContent + '\'' +
                    ", prodId='" + prodId + '\'' +
                    ", prodPrice='" + prodPrice + '\'' +
                    ", eventPrice='" + eventPrice + '\'' +
                    '}';
        }
    }


    /**
     * Grid adapter over list; each cell's view is reused through a holder kept in the view tag.
     */
    private class DenominationAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DenominationViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(GoodsVirtualDetailsActivity.this).inflate(
                        R.layout.virtual_details, null);
                holder = new DenominationViewHolder();
                holder.textView = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            } else {
                holder = (DenominationViewHolder) convertView.getTag();
            }
            // Drawing the checked, valid entry also stores its content, id and price in the
            // activity fields, so the current choice follows whatever getView last drew.
            Denomination obj = list.get(position);
            int prodStatus = obj.getProdStatus();
            int prodCheck = obj.getProdCheck();
            if (prodStatus == 1) {
                if (prodCheck == 1) {
                    holder.textView.setBackgroundResource(R.mipmap.pay_sel);
                    holder.textView.setTextColor(getResources().getColor(R.color.red));
                    holder.textView.setText(obj.getProdTitle());
                    sel_money = obj.getProdContent();
                    prodId = obj.getProdId();
                    all_price = obj.getProdPrice();
                    // With fewer than 11 digits the bill stays at 0.00; otherwise the price is
                    // shown with two decimals, so 49.8 appears as 49.80.
                    if (phone_num.getText().toString().replaceAll(" ", "").length() < 11) {
                        tv_write_bill.setText("0.00");
                    } else {
                        if (!TextUtils.isEmpty(all_price))
                            tv_write_bill.setText(String.format("%.2f", Double.parseDouble(all_price)));
                    }
                } else {
                    holder.textView
                            .setBackgroundResource(R.drawable.virtual_goods_item_backgrund_defualt);
                    holder.textView.setTextColor(getResources().getColor(R.color.tab_top_text_1));
                    holder.textView.setText(obj.getProdTitle());
                }
            } else {// 初始no时为无效状态
                holder.textView.setBackgroundResource(R.drawable.virtual_goods_item_backgrund_disable);
                holder.textView.setTextColor(getResources().getColor(R.color.gray));
                holder.textView.setText(obj.getProdTitle());
            }
            // When an event price exists, the text becomes event price, a space and the title: the
            // event price is red, the rest is struck through, and the text colour is reset, which
            // replaces the red of a checked cell.
            if (!TextUtils.isEmpty(obj.getEventPrice())) {
                String str = obj.getEventPrice() + " " + obj.getProdTitle();
                SpannableString msp = new SpannableString(str);
                msp.setSpan(new ForegroundColorSpan(0xffe13636), 0, obj.getEventPrice().length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                msp.setSpan(new StrikethroughSpan(), obj.getEventPrice().length(), str.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.textView.setText(msp);
                holder.textView.setTextColor(getResources().getColor(R.color.tab_top_text_1));
            }
            return convertView;
        }

        class DenominationViewHolder {
            public TextView textView;
        }

    }

    public void post_type(int type) {
        post_type = type;
    }


    /**
     * 取联系人返回值
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the contact picker started with code 2004 is handled; a cancelled pick is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 2004) {
            // managedQuery ties the cursor to the activity lifecycle; its first row is the picked
            // contact.
            Cursor cursor = managedQuery(data.getData(), null, null, null, null);
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                String name = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                getContactPhone(cursor, name);
            } else {
                showToast("无法读取通讯录");
            }
        }
    }

    /**
     * Valid numbers of the picked contact; cleared at the start of each pick.
     */
    private List<String> result = new ArrayList<String>();

    /**
     * 获取联系人电话号码
     */
    private void getContactPhone(Cursor cursor, String name) {

        // Numbers are collected only when HAS_PHONE_NUMBER is positive, by querying the phone
        // table with the contact's id.
        result.clear();
        if (cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {

            String ID = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            Cursor phones = getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + ID, null, null);

            if (phones.moveToFirst()) {
                while (!phones.isAfterLast()) {
                    String phone = phones.getString(phones
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    if (!TextUtils.isEmpty(phone)) {
                        // Each number is normalised: spaces and dashes are removed and only the
                        // last 11 characters kept, so +86 138-1234-5678 becomes 13812345678;
                        // numbers that AppUtils.isPhoneOrLandline rejects are dropped.
                        phone = phone.replaceAll(" ", "").replaceAll("-", "");
                        if (phone.length() > 11)
                            phone = phone.substring(phone.length() - 11);
                        if (AppUtils.isPhoneOrLandline(phone))
                            result.add(phone);
                    }
                    phones.moveToNext();
                }

                if (!phones.isClosed()) {
                    phones.close();
                }
            }

        }
        // Several valid numbers open a chooser, none gives a toast, and exactly one is filled
        // straight in. Either way the number is written as 3-4-rest with spaces, so an 11-digit
        // number becomes 13 characters and the phone watcher starts the segment lookup. The split
        // needs at least seven characters.
        if (result.size() > 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(GoodsVirtualDetailsActivity.this);
            final List<String> phones = new ArrayList<String>();
            phones.addAll(result);
            builder.setTitle("请选择一个号码")
                    .setItems(phones.toArray(new String[phones.size()]),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String phoneNum = phones.get(which);
                                    String phoneNumLight = phoneNum.substring(0, 3) + " "
                                            + phoneNum.substring(3, 7) + " "
                                            + phoneNum.substring(7, phoneNum.length());
                                    phone_num.setText(phoneNumLight);
                                }
                            }).create().show();
        } else if (result.size() == 0) {
            AppUtils.showToast("该手机号码格式不正确，请重新选择");
        } else {

            String phoneNum = result.get(0);
            String phoneNumLight = phoneNum.substring(0, 3) + " "
                    + phoneNum.substring(3, 7) + " "
                    + phoneNum.substring(7, phoneNum.length());
            phone_num.setText(phoneNumLight);
        }

    }


    @Override
    public void onClick(View v) {
        // Submitting does nothing until a segment reply has set ispay; a logged-out user is sent
        // to login with request code 10000 instead.
        if (tv_submit_bill == v) {
            if (ispay) {
                if (isLogin()) {
                    requesPostOrder();
                } else {
                    startAnimatedActivityForResult(new Intent(this, LoginActivity.class), 10000,
                            8);
                    showToast("请登录后进行充值");
                }
            }
        }
    }

    /**
     * 顶部广告条
     */
    private void initTopBanner(final JSONArray jsonAds) {
        // Views are looked up on every call, because this runs from each list reply.
        topBannerLayout = (RelativeLayout) findViewById(R.id.home_top_banner_layout);
        topBanner = (AutoScrollViewPager) findViewById(R.id.home_title_banner);
        bannerIndicator = (CirclePageIndicator) findViewById(R.id.home_banner_indicator);
        // A null or empty ad array hides the whole banner area.
        if (jsonAds == null || jsonAds.length() == 0) {
            topBannerLayout.setVisibility(View.GONE);
            return;
        } else {
            topBannerLayout.setVisibility(View.VISIBLE);
        }

        // The indicator dots get a 3dp radius, a translucent dark page colour and a white fill,
        // with no stroke or background.
        final float density = getResources().getDisplayMetrics().density;
        bannerIndicator.setBackgroundColor(0x0);
        bannerIndicator.setRadius(3 * density);
        bannerIndicator.setPageColor(0x4C000000);
        bannerIndicator.setFillColor(0xFFFFFFFF);
        bannerIndicator.setStrokeColor(0x0);
        bannerIndicator.setStrokeWidth(0);
        bannerIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }
        });

        // Images and links are added in pairs and only for entries with an Img value, so
        // urls.get(position) matches the clicked page.
        final List<String> resImg = new ArrayList<String>();
        final List<String> urls = new ArrayList<String>();

        for (int i = 0; i < jsonAds.length(); i++) {
            JSONObject jsonObject = jsonAds.optJSONObject(i);
            String imgKey = jsonObject.optString("Img");
            String url = jsonObject.optString("Url");
            if (!TextUtils.isEmpty(imgKey)) {
                resImg.add(imgKey);
                urls.add(url);
            }
        }
        topBannerAdapter = new ImagePagerAdapter(this, resImg);
        topBanner.setAdapter(topBannerAdapter);
        bannerIndicator.setViewPager(topBanner);
        bannerIndicator.setSnap(true);
        topBanner.setScrollFactgor((double) 5);
        topBanner.setOffscreenPageLimit(4);
        topBanner.startAutoScroll(4000);
        topBanner.setOnPageClickListener(new AutoScrollViewPager.PageClickListener() {
            @Override
            public void onPageClick(AutoScrollViewPager view, int position) {
                // A page with a link records a banner_statistics analytics event carrying the
                // link, then opens it through nativeActivity.
                if (!TextUtils.isEmpty(urls.get(position))) {
                    Map<String, String> value = new HashMap<String, String>();
                    value.put("banner", urls.get(position));
                    MobclickAgent.onEvent(GoodsVirtualDetailsActivity.this, "banner_statistics", value);
                    nativeActivity(GoodsVirtualDetailsActivity.this, urls.get(position));
                }
            }
        });

    }

    /**
     * 请求充值面额
     */
    private void requestData() {

        // Fetches amounts, the rules page address and ads from v1/fees/list, using the path as the
        // request tag; the progress bar is hidden on both success and error.
        showProgressBar();
        ApiClient.get(this, "v1/fees/list", false, "v1/fees/list", new RequestCallback() {

            @Override
            public void requestSuccess(JSONObject result) {
                hideProgressBar();
                int status = result.optInt("status");
                // Each reply is checked for an expired login and any returned token is saved for
                // the current user before the status is acted on.
                AuthUtil.logoutIfExpired(GoodsVirtualDetailsActivity.this, result);
                AuthUtil.saveTokenFromResponse(GoodsVirtualDetailsActivity.this, result,
                        getDbUser());
                if (status == 200) {
                    JSONObject data = result.optJSONObject("data");
                    if (data != null) {
                        url = data.optString("rule_url");
                        Denomination denomination = new Denomination();
                        list = denomination.parseList(data.optJSONArray("fees_list"));
                        // 上部广告信息
                        initTopBanner(data.optJSONArray("ad_list"));
                        notify_apdater();

                        // Counts valid checked entries; only when exactly one is preset and the
                        // user is logged in is the number filled and the segment request made,
                        // with the phone intent extra preferred over the profile mobile.
                        int sum_prodCheck = 0;

                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getProdStatus() == 1) {
                                if (list.get(i).getProdCheck() == 1) {
                                    sel_money = list.get(i).getProdContent();
                                    sum_prodCheck += 1;
                                }
                            }
                        }
                        if (sum_prodCheck == 1) {
                            if(isLogin()){
                                if(!TextUtils.isEmpty(getIntent().getStringExtra("phone"))){
                                    phone_num.setText(getIntent().getStringExtra("phone"));
                                    requesPostData(getIntent().getStringExtra("phone"), sel_money);
                                }else{
                                    phone_num.setText(getDbUser().getProfile().getMobile());
                                    requesPostData(getDbUser().getProfile().getMobile(), sel_money);
                                }
                            }
                        }
                    }
                } else {
                    // A non-200 reply still draws the list and banner when data is present, fills
                    // the number for a logged-in user and shows the message in the carrier line;
                    // it does not call requesPostData itself, though the text watcher may once the
                    // number is formatted to 13 characters.
                    JSONObject data = result.optJSONObject("data");
                    if (data != null) {
                        url = data.optString("rule_url");
                        Denomination denomination = new Denomination();
                        list = denomination.parseList(data.optJSONArray("fees_list"));
                        // 上部广告信息
                        initTopBanner(data.optJSONArray("ad_list"));
                        notify_apdater();
                        if(isLogin()) {
                            if(!TextUtils.isEmpty(getIntent().getStringExtra("phone"))){
                                phone_num.setText(getIntent().getStringExtra("phone"));
                            }else{
                                phone_num.setText(getDbUser().getProfile().getMobile());
                            }
                            address.setText(data.optString("msg"));
                        }

                    }
                }
            }

            @Override
            public void requestError(RequestError error) {
                hideProgressBar();
                showToast(error.toString());
            }
        });
    }

    /**
     * Asks v1/fees/segment for the number's province, carrier and valid amounts. The token is
     * added only when logged in, and price is the current choice's content, which may be empty.
     * The sel_money parameter shadows the field, so the field is written through the qualified
     * this.
     */
    private void requesPostData(String phoneNum, String sel_money) {
        Map<String, String> params = new HashMap<String, String>();
        if (isLogin()) {
            params.put("token", getDbUser().getToken());
        }
        params.put("mobile", phoneNum);
        params.put("price", sel_money);
        ApiClient.post2(this, "v1/fees/segment", false, "v1/fees/segment", params, new RequestCallback() {

            @Override
            public void requestError(RequestError arg0) {
                hideProgressBar();
                showToast(arg0.toString());
            }

            @Override
            public void requestSuccess(JSONObject result) {
                int status = result.optInt("status");
                AuthUtil.logoutIfExpired(GoodsVirtualDetailsActivity.this, result);
                AuthUtil.saveTokenFromResponse(GoodsVirtualDetailsActivity.this, result,
                        getDbUser());
                if (status == 200) {
                    JSONObject object = result.optJSONObject("data");
                    if (object != null) {
                        // The carrier line shows province and carrier type separated by a space;
                        // the reply must carry an address object.
                        address.setText(object.optJSONObject("address").optString("prodProvinceid")
                                + " " + object.optJSONObject("address").optString("prodIsptype"));
                        address.setTextColor(getResources().getColor(R.color.gray_text_color));

                        Denomination obj = new Denomination();
                        // The server list replaces the current one, so availability and
                        // preselection now follow this number.
                        list = obj.parseList(object.optJSONArray("list"));

                        int sum_prodCheck = 0;
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getProdStatus() == 1) {
                                if (list.get(i).getProdCheck() == 1) {
                                    all_price = list.get(i).getProdPrice();
                                    GoodsVirtualDetailsActivity.this.sel_money = list.get(i).getProdContent();
                                    prodId = list.get(i).getProdId();
                                    sum_prodCheck += 1;
                                    tv_write_bill.setText(String.format("%.2f", Double.parseDouble(all_price)));
                                }
                            }
                        }
                        // Payment is enabled only when exactly one valid checked entry came back;
                        // otherwise the bill is reset to 0.00.
                        if (sum_prodCheck == 1) {
                            tv_submit_bill.setBackgroundResource(R.drawable.but_background);
                            ispay = true;
                        } else {
                            tv_write_bill.setText("0.00");
                        }
                        notify_apdater();
                    }
                } else {
                    // On failure the server's message replaces the carrier line in a highlight
                    // colour.
                    address.setText(result.optString("msg"));
                    address.setTextColor(getResources().getColor(R.color.ScrollIndicatorView_selected));
                }
            }
        });

    }

    /**
     * Places the order on v1/fees/order with the token, the number's digits, the chosen product id
     * and pay_type 1; the token is read without a login check, so this runs only after onClick has
     * confirmed the login.
     */
    @SuppressWarnings("static-access")
    private void requesPostOrder() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", getDbUser().getToken());
        params.put("mobile", phone_num.getText().toString().replaceAll(" ", ""));
        params.put("prodid", prodId);
        params.put("pay_type", "1");
        ApiClient.post2(this, "v1/fees/order", false, "v1/fees/order", params, new RequestCallback() {

            @Override
            public void requestError(RequestError arg0) {
                hideProgressBar();
                showToast(arg0.toString());
            }

            @Override
            public void requestSuccess(JSONObject result) {
                int status = result.optInt("status");
                AuthUtil.logoutIfExpired(GoodsVirtualDetailsActivity.this, result);
                AuthUtil.saveTokenFromResponse(GoodsVirtualDetailsActivity.this, result,
                        getDbUser());
                if (status == 200) {
                    JSONObject object = result.optJSONObject("data");
                    if (object != null) {
                        // A goods name made of the carrier text, a label and the amount is saved
                        // under Goods_name in the GoodsInfo preferences; commit writes it
                        // synchronously before the next screen opens.
                        SharedPreferences sp = getSharedPreferences("GoodsInfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("Goods_name", address.getText().toString() + " 话费充值 " + sel_money + "元");
                        editor.commit();

                        // PaySelActivity receives the order id, order type 2 and the price
                        // formatted with two decimals, so all_price must parse as a number here.
                        startAnimatedActivity(new Intent(GoodsVirtualDetailsActivity.this,
                                PaySelActivity.class).putExtra("oid", object.optString("id") + "")
                                .putExtra("order_type", 2)
                                .putExtra("money", String.format("%.2f", Double.parseDouble(all_price))));
                    }
                }
            }
        });

    }


}
