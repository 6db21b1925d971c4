/*
 * Lets the user pick home delivery or store pickup for one ItemGroup passed in as "shop", together
 * with a date and time, and hands the choice back to the caller. onCreate reads the extras.
 * updateShopView then fills both panels from the shop's current choice, wires the click listeners
 * and asks ApiClient for pickup shops and time slots. ShopCallback stores the slots in
 * shippingDates and may choose a lone store. The date rows open a TimeSlotDialog whose listeners
 * write shippingDate, shippingTime and the selected indices, and PickShopActivity's result sets
 * the pickup. Back, home and the confirm button all end in finishWithResult, which returns shop,
 * shippingDate and shippingTime.
 */
package com.dorvevik.mind;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.entity.CartItem3;
import com.dorvevik.mind.entity.ItemGroup;
import com.dorvevik.mind.entity.PickupInfo;
import com.dorvevik.mind.entity.ShippingDate;
import com.dorvevik.mind.entity.ShippingTime;
import com.dorvevik.mind.entity.TimeSlotGroup;
import com.dorvevik.mind.view.TimeSlotDialog;

import java.util.ArrayList;

public class ChooseDeliveryActivity extends BaseActivity {

    @BindView(R.id.checkbox_musthadreal)
    CheckBox cbSH;
    @BindView(R.id.checkbox_zhitihadreal)
    CheckBox cbZT;
    @BindView(R.id.edittext_musthadreal)
    TextView tvSHDate;
    @BindView(R.id.edittext_zhitistorename)
    TextView tvStoreName;
    @BindView(R.id.edittext_zhitistoreadress)
    TextView tvStoreAddress;
    @BindView(R.id.edittext_zhitihadreal)
    TextView tvZTDate;
    @BindView(R.id.relative_musthadreal)
    LinearLayout llSHDate;
    @BindView(R.id.relative_zhitiintername)
    LinearLayout llZTDate;
    @BindView(R.id.button_zhitishopname)
    RelativeLayout storeLayout;
    @BindView(R.id.panel_musthadreal)
    LinearLayout SHLayout;
    @BindView(R.id.panel_zhitiinter)
    LinearLayout ZTLayout;
    @BindView(R.id.llsh)
    LinearLayout ll_SH;
    @BindView(R.id.llzt)
    LinearLayout ll_ZT;
    @BindView(R.id.rlsh)
    LinearLayout SHContent;
    @BindView(R.id.rlzt)
    LinearLayout ZTContent;

