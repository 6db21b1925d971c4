package com.dorvevik.mind.Ui.goods;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.WebViewShow;
import com.dorvevik.mind.dao.DBUser;
import com.dorvevik.mind.dao.DBUserDetails;

/**
 * 充值中心: hosts the two top-up pages, 话费 (PhoneFeeChargeFragment) and 流量 (ChargeFragment),
 * one shown at a time. Both start with the account's own mobile number; the contact icon of either
 * page asks this screen to pick a number from the phone's contacts. The title's right text opens
 * the rules page of the page being shown.
 */
public class ChargeCenterActivity extends BaseFragmentActivity implements View.OnClickListener {

    /** Request code of the contact picker started by getPhoneNumForConstact. */
    private static final int PICK_CONTACT = 2004;

    private TextView feeTab;
    private TextView flowTab;
    private PhoneFeeChargeFragment feeFragment;
    private ChargeFragment flowFragment;
    private Fragment current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_center);
        initTitle();
        initViews();
    }

    private void initTitle() {
        setCustomTitle("充值中心");
        setLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setRightButton("充值说明", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ruleUrl = current == flowFragment ? flowFragment.getRuleUrl() : feeFragment.getRuleUrl();
                // Null until the page's list has loaded.
                if (TextUtils.isEmpty(ruleUrl)) {
                    return;
                }
                Intent intent = new Intent(ChargeCenterActivity.this, WebViewShow.class);
                Bundle bundle = new Bundle();
                bundle.putString("web_url", ruleUrl);
                bundle.putString("web_title", "充值说明");
                intent.putExtras(bundle);
                startAnimatedActivity(intent, SLIDE_FROM_RIGHT);
            }
        });
    }

    private void initViews() {
        feeTab = find(R.id.charge_center_tab_fee);
        flowTab = find(R.id.charge_center_tab_flow);
        feeTab.setOnClickListener(this);
        flowTab.setOnClickListener(this);

        feeFragment = new PhoneFeeChargeFragment();
        flowFragment = new ChargeFragment();
        // 默认填入账号绑定的手机号, shown once each page's list has loaded
        String ownPhone = formatPhone(getOwnPhone());
        if (ownPhone != null) {
            feeFragment.setPresetPhone(ownPhone);
            flowFragment.setPendingPhone(ownPhone);
        }
        getSupportFragmentManager().beginTransaction()
                .add(R.id.charge_center_fragment_layout, feeFragment)
                .add(R.id.charge_center_fragment_layout, flowFragment)
                .hide(flowFragment)
                .commit();
        current = feeFragment;
        updateTabs();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.charge_center_tab_fee:
                showPage(feeFragment);
                break;
            case R.id.charge_center_tab_flow:
                showPage(flowFragment);
                break;
        }
    }

    private void showPage(Fragment page) {
        if (page == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(current).show(page).commit();
        current = page;
        updateTabs();
    }

    private void updateTabs() {
        feeTab.setSelected(current == feeFragment);
        flowTab.setSelected(current == flowFragment);
        feeTab.setTextColor(getResources().getColor(current == feeFragment ? R.color.c2 : R.color.c8));
        flowTab.setTextColor(getResources().getColor(current == flowFragment ? R.color.c2 : R.color.c8));
    }

    /**
     * 从通讯录选择号码: the picked number goes into the page being shown.
     */
    public void getPhoneNumForConstact() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            startActivityForResult(intent, PICK_CONTACT);
        } catch (Exception e) {
            showToast("读取联系人失败");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_CONTACT || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String number = null;
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(data.getData(),
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                number = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        String phone = formatPhone(number);
        if (phone == null) {
            showToast("请选择正确的手机号码");
            return;
        }
        if (current == flowFragment) {
            flowFragment.setPhoneNum(phone);
        } else {
            feeFragment.setPhoneNumber(phone);
        }
    }

    /**
     * The mobile number of the logged-in account, or null.
     */
    private String getOwnPhone() {
        if (!isLogin()) {
            return null;
        }
        DBUser user = getDbUser();
        DBUserDetails details = user == null ? null : user.getDetails();
        return details == null ? null : details.getMobile();
    }

    /**
     * Puts a number in the pages' input form, "138 1234 5678": spaces, dashes and a country prefix
     * are dropped and the last 11 digits kept. Anything that is not a mobile number gives null.
     */
    static String formatPhone(String number) {
        if (number == null) {
            return null;
        }
        String digits = number.replaceAll("[^0-9]", "");
        if (digits.length() > 11) {
            digits = digits.substring(digits.length() - 11);
        }
        if (!digits.matches("1\\d{10}")) {
            return null;
        }
        return digits.substring(0, 3) + " " + digits.substring(3, 7) + " " + digits.substring(7);
    }

    @Override
    public void onBackPressed() {
        // The pages call this after handing an order to the payment screen.
        finish();
    }
}
