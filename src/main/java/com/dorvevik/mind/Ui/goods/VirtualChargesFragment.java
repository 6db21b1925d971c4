/*
 * Lets the user enter or pick a mobile number, choose a top-up denomination, and submit a
 * phone-credit order. initViews loads the denomination grid from v1/fees/list and wires up the
 * phone field. The field's watcher keeps the number in 3-4-4 form with spaces, and at 13
 * characters it hides the keyboard and asks v1/fees/segment for the number's location and its own
 * denomination list. A number can also come from the contacts picker, handled by onActivityResult
 * and loadContactPhone. Grid taps and checked items set selectedPrice and selectedProdId, which
 * submitOrder posts once canSubmit is set.
 */
package com.dorvevik.mind.Ui.goods;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dorvevik.mind.R;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.widget.GridViewForScrollView;
import com.dorvevik.mind.widget.ViewPagerIndicator.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class VirtualChargesFragment extends BaseFragment implements View.OnClickListener {
    GridViewForScrollView gridView;
    TextView writeBillView,addressView,contactNameView;
    /**
     * Replaced wholesale by each successful list or segment response. Both the adapter and the
     * grid click handler read it.
     */
    ArrayList<Denomination> denominations;
    PayReq payReq;
    IWXAPI wxApi;
    DenominationAdapter adapter = null;
    int selectedPosition = 0;
    EditText phoneEdit;
    Button submitButton;
    /**
     * Set on a tap and again whenever the adapter draws a checked item. It is also sent to the
     * segment request as price.
     */
    String selectedPrice = "";
    String selectedProdId = "";
    ImageView contactIcon;
    /**
     * Set only when a segment response holds exactly one item that is both available and checked.
     * It is cleared whenever the number is edited to another length or cleared with the icon.
     */
    boolean canSubmit = false;
    /**
     * Holds the cleaned numbers from the picked contact that pass AppUtils.isPhoneOrLandline.
     */
    private List<String> phoneNumbers = new ArrayList<>();    //  联系人电话集合

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        super.onCreateView(savedInstanceState);
        setContentView(R.layout.virtual_charges);
        initViews();
    }
    //遍历联系人ID和号码
    private void loadContactPhone(Cursor cursor, String name){
        // Fills phoneEdit from the picked contact. Several valid numbers bring up a chooser
        // dialog, one is set directly, and none shows an error toast.
        phoneNumbers.clear();     //选择联系人前清空电话集合

        // If HAS_PHONE_NUMBER is zero, the phone query is skipped, so the list stays empty and the
        // error toast follows.
        int hasPhone = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER));
        if (hasPhone > 0){
            //联系人id
            String CONTACT_ID = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID));
            // Reads every row of the phone table whose CONTACT_ID equals the id taken from the
            // picked row.
            Cursor phone = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID+"="+CONTACT_ID,null, null);

            if (phone.moveToFirst()) {
                for (; !phone.isAfterLast(); phone.moveToNext()) {
                    int index = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

                    String num = phone.getString(index);

                    //手机号码
                    if (!TextUtils.isEmpty(num)){
                        //去除空格
                        String reg1 = num.replaceAll(" ","");
                        //去除"-"
                        String reg2 = reg1.replace("-","");
                        // Keeps only the last 11 characters, so +8613800001111 becomes
                        // 13800001111.
                        if (reg2.length() > 11) {
                            reg2 = reg2.substring(reg2.length() - 11);
                        }

                        if (AppUtils.isPhoneOrLandline(reg2)) {
                            phoneNumbers.add(reg2);
                        }
                    }
                }
                if (!phone.isClosed()) {
                    phone.close();
                }
            }
        }
        // items is a separate copy, so the dialog keeps its own list even after a later pick
        // clears phoneNumbers.
        if (phoneNumbers.size() > 1) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final List<String> items = new ArrayList<>();
            items.addAll(phoneNumbers);
            builder.setTitle("请选择一个号码")
                    .setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String phone = items.get(which);
                            // Splits the number as 3, 4 and the rest, so 13800001111 becomes 138
                            // 0000 1111. That is the layout the text watcher produces, so setText
                            // leads straight into its 13-character lookup.
                            phone = phone.substring(0,3)+" " +    phone.substring(3,7)+" "+phone.substring(7,phone.length());

                            phoneEdit.setText(phone);
                        }
                    });
            builder.create().show();
        } else if (phoneNumbers.size() == 0){
            AppUtils.showToast("该手机号码格式不正确，请重新选择");
        } else{
            // A single valid number is formatted the same way and set with no dialog.
            String phone = phoneNumbers.get(0).substring(0,3)+" " +    phoneNumbers.get(0).substring(3,7)+" "+phoneNumbers.get(0).substring(7,phoneNumbers.get(0).length());
            phoneEdit.setText(phone);
        }
    }

    /**
     *  请求运营商号段
     */
    private void loadSegmentPrice(String number,String price){
        // Sends the bare number and the current selectedPrice. The token is added only when the
        // user is logged in.
        Map<String,String> params = new HashMap<>();

        if (isLogin()){
            params.put("token", getAccount().getToken());
        }

        params.put("mobile",number);
        params.put("price",price);

        String URL = "v1/fees/segment";
        ApiClient.post2(getActivity(), URL, false, URL, params, new RequestCallback() {
            @Override
            public void requestError(RequestError error) {
                hideLoading();
                showToast(error.toString());
            }

            @Override
            public void requestSuccess(JSONObject response) {
                // optInt gives 0 when status is missing, and that takes the else branch.
                int code = response.optInt("status");
                AuthUtil.logoutIfExpired(getActivity(), response);
                // The token is saved from every successful response, right after the expiry check.
                AuthUtil.saveTokenFromResponse(getActivity(),response,getAccount());
                if (code == 200){
                    JSONObject data = response.optJSONObject("data");
                    if (data != null){

                        JSONObject addr = data.optJSONObject("address");
                        // The location text shown is the carrier type followed by the province id.
                        addressView.setText(addr.optString("prodIsptype")+addr.optString("prodProvinceid"));
                        addressView.setTextColor(getResources().getColor(R.color.gray_text_color));
                        JSONArray list = data.optJSONArray("list");
                        // Replaces the grid's data with the segment list. The adapter then draws
                        // whichever items that list marks as checked.
                        denominations = new Denomination().parseList(list);

                        // Counts items that are both available (status 1) and checked. Only a
                        // count of exactly 1 enables submit, so one such item turns it on, while
                        // zero or two leave canSubmit as it was.
                        int ableCount = 0;
                        for (int i = 0; i < denominations.size(); i++) {
                            if (denominations.get(i).getStatus() == 1 && denominations.get(i).getCheck() == 1){
                                ableCount ++;
                            }
                        }

                        if (ableCount == 1) {
                            canSubmit = true;
                            submitButton.setBackgroundResource(R.drawable.but_background);
                        }
                        refreshDenominations();
                    }
                }else{
                    // For a non-200 status, msg takes the place of the location text and is shown
                    // in the highlight color.
                    addressView.setText(response.optString("msg"));
                    addressView.setTextColor(getResources().getColor(R.color.ScrollIndicatorView_selected));
                }
            }
        });
    }


    /**
     * 数据适配器
     */
    private void refreshDenominations(){
        // The adapter reads the denominations field each time it draws, so after the list is
        // replaced, notifying it is enough.
        if(adapter == null){
            adapter = new DenominationAdapter();
            gridView.setAdapter(adapter);
        }
        else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Fetches the first denomination list with a GET. Both callbacks hide the loading indicator
     * shown here.
     */
    private void loadDenominations(){
        showLoading();
        String URL = "v1/fees/list";
        ApiClient.get(getActivity(), URL, false, URL, new RequestCallback() {
            @Override
            public void requestError(RequestError error) {
                hideLoading();
                showToast(error.toString());
            }

            @Override
            public void requestSuccess(JSONObject response) {
                hideLoading();
                int code = response.optInt("status");
                AuthUtil.logoutIfExpired(getActivity(), response);
                AuthUtil.saveTokenFromResponse(getActivity(),response,getAccount());
                if (code == 200){
                    // In this response data is the array itself, while the segment response nests
                    // it under data.list.
                    JSONArray data = response.optJSONArray("data");
                    if (data != null){
                        denominations = new Denomination().parseList(data);
                        refreshDenominations();
                    }
                }else{
                    showToast(response.optString("msg"));
                }
            }
        });
    }

    /**
     * 提交订单
     */
    private void submitOrder(){
        // Posts the token, the number with spaces removed, and selectedProdId. Here the token is
        // read with no login check.
        Map<String,String> params = new HashMap<>();
        params.put("token", getAccount().getToken());
        params.put("mobile",phoneEdit.getText().toString().replaceAll(" ", ""));
        params.put("prodid",selectedProdId);
        String URL = "v1/fees/order";
        ApiClient.post2(getActivity(), URL, false, URL, params, new RequestCallback() {
            @Override
            public void requestError(RequestError error) {
                hideLoading();
                showToast(error.toString());
            }

            @Override
            public void requestSuccess(JSONObject response) {
                int code = response.optInt("status");
                AuthUtil.logoutIfExpired(getActivity(), response);
                AuthUtil.saveTokenFromResponse(getActivity(),response,getAccount());
                if (code == 200){
                    JSONObject data = response.optJSONObject("data");
                    if (data != null){
                        SharedPreferences localData = getActivity().getSharedPreferences("GoodsInfo", Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor = localData.edit();

                        // For example, a location text X and a price of 30 give "X 话费充值 30元".
                        String Goods_name  = addressView.getText().toString() + " 话费充值 " + selectedPrice +"元";

                        editor.putString("Goods_name",Goods_name);
                        // commit writes the preference synchronously before returning.
                        editor.commit();



                    }
                }
            }
        });

    }

    /**
     * Binds the grid and submit button and creates the payment API objects. It then starts the
     * denomination load and sets up the phone input.
     */
    private void initViews() {
        gridView = (GridViewForScrollView) findViewById(R.id.gridview);
        writeBillView = (TextView) findViewById(R.id.tv_write_bill);
        submitButton = (Button) findViewById(R.id.tv_submit_bill);
        submitButton.setOnClickListener(this);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on status-2 items are ignored. Any other status makes the tapped item the
                // only checked one, records its price and id, and redraws the grid, but does not
                // change canSubmit.
                if (denominations.get(position).getStatus() != 2) {
                    for (int i = 0; i < denominations.size(); i++) {
                        denominations.get(i).setCheck(0);
                    }
                    denominations.get(position).setCheck(1);
                    selectedPrice = denominations.get(position).getContent();
                    selectedProdId = denominations.get(position).getId();
                    refreshDenominations();
                }
            }
        });
        payReq = new PayReq();
        wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        loadDenominations();
        initPhoneInput();
    }

    /**
     * 初始化输入手机号控件
     */
    private void initPhoneInput() {
        // The contact icon works both as a picker and as a clear button, depending on whether the
        // field is empty.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty field it opens the contacts picker. Otherwise it clears the number
                // and resets the icon, submit state, location text and any pending segment
                // request.
                if (contactIcon == v) {   //  调用通讯录列表
                    if (phoneEdit.length() == 0) {
                        //获取联系人和电话
                        try {
                            Intent intent = new Intent(Intent.ACTION_PICK,
                                    ContactsContract.Contacts.CONTENT_URI);
                            // 2004 has to match the request code checked in onActivityResult.
                            startActivityForResult(intent, 2004);

                        } catch (Exception e) {
                            showToast("读取联系人失败");
                        }
                    } else {     //清空文本输入框，并恢复联系人图标
                        phoneEdit.setText("");
                        contactIcon.setImageResource(R.mipmap.edit_address_user_bg);
                        submitButton.setBackgroundResource(R.drawable.but_background_gray);
                        // The pending segment request is cancelled using its URL as the tag.
                        ApiClient.cancelRequests("v1/fees/segment");
                        canSubmit = false;
                        addressView.setText("");
                    }
                }
            }
        };


        // The hint gets a 12dp size span so it shows smaller than typed text.
        SpannableString spannableString = new SpannableString("请选择或者填写充值号码");
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(12, true);
        spannableString.setSpan(absoluteSizeSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        addressView = (TextView)findViewById(R.id.address);
        contactNameView = (TextView)findViewById(R.id.contact_name);
        contactIcon = (ImageView) findViewById(R.id.sel_contact);
        phoneEdit = (EditText) findViewById(R.id.phone_num);
        phoneEdit.setHint(spannableString);
        contactIcon.setOnClickListener(listener);
        // This watcher is attached before the field is prefilled with the account's mobile, so
        // that value is formatted too and, at 11 digits, looked up at once.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //电话号码发生变化,即设置键盘和图标
                if (s!= null && s.length()!=0) {
                    // A non-empty field switches the icon to the clear image. An empty field
                    // restores the contact image in the else branch.
                    contactIcon.setImageResource(R.mipmap.goods_virtual_del);

                    //格式化电话号码
                    String tempStr = "";

                    StringBuilder sb = new StringBuilder();

                    // Rebuilds the text, keeping every non-space character plus whatever sits at
                    // indexes 3 and 8. A space is inserted wherever a non-space would become the
                    // 4th or 9th character. For example, 13800001111 becomes 138 0000 1111.
                    for(int i = 0; i != s.length(); i++){

                        if (i == 3 || i == 8 || s.charAt(i) != 32) {
                            sb.append(s.charAt(i));

                            if ((sb.length() == 4 || sb.length() == 9)
                                    && sb.charAt(sb.length() -1) != 32) {
                                sb.insert(sb.length() - 1, ' ');
                            }
                        }
                    }
                    tempStr = sb.toString();

                    // When formatting changed the text, it is written back and the method returns.
                    // setText runs this watcher again, which then finds the text already formatted
                    // and goes on to the length check.
                    if(!tempStr.equals(s.toString())){
                        // The cursor goes just after the edited character. It moves one step
                        // further when a typed character landed where a space now sits, and one
                        // step back for a deletion. For example, typing 0 after 138 gives 138 0
                        // with the cursor at 5.
                        int selectionIndex = start + 1;
                        if (tempStr.charAt(start) == 32) {
                            if (before == 0) {
                                selectionIndex ++;
                            } else {
                                selectionIndex --;
                            }
                        } else {
                            if (before == 1) {
                                selectionIndex --;
                            }
                        }

                        phoneEdit.setText(tempStr);
                        phoneEdit.setSelection(selectionIndex);
                        return;
                    }

                    // 13 characters means 11 digits in 3-4-4 form. Only then is the location
                    // looked up, with the spaces stripped out.
                    if (s.length() == 13){     //查询运营商
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
                        loadSegmentPrice(phoneEdit.getText().toString().replaceAll(" ",""),selectedPrice);
                    }else{
                        contactNameView.setText("");
                        ApiClient.cancelRequests("v1/fees/segment");
                        submitButton.setBackgroundResource(R.drawable.but_background_gray);
                        canSubmit = false;
                        addressView.setText("");
                    }
                }else{
                    contactIcon.setImageResource(R.mipmap.edit_address_user_bg);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //预填手机号码
        phoneEdit.setText(getAccount().getUserDetails().getMobile());

        contactIcon = ((ImageView) findViewById(R.id.sel_contact));
    }

    public void setSelectedPosition(int position){
        selectedPosition = position;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful pick under request code 2004 is handled.
        if (resultCode == Activity.RESULT_OK && requestCode == 2004) {
            Uri contactData = data.getData();
            // managedQuery lets the activity manage the cursor's lifecycle. Only its first row is
            // read below.
            Cursor cursor = getActivity().managedQuery(contactData, null, null, null, null);

            if (cursor == null || cursor.getCount() == 0) {
                showToast("无法读取通讯录");
            } else {
                cursor.moveToFirst();
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                loadContactPhone(cursor,name);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Taps on submit do nothing until a segment response has set canSubmit.
        if (submitButton == v && canSubmit == true){
            submitOrder();
        }
    }

    /**
     * Grid adapter that reads the outer denominations list when it draws. getItem and getItemId
     * both return the position.
     */
    private class DenominationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return denominations.size();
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
            ViewHolder holder;
            // A new view is inflated only when there is nothing to recycle. A recycled view
            // carries its label in its tag.
            if(convertView == null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.virtual_details, null);
                holder.label = ((TextView) convertView.findViewById(R.id.text));
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder)convertView.getTag();
            }

            Denomination denomination = denominations.get(position);
            int status = denomination.getStatus();
            int check = denomination.getCheck();
            // Status 1 means available, and a checked item then gets the selected background and
            // red text. Any other status is drawn as disabled.
            if(status == 1){
                if (check == 1) {
                    holder.label.setBackgroundResource(R.mipmap.pay_sel);
                    holder.label.setTextColor(getResources().getColor(R.color.red));
                    holder.label.setText(denomination.getTitle());
                    // Drawing a checked item also updates selectedPrice, selectedProdId and the
                    // bill text, so a check set by the server is reflected even without a tap.
                    selectedPrice = denomination.getContent();
                    selectedProdId = denomination.getId();
                    writeBillView.setText(selectedPrice);
                } else {
                    holder.label.setBackgroundResource(R.drawable.virtual_goods_item_backgrund_defualt);
                    holder.label.setTextColor(getResources().getColor(R.color.tab_top_text_1));
                    holder.label.setText(denomination.getTitle());
                }
            } else {
                holder.label.setBackgroundResource(R.drawable.virtual_goods_item_backgrund_disable);
                holder.label.setTextColor(getResources().getColor(R.color.gray));
                holder.label.setText(denomination.getTitle());
            }

            return convertView;
        }

        class ViewHolder{
            TextView label;
        }
    }

    /**
     * Holds one denomination from a JSON item. parseList is called on a throwaway instance and
     * returns a new list each time.
     */
    private class Denomination{
        private int prodStatus;
        private int prodCheck;
        private String prodTitle;
        private String prodContent;
        private String prodId;

        public int getStatus() {
            return prodStatus;
        }

        public ArrayList<Denomination> parseList(JSONArray json){
            ArrayList<Denomination> denominations = new ArrayList<>();

            // Missing numbers become 0 through optInt. An item without prodStatus is therefore
            // drawn as disabled but can still be tapped, since only status 2 blocks taps.
            for (int i = 0; i < json.length(); i++) {
                Denomination denomination = new Denomination();
                JSONObject temJson = json.optJSONObject(i);

                denomination.setTitle(temJson.optString("prodTitle"));
                denomination.setContent(temJson.optString("prodContent"));
                denomination.setId(temJson.optString("prodId"));
                denomination.setCheck(temJson.optInt("prodCheck"));
                denomination.setStatus(temJson.optInt("prodStatus"));

                denominations.add(denomination);
            }

            return denominations;
        }
        public void setStatus(int status) {
            this.prodStatus = status;
        }

        public void setTitle(String title) {
            this.prodTitle = title;
        }

        public int getCheck() {
            return prodCheck;
        }

        public void setCheck(int check) {
            this.prodCheck = check;
        }

        public void setContent(String content) {
            this.prodContent = content;
        }

        public String getTitle() {
            return prodTitle;
        }

        public String getContent() {
            return prodContent;
        }

        public void setId(String id) {
            this.prodId = id;
        }

        public String getId() {
            return prodId;
        }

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
