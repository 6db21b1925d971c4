/*
 * Edits or creates one gift reminder held in a single mutable GiftNoticeModel. Every widget
 * listener writes into that model, and initData redraws the whole form from it. onCreate reads the
 * intent and requests the scene and relation configuration; for a stored id it also fetches the
 * saved reminder, and each reply replaces shared state and calls initData again. Avatar changes go
 * camera or gallery, then crop, then upload, all routed by request codes in onActivityResult, and
 * a picked contact fills name and mobile. Saving runs checkData, posts to the add or update
 * endpoint depending on whether the id is zero, then opens a web page whose return closes this
 * screen.
 */
package com.dorvevik.mind.Ui.Gift;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.UserCenter.AccountManager;
import com.dorvevik.mind.Ui.WebViewShow;
import com.dorvevik.mind.Ui.popup.DatePopup;
import com.dorvevik.mind.Ui.popup.NoticeEditPopup;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.ImageLoader;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.dao.DBLinkManWithRemark;
import com.dorvevik.mind.dao.DBUser;
import com.dorvevik.mind.model.GiftNoticeModel;
import com.dorvevik.mind.model.RelationModel;
import com.dorvevik.mind.model.SceneViewModel;
import com.dorvevik.mind.util.ImageCropper;
import com.dorvevik.mind.util.DateUtil;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.util.AssetUtils;
import com.dorvevik.mind.util.Logger;
import com.dorvevik.mind.widget.SimplePopupWindow;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as its own click listener for the title buttons, avatar, scene, relation, date and contact
 * views, and as the checked-change listener for the six reminder checkboxes; the gender radio
 * buttons and the two text fields use anonymous listeners instead.
 */
