/*
 * Drives a mobile top-up screen inside ChargeCenterActivity. loadChargeData fetches banners, plans
 * and tips, and once the phone field holds a full formatted number, loadPhoneFees reloads the
 * plans along with the number's address. Choosing an available plan enables payment, and
 * loadCoupons fetches the user's coupons, preselects one and has applyCoupon write the discounted
 * price. The coupons, selectedCoupon and selectedCouponIndex fields are shared by these steps, and
 * feeText's text also serves as the payable amount that submitOrder parses when routing the order.
 * The coupon picker and login screens report back through onActivityResult, which re-applies a
 * chosen coupon or refreshes the list.
 */
package com.dorvevik.mind.Ui.goods;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.widget.Button;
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
import com.dorvevik.mind.widget.EditText.PhoneInputEditText;
import com.dorvevik.mind.widget.GridViewForScrollView;
import com.dorvevik.mind.wxapi.WXPayEntryActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Must be hosted by a ChargeCenterActivity, because onViewCreated casts the host and both onClick
 * and handleOrder call back into it.
 */
public class PhoneFeeChargeFragment extends SupportBaseFragment implements View.OnClickListener {
    AutoScrollViewPager bannerPager;
    CirclePageIndicator bannerIndicator;
    PhoneInputEditText phoneInput;
    ImageView contactButton;
    ImageView couponArrow;
    TextView addressText;
    TextView currencySymbol;
    TextView feeText;
    TextView tipsText;
    TextView couponCountText;
    TextView couponResultText;
    GridViewForScrollView planGrid;
    Button submitButton;
    RelativeLayout couponLayout;

    ImagePagerAdapter bannerAdapter;
    PhoneFeeAdapter feeAdapter;
    MindApplication app;
    PhoneFee feeData;
    ChargeCenterActivity chargeActivity;
    Drawable clearIcon;
    InputMethodManager inputMethodManager;

