/*
 * Edits the invoice wanted with an order: none, a paper invoice (kind 1 or 2) with a personal or
 * company title and an optional mailing address, or an electronic one (kind 3). onCreate keeps a
 * clone of the incoming item as originalItem and asks ApiClient for the kinds the goods offer.
 * InvoiceItemsCallback stores them in itemSource, picks the starting kind and calls updateView,
 * which shows or hides the title and address parts from invoiceKind and the offered types. Price
 * and summary are looked up by resolveKind. Saving checks the form and returns a new InvoiceItem;
 * leaving compares the form with originalItem and asks before discarding changes.
 */
package com.dorvevik.mind;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.entity.Address;
import com.dorvevik.mind.entity.InvoiceInfo;
import com.dorvevik.mind.entity.InvoiceItem;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.DialogUtils;
import com.dorvevik.mind.utils.StringUtils;

import java.util.ArrayList;

public class CompleteInvoiceActivity extends BaseActivity {

        /**
         * 1 and 2 count as paper (isNormalInvoice) and 3 as electronic; clicking the type text
         * toggles between a paper kind and 3.
         */
        int invoiceKind = 1;
        /**
         * consignee is the address passed in. address is the one the invoice goes to; updateView
         * sets it from consignee or the item, and the address picker can replace it.
         */
        private Address consignee, address;
        private int paddingDp = 5;
        private RadioButton personalRadio, companyRadio;
        /**
         * The offered invoice items from the server. It is null until InvoiceItemsCallback
         * succeeds, and while it is null the price, summary and address mode fall back to
         * defaults.
         */
        InvoiceInfo itemSource;
        InvoiceItem invoiceItem;
        /**
         * A clone of the incoming item, taken before any edit. confirmExit compares against it and
         * the discard path hands it back. It stays null when no item came in or cloning throws.
         */
        InvoiceItem originalItem;
        
        ToggleButton invoiceSwitch;
        TextView invoiceTypeText;
        RadioGroup titleTypeGroup;
        TextView electronicHint;
        RelativeLayout titleLayout;
        EditText titleEdit;
        TextView summaryText;
        RelativeLayout addressLayout;
        TextView addressText;
        TextView phoneText;
        LinearLayout contentLayout;

