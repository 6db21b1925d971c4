/*
 * Screen for adding or editing one delivery address. onCreate takes the mode ("add" or "edit"), an
 * address id and an isback flag from the intent extras, loads that address from the local database
 * and keeps a copy for change detection. The form writes into the shared address object: text
 * fields on save or back, region through the picker callback, default flag through the checkbox.
 * Name and phone can also be filled from a picked contact. Saving validates the fields, then
 * either returns the address directly when no login token exists or posts it to the server and
 * mirrors the result in the local database.
 */
package com.dorvevik.mind.Ui.UserCenter.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.dao.DBAddress;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.widget.SimplePopupWindow;
import com.dorvevik.mind.widget.WheelView.AddressPickerBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 编辑地址
 */
public class EditAddressActivity extends BaseFragmentActivity implements
        View.OnClickListener, AddressPickerBuilder.OnLocationSelectListener {
    private EditText etName;
    private EditText etPhone;
    private TextView tvPro;
    private EditText etLocal;
    private RelativeLayout rlDefault;
    private RelativeLayout rlChoosePro;
    private CheckBox cb;
    /**
     * Address the form edits; region picks, checkbox toggles and the save button all write into
     * this object, and it is what gets sent to the server or returned to the caller.
     */
    private DBAddress address;
    /**
     * Delete confirmation popup, kept in a field so onDestroy can dismiss it if it is still
     * showing.
     */
    private SimplePopupWindow pop;
    private TextView righttx;
    /**
     * Region picker, created on the first tap on the region row and reused afterwards.
     */
    private AddressPickerBuilder locationBuilder;
    /**
     * Mode taken from the "address" extra; "add" and "edit" select the title, the back-press check
     * and the server request. With any other value, a logged-in save validates but sends nothing.
     */
    private String title = "";
    /**
     * When true, a successful add also puts the full address into the result intent, not just its
     * id.
     */
    private boolean isback;
    /**
     * Copy of the address loaded by id, taken before any edits; onBackPressed fills it with the
     * current text fields and compares it with address to detect unsaved changes.
     */
    private DBAddress storeAddress;

    /**
     * 添加监听
     */
    private void addListener() {
        cb.setOnClickListener(this);
        rlChoosePro.setOnClickListener(this);
    }

    /**
     * 读取所选联系人的手机号码并填入姓名和号码
     */
    private void getContactPhone(Cursor cursor, String name) {
        String trim = "";
        if (name != null) {
            trim = name.trim();
        }
        result.clear();
        String phoneNum;
        // Contacts without any phone number skip the query, leave result empty and end in the
        // format toast below.
        int phoneCount = cursor.getInt(cursor
                .getColumnIndex(PhoneLookup.HAS_PHONE_NUMBER));
        // 获取信息

        if (phoneCount > 0) {
            String contactId = cursor.getString(cursor
                    .getColumnIndex(PhoneLookup._ID));
            // The contact cursor is not needed once the id is read, so it is closed before the
            // phone cursor is opened.
            if (!cursor.isClosed()) {
                cursor.close();
            }
            Cursor phones = getContentResolver().query(
                    Phone.CONTENT_URI,
                    null,
                    Phone.CONTACT_ID + "="
                            + contactId,
                    null, null);

            if (phones.moveToFirst()) {
                while (!phones.isAfterLast()) {
                    phoneNum = phones.getString(phones.getColumnIndex(Phone.NUMBER));
                    if (!TextUtils.isEmpty(phoneNum)) {
                        // Strips spaces and hyphens, then keeps only the last 11 characters; for
                        // example "+86 138-1234-5678" becomes "+8613812345678" (14 characters) and
                        // then "13812345678".
                        phoneNum = phoneNum.replaceAll(" ", "");
                        phoneNum = phoneNum.replaceAll("-", "");
                        if(phoneNum.length() > 11) phoneNum = phoneNum.substring(phoneNum.length() - 11);
                        if (AppUtils.isPhoneOrLandline(phoneNum))
                            result.add(phoneNum);
                    }
                    phones.moveToNext();
                }
                if (!phones.isClosed()) {
                    phones.close();
                }
            }
        }
        // Still open when the contact had no phone number; the isClosed check avoids closing it
        // twice.
        if (!cursor.isClosed()) {
            cursor.close();
        }

        if (result.size() > 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final String nameToFill = trim;
            // The dialog callback reads its own copy, so the next contact pick clearing result
            // cannot change what a tap on this list selects.
            final List<String> result2 = new ArrayList<>();
            result2.addAll(result);
            builder.setTitle("请选择一个号码")
                    .setItems(result2.toArray(new String[result2.size()]),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    String phoneNumber = result2.get(which);
                                    etName.setText(nameToFill);
                                    etPhone.setText(phoneNumber);
                                }
                            }).create().show();
        } else if (result.size() == 0) {
            AppUtils.showToast("该手机号码格式不正确，请重新选择");
        } else {
            etName.setText(trim);
            etPhone.setText(result.get(0));
        }

    }

    /**
     * Numbers accepted from the last picked contact; cleared at the start of every getContactPhone
     * call.
     */
    private List<String> result = new ArrayList<>();


    /**
     * 数据初始化
     */
    private void initData() {
        if ("edit".equals(title)) {
            etName.setText(address.getName());
            etPhone.setText(address.getMobile());
            tvPro.setText(address.getProvince() + " " + address.getCity() + " " + address.getArea());
            etLocal.setText(address.getAddress());
            if (address.getIsDefault() == 1) {
                cb.setChecked(true);
            }
        }
        rlDefault.setVisibility(View.VISIBLE);
    }

    /**
     * view初始化
     */
    private void initView() {
        etName = (EditText) findViewById(R.id.et_edite_address_name);
        etPhone = (EditText) findViewById(R.id.et_edite_address_phone);
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Any phone text longer than 16 characters clears the whole field rather than
                // trimming it. Setting the empty text fires this watcher again, but its length of
                // 0 stops it there.
                if (arg0.length() > 16) {
                    etPhone.setText("");
                    etPhone.requestFocus();
                    AppUtils.showToast("请输入正确的联系号码");
                }
            }
        });
        etLocal = (EditText) findViewById(R.id.et_edite_address_local);
        rlDefault = (RelativeLayout) findViewById(R.id.rl_edit_address);
        rlChoosePro = (RelativeLayout) findViewById(R.id.rl_add_address);
        cb = (CheckBox) findViewById(R.id.cb_edit_address);
        tvPro = (TextView) findViewById(R.id.tv_address_province);
        ImageView ivAdd = (ImageView) findViewById(R.id.iv_edit_address_add);
        ivAdd.setOnClickListener(this);
    }

    /**
     * 新增地址请求
     */
    private void sendAddAddressRequest(final DBAddress tempAddress) {
        righttx.setEnabled(false);
        showProgressBar();
        String token = dbUser.getToken();
        String name = tempAddress.getName();
        String mobile = tempAddress.getMobile();
        String provinceId = String.valueOf(tempAddress.getProvinceId());
        String cityId = String.valueOf(tempAddress.getCityId());
        String areaId = String.valueOf(tempAddress.getAreaId());
        String address = tempAddress.getAddress();
        String isDefault = String.valueOf(tempAddress.getIsDefault());
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("name", name);
        params.put("mobile", mobile);
        params.put("province_id", provinceId);
        params.put("city_id", cityId);
        params.put("area_id", areaId);
        params.put("address", address);
        params.put("is_default", isDefault);
        ApiClient.post2(this, "v1/address/add", false, "v1/address/add", params,
                new RequestCallback() {
                    @Override
                    public void requestError(RequestError error) {
                        righttx.setEnabled(true);
                        showToast(error.toString());
                        if (EditAddressActivity.this.isProgressBarShown()) {
                            EditAddressActivity.this.hideProgressBar();
                        }
                    }

                    @Override
                    public void requestSuccess(JSONObject response) {
                        righttx.setEnabled(true);
                        if (EditAddressActivity.this.isProgressBarShown()) {
                            EditAddressActivity.this.hideProgressBar();
                        }
                        String msg = response.optString("msg");
                        int status = response.optInt("status");
                        // Token expiry and token refresh are handled for every response before its
                        // status is checked.
                        AuthUtil.logoutIfExpired(EditAddressActivity.this, response);
                        AuthUtil.saveTokenFromResponse(EditAddressActivity.this, response, EditAddressActivity.this.getDbUser());
                        JSONObject data= response.optJSONObject("data");
                        if (status== 200) {
                            // 返回数据的处理
                            try {
                                // The returned id is stored twice: as the local row id and as the
                                // server address id that the update and delete requests send. A
                                // response without a data object throws here and ends in the catch
                                // below instead of saving.
                                long addressId = data.optLong("id");
                                int id = data.optInt("id");
                                tempAddress.setId(addressId);
                                tempAddress.setAddressId(id);
                                // Stores the logged-in user's id in the address before the local
                                // write.
                                tempAddress.setDetailsId(dbUser.getId());
                                databaseManager.insertOrUpdateAddress(tempAddress);
                                AppUtils.showToast(msg);
                                Intent intent = new Intent();
                                // The caller always receives the new id under "address_id"; the
                                // whole address is added only when isback was set.
                                intent.putExtra("address_id", addressId);
                                if(isback){
                                    intent.putExtra("address", tempAddress);
                                }
                                setResult(RESULT_OK, intent);
                                finish();
                            } catch (Exception e) {
                                // 数据解析异常的处理
                                e.printStackTrace();
                                AppUtils.showToast("服务器解析错误");
                            }

                        }else {
                            AppUtils.showToast(msg);
                        }
                    }
                });


    }

    /**
     * 删除地址请求
     */
    private void sendDeleteAddressRequest(final DBAddress dBAddress) {
        showProgressBar();
        String token = dbUser.getToken();
        int addressId = dBAddress.getAddressId();
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("id", String.valueOf(addressId));
        ApiClient.post2(this, "v1/address/del", false, "v1/address/del", params,
                new RequestCallback() {
                    @Override
                    public void requestError(RequestError error) {
                        showToast(error.toString());
                        if (EditAddressActivity.this.isProgressBarShown()) {
                            EditAddressActivity.this.hideProgressBar();
                        }
                    }

                    @Override
                    public void requestSuccess(JSONObject response) {
                        if (EditAddressActivity.this.isProgressBarShown()) {
                            EditAddressActivity.this.hideProgressBar();
                        }
                        String msg = response.optString("msg");
                        int status = response.optInt("status");
                        AuthUtil.logoutIfExpired(EditAddressActivity.this, response);
                        AuthUtil.saveTokenFromResponse(EditAddressActivity.this, response, EditAddressActivity.this.getDbUser());
                        if (status== 200) {
                            // 返回数据的处理
                            databaseManager.deleteAddressById(dBAddress.getId());
                            setResult(RESULT_OK);
                            finish();
                        }
                        AppUtils.showToast(msg);
                    }
                });


    }

    /**
     * 编辑地址请求
     */
    private void sendModifyAddressRequest(final DBAddress tempAddress) {
        righttx.setEnabled(false);
        showProgressBar();
        String token = dbUser.getToken();
        int addressId = tempAddress.getAddressId();
        String name = tempAddress.getName();
        String mobile = tempAddress.getMobile();
        String provinceId = String.valueOf(tempAddress.getProvinceId());
        String cityId = String.valueOf(tempAddress.getCityId());
        String areaId = String.valueOf(tempAddress.getAreaId());
        String address = tempAddress.getAddress();
        String isDefault = String.valueOf(tempAddress.getIsDefault());
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        params.put("id", String.valueOf(addressId));
        params.put("name", name);
        params.put("mobile", mobile);
        params.put("province_id", provinceId);
        params.put("city_id", cityId);
        params.put("area_id", areaId);
        params.put("address", address);
        params.put("is_default", isDefault);
        ApiClient.post2(this, "v1/address/update", false, "v1/address/update", params,
                new RequestCallback() {
                    @Override
                    public void requestError(RequestError error) {

                        righttx.setEnabled(true);
                        showToast(error.toString());
                        if (EditAddressActivity.this.isProgressBarShown()) {
                            EditAddressActivity.this.hideProgressBar();
                        }
                    }

                    @Override
                    public void requestSuccess(JSONObject response) {
                        righttx.setEnabled(true);
                        if (EditAddressActivity.this.isProgressBarShown()) {
                            EditAddressActivity.this.hideProgressBar();
                        }
                        String msg = response.optString("msg");
                        int status = response.optInt("status");
                        AuthUtil.logoutIfExpired(EditAddressActivity.this, response);
                        AuthUtil.saveTokenFromResponse(EditAddressActivity.this, response, EditAddressActivity.this.getDbUser());
                        if (status== 200) {
                            // 返回数据的处理
                            try {
                                databaseManager.updateAddresss(tempAddress);
                                AppUtils.showToast(msg);
                                setResult(RESULT_OK);
                                finish();
                            } catch (Exception e) {
                                // 数据解析异常的处理
                                e.printStackTrace();
                                AppUtils.showToast("服务器解析错误");
                            }

                        }else {
                            AppUtils.showToast(msg);
                        }
                    }
                });


    }

    /**
     * Confirmation shown when leaving with unsaved input. The primary button only closes the
     * popup, so editing continues, while the secondary one finishes the activity. etName serves
     * only as the anchor for placing the popup at the bottom centre.
     */
    private void showExitPop(String hint, String cancel, String ok) {
        final SimplePopupWindow popup = new SimplePopupWindow(this, hint, cancel, ok);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setFocusable(true);
        popup.setPrimaryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.setFocusable(false);
                popup.dismiss();
            }
        });
        popup.setSecondaryClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                popup.setFocusable(false);
                popup.dismiss();
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popup.setFocusable(false);
                popup.dismiss();
            }
        });
        popup.showAtLocation(etName, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Asks before deleting. Only the secondary button sends the delete request for the given
     * address, and both buttons close the popup.
     */
    private void showPop(final DBAddress dBAddress) {
        pop = new SimplePopupWindow(this, "确定要删除此条地址？删除后不可恢复", null, null);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setPrimaryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.setFocusable(false);
                pop.dismiss();
            }
        });
        pop.setSecondaryClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendDeleteAddressRequest(dBAddress);
                pop.setFocusable(false);
                pop.dismiss();
            }
        });
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                pop.setFocusable(false);
                pop.dismiss();
            }
        });
        pop.showAtLocation(findViewById(R.id.title_bar), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2004:
                    // 处理联系人选择返回数据
                    Uri uri = data.getData();
                    Cursor cont = getContentResolver().query(uri, null,
                            null, null, null);
                    if (cont != null && cont.getCount() != 0) {
                        cont.moveToFirst();
                        String name = cont.getString(cont.getColumnIndex(PhoneLookup.DISPLAY_NAME));
                        getContactPhone(cont, name);
                    } else {
                        showToast("无法读取通讯录");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        if("add".equals(title)){
            address.setName(etName.getText().toString().trim());
            address.setMobile(etPhone.getText().toString().trim());
            address.setAddress(etLocal.getText().toString().trim());
            if (!address.isEmpty()) {
                showExitPop("确定要放弃填写地址吗？", "放弃填写", "继续填写");
            } else {
                super.onBackPressed();
            }
        }else{
            // In edit mode the current text goes into the saved copy, not into address. The
            // comparison is therefore between what is on screen and address, which still holds the
            // loaded values unless a region was picked or save was tapped. With no loaded copy,
            // the screen closes without asking.
            if (storeAddress != null) {
                storeAddress.setName(etName.getText().toString().trim());
                storeAddress.setMobile(etPhone.getText().toString().trim());
                storeAddress.setAddress(etLocal.getText().toString().trim());
                if (!storeAddress.isSameAs(address)) {
                    showExitPop("确定要放弃填写地址吗？", "放弃填写", "继续填写");
                } else {
                    super.onBackPressed();
                }
            }else{
                super.onBackPressed();
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_edit_address_add:
                //没有联系人权限时请求权限
                if (!hasContactsPermission()) {
                    requestContanctsPermission(0);
                } else {
                    // The pick intent is started inside try, so a failure to start it shows a
                    // toast instead of ending the activity.
                    try {
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                Contacts.CONTENT_URI);
                        startActivityForResult(intent,
                                2004);
                    } catch (Exception e) {
                        showToast("读取联系人失败");
                    }
                }
                break;
            case R.id.rl_add_address:
                if (locationBuilder == null) {
                    locationBuilder = AddressPickerBuilder.create(this);
                    locationBuilder.setOnLocationSelectListener(this);
                }
                locationBuilder.show();
                break;
            case R.id.cb_edit_address:
                // isDefault 1 means default and 2 means not default, matching initData and the
                // value 2 set for new addresses; a tap leaves any other value unchanged.
                if (address.getIsDefault() == 2) {
                    address.setIsDefault(1);
                } else if (address.getIsDefault() == 1) {
                    address.setIsDefault(2);
                }
                break;
            case R.id.title_right_text_1:
                // Save: the raw, untrimmed text is copied into address, then the checks run in
                // order, and the first failure shows its toast and stops via break.
                String name = etName.getText().toString();
                String phone = etPhone.getText().toString();
                String local = etLocal.getText().toString();
                address.setName(name);
                address.setMobile(phone);
                address.setAddress(local);
                if (TextUtils.isEmpty(address.getName())) {
                    AppUtils.showToast("收货人姓名不能为空");
                    break;
                }
                if(!AppUtils.isLetterOrChinese(address.getName())){
                    AppUtils.showToast("收货人名称只能是中英文");
                    break;
                }
                if (TextUtils.isEmpty(address.getMobile())) {
                    AppUtils.showToast("手机号码不能为空");
                    break;
                }
                if (!AppUtils.isValidPhone(address.getMobile())) {
                    AppUtils.showToast("手机号码格式不正确");
                    break;
                }
                // Any null region id blocks saving until a region is picked through
                // onSaveLocation.
                if (address.getProvinceId() == null || address.getCityId() == null
                        || address.getAreaId() == null) {
                    AppUtils.showToast("请选择所在地");
                    break;
                }
                if (TextUtils.isEmpty(address.getAddress())) {
                    AppUtils.showToast("详细地址不能为空");
                    break;
                }
                // Without a logged-in user or token, no request is made: the validated address
                // goes back to the caller in the result intent under "address".
                if (dbUser == null || dbUser.getToken() == null) {
                    setResult(RESULT_OK, new Intent().putExtra("address", address));
                    finish();
                    break;
                }
                if ("add".equals(title)) {
                    sendAddAddressRequest(address);
                } else if ("edit".equals(title)) {
                    sendModifyAddressRequest(address);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_address);
        AppUtils.applyTypeface(this, (ViewGroup) getWindow().getDecorView());
        initView();
        Bundle bundle = null;
        if (getIntent() != null) {
            bundle = getIntent().getExtras();
            if (bundle != null) {
                title = bundle.getString("address");
                isback = bundle.getBoolean("isback");
                long addressId = bundle.getLong("address_id");
                address = databaseManager.getAddressById(addressId);
                if(address != null){
                    storeAddress = address.copy();
                }
            }
        }
        if ("add".equals(title)) {
            setCustomTitle("新增收货地址");
            // In add mode the loaded address is replaced by the parcelable "obj" extra when
            // present, which prefills the form, or otherwise by an empty address. Either way it
            // starts as not default (2).
            address = (DBAddress) getIntent().getParcelableExtra("obj");
            if (address == null) {
                address = new DBAddress();
            } else {
                etName.setText(address.getName());
                etPhone.setText(address.getMobile());
                tvPro.setText(address.getProvince() + " " + address.getCity() + " " + address.getArea());
                etLocal.setText(address.getAddress());
            }
            address.setIsDefault(2);
        } else if ("edit".equals(title)) {
            setCustomTitle("收货地址编辑");
        }
        setLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Hidden when there is no logged-in token; in that case save returns the address to the
        // caller instead of sending it.
        if (dbUser == null || dbUser.getToken() == null) {
            find(R.id.cb_edit_address).setVisibility(View.GONE);
        }
        View titleLayout = find(R.id.title_bar);
        titleLayout.setBackgroundColor(ContextCompat.getColor(this,R.color.white));
        // righttx is the save button, which the add and update requests disable while they run.
        righttx = setRightButton("保存", this);
        initData();
        addListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
        }
    }

    @Override
    public void onSaveLocation(String address_all, String province_name, String city_name, String area_name, String province_id, String city_id, String area_id) {
        address.setProvinceId(Integer.parseInt(province_id));
        address.setCityId(Integer.parseInt(city_id));
        address.setAreaId(Integer.parseInt(area_id));
        address.setProvince(province_name);
        address.setCity(city_name);
        address.setArea(area_name);
        tvPro.setText(address_all);
    }
}