    /**
     * Stays null until a coupon list arrives for the current number and plan. An empty list still
     * counts as loaded, so the coupon row will open the picker for it.
     */
    List<MobileCoupon.ListBean> coupons = null;
    /**
     * Position of the coupon last chosen in the picker, or -1 when none has been chosen. It is set
     * only from the picker's result and is handed back to the picker when it reopens.
     */
    int selectedCouponIndex = -1;
    /**
     * The coupon whose discount is currently applied to feeText. applyCoupon reads it and
     * submitOrder sends its id.
     */
    MobileCoupon.ListBean selectedCoupon = null;
    /**
     * Number to fill in once the initial charge data arrives. Setting it at that point fires the
     * phone watcher just as typing would.
     */
    String presetPhone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_phonefeecharge, null);
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This cast ties the fragment to ChargeCenterActivity; any other host fails here with a
        // ClassCastException.
        chargeActivity = (ChargeCenterActivity) getActivity();

        bannerPager = (AutoScrollViewPager)view.findViewById(R.id.bannerAutoViewPager);
        bannerIndicator = (CirclePageIndicator)view.findViewById(R.id.bannerIndicator);
        phoneInput = (PhoneInputEditText)view.findViewById(R.id.phoneNum);
        contactButton = (ImageView) view.findViewById(R.id.sel_contact);
        couponArrow = (ImageView) view.findViewById(R.id.iv_right_arrow);
        addressText = (TextView)view.findViewById(R.id.tv_address);
        currencySymbol = (TextView)view.findViewById(R.id.tvRmbSybols);
        feeText = (TextView)view.findViewById(R.id.tvFee);
        tipsText = (TextView) view.findViewById(R.id.tv_tips);
        couponCountText = (TextView) view.findViewById(R.id.tv_coupon_num);
        couponResultText = (TextView)view.findViewById(R.id.tv_coupon_result);
        planGrid = (GridViewForScrollView)view.findViewById(R.id.gridview);
        submitButton = (Button) view.findViewById(R.id.btnSubmit);
        couponLayout = (RelativeLayout) view.findViewById(R.id.rl_coupon);

        app = getMindApplication();

        // Density converts the 3dp indicator radius into pixels.
        float density = getResources().getDisplayMetrics().density;
        bannerIndicator.setBackgroundColor(Color.TRANSPARENT);
        bannerIndicator.setRadius(3 * density);
        bannerIndicator.setPageColor(0x4C000000);
        bannerIndicator.setFillColor(Color.WHITE);
        bannerIndicator.setStrokeColor(Color.TRANSPARENT);
        bannerIndicator.setStrokeWidth(0.0f);

        bannerAdapter = new ImagePagerAdapter();
        bannerPager.setAdapter(bannerAdapter);
        bannerPager.setScrollFactgor(1.0);
        bannerPager.setOffscreenPageLimit(4);
        bannerPager.startAutoScroll(4000);
        bannerIndicator.setViewPager(bannerPager);
        bannerIndicator.setSnap(true);

        feeAdapter = new PhoneFeeAdapter();
        planGrid.setAdapter(feeAdapter);

        clearIcon = ContextCompat.getDrawable(getContext(), R.mipmap.icon_search_close);
        inputMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Listeners are bound before loading so that the phone watcher is already attached when
        // loadChargeData writes presetPhone into the field.
        bindListeners();
        loadChargeData();
    }



    private void bindListeners() {
        bannerPager.setOnPageClickListener(new AutoScrollViewPager.PageClickListener() {
            @Override
            public void onPageClick(AutoScrollViewPager pager, int index) {
                // The page index maps directly onto the ad list, because loadChargeData built the
                // image list from that list in the same order.
                String url = feeData.getAd_list().get(index).getUrl();
                if (!TextUtils.isEmpty(url)) {
                    Map<String, String> customParams = new HashMap<String, String>();
                    customParams.put("banner", url);
                    // A non-empty url is logged to analytics under the banner parameter before the
                    // page is opened.
                    MobclickAgent.onEvent(getContext(), "banner_statistics", customParams);
                    startNativeActivity(getContext(), url);
                }
            }
        });

        planGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is updated before the bean is read, so getSelectedBean returns
                // this plan to loadCoupons and applyCoupon.
                feeAdapter.selectItem(position);
                PhoneFee.ListBean bean = feeAdapter.getBean(position);
                // An unavailable plan disables the price and submit views and drops every coupon
                // field, since coupons are fetched for a specific plan id.
                if (bean.isStatus()) {
                    setViewsEnabled(true, currencySymbol, feeText, submitButton);
                    feeText.setText("" + bean.getPrice());
                    String phoneNum = phoneInput.getText().toString();
                    // Coupons are fetched only when a number is present; loadCoupons also requires
                    // a logged-in user.
                    if (!TextUtils.isEmpty(phoneNum))
                        loadCoupons(phoneNum);
                } else {
                    setViewsEnabled(false, currencySymbol, feeText, submitButton);
                    feeText.setText("0.0");
                    coupons = null;
                    selectedCoupon = null;
                    selectedCouponIndex = -1;
                    couponCountText.setVisibility(View.GONE);
                    couponArrow.setVisibility(View.GONE);
                    couponResultText.setText(getResources().getString(R.string.chargeCenter_tv_nocoupon));
                }
            }
        });

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field, including through the contact button, swaps the icon back to
                // the contact picker and resets plan and coupon state.
                if (TextUtils.isEmpty(s)) {
                    contactButton.setImageResource(R.mipmap.edit_address_user_bg);
                    addressText.setText("");
                    resetCouponState();
                } else {
                    contactButton.setImageDrawable(clearIcon);
                    // a complete number is 11 digits plus two separating spaces
                    if (s.toString().length() == 13) {
                        // Hides the keyboard and queries plans for the number; loadPhoneFees
                        // strips the spaces itself.
                        inputMethodManager.hideSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        loadPhoneFees(s.toString());
                    } else {
                        // Any length other than 13 clears the plan selection and coupon labels,
                        // resets the amount and disables submit.
                        resetCouponState();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        feeAdapter.setOnSelectListener(new PhoneFeeAdapter.OnSelectListener() {

        });

        // All three views route to onClick, which switches on the view id.
        contactButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        couponLayout.setOnClickListener(this);
    }

    /**
     * Resets the plan selection, the coupon labels and the payable amount (to 0.0) and disables
     * submit. selectedCoupon and selectedCouponIndex are left as they are.
     */
    private void resetCouponState() {
        feeAdapter.clearSelection();
        couponCountText.setVisibility(View.GONE);
        couponArrow.setVisibility(View.GONE);
        couponResultText.setText(getResources().getString(R.string.chargeCenter_tv_nocoupon));
        setViewsEnabled(false, currencySymbol, feeText, submitButton);
        feeText.setText("0.0");
        coupons = null;
    }

    /**
     * Needs selectedCoupon to be set and a plan to be selected. The discount is subtracted from
     * the plan price and floored at zero: a price of 50 with a discount of 5 shows 45.0, and a
     * discount of 60 shows 0.0.
     */
    private void applyCoupon() {
        couponCountText.setVisibility(View.GONE);
        couponResultText.setText(selectedCoupon.getName());
        PhoneFee.ListBean bean = feeAdapter.getSelectedBean();
        if (selectedCoupon.getDiscount() >= bean.getPrice()) {
            feeText.setText("0.0");
        } else {
            double result = bean.getPrice() - selectedCoupon.getDiscount();
            feeText.setText("" + result);
        }
    }

    /**
     * Does nothing when the application is null, which leaves banners and plans empty.
     */
    private void loadChargeData() {
        if (app != null) {
            app.api.getFeesList(getContext(), new ApiCallbackListener<PhoneFee>(){

                @Override
                public void onSuccess(PhoneFee data) {
                    handleFees(data);
                }

                public void handleFees(PhoneFee fee) {
                    if (fee != null) {
                        // Kept for banner clicks and for getRuleUrl.
                        feeData = fee;
                        List<PhoneFee.AdListBean> banners = fee.getAd_list();
                        if (banners != null) {
                            List<String> images = new ArrayList<String>();
                            for (PhoneFee.AdListBean banner : banners)
                                images.add(banner.getImg());
                            bannerAdapter.setImages(images);
                            bannerPager.refreshPages();
                        }

                        feeAdapter.setItems(fee.getList());
                        String tips = fee.getTips();
                        if (!TextUtils.isEmpty(tips)) {
                            tipsText.setVisibility(View.VISIBLE);
                            tipsText.setText(tips);
                        }

                        if (!TextUtils.isEmpty(presetPhone)) {
                            // Setting the preset number after the plans arrive means the watcher
                            // runs loadPhoneFees on a filled adapter whenever the text is a
                            // complete 13-character number.
                            phoneInput.setText(presetPhone);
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

    private void loadPhoneFees(String phoneNumber) {
        // Payment stays disabled until the new plan list comes back with an available selection.
        setViewsEnabled(false, currencySymbol, feeText, submitButton);
        feeText.setText("0.0");
        final String phone = phoneNumber.replace(" ", "");
        if (app != null) {
            // Signed-out users still get plans. The stored user's name value is sent as the token
            // only when logged in.
            String token = isUserLoggedIn() ? getDbUser().getName() : null;
            app.api.getPhoneFeesList(getContext(), token, phone, null, new ApiCallbackListener<PhoneFee>() {
                @Override
                public void onSuccess(PhoneFee data) {
                    handleFees(data);
                }

                public void handleFees(PhoneFee fee) {
                    if (fee != null) {
                        feeAdapter.setItems(fee.getList());
                        addressText.setText(fee.getAddress());
                        addressText.setEnabled(true);
                        // If the adapter reports a selected, available plan after the new items
                        // are set, its price is shown and coupons are fetched for it.
                        PhoneFee.ListBean bean = feeAdapter.getSelectedBean();
                        if (bean != null && bean.isStatus()) {
                            setViewsEnabled(true, currencySymbol, feeText, submitButton);
                            feeText.setText("" + bean.getPrice());
                            if (!TextUtils.isEmpty(phone)) {
                                loadCoupons(phone);
                            }
                        }
                    }
                }

                @Override
                public void onFalure(Error error) {
                    // A status other than -1 is shown inline on the address line as a disabled
                    // hint; a status of -1 falls back to a toast of the server message.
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
     * Clears the coupon fields first, so an earlier coupon does not carry over to a new number or
     * plan.
     */
    private void loadCoupons(String phone) {
        coupons = null;
        selectedCoupon = null;
        selectedCouponIndex = -1;

        // The request needs a logged-in user with a non-empty name value and a selected plan,
        // whose id scopes the coupon list; otherwise nothing is fetched.
        if (isUserLoggedIn()) {
            final String phoneNum = phone.replace(" ", "");
            PhoneFee.ListBean bean = feeAdapter.getSelectedBean();
            DBUser user = getDbUser();
            if (user != null) {
                String token = user.getName();
                if (!TextUtils.isEmpty(token) && bean != null) {
                    app.api.getMobileCouponList(getContext(), token, phoneNum, bean.getId(), new ApiCallbackListener<MobileCoupon>() {
                        @Override
                        public void onSuccess(MobileCoupon data) {
                            handleCoupon(data);
                        }

                        public void handleCoupon(MobileCoupon mobileCoupon) {
                            if (mobileCoupon != null) {
                                // The response carries a token, which is stored for the current
                                // user before the list is used.
                                AuthUtil.saveToken(getContext(), mobileCoupon.getToken(), getDbUser());

                                coupons = mobileCoupon.getList();
                                if (coupons != null && coupons.size() > 0) {
                                    couponCountText.setVisibility(View.VISIBLE);
                                    couponArrow.setVisibility(View.VISIBLE);
                                    // The badge shows how many coupons came back.
                                    couponCountText.setText(mobileCoupon.getList().size() + "");
                                    couponResultText.setText(getResources().getString(R.string.chargeCenter_tv_numcoupon));
                                    couponResultText.setEnabled(true);
                                } else {
                                    couponCountText.setVisibility(View.GONE);
                                    couponArrow.setVisibility(View.GONE);
                                    couponResultText.setText(getResources().getString(R.string.chargeCenter_tv_nocoupon));
                                    couponResultText.setEnabled(false);
                                }

                                // preselect a coupon from the returned list
                                if (coupons != null && coupons.size() > 0) {
                                    // Starting from the first coupon, each coupon whose par value
                                    // is at least the current pick's replaces it once both end
                                    // times parse, whichever way they compare. The last coupon
                                    // with the highest par value therefore wins: par values 5, 10,
                                    // 10 pick the third. A failed parse leaves the pick unchanged.
                                    MobileCoupon.ListBean selected = coupons.get(0);
                                    for (int i = 0; i < coupons.size(); i++) {
                                        if (coupons.get(i).getPar_value() >= selected.getPar_value()) {
                                            try {
                                                long end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(coupons.get(i).getEnd_time()).getTime();
                                                long end_s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(selected.getEnd_time()).getTime();
                                                if (end_s > end) {
                                                    if (coupons.get(i).getId() < selected.getId()) {
                                                        selected = coupons.get(i);
                                                    } else {
                                                        selected = coupons.get(i);
                                                    }
                                                } else {
                                                    selected = coupons.get(i);
                                                }
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    // Applying it at once overwrites feeText with the discounted
                                    // price.
                                    selectedCoupon = selected;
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
     * Checks run in order: a non-empty number, exactly 11 digits once spaces are removed, then a
     * selected plan. Each failure shows a toast and stops.
     */
    private void submitOrder() {
        String phoneNum = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            showToast("请填写手机号码");
            return;
        }
        phoneNum = phoneNum.replace(" ", "");
        if (phoneNum.length() != 11) {
            showToast("手机号码填写有误");
            return;
        }
        final PhoneFee.ListBean selectedBean = feeAdapter.getSelectedBean();
        if (selectedBean == null) {
            showToast("请选择充值套餐");
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        // Reached only after onClick has checked login, so getDbUser is expected to return the
        // user here.
        params.put("token", getDbUser().getName());
        params.put("mobile", phoneNum);
        params.put("id", "" + selectedBean.getId());
        // coupon_id is sent as 0 when no coupon is applied.
        if (selectedCoupon != null) {
            params.put("coupon_id", "" + selectedCoupon.getId());
        } else {
            params.put("coupon_id", "0");
        }
        params.put("source", "2");
        app.api.buildFeesOrder(getContext(), params, new ApiCallbackListener<ChargeData>() {
            @Override
            public void onSuccess(ChargeData data) {
                handleOrder(data);
            }

            public void handleOrder(ChargeData order) {
                if (order != null) {
                    // The amount to pay is read back from feeText, so it reflects any applied
                    // coupon. That text must stay a plain number for parseFloat.
                    float total = Float.parseFloat(feeText.getText().toString());
                    if (total > 0) {
                        // A positive amount goes to payment selection, formatted to two decimals;
                        // for example, 45.0 becomes 45.00.
                        startActivityWithAnim(new Intent(getContext(), PaySelActivity.class)
                                .putExtra("oid", "" + order.getId())
                                .putExtra("order_type", 2)
                                .putExtra("money", String.format("%.2f", total)));
                    } else {
                        // An order fully covered by its coupon skips payment. A description built
                        // from the address text and the plan name is saved under GoodsInfo, the
                        // result screen opens directly and the charge screen closes.
                        SharedPreferences.Editor editor = getContext().getSharedPreferences("GoodsInfo", Context.MODE_PRIVATE).edit();
                        editor.putString("Goods_name", addressText.getText().toString() + " 话费充值" + " " + selectedBean.getName() + "元");
                        editor.commit();
                        startActivityWithAnim(new Intent(getContext(), WXPayEntryActivity.class));
                        chargeActivity.onBackPressed();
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
     * Applies one enabled state to every view passed in.
     */
    private void setViewsEnabled(boolean enabled, View... views) {
        for (View v : views)
            v.setEnabled(enabled);
    }

    public String getRuleUrl() {
        // Null until loadChargeData has succeeded.
        return feeData != null ? feeData.getRule_url() : null;
    }

    /**
     * Takes effect only if called before the initial charge data arrives, since it is read only at
     * that point.
     */
    public void setPresetPhone(String phone) {
        presetPhone = phone;
    }

    /**
     * Needs the view to exist. Setting the text runs the phone watcher just as typing would.
     */
    public void setPhoneNumber(String phoneNumber) {
        phoneInput.setText(phoneNumber);
    }

    /**
     * Unlike loadCoupons, this keeps the current coupon fields until the response arrives, then
     * reloads the list for the same number and plan.
     */
    public void refreshCoupons() {
        String phoneNum = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) return;

        if (isUserLoggedIn()) {
            phoneNum = phoneNum.replace(" ", "");
            PhoneFee.ListBean bean = feeAdapter.getSelectedBean();
            DBUser user = getDbUser();
            if (user != null) {
                String token = user.getName();
                if (!TextUtils.isEmpty(token) && bean != null) {
                    app.api.getMobileCouponList(getContext(), token, phoneNum, bean.getId(), new ApiCallbackListener<MobileCoupon>() {
                        @Override
                        public void onSuccess(MobileCoupon data) {
                            handleCoupon(data);
                        }

                        public void handleCoupon(MobileCoupon mobileCoupon) {
                            if (mobileCoupon != null) {
                                AuthUtil.saveToken(getContext(), mobileCoupon.getToken(), getDbUser());

                                List<MobileCoupon.ListBean> newCoupons = mobileCoupon.getList();
                                // true when the selected coupon is still in the new list
                                boolean couponsChanged = false;
                                if (selectedCoupon != null && newCoupons != null) {
                                    for (MobileCoupon.ListBean coupon : newCoupons)
                                        couponsChanged = coupon.getId() == selectedCoupon.getId() ? true : couponsChanged;
                                }

                                // When the applied coupon is still offered, the old list and
                                // labels are kept. Otherwise the new list replaces them and the
                                // badge and labels are rebuilt.
                                if (!couponsChanged) {
                                    coupons = newCoupons;
                                    if (coupons != null && coupons.size() > 0) {
                                        couponCountText.setText(mobileCoupon.getList().size() + "");
                                        couponCountText.setVisibility(View.VISIBLE);
                                        couponArrow.setVisibility(View.VISIBLE);
                                        couponResultText.setText(getResources().getString(R.string.chargeCenter_tv_numcoupon));
                                    } else {
                                        couponCountText.setVisibility(View.GONE);
                                        couponArrow.setVisibility(View.GONE);
                                        couponResultText.setText(getResources().getString(R.string.chargeCenter_tv_nocoupon));
                                    }
                                }

                                // preselect a coupon from the current list
                                if (coupons != null && coupons.size() > 0) {
                                    // Same preselection as in loadCoupons, run on whichever list
                                    // is now current, so it replaces the applied coupon even when
                                    // that coupon was kept above.
                                    MobileCoupon.ListBean selected = coupons.get(0);
                                    for (int i = 0; i < coupons.size(); i++) {
                                        if (coupons.get(i).getPar_value() >= selected.getPar_value()) {
                                            try {
                                                long end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(coupons.get(i).getEnd_time()).getTime();
                                                long end_s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(selected.getEnd_time()).getTime();
                                                if (end_s > end) {
                                                    if (coupons.get(i).getId() < selected.getId()) {
                                                        selected = coupons.get(i);
                                                    } else {
                                                        selected = coupons.get(i);
                                                    }
                                                } else {
                                                    selected = coupons.get(i);
                                                }
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    selectedCoupon = selected;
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
        // Cancelled results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 2012 is the request code used when the coupon row opens the picker.
                case 2012:
                    if (data != null) {
                        // The picker returns the position as a string and the coupon as Gson JSON,
                        // mirroring what onClick sends it.
                        selectedCouponIndex = Integer.parseInt(data.getStringExtra("position"));
                        String serializedCoupon = data.getStringExtra("obj");
                        selectedCoupon = new Gson().fromJson(serializedCoupon, MobileCoupon.ListBean.class);
                        if (selectedCoupon != null) {
                            applyCoupon();
                        } else {
                            // With no coupon in the result, the count badge and the plan's full
                            // price are restored, while selectedCouponIndex keeps the returned
                            // position. A plan must be selected for the price lookup.
                            couponCountText.setVisibility(View.VISIBLE);
                            couponResultText.setText(getResources().getString(R.string.chargeCenter_tv_numcoupon));
                            feeText.setText("" + feeAdapter.getSelectedBean().getPrice());
                        }
                    }
                    break;
                case 10000:
                    // 10000 is the code passed when submit opens the login screen. After signing
                    // in, the coupons are refetched for the current number and plan.
                    refreshCoupons();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sel_contact:
                // The same button picks a contact when the field is empty and clears the field
                // otherwise, which in turn resets state through the watcher.
                if (TextUtils.isEmpty(phoneInput.getText().toString())) {
                    chargeActivity.getPhoneNumForConstact();
                } else {
                    phoneInput.setText("");
                }
                break;
            case R.id.btnSubmit:
                if (isUserLoggedIn()) {
                    submitOrder();
                } else {
                    // Signed-out users are sent to login instead of submitting.
                    startActivityWithAnimation(new Intent(getContext(), LoginActivity.class), 10000, 8);
                    showToast("请登录后进行充值");
                }
                break;
            case R.id.rl_coupon:
                // The picker opens only after a coupon list has been loaded, even an empty one. It
                // receives the list as JSON together with the last chosen position.
                if (coupons != null) {
                    Intent couponIntent = new Intent(getContext(), OrderCouponActivity.class);
                    couponIntent.putExtra("obj", new Gson().toJson(coupons));
                    couponIntent.putExtra("position", "" + selectedCouponIndex);
                    startActivityForResultWithAnim(couponIntent, 2012);
                }
                break;
        }
    }

}