        String pageName = "CompleteInvoiceActivity";

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_complete_invoice);
                setTitle("填写发票");
                consignee = (Address) getIntent().getSerializableExtra("consignee");
                invoiceItem = (InvoiceItem) getIntent().getSerializableExtra(
                        "item");

                if (invoiceItem != null) {
                    try {
                        originalItem = (InvoiceItem) invoiceItem.clone();
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
                
                invoiceSwitch = (ToggleButton) findViewById(R.id.invoice_switch);
                invoiceTypeText = (TextView) findViewById(R.id.invoice_type_text);
                titleTypeGroup = (RadioGroup) findViewById(R.id.complete_invoice_title_type_group);
                electronicHint = (TextView) findViewById(R.id.electronic_invoice_hint);
                summaryText = (TextView) findViewById(R.id.summary_text);
                
                titleLayout = (RelativeLayout) findViewById(R.id.complete_invoice_title_layout);
                titleEdit = (EditText) findViewById(R.id.complete_invoice_title);
                
                addressLayout = (RelativeLayout) findViewById(R.id.invoice_address_layout);
                addressText = (TextView) findViewById(R.id.complete_invoice_address);
                phoneText =(TextView) findViewById(R.id.complete_invoice_phone);
                
                contentLayout = (LinearLayout) findViewById(R.id.invoice_content_layout);
                personalRadio = (RadioButton) findViewById(R.id.radioButton2);
                companyRadio = (RadioButton) findViewById(R.id.radioButton3);
                
                invoiceSwitch.setOnCheckedChangeListener(new InvoiceSwitchListener(this));
                // The listener is set first, so checking the switch for an incoming item runs
                // updateView(true) at once, before itemSource has loaded; no callback fires if the
                // state does not change.
                invoiceSwitch.setChecked(invoiceItem != null);
                titleTypeGroup.setOnCheckedChangeListener(new InvoiceTitleTypeListener(this));
                addressLayout.setOnClickListener(new InvoiceAddressClickListener(this));
                
                invoiceTypeText.setOnClickListener(new InvoiceTypeClickListener(this));
                
                // The offered items load asynchronously, and the form is refreshed again when they
                // arrive.
                loadProducts(getIntent().getStringExtra("productId"), getIntent().getStringExtra("unitId"));
                findViewById(R.id.lv_header_btn_save).setOnClickListener(new InvoiceSaveClickListener(this));
        }

        /**
         * Maps the form to the item type whose price and summary apply: electronic gives 3, a
         * paper invoice with the address row shown gives 2, and otherwise 1. Example: invoiceKind
         * 1 with the address row visible gives 2.
         */
        private int resolveKind() {
                return invoiceKind == 3 || !isNormalInvoice() ? 3
                                : addressLayout.getVisibility() == View.VISIBLE ? 2 : 1;
        }

        /**
         * When switched off, the result carries no data. When on, a new item is built from the
         * form; a missing address or an empty company title shows a toast and returns without
         * finishing. The invoiceItem field is replaced before those checks, so after a failed
         * check it holds the partial item, which getAddressMode and updateView read next.
         */
        final void saveInvoice() {
                if (!invoiceSwitch.isChecked()) {
                    setResult(RESULT_OK);
                } else {
                    invoiceItem = new InvoiceItem();
                    invoiceItem.setType(invoiceKind);
                    // Delivery mode follows the address row, which updateView sets: 2 when the row
                    // is shown, 1 when it is hidden.
                    invoiceItem.setDeliveryMode(addressLayout.getVisibility() == View.VISIBLE ? 2
                            : 1);
                    if (isNormalInvoice()
                            && addressLayout.getVisibility() == View.VISIBLE) {
                        invoiceItem.setAddress(address);
                        if (invoiceItem.getAddress() == null) {
                                showShortToast("请选择寄送地址");
                                return;
                        }
                    }
                    invoiceItem.setPrice(getItemAmount());
                    // A title is stored only for a company title on a non-electronic invoice; a
                    // personal title leaves it unset.
                    if (titleTypeGroup.getCheckedRadioButtonId() == R.id.radioButton3 && invoiceItem.getType() != 3) {
                        String title = titleEdit.getText().toString();
                        invoiceItem.setTitle(title);
                        if (StringUtils.isEmpty(title)) {
                            showShortToast("抬头为空");
                            return;
                        }
                    }
                    Intent data = new Intent();
                    data.putExtra("data", invoiceItem);
                    setResult(RESULT_OK, data);
                }
                finish();
        }

    /**
     * Builds the same item as saveInvoice but without the checks, so an incomplete form can still
     * be compared. It leaves the invoiceItem field, which getAddressMode and updateView read,
     * untouched.
     */
    private InvoiceItem buildCurrentItem() {
        if (!invoiceSwitch.isChecked()) {
            return null;
        } else {
            InvoiceItem invoiceItem = new InvoiceItem();
            invoiceItem.setType(invoiceKind);
            invoiceItem.setDeliveryMode(addressLayout.getVisibility() == View.VISIBLE ? 2
                        : 1);
            if (isNormalInvoice()
                    && addressLayout.getVisibility() == View.VISIBLE) {
                invoiceItem.setAddress(address);
            }
            invoiceItem.setPrice(getItemAmount());
            if (titleTypeGroup.getCheckedRadioButtonId() == R.id.radioButton3  && invoiceItem.getType() != 3) {
                String title = titleEdit.getText().toString();
                invoiceItem.setTitle(title);
           }
            return invoiceItem;
        }
    }
    
    @Override
    public void onBackPressed() {
        confirmExit();
    }
    
    private void confirmExit() {
        
        InvoiceItem item = buildCurrentItem();
        // The dialog opens when the form now yields no item but one came in, or yields one that
        // InvoiceItem.equals says differs from originalItem. With both null, or with equal items,
        // originalItem goes back unchanged. Example: an item came in and the switch is now off, so
        // item is null and the dialog shows.
        if ((originalItem != null || item != null) && (item == null || !item.equals(originalItem))) {
            DialogUtils.showConfirmDialog(this, "发票信息未保存是否返回？", "返回", new InvoiceDiscardListener(this), "取消", null);
        } else {
            Intent data = new Intent();
            data.putExtra("data", originalItem);
            setResult(RESULT_OK, data);
            finish();
        }
    }

        /**
         * Kinds 1 and 2 are both paper; resolveKind, saveInvoice and updateView use this to tell
         * them apart from 3.
         */
        final boolean isNormalInvoice() {
                return invoiceKind == 1 || invoiceKind == 2;
        }

        /**
         * Returns 0 until itemSource and its item list are loaded. Returns the price of the first
         * item whose type equals the resolved kind, or 0 when none matches.
         */
        private double getItemAmount() {
                if (itemSource == null || itemSource.getItems() == null) {
                        return 0;
                }
                int kind = resolveKind();

                // Example: with resolved kind 2 and items of types 1, 2 and 3, the price of the
                // type-2 item is used. When types repeat, the first match wins.
                for (InvoiceItem item : itemSource.getItems()) {
                        if (item.getType() == kind) {
                                return item.getPrice();
                        }
                }
                return 0;
        }

        private void loadProducts(final String productid,
                        final String unitId) {
                ApiClient.getInvoiceItems(productid, unitId, new InvoiceItemsCallback(this));
        }

        @Override
        public void onResume() {
                super.onResume();
                MobclickAgent.onPageStart(pageName);
        }

        final void updateView(boolean reloadAddressType) {

                invoiceTypeText.setCompoundDrawables(null, null, null, null);

                // Below API 17, a RadioButton's left padding also has to cover its button
                // drawable, so 20dp is added and converted. From 17 on, only paddingDp is
                // converted.
                if (Build.VERSION.SDK_INT < 17) {
                    personalRadio
                                    .setPadding(
                                                    AppUtils.dpToPx(getApplicationContext(), paddingDp + 20),
                                                    0, 0, 0);
                    companyRadio
                                    .setPadding(
                                                    AppUtils.dpToPx(getApplicationContext(), paddingDp + 20),
                                                    0, 0, 0);
                } else {
                    personalRadio.setPadding(AppUtils.dpToPx(getApplicationContext(), paddingDp + 0), 0, 0, 0);
                    companyRadio.setPadding(AppUtils.dpToPx(getApplicationContext(), paddingDp + 0), 0, 0, 0);
                }

                if (isNormalInvoice()) {
                    invoiceTypeText.setText("普通发票");
                    titleTypeGroup.setVisibility(View.VISIBLE);
                    electronicHint.setVisibility(View.GONE);
                    // Mode 1 hides the address row and mode 2 shows it. The row's visibility then
                    // drives resolveKind, the delivery mode, and whether saveInvoice needs an
                    // address.
                    int type = getAddressMode();
                    if (type == 1) {
                        addressLayout.setVisibility(View.GONE);
                    } else if (type == 2) {
                        addressLayout.setVisibility(View.VISIBLE);

                        // The address is reset each time this runs: to the passed-in consignee
                        // when there is no item, otherwise to the item's address. An address
                        // picked earlier is therefore replaced when the kind is toggled back to
                        // paper.
                        if (invoiceItem == null) {
                            address = consignee;
                        } else {
                            address = invoiceItem.getAddress();
                        }
                        refreshAddressView();
                    }
                    // The title row follows the company radio here; afterwards
                    // InvoiceTitleTypeListener keeps it in step.
                    titleLayout.setVisibility(companyRadio.isChecked() ? View.VISIBLE : View.GONE);

                    // Only a full reload copies the item's title into the form. A non-empty title
                    // selects the company radio and an empty one selects the personal radio.
                    if (invoiceItem != null && reloadAddressType) {
                        titleEdit.setText(invoiceItem.getTitle());
                        if (StringUtils.isNotEmpty(invoiceItem.getTitle())) {
                            companyRadio.setChecked(true);
                            personalRadio.setChecked(false);
                        } else {
                            companyRadio.setChecked(false);
                            personalRadio.setChecked(true);
                        }
                    }
                } else if (invoiceKind == 3) {
                    // Electronic invoices need neither a title nor an address, so both rows are
                    // hidden.
                    invoiceTypeText.setText("电子发票");
                    titleTypeGroup.setVisibility(View.GONE);
                    electronicHint.setVisibility(View.VISIBLE);
                    titleLayout.setVisibility(View.GONE);
                    addressLayout.setVisibility(View.GONE);
                }

                // The summary is looked up with the same resolved kind as the price, so it matches
                // what saveInvoice will charge.
                String sumStr = getSummaryText();
                summaryText.setText(sumStr);
        }

        private String getSummaryText() {
                // The text is empty until the offered items arrive, and also when no item has the
                // resolved type.
                if (itemSource == null || itemSource.getItems() == null) {
                    return "";
                }
                int kind = resolveKind();
                for (InvoiceItem item : itemSource.getItems()) {
                    if (item.getType() == kind) {
                        return item.getDescription();
                    }
                }
                return "";
        }

        private void refreshAddressView() {
                // The full address is rebuilt from its parts and stored back on the address object
                // before it is shown. With no address, both lines show a prompt to pick one.
                if (address != null) {
                        address.setFullAddress(address.getProvince() + " " + address.getCity() + " "
                                        + address.getDistrict() + " " + address.getDetail());
                        this.addressText.setText(address.getFullAddress());
                        this.phoneText.setText(address.getPhone());
                } else {
                        addressText.setText("点击选择");
                        phoneText.setText("点击选择");
                }
        }

        /**
         * Returns 2 (show the address row) while the items are unknown. With an incoming item, it
         * follows whether that item had an address. Otherwise it returns 2 only when type 1 is not
         * offered. Example: offered types 2 and 3 and no incoming item give 2.
         */
        private int getAddressMode() {
                if (itemSource == null || itemSource.getItems() == null) {
                        return 2;
                }
                if (invoiceItem != null) {
                        return invoiceItem.getAddress() != null ? 2 : 1;
                }

                if (!getItemTypes().contains(1)) {
                        return 2;
                }

                return 1;
        }

        /**
         * Needs itemSource and its list to be loaded. The types are boxed Integers, so contains(1)
         * matches by value.
         */
        private ArrayList getItemTypes() {
                ArrayList types = new ArrayList();
                for (InvoiceItem item : itemSource.getItems()) {
                        types.add(item.getType());
                }
                return types;
        }

        /**
         * True when the kind that is not selected is also offered. Example: invoiceKind 1 with
         * types 1 and 3 gives true, while types 1 and 2 alone give false. && binds before ||, so
         * each side checks one kind.
         */
        final boolean hasAvailableType() {
        ArrayList types = getItemTypes();
                if (types == null || types.size() == 0) {
                        return false;
                }
                if (isNormalInvoice() && types.contains(3)
                                || invoiceKind == 3
                                && (types.contains(1) || types
                                                .contains(2))) {
                        return true;
                }
                return false;
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode,
                        Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                // Request 0 comes from the address picker. The chosen address arrives as the
                // entity extra and replaces address.
                if (resultCode == RESULT_OK && requestCode == 0) {
                        address = (Address) data.getSerializableExtra("entity");
                        refreshAddressView();
                }
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
                int id = item.getItemId();
                if (id == android.R.id.home) {
                        confirmExit();
                }
                // Every menu item is consumed here. Only home acts, and it goes through the same
                // unsaved-changes check as back.
                return true;
        }

        @Override
        public void onPause() {
                super.onPause();
                MobclickAgent.onPageEnd(pageName);
        }

        /** Invoice on or off: the form shows only when on. */
        static class InvoiceSwitchListener implements android.widget.CompoundButton.OnCheckedChangeListener {
                final CompleteInvoiceActivity a;

                InvoiceSwitchListener(CompleteInvoiceActivity a) {
                        this.a = a;
                }

                @Override
                public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
                        // Turning the switch off only hides the form; saveInvoice and
                        // buildCurrentItem then treat the invoice as none.
                        a.contentLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                        if (isChecked) {
                                a.updateView(true);
                        }
                }
        }

        /** Personal or company title: the title input shows for a company. */
        static class InvoiceTitleTypeListener implements RadioGroup.OnCheckedChangeListener {
                final CompleteInvoiceActivity a;

                InvoiceTitleTypeListener(CompleteInvoiceActivity a) {
                        this.a = a;
                }

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                        a.titleLayout.setVisibility(checkedId == R.id.radioButton3 ? View.VISIBLE : View.GONE);
                }
        }

        /** Picks the address the paper invoice is sent to (request 0). */
        static class InvoiceAddressClickListener implements View.OnClickListener {
                final CompleteInvoiceActivity a;

                InvoiceAddressClickListener(CompleteInvoiceActivity a) {
                        this.a = a;
                }

                @Override
                public void onClick(View v) {
                        a.startActivityForResult(new Intent(a, PickConsigneeActivity.class), 0);
                }
        }

        /** Switches between paper and electronic invoice, where the goods offer both. */
        static class InvoiceTypeClickListener implements View.OnClickListener {
                final CompleteInvoiceActivity a;

                InvoiceTypeClickListener(CompleteInvoiceActivity a) {
                        this.a = a;
                }

                @Override
                public void onClick(View v) {
                        // When nothing has loaded, or only one kind is offered, the toast names
                        // the current type and nothing changes.
                        if (a.itemSource == null || !a.hasAvailableType()) {
                                a.showShortToast("该商品只支持" + a.invoiceTypeText.getText());
                                return;
                        }
                        // Any paper kind switches to 3, and 3 switches to 1. Passing false keeps
                        // the title the user typed instead of reloading it from the item.
                        a.invoiceKind = a.isNormalInvoice() ? 3 : 1;
                        a.updateView(false);
                }
        }

        static class InvoiceSaveClickListener implements View.OnClickListener {
                final CompleteInvoiceActivity a;

                InvoiceSaveClickListener(CompleteInvoiceActivity a) {
                        this.a = a;
                }

                @Override
                public void onClick(View v) {
                        // saveInvoice may keep the screen open when a check fails.
                        a.saveInvoice();
                }
        }

        /** Leaving without saving: the caller keeps the invoice it had. */
        static class InvoiceDiscardListener implements android.content.DialogInterface.OnClickListener {
                final CompleteInvoiceActivity a;

                InvoiceDiscardListener(CompleteInvoiceActivity a) {
                        this.a = a;
                }

                @Override
                public void onClick(android.content.DialogInterface dialog, int which) {
                        // originalItem may be null, in which case the result carries no invoice.
                        a.setResult(RESULT_OK, new Intent().putExtra("data", a.originalItem));
                        a.finish();
                }
        }

        /** The invoices the goods offer: the kind starts as the given item's, else paper where offered. */
        static class InvoiceItemsCallback extends com.dorvevik.mind.api.ApiCallback {
                final CompleteInvoiceActivity a;

                InvoiceItemsCallback(CompleteInvoiceActivity a) {
                        this.a = a;
                }

                @Override
                public void onStart() {
                        // The loading dialog stays up until success or failure dismisses it.
                        a.showLoading();
                }

                /** The answer is the list of offered items; it becomes the screen's InvoiceInfo. */
                @Override
                public void success(int code, org.json.JSONArray data, org.json.JSONObject rawJson) {
                        a.dismissLoadingDialog();
                        // The array is wrapped as the items field of a JSON object so that Gson
                        // can map it directly onto InvoiceInfo.
                        a.itemSource = new com.google.gson.Gson().fromJson("{\"items\":" + data + "}", InvoiceInfo.class);
                        if (a.itemSource == null || a.itemSource.getItems() == null) {
                                return;
                        }
                        // An incoming item keeps its own kind. Otherwise the kind is paper when
                        // type 1 or 2 is offered or the list is empty, else electronic. Example:
                        // only type 3 offered gives 3.
                        if (a.invoiceItem != null) {
                                a.invoiceKind = a.invoiceItem.getType();
                        } else {
                                ArrayList types = a.getItemTypes();
                                a.invoiceKind = types.contains(1) || types.contains(2) || types.isEmpty() ? 1 : 3;
                        }
                        // A full reload, so the title and radios are filled from the incoming item
                        // if there is one.
                        a.updateView(true);
                }

                @Override
                public void failure(int errorCode, String msg) {
                        // On failure itemSource stays null, so the form keeps its fallback values.
                        a.dismissLoadingDialog();
                        a.showShortToast(msg);
                }
        }
}