public class GiftEditNoticeActivity3 extends BaseFragmentActivity implements OnClickListener, CompoundButton.OnCheckedChangeListener{
    private ImageView headIV,contactIV;
    private EditText nameET,mobileET;
    private TextView rightTitleTV,sceneTV,relationTV,dateTV;
    private DatePopup datePop;
    private NoticeEditPopup selectPop;
    private TextView genderT,relationT,dateT,timeT,mobileT,nameT;
    private RadioButton manRB,womanRB,unknowRB;
    private CheckBox time1CB,time2CB,time3CB,time4CB,time5CB,time6CB;
    private View sceneD,nameD,relationD,genderD,timeD;
    private LinearLayout sceneL,nameL,relationL,genderL,timeL,dateL,mobileL;
    /**
     * The one model every listener writes into and initData reads from; it can be null until
     * initData creates a default, so code that may run earlier checks for null first.
     */
    private GiftNoticeModel noticeModel;
    private GiftNoticeModel storeNoticeModel;//初始数据副本，用于判断是否修改过
    /**
     * The logged-in user's own gender, read from the profile in initViews; it is the inner key of
     * the scene-to-gender-to-relations table, so the relations offered depend on the user and not
     * on the reminder's gender.
     */
    private int selfGender = 0;
    /**
     * Scene, relation and layout configuration from the server; null until sendRelationInfoRequest
     * succeeds, and while null the scene, relation and date pickers ignore taps and checkData
     * returns false.
     */
    private RelationModel relations = null;
    /**
     * The camera launch in showPop and request code 1 in onActivityResult must agree on this
     * external-storage file name, or the crop step cannot find the photo.
     */
    private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
    private SimplePopupWindow pop;
    private File jpgFile;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 10010 closes this screen whatever the web page returned, so saving and then
        // leaving that page always ends the edit; it still falls through to the checks below.
        if(requestCode == 10010){
            finish();
        }
        // A cancelled camera, gallery, crop or contact pick leaves the
        // model untouched.
        if(resultCode != RESULT_OK)
            return;
        Bitmap bitmap = null;
        switch (requestCode) {
            case 1:
                // The camera wrote to the shared temp file only if storage was mounted when it
                // started; a missing file simply skips cropping.
                if (AssetUtils.isSdCardMounted()) {
                    File tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
                    if (tempFile.exists()) {
                        ImageCropper.startCrop(this, Uri.fromFile(tempFile));
                    }
                }
                break;
            // The gallery hands back a content URI rather than a file; both this path and the
            // camera path feed ImageCropper, whose result returns as request 3.
            case 2:
                if (data != null && data.getData() != null)
                    ImageCropper.startCrop(this, data.getData());
                break;
            case 3:
                try {
                    // The upload needs the user's token, which is stored as the DBUser name;
                    // without it the cropped image is dropped.
                    if (getDbUser() == null || TextUtils.isEmpty(getDbUser().getName())) {
                        return;
                    }
                    // The cropped bitmap arrives inline in the data extra; the upload reply comes
                    // later, so the avatar changes only when that reply has status "200".
                    bitmap = data.getParcelableExtra("data");
                    Map<String, String> getTokenParams = new HashMap<String, String>();
                    getTokenParams.put("token", getDbUser().getName());
                    ApiClient.saveAndUploadBitmap(bitmap, getTokenParams, new RequestCallback() {
                        @Override
                        public void requestError(RequestError error) {
                            if(isProgressBarShown()){
                                hideProgressBar();
                            }
                            showToast("图片上传失败");
                            AccountManager.ACTION_REFERSH_HEADER = false;
                        }

                        @Override
                        public void requestSuccess(JSONObject json) {
                            if(isProgressBarShown()){
                                hideProgressBar();
                            }
                            try {
                                // A missing status or data field throws inside this try and shows
                                // the network error toast instead of changing the avatar.
                                String status = json.getString("status");
                                if (status.equals("200")) {
                                    JSONObject data = (JSONObject) json.get("data");
                                    String domain = data.optString("domain");
                                    String filename = data.optString("name");
                                    // The avatar is stored as the domain and the file name joined
                                    // with no separator added; initData then reloads the header
                                    // thumbnail from it.
                                    noticeModel.setAvatar(domain + filename);
                                    initData();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                showToast(R.string.network_error);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2004:
                // The cursor is closed in finally only if getContactPhone has not already closed
                // it, because the isClosed check guards the second close.
                Cursor cursor = null;
                try {
                    // The picker returns a contact URI; querying it gives the contact row whose
                    // display name is read here and whose id and phone flag getContactPhone reads.
                    Uri uri = data.getData();
                    ContentResolver contentResolver = this.getContentResolver();
                    cursor = contentResolver.query(uri, null, null, null, null);
                    if(cursor==null || cursor.getCount()==0){
                        showToast("无法读取通讯录");
                        return;
                    }
                    cursor.moveToFirst();
                    //获得联系人姓名
                    int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
                    String contactname = cursor.getString(nameFieldColumnIndex);
                    getContactPhone(cursor, contactname);
                }catch (Exception e){
                    showToast("无法读取通讯录");
                }finally {
                    if(cursor != null && !cursor.isClosed())
                        cursor.close();
                }
                break;
            default:
                break;
        }
    }
    /**
     * Valid mobile numbers found for the most recently picked contact; cleared at the start of
     * each pick so numbers never pile up across picks.
     */
    private ArrayList<String> result = new ArrayList<>();
    /**
     * Collects every number of the picked contact that passes AppUtils.isMobileNumber after
     * normalising, then fills the model: one number is set at once, several open a chooser, none
     * shows a toast. The contact's name is stored on the model in every case.
     */
    private void getContactPhone(Cursor cursor, String contactname) {
        if(contactname != null)
            contactname = contactname.trim();
        else
            contactname = "";
        final String contactName = contactname;
        result.clear();
        //获取联系人id
        while (cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
            String ContactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            // The contact row cursor is closed as soon as its id is read, before the phone query;
            // the caller's finally then sees it closed and skips it.
            if(cursor != null && !cursor.isClosed())
                cursor.close();
            Cursor phone = getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{ContactId}, null);
            if (phone.moveToFirst()) {
                while (!phone.isAfterLast()) {
                    String phoneNumber = phone.getString(phone
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        // Spaces and dashes are removed and only the last 11 characters kept, so a
                        // number with a country prefix still matches: "+86 138 0000 1111" becomes
                        // "+8613800001111", 14 characters, then "13800001111".
                        phoneNumber = phoneNumber.replaceAll(" ", "").replaceAll("-", "");
                        if(phoneNumber.length() > 11){
                            phoneNumber = phoneNumber.substring(phoneNumber.length()-11);
                        }
                        if (AppUtils.isMobileNumber(phoneNumber)) {
                            result.add(phoneNumber);
                        }
                    }
                    phone.moveToNext();
                }
            }
            if(!phone.isClosed()){
                phone.close();
            }
            break;
        }
        noticeModel.setName(contactname);
        // With several numbers, tapping one in the chooser writes name and mobile straight into
        // both the model and the text fields; the initData call below runs before that choice is
        // made.
        if(result.size()>1){
            AlertDialog.Builder builder =  new AlertDialog.Builder(this);
            final List<String> phones = new ArrayList<String>();
            phones.addAll(result);

            builder.setTitle("请选择一个号码").setItems(phones.toArray(new String[phones.size()]), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String number = phones.get(which);
                    noticeModel.setName(contactName);
                    noticeModel.setMobile(number);
                    nameET.setText(contactName);
                    mobileET.setText(number);
                }
            }).create().show();
        }else if(result.size() == 0){
            AppUtils.showToast("该手机号码格式不正确，请重新选择");
        }else if(result.size() == 0){
            AppUtils.showToast("该手机号码格式不正确，请重新选择");
        }
        else{
            // Exactly one valid number: it goes on the model, and initData then copies it into the
            // mobile field.
            noticeModel.setMobile(result.get(0));
        }
        initData();
    }
    /**
     * Builds the model from the intent: a parcelled model under "model", or else a bare model
     * carrying only the "id" extra and gender 1. The snapshot is copied before any edit, and a
     * nonzero id starts a server fetch that later replaces both model and snapshot. With neither
     * extra, noticeModel stays null and initData creates a fresh one.
     */
    private void dealIntent(){
        noticeModel = getIntent().getParcelableExtra("model");
        String id = getIntent().getStringExtra("id");
        if(noticeModel==null && !TextUtils.isEmpty(id)){
            noticeModel = new GiftNoticeModel();
            noticeModel.setId(Integer.parseInt(id));
            noticeModel.setGender(1);
        }
        if(noticeModel!=null){
            storeNoticeModel = noticeModel.copy();
        }
        if(noticeModel!= null && noticeModel.getId()!=0){
            sendGetSingleGiftNotice(""+noticeModel.getId());
        }else if(!TextUtils.isEmpty(id)){
            sendGetSingleGiftNotice(id);
        }
    }
    /**
     * Redraws the whole form from noticeModel and relations and is called after every change, so
     * it must cope with relations still being null. Apart from filling in a default model and
     * forcing gender when a relation allows only one, it leaves writing the model to the
     * listeners. Setting checkbox, radio and text states here fires those listeners, which write
     * the same values back.
     */
    private void initData(){
        if(noticeModel!=null && noticeModel.getId()!=0){
            setCustomTitle("编辑送礼提醒");
        }else{
            setCustomTitle("添加送礼提醒");
        }
        // First draw with no model: a new reminder with period indices 0 and 3 set (same day and
        // seven days ahead, using the day mapping applied on save) and gender 1. The snapshot is
        // taken at once so these defaults do not count as edits.
        if(noticeModel == null) {
            noticeModel = new GiftNoticeModel();
            noticeModel.setPeriodWithIndex(true, 0);
            noticeModel.setPeriodWithIndex(true, 3);//默认
            noticeModel.setGender(1);
            storeNoticeModel = noticeModel.copy();
        }
        if(!TextUtils.isEmpty(noticeModel.getAvatar())){
            ImageLoader.displayThumbnail(noticeModel.getAvatar(), headIV, R.mipmap.icon_camera, R.mipmap.icon_camera);
        }else{
            headIV.setImageResource(R.mipmap.icon_camera);
        }
        // Scene and relation labels come from the configuration maps keyed by the id as a string;
        // an id of 0, or one missing from the map, shows the placeholder in the grey colour.
        if(noticeModel.getScene()!=0 && relations!=null && relations.getScenes().containsKey(""+noticeModel.getScene())){
            sceneTV.setText(relations.getScenes().get(""+noticeModel.getScene()));
            sceneTV.setTextColor(getResources().getColor(R.color.c2));
        }else{
            sceneTV.setText("点击设置");
            sceneTV.setTextColor(getResources().getColor(R.color.c7));
        }
        if(!TextUtils.isEmpty(noticeModel.getName()))
            nameET.setText(noticeModel.getName());
        else
            nameET.setText("");
        if(noticeModel.getRelation()!=0
                && relations!=null
                && relations.getRelations().containsKey(""+noticeModel.getRelation())){
            relationTV.setText(relations.getRelations().get(""+noticeModel.getRelation()));
            relationTV.setTextColor(getResources().getColor(R.color.c2));
        }else{
            relationTV.setText("点击设置");
            relationTV.setTextColor(getResources().getColor(R.color.c7));
        }
        // Gender 1 checks the man button, 2 the woman button, and any other value the unknown
        // button.
        if(1==noticeModel.getGender()){
            manRB.setChecked(true);
        }else if(2==noticeModel.getGender()){
            womanRB.setChecked(true);
        }else{
            unknowRB.setChecked(true);
        }
        if(!TextUtils.isEmpty(noticeModel.getDate_time())){
            String date = noticeModel.getDate_time();
            // Date type 1 is shown as stored, except that a leading year of 1600 is dropped under
            // the existing rule: "1600-MM-dd" loses its first five characters and shows "MM-dd".
            // Type 2 is formatted by DateUtil.formatLunarDate. Any other type keeps the previous
            // text but still switches the colour.
            if(1==noticeModel.getDate_type()){
                //以1600开头的日期不显示年份
                if(date.startsWith("1600")){
                    dateTV.setText(date.substring(5, date.length()));
                }else{
                    dateTV.setText(date);
                }
            }else if(2==noticeModel.getDate_type()){
                dateTV.setText(DateUtil.formatLunarDate(noticeModel.getDate_time()));
            }
            dateTV.setTextColor(getResources().getColor(R.color.c2));
        }else{
            dateTV.setText("点击设置");
            dateTV.setTextColor(getResources().getColor(R.color.c7));
        }
        // The six checkboxes mirror period indices 0 to 5 one to one; the save methods turn those
        // same indices into 0, 1, 3, 7, 14 and 30 days.
        time1CB.setChecked(noticeModel.getPeriod()[0]);
        time2CB.setChecked(noticeModel.getPeriod()[1]);
        time3CB.setChecked(noticeModel.getPeriod()[2]);
        time4CB.setChecked(noticeModel.getPeriod()[3]);
        time5CB.setChecked(noticeModel.getPeriod()[4]);
        time6CB.setChecked(noticeModel.getPeriod()[5]);
        if(!TextUtils.isEmpty(noticeModel.getMobile()))
            mobileET.setText(noticeModel.getMobile());
        else
            mobileET.setText("");
        // Row visibility follows the scene's SceneViewModel. With no configuration yet, or no view
        // model for the scene (scene 0 included), the fallback branches show every row except
        // gender.
        if(relations!=null && relations.getSceneViews()!=null){
            SceneViewModel model = relations.getSceneViews().get(""+noticeModel.getScene());
            if(model!=null){
                if(model.isShowGender()){
                    genderL.setVisibility(View.VISIBLE);
                    genderD.setVisibility(View.VISIBLE);
                }else{
                    genderL.setVisibility(View.GONE);
                    genderD.setVisibility(View.GONE);
                }
                // This relation-gender check runs after isShowGender and overrides it: a relation
                // with at most one allowed gender, or with none listed, hides the gender row even
                // when the scene shows it.
                if(noticeModel.getRelation() != 0 && relations.getRelationGender() != null){
                    Map<String, List<Integer>> relationGenderMap = relations.getRelationGender();
                    if(relationGenderMap != null){
                        List<Integer> genders = relationGenderMap.get(""+noticeModel.getRelation());
                        if(genders != null){
                            if(genders.size()<=1){
                                genderL.setVisibility(View.GONE);
                                genderD.setVisibility(View.GONE);
                            }else{
                                genderL.setVisibility(View.VISIBLE);
                                genderD.setVisibility(View.VISIBLE);
                            }
                        }else{
                            genderL.setVisibility(View.GONE);
                            genderD.setVisibility(View.GONE);
                        }
                    }else{
                        genderL.setVisibility(View.GONE);
                        genderD.setVisibility(View.GONE);
                    }
                }
                if(model.isShowName()){
                    nameL.setVisibility(View.VISIBLE);
                    nameD.setVisibility(View.VISIBLE);
                }else{
                    nameL.setVisibility(View.GONE);
                    nameD.setVisibility(View.GONE);
                }
                if(model.isShowRelation()){
                    relationL.setVisibility(View.VISIBLE);
                    relationD.setVisibility(View.VISIBLE);
                }else{
                    relationL.setVisibility(View.GONE);
                    relationD.setVisibility(View.GONE);
                }
                if(model.isShowDate()){
                    dateL.setVisibility(View.VISIBLE);
                }else{
                    dateL.setVisibility(View.GONE);
                }
                if(model.isShowMobile()){
                    mobileL.setVisibility(View.VISIBLE);
                }else{
                    mobileL.setVisibility(View.GONE);
                }
                if(model.isShowRemind()){
                    timeL.setVisibility(View.VISIBLE);
                    timeD.setVisibility(View.VISIBLE);
                }else{
                    timeL.setVisibility(View.GONE);
                    timeD.setVisibility(View.GONE);
                }
                genderT.setText(model.getGenderTitle());
                nameT.setText(model.getNameTitle());
                relationT.setText(model.getRelationTitle());
                dateT.setText(model.getDateTitle());
                timeT.setText(model.getRemindTitle());
                mobileT.setText(model.getMobileTitle());
                // When the relation allows exactly one gender, that gender is written to the
                // model, so the save sends it even though the row is hidden.
                if(noticeModel.getRelation() != 0){
                    Map<String, List<Integer>> relationGenderMap = relations.getRelationGender();
                    if(relationGenderMap!=null && relationGenderMap.get(""+noticeModel.getRelation()) != null){
                        List<Integer> genderList = relationGenderMap.get(""+noticeModel.getRelation());
                        if(1==genderList.size()){
                            genderL.setVisibility(View.GONE);
                            genderD.setVisibility(View.GONE);
                            noticeModel.setGender(genderList.get(0));
                        }
                    }
                }
            }else{
                sceneL.setVisibility(View.VISIBLE);
                sceneD.setVisibility(View.VISIBLE);
                nameL.setVisibility(View.VISIBLE);
                nameD.setVisibility(View.VISIBLE);
                relationL.setVisibility(View.VISIBLE);
                relationD.setVisibility(View.VISIBLE);
                genderL.setVisibility(View.GONE);
                genderD.setVisibility(View.GONE);
                dateL.setVisibility(View.VISIBLE);
                timeL.setVisibility(View.VISIBLE);
                timeD.setVisibility(View.VISIBLE);
            }
        }else{
            sceneL.setVisibility(View.VISIBLE);
            sceneD.setVisibility(View.VISIBLE);
            nameL.setVisibility(View.VISIBLE);
            nameD.setVisibility(View.VISIBLE);
            relationL.setVisibility(View.VISIBLE);
            relationD.setVisibility(View.VISIBLE);
            genderL.setVisibility(View.GONE);
            genderD.setVisibility(View.GONE);
            dateL.setVisibility(View.VISIBLE);
            timeL.setVisibility(View.VISIBLE);
            timeD.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Binds every widget and reads the user's own gender for the relation lookups.
     */
    private void initViews(){
        headIV = find(R.id.gift_edit_head_image);
        contactIV = find(R.id.gift_edit_name_contact);
        nameET = find(R.id.gift_edit_name_text);
        mobileET = find(R.id.gift_edit_mobile_text);
        sceneTV = find(R.id.gift_edit_scene_text);;
        relationTV = find(R.id.gift_edit_relation_text);
        dateTV = find(R.id.gift_edit_date_text);
        nameT = find(R.id.gift_edit_name_title);
        genderT = find(R.id.gift_edit_gender_title);
        relationT = find(R.id.gift_edit_relation_title);
        dateT = find(R.id.gift_edit_date_title);
        timeT = find(R.id.gift_edit_time_title);
        mobileT = find(R.id.gift_edit_mobile_title);
        manRB = find(R.id.gift_edit_gender_man);
        womanRB = find(R.id.gift_edit_gender_woman);
        unknowRB = find(R.id.gift_edit_gender_unkonw);
        time1CB = find(R.id.gift_edit_notice_time_1);
        time2CB = find(R.id.gift_edit_notice_time_2);
        time3CB = find(R.id.gift_edit_notice_time_3);
        time4CB = find(R.id.gift_edit_notice_time_4);
        time5CB = find(R.id.gift_edit_notice_time_5);
        time6CB = find(R.id.gift_edit_notice_time_6);
        sceneD = find(R.id.gift_edit_scene_divider);
        nameD = find(R.id.gift_edit_name_divider);
        relationD = find(R.id.gift_edit_relation_divider);
        genderD = find(R.id.gift_edit_gender_divider);
        sceneL = find(R.id.gift_edit_scene_layout);
        nameL = find(R.id.gift_edit_name_layout);
        relationL = find(R.id.gift_edit_relation_layout);
        genderL = find(R.id.gift_edit_gender_layout);
        dateL = find(R.id.gift_edit_date_layout);
        mobileL = find(R.id.gift_edit_mobile_layout);
        timeL = find(R.id.gift_edit_notice_time_layout);
        timeD = find(R.id.gift_edit_notice_time_divider);
        // Without a logged-in user who has a profile, selfGender cannot be read, so the screen is
        // closed.
        if(!isLogin() || getDbUser().getUserInfo()==null){
            this.finish();
        }else{
            selfGender = getDbUser().getUserInfo().getGender();
        }
    }
    /**
     * Wires every input to write straight into noticeModel, so the model is always current and
     * saving never reads the form separately. Text is trimmed on each change, so a name made only
     * of spaces is stored as empty and fails the name check.
     */
    private void initListener(){
        manRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                if(isChecked){
                    noticeModel.setGender(1);
                }
            }
        });
        womanRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                if(isChecked){
                    noticeModel.setGender(2);
                }
            }
        });
        unknowRB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                if(isChecked)
                    noticeModel.setGender(0);
            }
        });
        time1CB.setOnCheckedChangeListener(this);
        time2CB.setOnCheckedChangeListener(this);
        time3CB.setOnCheckedChangeListener(this);
        time4CB.setOnCheckedChangeListener(this);
        time5CB.setOnCheckedChangeListener(this);
        time6CB.setOnCheckedChangeListener(this);
        headIV.setOnClickListener(this);
        sceneTV.setOnClickListener(this);
        contactIV.setOnClickListener(this);
        relationTV.setOnClickListener(this);
        dateTV.setOnClickListener(this);
        nameET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String name = editable.toString().trim();
                noticeModel.setName(name);
            }
        });
        mobileET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String mobile = editable.toString().trim();
                noticeModel.setMobile(mobile);
            }
        });
    }
    /**
     * Sets up the title bar with back and save buttons. For an existing id, initData's first run
     * replaces the title set here with its own edit title.
     */
    private void initTitle(){
        View view = find(R.id.title_bar);
        view.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        if(noticeModel!=null && noticeModel.getId()!=0){
            setCustomTitle("送礼提醒");
        }else{
            setCustomTitle("添加送礼提醒");
        }
        ImageButton backIB = find(R.id.title_left_1);
        rightTitleTV = find(R.id.title_right_text_1);
        backIB.setImageResource(R.mipmap.icon_back);
        rightTitleTV.setVisibility(View.VISIBLE);
        rightTitleTV.setText("保存");
        rightTitleTV.setTextColor(getResources().getColor(R.color.c1));
        backIB.setOnClickListener(this);
        rightTitleTV.setOnClickListener(this);
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
        switch (buttonView.getId()){
            case R.id.gift_edit_notice_time_1:
                noticeModel.setPeriodWithIndex(isChecked, 0);
                break;
            case R.id.gift_edit_notice_time_2:
                noticeModel.setPeriodWithIndex(isChecked, 1);
                break;
            case R.id.gift_edit_notice_time_3:
                noticeModel.setPeriodWithIndex(isChecked, 2);
                break;
            case R.id.gift_edit_notice_time_4:
                noticeModel.setPeriodWithIndex(isChecked, 3);
                break;
            case R.id.gift_edit_notice_time_5:
                noticeModel.setPeriodWithIndex(isChecked, 4);
                break;
            case R.id.gift_edit_notice_time_6:
                noticeModel.setPeriodWithIndex(isChecked, 5);
                break;
            default:
                break;
        }
    }
    /**
     * Receives picks from the scene popup (fromType 1) and the relation popup (fromType 2), as
     * wired in onClick, and stores the reported position as the id.
     */
    NoticeEditPopup.OnEditItemSelected onEditItemSelected = new NoticeEditPopup.OnEditItemSelected() {
        @Override
        public void onItemSelected(int position, String title, int fromType) {
            if(fromType==1){
                noticeModel.setScene(position);
                // A scene change keeps the current relation only if it is also allowed for the new
                // scene and the user's own gender; otherwise the relation is reset to 0 so a stale
                // one cannot be saved. When the table has no list for that pair, the relation is
                // kept.
                if(noticeModel.getRelation() !=0 && noticeModel.getScene() != 0
                        && relations.getSceneGenderRelation() != null && relations.getSceneGenderRelation().get(""+noticeModel.getScene()) != null
                        && relations.getSceneGenderRelation().get(""+noticeModel.getScene()).get(""+selfGender)!=null){
                    List<Integer> relationsList = relations.getSceneGenderRelation().get(""+noticeModel.getScene()).get(""+selfGender);
                    if(relationsList != null && !relationsList.contains(noticeModel.getRelation())){
                        noticeModel.setRelation(0);
                    }
                }
            }else if(fromType==2){
                noticeModel.setRelation(position);
            }
            initData();
        }
    };
    @Override
    public void onClick(View view) {
        if(view==null)
            return;
        switch (view.getId()) {
            case R.id.title_left_1:
                onBackPressed();
                break;
            case R.id.title_right_text_1:
                Logger.debug("zb", "保存----->" + noticeModel.toString());
                // Save is disabled until the request ends or validation fails, so a double tap
                // cannot post twice; each early return and each reply in the send methods enables
                // it again.
                rightTitleTV.setEnabled(false);
                MobclickAgent.onEvent(this, "remind_add_finish_click");
                // An id of 0 means the reminder is not stored yet, so it is added; any other id
                // updates the stored one.
                if (noticeModel.getId() == 0) {
                    sendAddNoticeContact();
                } else {
                    sendUpdateNoticeContact();
                }
                break;
            case R.id.gift_edit_head_image:
                showPop("");
                break;
            case R.id.gift_edit_scene_text:
                // A picker opens only once configuration has loaded and while no other scene or
                // relation popup is showing.
                if ((selectPop != null && selectPop.isShowing()) || relations == null) {
                    return;
                }
                selectPop = new NoticeEditPopup(this, relations.getScenes(), 1);
                selectPop.setListener(onEditItemSelected);
                selectPop.showAtLocation(headIV, Gravity.CENTER, 0, 0);
                break;
            case R.id.gift_edit_name_contact:
                if(hasContactsPermission()){
                    try {
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(intent, 2004);
                    }catch (Exception e){
                        showToast("读取联系人失败");
                    }
                }else{
                    requestContanctsPermission(0);
                }
                break;
            case R.id.gift_edit_relation_text:
                if ((selectPop != null && selectPop.isShowing()) || relations == null) {
                    return;
                }
                if (noticeModel.getScene() == 0) {
                    this.showToast("请先选择送礼场合!");
                    return;
                }
                // Relations are offered only for the selected scene and the user's own gender; a
                // missing table entry makes the tap do nothing.
                if (relations.getSceneGenderRelation() == null || relations.getSceneGenderRelation().get("" + noticeModel.getScene()) == null || relations.getSceneGenderRelation().get(""+noticeModel.getScene()).get(""+selfGender)==null) {
                    return;
                }
                List<Integer> relationsIdsList = relations.getSceneGenderRelation().get(""+noticeModel.getScene()).get(""+selfGender);
                Map<String, String> relationsMap = new HashMap<>();
                // Ids without a label in the relations map are skipped: ids 1, 2 and 5 with labels
                // only for 1 and 2 give a map of two entries.
                for (int i = 0; i < relationsIdsList.size(); i++) {
                    String idStr = "" + relationsIdsList.get(i);
                    String temp = relations.getRelations().get(idStr);
                    if (!TextUtils.isEmpty(temp)) {
                        relationsMap.put(idStr, temp);
                    }
                }
                selectPop = new NoticeEditPopup(this, relationsMap, 2);
                selectPop.setListener(onEditItemSelected);
                selectPop.showAtLocation(headIV, Gravity.CENTER, 0, 0);
                break;
            case R.id.gift_edit_date_text:
                if (relations == null || !relations.isSafeData() ) {
                    return;
                }
                if (noticeModel.getScene() == 0) {
                    this.showToast("请先选择赠送场合!");
                    return;
                }
                SceneViewModel sceneViewModel = relations.getSceneViews().get(String.valueOf(noticeModel.getScene()));
                if(sceneViewModel == null){
                    return;
                }
                boolean hideYear = sceneViewModel.isCanHideYear();
                boolean afterToday = true;
                // A scene whose frequency value is 36 allows dates up to today instead of
                // requiring later ones; checkData applies the matching rule on save.
                if (36 == relations.getSceneFrequency().get(""+noticeModel.getScene())) {
                    afterToday = false;
                }
                if (datePop != null && datePop.isShowing()) {
                    return;
                }
                datePop = new DatePopup(this);
                if(!TextUtils.isEmpty(noticeModel.getDate_time()) && noticeModel.getDate_type()!=0){//有日期可用
                    datePop.setDate(noticeModel.getDate_time(),noticeModel.getDate_type());
                }else if(!afterToday){//不要求晚于今天时使用默认日期
                    if(1 == noticeModel.getScene()){
                        datePop.setDate("1980-01-01",1);
                    }else{
                        datePop.setDate("2010-01-01",1);
                    }
                }else{//使用当前时间
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                    datePop.setDate(df.format(new Date()), 1);
                }
                datePop.setAfterToday(afterToday);
                datePop.setOnDateSubmitListener(onDateSelectedListener);
                datePop.setHideYearVisible(hideYear);
                datePop.showAtLocation(headIV, Gravity.CENTER, 0, 0);
                break;
            default:
                break;
        }
    }
    /**
     * Stores the picked date and its type; initData shows type 1 as text and formats type 2 as a
     * lunar date. Returns true for every submission.
     */
    DatePopup.DateSubmitListener onDateSelectedListener = new DatePopup.DateSubmitListener() {
        @Override
        public boolean submit(String date, int type) {
            noticeModel.setDate_time(date);
            noticeModel.setDate_type(type);
            initData();
            return true;
        }
    };
    @Override
    public void onBackPressed(){
        InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() !=null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
        if(getIntent()==null){
            super.onBackPressed();
        }else{
            if(noticeModel == null){
                super.onBackPressed();
                return;
            }
            if(noticeModel.canExit(storeNoticeModel)){
                super.onBackPressed();
            }else{
                showExitPop("确定要放弃填写送礼提醒吗？", "放弃填写", "继续填写");
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_gift_edit_notice3);
        dealIntent();
        initTitle();
        initViews();
        sendRelationInfoRequest();
        initListener();
        initData();
    }
    /**
     * Confirmation popup: the primary button only closes it, and the secondary button finishes the
     * activity without saving.
     */
    private void showExitPop(String title,String button1,String button2){
        final SimplePopupWindow makeSurePop = new SimplePopupWindow(GiftEditNoticeActivity3.this,title,button1,button2);
        makeSurePop.setBackgroundDrawable(new BitmapDrawable());
        makeSurePop.setFocusable(true);
        makeSurePop.setPrimaryClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                makeSurePop.setFocusable(false);
                makeSurePop.dismiss();
            }
        });
        makeSurePop.setSecondaryClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                GiftEditNoticeActivity3.this.finish();
                makeSurePop.setFocusable(false);
                makeSurePop.dismiss();
            }
        });
        makeSurePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                makeSurePop.setFocusable(false);
                makeSurePop.dismiss();
            }
        });
        makeSurePop.showAtLocation(headIV, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    /**
     * Avatar source popup: the photo action starts the camera as request 1, the secondary action
     * the gallery as request 2, and the primary action only closes it; the camera action leaves
     * the popup open. AccountManager.ACTION_REFERSH_HEADER is true only while the popup is being
     * built.
     */
    private void showPop(String currentImg) {
        AccountManager.ACTION_REFERSH_HEADER = true;
        pop = new SimplePopupWindow(this, currentImg, null, null);
        AccountManager.ACTION_REFERSH_HEADER = false;
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setPrimaryClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.setFocusable(false);
                pop.dismiss();
            }
        });
        pop.setSecondaryClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, 2);
                } catch (Exception e) {
                    showToast("读取图片失败");
                }
                pop.setFocusable(false);
                pop.dismiss();
            }
        });
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                pop.setFocusable(false);
                pop.dismiss();
            }
        });
        pop.setPhotoClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (AssetUtils.isSdCardMounted()) {
                    // When storage is mounted, the camera writes the full image to the shared temp
                    // file, which request 1 then crops; otherwise no output file is given and
                    // request 1 finds nothing to crop.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
                }
                try {
                    startActivityForResult(intent, 1);
                } catch (Exception e) {
                    showToast("启动相机失败");
                }
            }
        });
        pop.showAtLocation(nameET, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Fetches the scene, relation and layout configuration and passes the reply to AuthUtil for
     * its checks. Only status 200 with a data object replaces relations and redraws, so labels and
     * row visibility appear only after this reply.
     */
    private void sendRelationInfoRequest(){
        ApiClient.get(this,"v2/user_relation/relation",true,"v2/user_relation/relation", new RequestCallback() {
            @Override
            public void requestError(RequestError error) {
                showToast(error.toString());
            }
            @Override
            public void requestSuccess(JSONObject json) {
                if(isProgressBarShown()){
                    hideProgressBar();
                }
                AuthUtil.checkResponse(getApplicationContext(),json);
                AuthUtil.checkUserResponse(getApplicationContext(),json,getDbUser());
                JSONObject data = json.optJSONObject("data");
                if(json.optInt("status")==200 && data!=null){
                    relations = RelationModel.parseJsonData(data);
                    initData();
                }
            }
        });
    }
    //查询单个提醒
    private void sendGetSingleGiftNotice(String id){
        // Needs a user token. The reply replaces the model and its snapshot only when it parses to
        // a nonzero id, so loaded values are not taken for unsaved edits.
        if(getDbUser()==null || getDbUser().getName()==null){
            return;
        }
        Map<String, String> getTokenParams = new HashMap<String, String>();
        DBUser dbUser = getDbUser();
        if(dbUser!=null && !TextUtils.isEmpty(dbUser.getName())){
            getTokenParams.put("token",dbUser.getName());
        }
        getTokenParams.put("id", id);
        if(!isProgressBarShown()){
            showProgressBar();
        }
        ApiClient.post2(this, "v2/user_relation/one",false,"v2/user_relation/one", getTokenParams, new RequestCallback() {
            @Override
            public void requestError(RequestError error) {
                if(isProgressBarShown()){
                    hideProgressBar();
                }
                showToast(error.toString());
            }
            @Override
            public void requestSuccess(JSONObject json) {
                if(isProgressBarShown()){
                    hideProgressBar();
                }
                AuthUtil.checkResponse(getApplicationContext(),json);
                AuthUtil.checkUserResponse(getApplicationContext(),json,getDbUser());
                String msg = json.optString("msg");
                JSONObject data = json.optJSONObject("data");
                // A reply without a data object returns before the status check, so no message is
                // shown for it.
                if(data==null){
                    return;
                }
                int status = json.optInt("status");
                if(status!=200){
                    showToast(msg);
                    return;
                }
                if(data!=null){
                    GiftNoticeModel model = GiftNoticeModel.parseJsonDataHasPeriod(data);
                    if(model!=null && model.getId() != 0) {
                        noticeModel = model;
                        storeNoticeModel = noticeModel.copy();
                        initData();
                    }
                }
            }
        });
    }
    /**
     * Validates with checkData, where any exception also counts as failure, then posts the model
     * with the token to the add endpoint.
     */
    private void sendAddNoticeContact(){
        if(getDbUser()==null || getDbUser().getName()==null){
            rightTitleTV.setEnabled(true);
            return;
        }
        boolean flag = false;
        try {
             flag = checkData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!flag) {
            rightTitleTV.setEnabled(true);
            return;
        } else {
            String name = noticeModel.getName();
            String mobile = noticeModel.getMobile();
            String avatar = noticeModel.getAvatar();
            String gender = noticeModel.getGender() + "";
            String remark = noticeModel.getRemark();
            String dateTime = noticeModel.getDate_time();
            String dateType = noticeModel.getDate_type() + "";
            String relation = noticeModel.getRelation() + "";
            String scene = noticeModel.getScene() + "";
            boolean[] period = noticeModel.getPeriod();
            if (!isProgressBarShown()) {
                showProgressBar();
            }
            Map<String, Object> getTokenParams = new HashMap<String, Object>();
            getTokenParams.put("token", getDbUser().getName());
            getTokenParams.put("name", name);
            getTokenParams.put("mobile", mobile);
            getTokenParams.put("gender", gender);
            getTokenParams.put("date_type", dateType);
            if(!TextUtils.isEmpty(dateTime))
                getTokenParams.put("date", dateTime + " 00:00:00");
            getTokenParams.put("relation", relation);
            getTokenParams.put("scene", scene);
            if(!TextUtils.isEmpty(remark))
                getTokenParams.put("remark", remark);
            if(!TextUtils.isEmpty(avatar))
                getTokenParams.put("avatar", avatar);
            //提前提醒的天数
            List<String> periods = new ArrayList<String>();
            // Checked boxes become advance-reminder day counts, with indices 0 to 5 giving 0, 1,
            // 3, 7, 14 and 30. Boxes 1 and 4 send ["0", "7"], and with none checked the period key
            // is left out.
            if (period[0]) {
                periods.add("0");
            }
            if (period[1]) {
                periods.add("1");
            }
            if (period[2]) {
                periods.add("3");
            }
            if (period[3]) {
                periods.add("7");
            }
            if (period[4]) {
                periods.add("14");
            }
            if (period[5]) {
                periods.add("30");
            }
            if (periods.size() != 0) {
                getTokenParams.put("period", periods);
            }
            ApiClient.postParams(this, "v2/user_relation/add", false, "v2/user_relation/add", getTokenParams, new RequestCallback() {
                @Override
                public void requestError(RequestError error) {
                    rightTitleTV.setEnabled(true);
                    showToast(error.toString());
                    if(isProgressBarShown()){
                        hideProgressBar();
                    }
                }
                @Override
                public void requestSuccess(JSONObject json) {
                    // The button is enabled again on every reply, whatever the status.
                    rightTitleTV.setEnabled(true);
                    if(isProgressBarShown()){
                        hideProgressBar();
                    }
                    AuthUtil.checkResponse(getApplicationContext(),json);
                    AuthUtil.checkUserResponse(getApplicationContext(),json,getDbUser());
                    String msg = json.optString("msg");
                    int status = json.optInt("status");
                    JSONObject data = json.optJSONObject("data");
                    if(status==200){
                        // On success the caller gets RESULT_OK. In the add_parent flow the intent
                        // also flags dad for scene 1 with relation 1, or mom for scene 1 with
                        // relation 2, and the screen finishes.
                        setResult(RESULT_OK);
                        String addType = getIntent().getStringExtra("add_type");
                        if ("add_parent".equals(addType)) {
                            Intent intent = new Intent();
                            if ("1".equals(scene) && "1".equals(relation)) {
                                intent.putExtra("dad", true);
                            }else if ("1".equals(scene) && "2".equals(relation)) {
                                intent.putExtra("mom", true);
                            }
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                        // A returned id opens WebViewShow for the new reminder as request 10010,
                        // so coming back from it closes this screen; without an id the screen just
                        // finishes.
                        if(data!=null){
                            String id = data.optString("id");
                            if(TextUtils.isEmpty(id)){
                                setResult(RESULT_OK);
                                finish();
                            }else{
                                DBLinkManWithRemark remark = databaseManager.getSettingInfo();
                                String wikiUrl = remark.getBirthdayType();
                                // The page address uses the stored settings' getBirthdayType value
                                // as its base when non-empty, or a built-in default, with the id
                                // appended. Scene 1 also passes a wiki address: getSaveType plus
                                // "?id=" and the id, or a built-in default.
                                String sceneUrl = TextUtils.isEmpty(wikiUrl) ? "http://web.reminder.example/giftremind/scene?id=" : wikiUrl;
                                sceneUrl = sceneUrl+id;
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                if("1".equals(scene)){
                                    if(!TextUtils.isEmpty(remark.getSaveType())){
                                        bundle.putString("wiki_url",remark.getSaveType()+"?id="+id);
                                    }else{
                                        bundle.putString("wiki_url", "http://web.reminder.example/app/birthdayWiki?id=" + id);
                                    }
                                }
                                bundle.putInt("type", WebViewShow.TYPE_NOTICE);
                                bundle.putBoolean("is_contact",true);
                                bundle.putString("web_url",sceneUrl);
                                intent.putExtras(bundle);
                                intent.setClass(GiftEditNoticeActivity3.this, WebViewShow.class);
                                startAnimatedActivityForResult(intent, 10010);
                            }
                        }
                        // The broadcast tells receivers of this action that reminder data changed;
                        // the server's message is shown whatever the status.
                        sendBroadcast(new Intent("cn.dorvevik.mind.broadcastreceiverregister.NOTICEDATA"));
                    }
                    showToast(msg);
                }
            });
        }
    }
    //更新送礼提醒
    private void sendUpdateNoticeContact() {
        // Updating needs an existing id as well as a token; the request is the add request plus
        // the id field.
        if (getDbUser() == null || getDbUser().getName() == null || noticeModel.getId() == 0) {
            rightTitleTV.setEnabled(true);
            return;
        }
        boolean flag = false;
        try {
            flag = checkData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(!flag){
            rightTitleTV.setEnabled(true);
            return;
        }
        String name = noticeModel.getName();
        String mobile = noticeModel.getMobile();
        String avatar = noticeModel.getAvatar();
        String gender = noticeModel.getGender()+"";
        String remark = noticeModel.getRemark();
        String dateTime = noticeModel.getDate_time();
        String dateType = noticeModel.getDate_type()+"";
        String relation = noticeModel.getRelation()+"";
        String scene = noticeModel.getScene()+"";
        boolean[] period = noticeModel.getPeriod();
        if (!isProgressBarShown()) {
            showProgressBar();
        }
        Map<String, Object> getTokenParams = new HashMap<String, Object>();
        getTokenParams.put("token", getDbUser().getName());
        getTokenParams.put("id", noticeModel.getId()+"");
        getTokenParams.put("name", name);
        getTokenParams.put("mobile", mobile);
        getTokenParams.put("gender", gender);
        getTokenParams.put("date_type", dateType);
        if(!TextUtils.isEmpty(dateTime))
            getTokenParams.put("date", dateTime + " 00:00:00");
        getTokenParams.put("relation", relation);
        getTokenParams.put("scene", scene);
        if(!TextUtils.isEmpty(remark))
            getTokenParams.put("remark", remark);
        if(!TextUtils.isEmpty(avatar))
            getTokenParams.put("avatar", avatar);
        //提前提醒的天数
        List<String> periods = new ArrayList<String>();
        if (period[0]) {
            periods.add("0");
        }
        if (period[1]) {
            periods.add("1");
        }
        if (period[2]) {
            periods.add("3");
        }
        if (period[3]) {
            periods.add("7");
        }
        if (period[4]) {
            periods.add("14");
        }
        if (period[5]) {
            periods.add("30");
        }
        if (periods.size() != 0) {
            getTokenParams.put("period", periods);
        }
        ApiClient.postParams(this, "v2/user_relation/update", false, "v2/user_relation/update", getTokenParams, new RequestCallback() {
            @Override
            public void requestError(RequestError error) {
                rightTitleTV.setEnabled(true);
                showToast(error.toString());
                if(isProgressBarShown()){
                    hideProgressBar();
                }
            }
            @Override
            public void requestSuccess(JSONObject json) {
                rightTitleTV.setEnabled(true);
                if(isProgressBarShown()){
                    hideProgressBar();
                }
                AuthUtil.checkResponse(getApplicationContext(),json);
                AuthUtil.checkUserResponse(getApplicationContext(),json,getDbUser());
                String msg = json.optString("msg");
                int status = json.optInt("status");
                JSONObject data = json.optJSONObject("data");
                // On success the result intent carries the edited model under "model" for the
                // caller, and then the same web-page step as for adding follows.
                if(status==200){
                    Intent intent = new Intent();
                    if(noticeModel!=null && noticeModel.getId()!=0){
                        intent.putExtra("model", noticeModel);
                    }
                    setResult(RESULT_OK,intent);
                    if(data!=null){
                        String id = data.optString("id");
                        if(TextUtils.isEmpty(id)){
                            finish();
                        }else{
                            DBLinkManWithRemark remark = databaseManager.getSettingInfo();
                            String wikiUrl = remark.getBirthdayType();
                            String sceneUrl = TextUtils.isEmpty(wikiUrl) ? "http://web.reminder.example/giftremind/scene?id=" : wikiUrl;
                            sceneUrl = sceneUrl+id;
                            Intent intent1 = new Intent();
                            Bundle bundle = new Bundle();
                            if("1".equals(scene)){
                                if(!TextUtils.isEmpty(remark.getSaveType())){
                                    bundle.putString("wiki_url",remark.getSaveType()+"?id="+id);
                                }else{
                                    bundle.putString("wiki_url", "http://web.reminder.example/app/birthdayWiki?id=" + id);
                                }
                            }
                            bundle.putInt("type", WebViewShow.TYPE_NOTICE);
                            bundle.putBoolean("is_contact",true);
                            bundle.putString("web_url",sceneUrl);
                            intent1.putExtras(bundle);
                            intent1.setClass(GiftEditNoticeActivity3.this, WebViewShow.class);
                            startAnimatedActivityForResult(intent1, 10010);
                        }
                    }
                    sendBroadcast(new Intent("cn.dorvevik.mind.broadcastreceiverregister.NOTICEDATA"));
                }
                showToast(msg);
            }
        });
    }
    /**
     * Returns true only when the model may be saved, showing a toast for most failures. A name is
     * required unless the scene is 3. Everything else needs loaded, consistent configuration and a
     * selected scene that has a view model, or the result is false. It may also change the model's
     * gender, and callers treat any exception thrown here, such as an unparseable date, as
     * failure.
     */
    private boolean checkData() throws ParseException {
        int scene = noticeModel.getScene();
        int relation = noticeModel.getRelation();
        int gender = noticeModel.getGender();
        String name = noticeModel.getName();
        String dateTime = noticeModel.getDate_time();
        String mobile = noticeModel.getMobile();
        if(scene != 3){
            if(TextUtils.isEmpty(name)){
                showToast(nameT.getText() + "未填写，小蜜无法提醒哦");
                return false;
            }
        }
        if(relations!=null && relations.isSafeData()){
            if(noticeModel.getScene()!=0){
                SceneViewModel sceneViewModel = relations.getSceneViews().get(""+scene);
                if(sceneViewModel!=null){
                    // A required mobile must be all digits and pass AppUtils.isPhoneNumber. When
                    // gender is not required, an entered mobile is still checked for format in the
                    // else branch below.
                    if(sceneViewModel.isRequireMobile()){
                        if(TextUtils.isEmpty(mobile)){
                            showToast("请输入电话号码！");
                            return false;
                        }else{
                            if(!TextUtils.isDigitsOnly(mobile) || !AppUtils.isPhoneNumber(mobile)){
                                showToast("请输入正确的电话号码");
                                return false;
                            }
                        }
                    }
                    // A gender not allowed for the relation is replaced with the first allowed one
                    // and the form redrawn; this corrects the model rather than failing.
                    if(sceneViewModel.isRequireGender()){
                        List<Integer> genders = relations.getGenderByRelation(relation);
                        if(genders!=null && genders.size()>0 && !genders.contains(gender)){
                            noticeModel.setGender(genders.get(0));
                            initData();
                        }
                    }else{
                        if(!TextUtils.isEmpty(mobile)&&!AppUtils.isPhoneNumber(mobile)){
                            showToast("请输入正确的电话号码");
                            return false;
                        }
                    }
                    if(sceneViewModel.isRequireDate()){
                        if(TextUtils.isEmpty(dateTime)){
                            showToast(dateT.getText().toString()+"未填写，小蜜无法提醒哦");
                            return false;
                        }
                        boolean canHideYear = sceneViewModel.isCanHideYear();
                        // hasLimitDate is true only for frequency 36. A date is rejected when "is
                        // after the end of today" equals hasLimitDate, so with frequency 36 a
                        // future date fails and with any other frequency a date up to today fails.
                        // Dates starting with 1600 skip this test and pass only if the scene can
                        // hide the year.
                        boolean hasLimitDate = true;
                        if (36 != relations.getSceneFrequency().get(""+noticeModel.getScene())) {
                            hasLimitDate = false;
                        }
                        Date date = new Date();
                        // The date is parsed before the 1600 test, so every stored date, yearless
                        // ones included, must be in yyyy-MM-dd form.
                        Date inputData = normalFormat.parse(dateTime);
                        // Moving now to 23:59:59 makes any date on today not count as after, so
                        // today passes under the frequency 36 rule and fails otherwise.
                        date.setHours(23);
                        date.setMinutes(59);
                        date.setSeconds(59);
                        if((!dateTime.startsWith("1600") && hasLimitDate == inputData.after(date))){
                            showToast("请选择正确的时间");
                            return false;
                        }else if(dateTime.startsWith("1600") && canHideYear == false){
                            showToast("请选择正确的时间");
                            return false;
                        }
                    }
                    if(sceneViewModel.isRequireRelation()){
                        if(relation == 0){
                            showToast("关系未选择，小蜜无法提醒哦");
                            return false;
                        }else{
                            // The relation must be among those listed for the scene and the
                            // reminder's own gender; a mismatch returns false without a toast.
                            if(relations.getRelationsBySceneGender(noticeModel.getScene(),noticeModel.getGender())==null || !relations.getRelationsBySceneGender(noticeModel.getScene(),noticeModel.getGender()).contains(relation)){
                                return false;
                            }
                        }
                    }
                    return true;
                }else{
                    return false;
                }
            }else{
                showToast("赠送场合未选择，小蜜无法提醒哦");
                return false;
            }
        }
        return false;
    }
    /**
     * Parses stored dates in checkData; it is declared after the methods but initialised with the
     * instance, so it is ready before onCreate runs.
     */
    private SimpleDateFormat normalFormat = new SimpleDateFormat(
            "yyyy-MM-dd");
}
