/*
 * Drives a mobile top-up screen where the user enters a phone number, picks a package from a grid,
 * optionally applies a coupon and submits an order. onViewCreated binds the views, wires the
 * listeners and loads the generic package list and banners through the app's API object. When the
 * text watcher sees a full-length number, queryPhoneFlow replaces the grid with number-specific
 * packages and then loadCoupons auto-picks a coupon. The fields coupons, selectedCoupon and
 * feeText hold that state between callbacks. submitOrder sends the current choice and routes
 * either to payment selection or, for a zero fee, straight to the result screen.
 */
package com.dorvevik.mind.Ui.goods;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.Api.ApiCallbackListener;
import com.dorvevik.mind.Api.model.ChargeData;
import com.dorvevik.mind.Api.model.Error;
import com.dorvevik.mind.Api.model.MobileCoupon;
import com.dorvevik.mind.Api.model.PhoneFee;
import com.dorvevik.mind.MindApplication;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.SupportBaseFragment;
import com.dorvevik.mind.Ui.PassPort.LoginActivity;
import com.dorvevik.mind.adapter.ImagePagerAdapter;
import com.dorvevik.mind.adapter.PhoneFeeAdapter;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.dao.DBUser;
import com.dorvevik.mind.widget.Banner.AutoScrollViewPager.AutoScrollViewPager;
import com.dorvevik.mind.widget.Banner.ViewPageIondicator.CirclePageIndicator;
import com.dorvevik.mind.widget.GridViewForScrollView;
import com.dorvevik.mind.wxapi.WXPayEntryActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChargeFragment extends SupportBaseFragment implements View.OnClickListener {

    AutoScrollViewPager bannerPager;
    CirclePageIndicator bannerIndicator;
    ImagePagerAdapter bannerAdapter;
    EditText phoneEdit;
    ImageView contactButton;
    ImageView arrowIcon;
    TextView addressText;
    TextView symbolText;
    TextView feeText;
    TextView tipsText;
    TextView couponNumText;
    TextView couponResultText;
    GridViewForScrollView gridView;
    PhoneFeeAdapter feeAdapter;
    Button submitButton;
    RelativeLayout couponLayout;

    MindApplication app;

    /**
     * Response from loadFlowData; the banner click handler and getRuleUrl read it, so both see
     * nothing useful until that request succeeds.
     */
    PhoneFee phoneFee;
    /**
     * Number supplied through setPendingPhone before the package list arrives; loadFlowData writes
     * it into phoneEdit once the list is shown.
     */
    String pendingPhone;
    ChargeCenterActivity activity;

    Drawable clearIcon;
    InputMethodManager inputMethodManager;

    /**
     * Coupons fetched for the current number and package; null means none are loaded, and the
     * coupon row click then does nothing.
     */
    List<MobileCoupon.ListBean> coupons = null;

    /**
     * Position of the chosen coupon in the picker list, -1 when none; it is passed to the picker
     * as a string and read back from its result.
     */
    int selectedCouponIndex = -1;
    /**
     * Coupon whose discount applyCoupon subtracts from the package price and whose id submitOrder
     * sends.
     */
    MobileCoupon.ListBean selectedCoupon = null;

    /**
     * Used to switch the currency symbol, fee text and submit button together, so that they always
     * look active or inactive as a group.
     */
    private void setViewsEnabled(boolean enabled, View... views) {
        for (View v : views) {
            v.setEnabled(enabled);
        }
    }

    /**
     * Starts by disabling the fee views and showing 0.0, so no stale price stays submittable while
     * the number-specific list is loading.
     */
    private void queryPhoneFlow(String phoneStr) {
        setViewsEnabled(false, symbolText, feeText, submitButton);
        feeText.setText("0.0");
        // The API receives the bare digits; the edit text holds the spaced form.
        final String input_phone = phoneStr.replace(" ", "");
        if (app != null) {
            String name = null;
            // A logged-out user is queried with a null name instead of the stored one.
            if (isUserLoggedIn())
                name = getDbUser().getName();
            app.api.getPhoneFlowList(getContext(), name, input_phone, null, new ApiCallbackListener<PhoneFee>() {
                @Override
                public void onSuccess(PhoneFee obj) {
                    if (obj != null) {
                        // The number-specific list replaces the generic one from loadFlowData, and
                        // the operator address appears under the number.
                        feeAdapter.setItems(obj.getList());
                        addressText.setText(obj.getAddress());
                        addressText.setEnabled(true);
                        // Price and coupons are loaded only when the adapter reports a selected
                        // package whose status is true; otherwise the views stay disabled from the
                        // first step.
                        PhoneFee.ListBean bean = feeAdapter.getSelectedBean();
                        if (bean != null && bean.isStatus()) {
                            setViewsEnabled(true, symbolText, feeText, submitButton);
                            feeText.setText("" + bean.getPrice());
                            if (!TextUtils.isEmpty(input_phone)) {
                                loadCoupons(input_phone);
                            }
                        }
                    }
                }

                @Override
                public void onFalure(Error error) {
                    // Status -1 is shown as a toast with the server message; any other failure
                    // status puts the prompt to check the number into the address line.
                    if (error.getStatus() != -1) {
                        addressText.setEnabled(false);
                        addressText.setText("请核对手机号码");
                    } else {
                        showToast(error.getMsg());
                    }
                }
            });
        }
    }

    /**
     * Clears the old list and choice first, so a failed or empty fetch leaves no earlier coupon
     * applied. Nothing is fetched unless the user is logged in, a stored user with a non-empty
     * name exists and a package is selected.
     */
    private void loadCoupons(String phone) {
        coupons = null;
        selectedCoupon = null;
        selectedCouponIndex = -1;
        if (isUserLoggedIn()) {
            String phoneStr = phone.replace(" ", "");
            PhoneFee.ListBean bean = feeAdapter.getSelectedBean();
            DBUser dbUser = getDbUser();
            if (dbUser != null) {
                String token = dbUser.getName();
                if (!TextUtils.isEmpty(token) && bean != null) {
                    app.api.getMobileCouponList(getContext(), token, phoneStr, bean.getId(), new ApiCallbackListener<MobileCoupon>() {
                        @Override
                        public void onSuccess(MobileCoupon obj) {
                            if (obj != null) {
                                // Each successful coupon response carries a token that is stored
                                // through AuthUtil for the current user.
                                AuthUtil.saveToken(getContext(), obj.getToken(), getDbUser());
                                coupons = obj.getList();
                                // With coupons, the count and arrow appear and the label reads the
                                // coupon-count string; otherwise both are hidden and the no-coupon
                                // string is shown.
                                if (coupons != null && coupons.size() > 0) {
                                    couponNumText.setText("" + obj.getList().size());
                                    couponNumText.setVisibility(View.VISIBLE);
                                    arrowIcon.setVisibility(View.VISIBLE);
                                    couponResultText.setText(getResources().getString(R.string.chargeCenter_tv_numcoupon));
                                } else {
                                    couponNumText.setVisibility(View.GONE);
                                    arrowIcon.setVisibility(View.GONE);
                                    couponResultText.setText(getResources().getString(R.string.chargeCenter_tv_nocoupon));
                                }

                                // Auto-pick: the running pick starts at the first coupon and moves
                                // to any coupon whose par value is at least its own, once both end
                                // times parse; a ParseException keeps the current pick. Example:
                                // par values 5, 10, 10 end with the third coupon. applyCoupon then
                                // lowers the shown fee.
                                if (coupons != null && coupons.size() > 0) {
                                    MobileCoupon.ListBean bean = coupons.get(0);
                                    for (int i = 0; i < coupons.size(); i++) {
                                        if (coupons.get(i).getPar_value() >= bean.getPar_value()) {
                                            Date date;
                                            Date data_cur;
                                            try {
                                                date = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(coupons.get(i).getEnd_time()));
                                                long seconds = date.getTime();
                                                data_cur = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(bean.getEnd_time()));
                                                long seconds_cur = data_cur.getTime();
                                                if (seconds_cur > seconds) {
                                                    bean = (coupons.get(i).getId() < bean.getId() ? coupons.get(i) : coupons.get(i));
                                                } else {
                                                    bean = coupons.get(i);
                                                }
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    selectedCoupon = bean;
                                    applyCoupon();
                                }
                            }
                        }

                        @Override
                        public void onFalure(Error error) {
                            showToast(error.getMsg());
                        }
                    });
                }
            }
        }
    }

    /**
     * Must run after feeAdapter is created, since it registers a listener on it, and before
     * loadFlowData, so the watcher is in place when a pending number is written.
     */
    private void bindListeners() {
        bannerPager.setOnPageClickListener(new AutoScrollViewPager.PageClickListener() {
            @Override
            public void onPageClick(AutoScrollViewPager pager, int position) {
                // Banner positions line up with the ad list because loadFlowData builds the pager
                // images from that same list in order.
                PhoneFee.AdListBean adListBean = phoneFee.getAd_list().get(position);
                String remote_url = adListBean.getUrl();
                if (!TextUtils.isEmpty(remote_url)) {
                    Map<String, String> map = new HashMap<>();
                    map.put("banner", remote_url);
                    // Each banner tap with a non-empty link is reported to Umeng under the
                    // banner_statistics event, with the link as its value, before the link is
                    // opened.
                    MobclickAgent.onEvent(getContext(), "banner_statistics", map);
                    startNativeActivity(getContext(), remote_url);
                }
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selection changes even for a package whose status is false; that case disables
                // submitting and clears all coupon state and labels.
                feeAdapter.selectItem(position);
                PhoneFee.ListBean bean = feeAdapter.getBean(position);
                if (bean.isStatus()) {
                    setViewsEnabled(true, symbolText, feeText, submitButton);
                    feeText.setText("" + bean.getPrice());
                    String phone = phoneEdit.getText().toString();
                    // Coupons are refetched for the newly chosen package whenever the field holds
                    // any text, not only a full-length number.
                    if (!TextUtils.isEmpty(phone))
                        loadCoupons(phone);
                } else {
                    setViewsEnabled(false, symbolText, feeText, submitButton);
                    feeText.setText("0.0");
                    coupons = null;
                    selectedCoupon = null;
                    selectedCouponIndex = -1;
                    couponNumText.setVisibility(View.GONE);
                    arrowIcon.setVisibility(View.GONE);
                    couponResultText.setText(getResources().getString(R.string.chargeCenter_tv_nocoupon));
                }
            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field restores the contact icon; onClick reads the same emptiness
                // to choose between picking a contact and clearing the text.
                if (TextUtils.isEmpty(s)) {
                    contactButton.setImageResource(R.mipmap.edit_address_user_bg);
                    addressText.setText("");
                    resetFee();
                } else {
                    // With text present, the contact button shows the clear icon.
                    contactButton.setImageDrawable(clearIcon);
                    // 13 characters: an 11-digit number with two separating spaces
                    if (s.toString().length() == 13) {
                        // The keyboard is hidden before the lookup starts, so the package grid is
                        // visible when the results arrive.
                        inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                        queryPhoneFlow(s.toString());
                    } else {
                        // Every other length, such as a partly typed or over-long number, drops
                        // any selection and price.
                        resetFee();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        feeAdapter.setOnSelectListener(new PhoneFeeAdapter.OnSelectListener() {
        });

        // One onClick handles all three views and switches on their ids.
        contactButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
    }

    /**
     * Returns the screen to its no-selection state. selectedCoupon and selectedCouponIndex are
     * left as they are; loadCoupons clears them before its next fetch.
     */
    private void resetFee() {
        feeAdapter.clearSelection();
        couponNumText.setVisibility(View.GONE);
        arrowIcon.setVisibility(View.GONE);
        couponResultText.setText(getResources().getString(R.string.chargeCenter_tv_nocoupon));
        setViewsEnabled(false, symbolText, feeText, submitButton);
        feeText.setText("0.0");
        coupons = null;
    }

    /**
     * Expects selectedCoupon and a selected package to exist. It shows the coupon name in place of
     * the count and writes the reduced price to feeText, which submitOrder later reads as the
     * amount to pay.
     */
    private void applyCoupon() {
        couponNumText.setVisibility(View.GONE);
        couponResultText.setText(selectedCoupon.getName());
        PhoneFee.ListBean bean = feeAdapter.getSelectedBean();
        // The fee never goes below zero. Example: price 20 with discount 5 shows 15.0, while
        // discount 25 shows 0.0.
        if (selectedCoupon.getDiscount() >= bean.getPrice())
            feeText.setText("0.0");
        else {
            double fee = bean.getPrice() - selectedCoupon.getDiscount();
            feeText.setText("" + fee);
        }
    }

    /**
     * Loads the number-independent package list, banners and tips when the view is created.
     */
    private void loadFlowData() {
        if (app != null) {
            app.api.getFlowList(getContext(), new ApiCallbackListener<PhoneFee>() {
                @Override
                public void onSuccess(PhoneFee obj) {
                    if (obj != null) {
                        phoneFee = obj;

                        List<PhoneFee.AdListBean> banners = obj.getAd_list();
                        // Only image links go to the pager adapter; the link for each page is
                        // looked up by position on click.
                        if (banners != null) {
                            List<String> bannerLinks = new ArrayList<String>();
                            for (PhoneFee.AdListBean adListBean : banners) {
                                bannerLinks.add(adListBean.getImg());
                            }
                            bannerAdapter.setImages(bannerLinks);
                            bannerPager.refreshPages();
                        }

                        feeAdapter.setItems(obj.getList());
                        String tips = obj.getTips();
                        // The tips line is made visible only when the response has non-empty tips.
                        if (!TextUtils.isEmpty(tips)) {
                            tipsText.setVisibility(View.VISIBLE);
                            tipsText.setText(tips);
                        }
                        //选择的参数不为空
                        if (!TextUtils.isEmpty(pendingPhone)) {
                            // Setting the text fires the watcher, so a 13-character pending number
                            // goes straight into queryPhoneFlow.
                            phoneEdit.setText(pendingPhone);
                        }
                    }
                }

                @Override
                public void onFalure(Error error) {
                    showToast(error.getMsg());
                }
            });
        }
    }

    /**
     * 提交订单 下单然后支付
     */
    private void submitOrder() {
        String phone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showToast("请填写手机号码");
            return;
        }

        // Spaces are stripped before checking for exactly 11 characters; the empty check above
        // gives its own message.
        String phoneStr = phone.replace(" ", "");
        if (phoneStr.length() != 11) {
            showToast("手机号码填写有误");
            return;
        }

        final PhoneFee.ListBean selected = feeAdapter.getSelectedBean();
        if (selected == null) {
            showToast("请选择充值套餐");
            return;
        }

        Map<String, String> params = new HashMap<>();
        // The stored user's name is sent under the token key, as in the coupon requests.
        params.put("token", getDbUser().getName());
        params.put("mobile", phoneStr);
        params.put("id", "" + selected.getId());
        // Without a coupon the order carries coupon_id 0.
        if (selectedCoupon != null)
            params.put("coupon_id", "" + selectedCoupon.getId());
        else
            params.put("coupon_id", "" + 0);
        // Order type and source are fixed numbers that the server reads.
        params.put("source", "2");
        app.api.buildFlowOrder(getContext(), params, new ApiCallbackListener<ChargeData>() {
            @Override
            public void onSuccess(ChargeData obj) {
                if (obj != null) {
                    // The amount comes from the text on screen, so it already includes the coupon
                    // discount applyCoupon wrote there, or is 0.0.
                    float money = Float.parseFloat(feeText.getText().toString());
                    // A positive amount goes to payment selection with two decimals, so 15.0 is
                    // passed as 15.00.
                    if (money > 0) {
                        startActivityWithAnim(new Intent(getContext(), PaySelActivity.class)
                                .putExtra("oid", "" + obj.getId())
                                .putExtra("order_type", 2)
                                .putExtra("money", String.format("%.2f", money)));
                    } else {
                        // A free order skips payment: a description built from address and package
                        // name is saved under Goods_name in GoodsInfo, the result screen opens and
                        // the host activity is backed out of.
                        SharedPreferences goodsInfo = getContext().getSharedPreferences("GoodsInfo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = goodsInfo.edit();
                        String goods_info = addressText.getText().toString() + " 流量充值 " + selected.getName() + "元";
                        edit.putString("Goods_name", goods_info);
                        edit.commit();
                        startActivityWithAnim(new Intent(getContext(), WXPayEntryActivity.class));
                        activity.onBackPressed();
                    }
                }
            }

            @Override
            public void onFalure(Error error) {
                showToast(error.getMsg());
            }
        });
    }

    /**
     * Returns null until loadFlowData has stored a response.
     */
    public String getRuleUrl() {
        return (phoneFee != null) ? phoneFee.getRule_url() : null;
    }

    /**
     * Safe to call before the view exists; the value is applied after the package list loads.
     */
    public void setPendingPhone(String pendingPhone) {
        this.pendingPhone = pendingPhone;
    }

    /**
     * Needs onViewCreated to have run, since it writes to phoneEdit directly and so triggers the
     * text watcher.
     */
    public void setPhoneNum(String phoneNum) {
        phoneEdit.setText(phoneNum);
    }

    /**
     * 刷新流量券
     */
    public void refreshCoupons() {
        // Used after returning from login. Unlike loadCoupons it keeps the current choice until
        // the new result is checked.
        String phone = phoneEdit.getText().toString();
        if (!TextUtils.isEmpty(phone) && isUserLoggedIn()) {
            String phoneStr = phone.replace(" ", "");
            PhoneFee.ListBean bean = feeAdapter.getSelectedBean();
            DBUser dbUser = getDbUser();
            if (dbUser != null) {
                String token = dbUser.getName();
                if (!TextUtils.isEmpty(token) && bean != null) {
                    app.api.getMobileCouponList(getContext(), token, phoneStr, bean.getId(), new ApiCallbackListener<MobileCoupon>() {
                        @Override
                        public void onSuccess(MobileCoupon obj) {
                            if (obj != null) {
                                AuthUtil.saveToken(getContext(), obj.getToken(), getDbUser());
                                List<MobileCoupon.ListBean> result = obj.getList();

                                // When the previously chosen coupon is still in the fresh result,
                                // the list and labels are left as they were; otherwise the result
                                // replaces the list and the labels are redrawn.
                                boolean contain_old = false;
                                if (selectedCoupon != null && result != null) {
                                    for (MobileCoupon.ListBean data : result) {
                                        if (data.getId() == selectedCoupon.getId()) {
                                            contain_old = true;
                                        }
                                    }
                                }

                                if (!contain_old) {
                                    coupons = result;

                                    if (coupons != null && coupons.size() > 0) {
                                        couponNumText.setText("" + obj.getList().size());
                                        couponNumText.setVisibility(View.VISIBLE);
                                        arrowIcon.setVisibility(View.VISIBLE);
                                        couponResultText.setText(getResources().getString(R.string.chargeCenter_tv_numcoupon));
                                    } else {
                                        couponNumText.setVisibility(View.GONE);
                                        arrowIcon.setVisibility(View.GONE);
                                        couponResultText.setText(getResources().getString(R.string.chargeCenter_tv_nocoupon));
                                    }
                                }
                                // The same auto-pick as in loadCoupons then runs on whichever list
                                // is now held and applies its choice.
                                if (coupons != null && coupons.size() > 0) {
                                    MobileCoupon.ListBean bean = coupons.get(0);
                                    for (int i = 0; i < coupons.size(); i++) {
                                        if (coupons.get(i).getPar_value() >= bean.getPar_value()) {
                                            Date date;
                                            Date data_cur;
                                            try {
                                                date = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(coupons.get(i).getEnd_time()));
                                                long seconds = date.getTime();
                                                data_cur = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(bean.getEnd_time()));
                                                long seconds_cur = data_cur.getTime();
                                                if (seconds_cur > seconds) {
                                                    bean = (coupons.get(i).getId() < bean.getId() ? coupons.get(i) : coupons.get(i));
                                                } else {
                                                    bean = coupons.get(i);
                                                }
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    selectedCoupon = bean;
                                    applyCoupon();
                                }
                            }
                        }

                        @Override
                        public void onFalure(Error error) {
                            showToast(error.getMsg());
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; any other result code leaves the screen unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2012: // coupon picked
                    if (data != null) {
                        // The picker returns the position as a string, so Integer.parseInt throws
                        // a NumberFormatException if it is not a number.
                        selectedCouponIndex = Integer.parseInt(data.getStringExtra("position"));
                        String obj = data.getStringExtra("obj");
                        Gson gson = new Gson();
                        selectedCoupon = gson.fromJson(obj, MobileCoupon.ListBean.class);
                        // A null coupon from the picker's JSON clears the discount: the count
                        // label comes back and the full package price is shown again.
                        if (selectedCoupon != null)
                            applyCoupon();
                        else {
                            couponNumText.setVisibility(View.VISIBLE);
                            couponResultText.setText(getResources().getString(R.string.chargeCenter_tv_numcoupon));
                            feeText.setText("" + feeAdapter.getSelectedBean().getPrice());
                        }
                    }
                    break;
                case 10000: // returned from login
                    // Request code 10000 matches the login screen opened from the submit button,
                    // so coupons are fetched once the user may be logged in.
                    refreshCoupons();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sel_contact:
                // An empty field asks the host activity for a contact's number; otherwise the tap
                // clears the field, which resets the fee through the watcher.
                if (TextUtils.isEmpty(phoneEdit.getText().toString()))
                    activity.getPhoneNumForConstact();
                else
                    phoneEdit.setText("");
                break;
            case R.id.rl_coupon:
                // The picker gets the coupon list as JSON and the current index; request code 2012
                // leads its result into onActivityResult.
                if (coupons != null) {
                    Intent intent = new Intent(getContext(), OrderCouponActivity.class);
                    intent.putExtra("obj", new Gson().toJson(coupons));
                    intent.putExtra("position", "" + selectedCouponIndex);
                    startActivityForResultWithAnim(intent, 2012);
                }
                break;
            case R.id.btnSubmit://提交
                // Logged-out users are sent to login with request code 10000, so onActivityResult
                // refreshes coupons on return.
                if (isUserLoggedIn())
                    submitOrder();
                else {
                    startActivityWithAnimation(new Intent(getContext(), LoginActivity.class),
                            10000, 8);
                    showToast("请登录后进行充值");
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the view is bound in onViewCreated.
        return inflater.inflate(R.layout.fragment_phonefeecharge, null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            Log.i("fragment", "flow show");
            if (feeAdapter.getSelectedBean() != null) {

            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host must be a ChargeCenterActivity; the cast fails with a ClassCastException
        // otherwise, and onClick relies on it for contact lookup and backing out.
        activity = (ChargeCenterActivity) getActivity();
        bannerPager = (AutoScrollViewPager) view.findViewById(R.id.bannerAutoViewPager);
        bannerIndicator = (CirclePageIndicator) view.findViewById(R.id.bannerIndicator);
        phoneEdit = (EditText) view.findViewById(R.id.phoneNum);
        contactButton = (ImageView) view.findViewById(R.id.sel_contact);
        arrowIcon = (ImageView) view.findViewById(R.id.iv_right_arrow);
        addressText = (TextView) view.findViewById(R.id.tv_address);
        symbolText = (TextView) view.findViewById(R.id.tvRmbSybols);
        feeText = (TextView) view.findViewById(R.id.tvFee);
        tipsText = (TextView) view.findViewById(R.id.tv_tips);
        couponNumText = (TextView) view.findViewById(R.id.tv_coupon_num);
        couponResultText = (TextView) view.findViewById(R.id.tv_coupon_result);
        gridView = (GridViewForScrollView) view.findViewById(R.id.gridview);
        submitButton = (Button) view.findViewById(R.id.btnSubmit);
        couponLayout = (RelativeLayout) view.findViewById(R.id.rl_coupon);

        app = getMindApplication();
        float density = getResources().getDisplayMetrics().density;
        // setup banner
        bannerIndicator.setBackgroundColor(0x00000000);
        bannerIndicator.setRadius(3 * density);
        bannerIndicator.setPageColor(0x4C000000);
        bannerIndicator.setFillColor(0xFFFFFFFF);
        bannerIndicator.setStrokeColor(0x00000000);
        bannerIndicator.setStrokeWidth(0f * density);

        bannerAdapter = new ImagePagerAdapter();
        bannerPager.setAdapter(bannerAdapter);
        bannerPager.setScrollFactgor(1.0);
        bannerPager.setOffscreenPageLimit(4);
        bannerPager.startAutoScroll(4000);
        bannerIndicator.setViewPager(bannerPager);
        bannerIndicator.setSnap(true);

        //setup main
        feeAdapter = new PhoneFeeAdapter();
        gridView.setAdapter(feeAdapter);

        // The clear icon is loaded once here and swapped in by the watcher whenever the field has
        // text.
        clearIcon = ContextCompat.getDrawable(getContext(), R.mipmap.icon_search_close);
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Listeners are wired before loadFlowData, because its success path writes the pending
        // number and relies on the watcher to query it.
        bindListeners();
        loadFlowData();
    }
}