    private int cityId;
    /**
     * The order group being edited. Its pickup is replaced in place by setPickup, and the same
     * object is returned by finishWithResult. If the intent has no "shop", updateShopView does
     * nothing and no listeners are set.
     */
    ItemGroup shop;
    ShippingDate shippingDate;
    ShippingTime shippingTime;
    /**
     * Null until ShopCallback's first success overload parses the response; showDatePicker does
     * nothing before then.
     */
    TimeSlotGroup shippingDates;
    /**
     * Both indices start at 0 and are kept between dialogs, so a reopened picker starts on the
     * last confirmed positions.
     */
    int selectedDateIndex;
    int selectedTimeIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chooseshippingstyle);
        ButterKnife.bind(this);
        setTitle("配送方式");
        // Defaults to -1 when the caller passes no city. The value is forwarded unchanged to
        // ApiClient.loadGroupPickupShops and to the pickup-store screen.
        cityId = getIntent().getIntExtra("cityId", -1);
        shop = (ItemGroup) getIntent().getSerializableExtra("shop");
        updateShopView();
    }

    public void updateShopView() {
        if (shop != null) {
            // Joins the shop's date and time text, e.g. date "Mon" and time "9-11" give "Mon
            // 9-11". With only a time the text is " 9-11", which is not empty and is still shown.
            StringBuilder dateTimeText = new StringBuilder();
            if (shop.getShippingDate() != null)
                dateTimeText.append(shop.getShippingDate().getText());
            if (shop.getShippingTime() != null)
                dateTimeText.append(" " + shop.getShippingTime().getText());

            // A delivery type of 0 preselects the delivery panel and 1 the pickup panel. Any other value
            // leaves both unchecked.
            if (shop.getDeliveryType() == 0) {
                if (!TextUtils.isEmpty(dateTimeText.toString()))
                    tvSHDate.setText(dateTimeText.toString());
                cbSH.setChecked(true);
                SHContent.setVisibility(View.VISIBLE);
            } else if (shop.getDeliveryType() == 1) {
                if (!TextUtils.isEmpty(dateTimeText.toString()))
                    tvZTDate.setText(dateTimeText.toString());
                cbZT.setChecked(true);
                ZTContent.setVisibility(View.VISIBLE);
            }
            // Seeds the selection from the shop, so makeChoose accepts an existing choice without
            // the picker being reopened.
            shippingDate = shop.getShippingDate();
            shippingTime = shop.getShippingTime();
            // Panel visibility depends on the first cart item's nested lists. If shop.getItems() is empty
            // or any link is missing, the exception is ignored and the panel keeps the visibility
            // the layout gave it.
            try {
                int mustHadRealNumber = shop.getItems().get(0).getDeliveryOptions().getKinds().getShipping().getOptions().size();
                SHLayout.setVisibility(mustHadRealNumber > 0 ? View.VISIBLE : View.GONE);
            } catch (Exception e) {
            }
            try {
                int zhitihadrealnumber = shop.getItems().get(0).getDeliveryOptions().getKinds().getPickup().getOptions().size();
                ZTLayout.setVisibility(zhitihadrealnumber > 0 ? View.VISIBLE : View.GONE);
            } catch (Exception e) {
            }
            // The store text starts as the prompt on each call; ShopCallback or onActivityResult
            // replaces it with a store name.
            tvStoreName.setText("请选择自提门店");
            llSHDate.setOnClickListener(new ShDateClickListener(this));
            llZTDate.setOnClickListener(new ZtDateClickListener(this));
            ll_SH.setOnClickListener(new ShClickListener(this));
            ll_ZT.setOnClickListener(new ZtClickListener(this));
            storeLayout.setOnClickListener(new StoreClickListener(this));
            // The callback's two success overloads handle the time slots and the shop list
            // separately.
            ApiClient.loadGroupPickupShops(cityId, shop.getItems(), new ShopCallback(this));
        }
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        VdsAgent.onOptionsItemSelected(this, item);
        boolean handled;
        // The toolbar home button returns the result the same way the back key does.
        if (item.getItemId() == android.R.id.home) {
            finishWithResult();
            handled = true;
            VdsAgent.handleClickResult(new Boolean(true));
        } else {
            handled = super.onOptionsItemSelected(item);
            VdsAgent.handleClickResult(new Boolean(handled));
        }
        return handled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key keeps the default finish from running without a result.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @OnClick(R.id.btnzhitiselected)
    public void makeChoose() {
        // Either value alone is enough; only when both are null does a toast keep the screen open.
        if (shippingDate != null || shippingTime != null)
            finishWithResult();
        else
            showShortToast("请先选择配送方式和时间");
    }

    public void finishWithResult() {
        Intent data = new Intent();
        data.putExtra("shop", shop);
        data.putExtra("shippingDate", shippingDate);
        data.putExtra("shippingTime", shippingTime);
        // RESULT_OK is sent even when date or time is still null, so the caller must check the
        // extras.
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * shop.getItems() must be non-empty. Only the first item's getGoodsIdAsInt() and getUnitId() go to the store picker.
     * Request code 1 matches the check in onActivityResult.
     */
    final void openPickShop() {
        CartItem3 firstItem = shop.getItems().get(0);
        Intent getShopIntent = new Intent(this, PickShopActivity.class);
        getShopIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        getShopIntent.putExtra("goodsId", firstItem.getGoodsIdAsInt());
        getShopIntent.putExtra("cityId", cityId);
        getShopIntent.putExtra("unitId", firstItem.getUnitId());
        startActivityForResult(getShopIntent, 1);
    }

    /**
     * Does nothing until shippingDates is set. When getDateTimes() is empty, a single column of
     * times is shown. Otherwise selectedDateIndex must lie within dates, because it picks the
     * second column's data.
     */
    final void showDatePicker() {
        if (shippingDates != null) {
            TimeSlotDialog dialog = new TimeSlotDialog(this, "选择时间");
            final ArrayList<ShippingDate> dates = shippingDates.getDates();
            ArrayList times = shippingDates.getSlots();
            // An empty getDateTimes() chooses mode 0, a single wheel of getSlots(). Otherwise mode
            // 1 shows the slots on the first wheel and the chosen date's getTimes() on the second.
            // In both modes a wheel index also reads getDates() at the same position.
            if (shippingDates.getDateTimes().size() == 0) {
                dialog.setMode(0);
                dialog.setSingleWheelItems(times, selectedDateIndex);
                dialog.setOnSingleSelectListener(new SingleDateListener(this, dates));
            } else {
                dialog.setMode(1);
                dialog.setFirstWheelItems(times, selectedDateIndex);
                dialog.setSecondWheelItems(dates.get(selectedDateIndex).getTimes(),
                        selectedTimeIndex);
                dialog.setOnFirstWheelChangedListener(new DateTimeSelectListener(this, dates, dialog));
                dialog.setOnTimeSlotSelectListener(new TimeSlotListener(this, times));
            }
            dialog.show();
        }
    }

    public void setSelectedDate(String date) {
        // Writes only into the checked panel; with neither checked the text goes nowhere. The
        // date-row listeners call choosePanel first, so one panel is checked when the picker
        // reports.
        if (cbSH.isChecked()) {
            tvSHDate.setText(date);
        }
        if (cbZT.isChecked()) {
            tvZTDate.setText(date);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from openPickShop. The "entity" extra is stored on shop, so
        // finishWithResult returns it.
        if (resultCode == RESULT_OK && requestCode == 1) {
            PickupInfo info = (PickupInfo) data.getSerializableExtra("entity");
            shop.setPickup(info);
            tvStoreName.setText(info.getDisplayName());
            tvStoreAddress.setText(info.getAddress());
        }
    }

    /** Shows one of the two panels (delivery or pickup) checked and the other closed. */
    final void choosePanel(boolean delivery) {
        // Sets one check box and clears the other, which setSelectedDate relies on to pick the
        // text view.
        cbSH.setChecked(delivery);
        cbZT.setChecked(!delivery);
        SHContent.setVisibility(delivery ? View.VISIBLE : View.GONE);
        ZTContent.setVisibility(delivery ? View.GONE : View.VISIBLE);
    }

    static class ShClickListener implements View.OnClickListener {
        final ChooseDeliveryActivity a;

        ShClickListener(ChooseDeliveryActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.choosePanel(true);
        }
    }

    static class ZtClickListener implements View.OnClickListener {
        final ChooseDeliveryActivity a;

        ZtClickListener(ChooseDeliveryActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.choosePanel(false);
        }
    }

    /** The delivery date row: opens the time picker. */
    static class ShDateClickListener implements View.OnClickListener {
        final ChooseDeliveryActivity a;

        ShDateClickListener(ChooseDeliveryActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            // Switching the panel before the picker opens makes setSelectedDate write into the
            // delivery date text.
            a.choosePanel(true);
            a.showDatePicker();
        }
    }

    /** The pickup date row: needs a store first. */
    static class ZtDateClickListener implements View.OnClickListener {
        final ChooseDeliveryActivity a;

        ZtDateClickListener(ChooseDeliveryActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            // The pickup panel is switched on before the picker opens, so the chosen time lands in
            // the pickup date text.
            a.choosePanel(false);
            a.showDatePicker();
        }
    }

    static class StoreClickListener implements View.OnClickListener {
        final ChooseDeliveryActivity a;

        StoreClickListener(ChooseDeliveryActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            // The pickup panel opens before the store picker, whose answer comes back in
            // onActivityResult.
            a.choosePanel(false);
            a.openPickShop();
        }
    }

    /**
     * The group's pickup shops and its time slots ({"items": [...], "slots"/dates/times}): the
     * slots feed the time picker; a single shop is chosen at once.
     */
    static class ShopCallback extends com.dorvevik.mind.api.ApiCallback {
        final ChooseDeliveryActivity a;

        ShopCallback(ChooseDeliveryActivity a) {
            this.a = a;
        }

        @Override
        public void success(int code, org.json.JSONObject data, org.json.JSONObject rawJson) {
            // The whole data object is parsed as a TimeSlotGroup with Gson; JSON fields that the
            // class does not declare are dropped.
            a.shippingDates = new com.google.gson.Gson().fromJson(data.toString(), TimeSlotGroup.class);
        }

        @Override
        public void success(Object obj) {
            ArrayList shops = (ArrayList) obj;
            // Only a list of exactly one store is chosen at once. An empty list or several stores
            // leave the prompt, and the user opens the store picker.
            if (shops != null && shops.size() == 1) {
                PickupInfo info = (PickupInfo) shops.get(0);
                a.shop.setPickup(info);
                a.tvStoreName.setText(info.getDisplayName());
                a.tvStoreAddress.setText(info.getAddress());
            }
        }

        @Override
        public void failure(int errorCode, String msg) {
            a.showShortToast(msg);
        }
    }


    /** One column: the chosen day is the delivery date. */
    static class SingleDateListener implements TimeSlotDialog.OnSingleSelectListener {
        final ChooseDeliveryActivity a;
        final ArrayList<ShippingDate> dates;

        SingleDateListener(ChooseDeliveryActivity a, ArrayList<ShippingDate> dates) {
            this.a = a;
            this.dates = dates;
        }

        @Override
        public void onSelected(int index) {
            a.selectedDateIndex = index;
            // The same index reads getSlots() and dates. A slot that is not a ShippingTime leaves
            // shippingTime as it was, and an index beyond dates leaves shippingDate as it was.
            Object slot = a.shippingDates.getSlots().get(index);
            if (slot instanceof ShippingTime) {
                a.shippingTime = (ShippingTime) slot;
            }
            if (index < dates.size()) {
                a.shippingDate = dates.get(index);
            }
            // The shown text is the ShippingTime's getText() or, for any other slot,
            // String.valueOf(slot).
            a.setSelectedDate(slot instanceof ShippingTime ? ((ShippingTime) slot).getText() : String.valueOf(slot));
        }
    }

    /** Two columns: turning the day refills the day's times. */
    static class DateTimeSelectListener implements TimeSlotDialog.OnFirstWheelChangedListener {
        final ChooseDeliveryActivity a;
        final ArrayList<ShippingDate> dates;
        final TimeSlotDialog dialog;

        DateTimeSelectListener(ChooseDeliveryActivity a, ArrayList<ShippingDate> dates, TimeSlotDialog dialog) {
            this.a = a;
            this.dates = dates;
            this.dialog = dialog;
        }

        @Override
        public void onFirstWheelChanged(int index) {
            // A new day resets the second wheel to its first time; selectedTimeIndex changes only
            // when the user confirms.
            dialog.setSecondWheelItems(dates.get(index).getTimes(), 0);
        }
    }

    /** Two columns confirmed: the day and its time are the delivery date and time. */
    static class TimeSlotListener implements TimeSlotDialog.OnTimeSlotSelectListener {
        final ChooseDeliveryActivity a;
        final ArrayList times;

        TimeSlotListener(ChooseDeliveryActivity a, ArrayList times) {
            this.a = a;
            this.times = times;
        }

        @Override
        public void onTimeSlotSelected(int firstIndex, int secondIndex) {
            a.selectedDateIndex = firstIndex;
            a.selectedTimeIndex = secondIndex;
            // firstIndex picks the date from getDates() and the slot from times. A slot index past
            // the end gives null, which leaves shippingTime unchanged.
            ShippingDate date = a.shippingDates.getDates().get(firstIndex);
            a.shippingDate = date;
            Object first = firstIndex < times.size() ? times.get(firstIndex) : null;
            if (first instanceof ShippingTime) {
                a.shippingTime = (ShippingTime) first;
            }
            // A second index past the day's times gives an empty time, e.g. "Mon " with a trailing
            // space. With times ["9-11", "14-16"] and index 1 the text is "Mon 14-16".
            String time = secondIndex < date.getTimes().size() ? date.getTimes().get(secondIndex) : "";
            a.setSelectedDate(date.getText() + " " + time);
        }
    }
}
