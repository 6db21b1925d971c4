/*
 * Lets the user add, edit or read-only view a gift reminder for a contact (name, gender, relation,
 * phone, occasion, date, remark, avatar) and posts it to the server. onCreate binds the views and
 * loads the relation/scene dictionary from the Volley cache, then asks the network for a fresh
 * copy. dealIntent then reads the "action" extra to fill the form for editing or lock it for
 * viewing. The gender radios, the SingleChoiceWindow lists and the date dialog all read and clear
 * the shared fields selectedRelationTag, selectedSceneTag and selectedDate, so gender must be
 * picked before relation, relation before scene, and scene before date. A new avatar goes from
 * gallery or camera through a crop activity to a JPEG on external storage, is uploaded as a
 * multipart request, and the returned name is sent with the save request.
 */
package com.dorvevik.mind.Ui.Gift;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.UserCenter.AccountManager;
import com.dorvevik.mind.dao.DBUser;
import com.dorvevik.mind.dao.DBUtils;
import com.dorvevik.mind.model.GiftNoticeModel;
import com.dorvevik.mind.model.RelationModel;
import com.dorvevik.mind.network.MultiPartStack;
import com.dorvevik.mind.network.MultiPartStringRequest;
import com.dorvevik.mind.network.PicassoCache;
import com.dorvevik.mind.network.RequestListener;
import com.dorvevik.mind.network.RequestManager;
import com.dorvevik.mind.network.VolleyErrorHelper;
import com.dorvevik.mind.network.volley.Cache;
import com.dorvevik.mind.network.volley.Request.Method;
import com.dorvevik.mind.network.volley.RequestQueue;
import com.dorvevik.mind.network.volley.Response;
import com.dorvevik.mind.network.volley.VolleyError;
import com.dorvevik.mind.network.volley.toolbox.Volley;
import com.dorvevik.mind.util.LunarCalendar;
import com.dorvevik.mind.util.Tools;
import com.dorvevik.mind.util.Utils;
import com.dorvevik.mind.widget.SimplePopWindow2;
import com.dorvevik.mind.widget.WheelView.DateTimeSelectorDialogBuilder2;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼物提醒的添加和修改界面
 *
 */
public class GiftEditNoticeActivity extends BaseFragmentActivity implements OnClickListener{

	/**
	 * Values of the "action" extra. dealIntent has no ADD case, so ADD (or a missing extra) leaves
	 * the form empty, and UPDATE is turned into LOOK when the passed model's uid is 0.
	 */
	public static final int ADD = 1;
	public static final int UPDATE = 2;
	public static final int LOOK = 3;

	private ImageView headImage;
	private EditText nameText;
	private ImageButton contactBtn;
	private RadioButton manRadio;
	private RadioButton womanRadio;
	private TextView relationText;
	private EditText phoneText;
	private TextView sceneText;
	private ImageView calendarImage;
	private TextView birthdayText;
	private EditText remarkText;
	private Button saveBtn;
	private ScrollView scrollView;
	private InputMethodManager inputMethodManager;
	private TextView relationHint;

	/**
	 * String keys into relationModel's maps, built from the numeric relation and scene ids (for
	 * example id 3 becomes "3"). null means nothing is chosen, and the gender and list handlers
	 * reset them whenever they stop matching the chosen gender or relation.
	 */
	private String selectedRelationTag = null;
	private String selectedSceneTag = null;

	/**
	 * Dictionary of relation names, scene names, per-gender relation-to-scenes lists and scene
	 * frequencies. It stays null until checkRelationData parses a cached response or
	 * sendRelationInfoRequest succeeds, so every reader checks for null.
	 */
	private RelationModel relationModel;

	/**
	 * The reminder being edited or viewed. sendGetSingleGiftNotice replaces it with the server's
	 * copy when one with a non-zero id comes back.
	 */
	private GiftNoticeModel intentModel;
	// the single notice is fetched only once, otherwise setInfo and the request would call each other endlessly
	private boolean isSingleNoticeRequested = false;

	private final long RELATION_UPDATE_DURATION = 100000L;
	private final String SHARE_FILENAME = "user_guide";
	private final String STORE_TAG = "relation_store";
	private final String UPDATE_DURATION_TAG = "relation_update_duration";

	private SimplePopWindow2 pop;
	private SingleChoiceWindow mSingleChoiceWindow;
	/**
	 * Phone numbers of the contact just picked; getContactPhone clears it before each pick.
	 */
	private ArrayList<String> result = new ArrayList<String>();
	/**
	 * Built on the first tap of the date field and reused afterwards, so its starting date is
	 * whatever selectedDate held at that first tap.
	 */
	private DateTimeSelectorDialogBuilder2 dialogBuilder;

	/**
	 * Built lazily in initData with a MultiPartStack so that requests on it can carry file parts.
	 */
	private static RequestQueue mSingleQueue;
	/**
	 * Cropped avatar taken from the crop result; upload writes it to jpgFile as a JPEG.
	 */
	private Bitmap bitmap;

	/**
	 * Request codes for startActivityForResult; the contact picker uses the separate code 2004.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	/**
	 * File created by saveToSDCard and sent as the "image" part by upload.
	 */
	private File jpgFile;
	/**
	 * Name of the file the camera writes to in the external storage root; onActivityResult reads
	 * it back for cropping and deletes it after the upload starts.
	 */
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	private File tempFile;
	private String uploadHead;
	/**
	 * Date as "yyyy-MM-dd". When the user picks a lunar date it is still stored here as the
	 * converted solar date, and isLunar tells the save request to send date_type 2 instead of 1.
	 */
	private String selectedDate;
	private boolean isSelectedLeapMonth;
	private boolean isLunar = false;

	/**
	 * True means the picked date may not be earlier than now; false (the scene frequency is "36")
	 * means it may not be later than now. It is recomputed on each tap of the date field.
	 */
	private boolean shouldBigger = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews must run before initListener and dealIntent, which use the views. initData
		// runs before dealIntent so that a cached relation dictionary is already parsed when the
		// form looks up relation and scene names.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_edit_notice);
		initTitle();
		initViews();
		initData();
		initListener();
		dealIntent();
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);

	}

	private void initTitle() {
		setCustomTitle("送礼提醒");
		// Finishing without setResult returns RESULT_CANCELED to the caller, so nothing is
		// reloaded there.
		setLeftButton(new OnClickListener() {

			@Override
			public void onClick(View v) {
				GiftEditNoticeActivity.this.finish();
			}
		});
	}

	private void initViews() {
		headImage = (ImageView) findViewById(R.id.gift_edit_head_image);
		nameText = (EditText) findViewById(R.id.gift_edit_name);
		contactBtn = (ImageButton) findViewById(R.id.gift_edit_contact);
		manRadio = (RadioButton) findViewById(R.id.gift_edit_man);
		womanRadio = (RadioButton) findViewById(R.id.gift_edit_woman);
		relationText = (TextView) findViewById(R.id.gift_edit_relation);
		phoneText = (EditText) findViewById(R.id.gift_edit_phone);
		sceneText = (TextView) findViewById(R.id.gift_edit_scene);
		calendarImage = (ImageView) findViewById(R.id.gift_edit_calendar_image);
		birthdayText = (TextView) findViewById(R.id.gift_edit_calendar);
		remarkText = (EditText) findViewById(R.id.gift_edit_remark);
		saveBtn = (Button) findViewById(R.id.gift_edit_save);
		scrollView = (ScrollView) findViewById(R.id.gift_edit_scrollview);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		relationHint = (TextView) findViewById(R.id.gift_deit_gender_hint);

	}

	private void initData() {
		// The queue is static, so only the first instance of this activity creates it; later
		// instances reuse it.
		if (mSingleQueue == null)
			mSingleQueue = Volley.newRequestQueue(getApplicationContext(), new MultiPartStack());
		checkRelationData();

	}

	private void initListener() {
		contactBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		relationText.setOnClickListener(this);
		sceneText.setOnClickListener(this);
		headImage.setOnClickListener(this);
		birthdayText.setOnClickListener(this);
		// When the gender flips, the current relation is kept only if the new gender's relation
		// map has an entry for it, and then the scene is kept only if it is in that relation's
		// scene list. Example: relation "3" chosen for a man; switching to woman clears both
		// relation and scene if the female map has no key "3".
		womanRadio.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
					relationHint.setText("她是你的");
				else
					relationHint.setText("他是你的");
				if(!isChecked){
					if(relationModel == null || relationModel.getRelation() == null || TextUtils.isEmpty(selectedRelationTag) ||
							relationModel.getMale() == null || relationModel.getMale().get(selectedRelationTag) == null){
						selectedRelationTag = null;
						relationText.setText("");
					}
				}else{
					if(relationModel == null || relationModel.getRelation() == null || TextUtils.isEmpty(selectedRelationTag) ||
							relationModel.getFemale() == null || relationModel.getFemale().get(selectedRelationTag) == null){
						selectedRelationTag = null;
						relationText.setText("");
					}
				}
				// With no relation or no scene there is nothing to re-check, so the scene is
				// cleared outright.
				if(selectedRelationTag == null || selectedSceneTag == null){
					selectedSceneTag = null;
					sceneText.setText("");
				}else{
					if(!isChecked){
						if(relationModel != null && relationModel.getRelation() != null && !TextUtils.isEmpty(selectedRelationTag) &&
								relationModel.getMale() != null && relationModel.getMale().get(selectedRelationTag) != null){
							List<String> senceData = relationModel.getMale().get(selectedRelationTag);
							boolean isContain = false;
							for(int i = 0 ; i < senceData.size() ; i++){
								if(selectedSceneTag.equals(senceData.get(i))){
									isContain = true;
									break;
								}
							}
							if(!isContain){
								selectedSceneTag = null;
								sceneText.setText("");
							}
						}
					}else{
						if(relationModel != null && relationModel.getRelation() != null && !TextUtils.isEmpty(selectedRelationTag) &&
								relationModel.getFemale() != null && relationModel.getFemale().get(selectedRelationTag) != null){
							List<String> senceData = relationModel.getFemale().get(selectedRelationTag);
							boolean isContain = false;
							for(int i = 0 ; i < senceData.size() ; i++){
								if(selectedSceneTag.equals(senceData.get(i))){
									isContain = true;
									break;
								}
							}
							if(!isContain){
								selectedSceneTag = null;
								sceneText.setText("");
							}
						}
					}
				}

			}
		});
		// Mirror of the woman listener with the male and female maps swapped. Both listeners check
		// against the gender that the new checked state implies.
		manRadio.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
					relationHint.setText("他是你的");
				else
					relationHint.setText("她是你的");
				if(isChecked){
					if(relationModel == null || relationModel.getRelation() == null || TextUtils.isEmpty(selectedRelationTag) ||
							relationModel.getMale() == null || relationModel.getMale().get(selectedRelationTag) == null){
						selectedRelationTag = null;
						relationText.setText("");
					}
				}else{
					if(relationModel == null || relationModel.getRelation() == null || TextUtils.isEmpty(selectedRelationTag) ||
							relationModel.getFemale() == null || relationModel.getFemale().get(selectedRelationTag) == null){
						selectedRelationTag = null;
						relationText.setText("");
					}
				}
				if(selectedRelationTag == null || selectedSceneTag == null){
					selectedSceneTag = null;
					sceneText.setText("");
				}else{
					if(isChecked){
						if(relationModel != null && relationModel.getRelation() != null && !TextUtils.isEmpty(selectedRelationTag) &&
								relationModel.getMale() != null && relationModel.getMale().get(selectedRelationTag) != null){
							List<String> senceData = relationModel.getMale().get(selectedRelationTag);
							boolean isContain = false;
							for(int i = 0 ; i < senceData.size() ; i++){
								if(selectedSceneTag.equals(senceData.get(i))){
									isContain = true;
									break;
								}
							}
							if(!isContain){
								selectedSceneTag = null;
								sceneText.setText("");
							}
						}
					}else{
						if(relationModel != null && relationModel.getRelation() != null && !TextUtils.isEmpty(selectedRelationTag) &&
								relationModel.getFemale() != null && relationModel.getFemale().get(selectedRelationTag) != null){
							List<String> senceData = relationModel.getFemale().get(selectedRelationTag);
							boolean isContain = false;
							for(int i = 0 ; i < senceData.size() ; i++){
								if(selectedSceneTag.equals(senceData.get(i))){
									isContain = true;
									break;
								}
							}
							if(!isContain){
								selectedSceneTag = null;
								sceneText.setText("");
							}
						}
					}
				}

			}
		});
		scrollView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the keyboard when the user starts scrolling while one of the three text
				// fields has focus. Returning false lets the ScrollView still handle the touch and
				// scroll.
				if(phoneText.isFocused() || nameText.isFocused() || remarkText.isFocused())
					inputMethodManager.hideSoftInputFromWindow(GiftEditNoticeActivity.this.getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});
	}

	private void dealIntent() {
		Intent i = getIntent();
		// A missing intent or an action of 0 skips all filling, which is the add path.
		if(i != null && i.getIntExtra("action", 0) != 0){
			int action = i.getIntExtra("action", 0);
			if(UPDATE == action){
				// A model with uid 0 is opened read-only even when UPDATE was requested.
				if(i.getParcelableExtra("model") != null && ((GiftNoticeModel)i.getParcelableExtra("model")).getUid() == 0){
					action = LOOK;
				}
			}
			switch (action) {
				case UPDATE:
					// Editable load: setInfo fills the fields and the selection tags, and it also
					// requests the server copy of the reminder.
					intentModel = (GiftNoticeModel) i.getParcelableExtra("model");
					if(intentModel != null){
						setInfo(intentModel);
					}
					break;
				case LOOK:
					// Read-only load: every input is disabled, hints are blanked and the save and
					// contact buttons are hidden. The fields are filled here without setting the
					// selection tags and without calling the server for the single reminder.
					intentModel = (GiftNoticeModel) i.getParcelableExtra("model");
					if(intentModel != null){
						nameText.setEnabled(false);
						manRadio.setEnabled(false);
						womanRadio.setEnabled(false);
						relationText.setEnabled(false);
						phoneText.setEnabled(false);
						sceneText.setEnabled(false);
						birthdayText.setEnabled(false);
						remarkText.setEnabled(false);
						headImage.setEnabled(false);

						nameText.setHint("");
						relationText.setHint("");
						phoneText.setHint("");
						sceneText.setHint("");
						birthdayText.setHint("");
						remarkText.setHint("");

						contactBtn.setVisibility(View.INVISIBLE);
						saveBtn.setVisibility(View.GONE);

						if(!TextUtils.isEmpty(intentModel.getName())){
							nameText.setText(intentModel.getName());
						}
						if(1 == intentModel.getGender()){
							manRadio.setChecked(true);
						}else if(2 == intentModel.getGender()){
							womanRadio.setChecked(true);
						}
						// A name sent with the model is preferred. Otherwise the numeric id is
						// looked up as a string key in the dictionary. If neither exists the field
						// stays blank, and sendRelationInfoRequest may fill it in later.
						if(!TextUtils.isEmpty(intentModel.getRelation_name())){
							relationText.setText(intentModel.getRelation_name());
						}else{
							if(relationModel != null && relationModel.getRelation() != null && !TextUtils.isEmpty(relationModel.getRelation().get(intentModel.getRelation()+""))){
								relationText.setText(relationModel.getRelation().get(intentModel.getRelation()+""));
							}
						}
						if(!TextUtils.isEmpty(intentModel.getMobile())){
							phoneText.setText(intentModel.getMobile());
						}
						if(!TextUtils.isEmpty(intentModel.getScene_name())){
							sceneText.setText(intentModel.getScene_name());
						}else{
							if(relationModel != null && relationModel.getScene() != null && !TextUtils.isEmpty(relationModel.getScene().get(intentModel.getScene() + ""))){
								sceneText.setText(relationModel.getScene().get(intentModel.getScene() + ""));
							}
						}
						if(!TextUtils.isEmpty(intentModel.getDate_time())){
							// date_type 2 marks a lunar reminder, so the stored solar date is
							// shown as lunar text.
							if(2 == intentModel.getDate_type()){
								birthdayText.setText(LunarCalendar.convertCalendar2Text(intentModel.getDate_time()));
							}else{
								birthdayText.setText(intentModel.getDate_time());
							}
						}
						if(!TextUtils.isEmpty(intentModel.getRemark())){
							remarkText.setText(intentModel.getRemark());
						}
						if(!TextUtils.isEmpty(intentModel.getAvatar())){
							PicassoCache.displayViewsizePic(this, headImage,intentModel.getAvatar());
						}
					}
					break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.gift_edit_save:
				// Checks run in order, and the first missing or invalid field shows its toast and
				// stops the save. Gender is sent as "1" for man and "2" for woman, the same codes
				// that getGender uses when loading.
				String name = nameText.getText().toString().trim();
				String sex = null;
				if(manRadio.isChecked())
					sex = "1";
				else if(womanRadio.isChecked())
					sex = "2";
				String phoneNumber = phoneText.getText().toString().trim();
				if(TextUtils.isEmpty(name)){
					showToast("请输入姓名");
				}else if(TextUtils.isEmpty(sex)){
					showToast("请选择性别");
				}else if(TextUtils.isEmpty(selectedRelationTag)){
					showToast("请选择他(她)与你的关系");
				}else if(TextUtils.isEmpty(phoneNumber)){
					showToast("请输入他(她)的手机号");
				}else if(!Tools.isPhoneNumber(phoneNumber)){
					showToast("输入的手机号码格式有误");
				}else if(TextUtils.isEmpty(selectedSceneTag)){
					showToast("请选择送礼场合");
				}else if(TextUtils.isEmpty(selectedDate)){
					showToast("请选择送礼时间");
				}else{
					// Disabled to block double submits. Each send method turns it back on after
					// success, after an error, or when it decides not to send.
					saveBtn.setEnabled(false);
					// Edits only when a model was loaded and the extra still says UPDATE; every
					// other case creates a new reminder. updateImageName is null unless an avatar
					// upload succeeded, and the send methods then leave out the avatar.
					if(intentModel != null && getIntent() != null && UPDATE == getIntent().getIntExtra("action", 0)){
						sendUpdateNoticeContact("" + intentModel.getId(),
								name,
								phoneNumber,
								updateImageName,
								sex,
								isLunar,
								selectedDate,
								selectedRelationTag,
								selectedSceneTag,
								remarkText.getText().toString().trim());
					}else{
						sendAddNoticeContact(
								name,
								phoneNumber,
								updateImageName,
								sex,
								isLunar,
								selectedDate,
								selectedRelationTag,
								selectedSceneTag,
								remarkText.getText().toString().trim());
					}
				}
				break;
			case R.id.gift_edit_head_image:
				showPop("");
				break;
			case R.id.gift_edit_contact:
				// Opens the system contact picker; the result comes back under request code 2004.
				Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(intent, 2004);
				break;
			case R.id.gift_edit_relation:
				// A new window is built on each tap, so its list reflects the gender and
				// dictionary at that moment.
				if(manRadio.isChecked() || womanRadio.isChecked()){
					mSingleChoiceWindow = new SingleChoiceWindow(this, SingleChoiceWindow.MODE_RELATION);
					if(!mSingleChoiceWindow.isShowing()){
						mSingleChoiceWindow.showAtLocation(relationText, Gravity.CENTER, 0, 0);
					}
				}else{
					showToast("请先选择性别");
				}
				break;
			case R.id.gift_edit_scene:
				if(manRadio.isChecked() || womanRadio.isChecked()){
					// The scene list depends on the chosen relation, so it needs a relation first.
					if(TextUtils.isEmpty(selectedRelationTag)){
						showToast("请先选择关系");
					}else{
						mSingleChoiceWindow = new SingleChoiceWindow(this, SingleChoiceWindow.MODE_SCENE);
						if(!mSingleChoiceWindow.isShowing()){
							mSingleChoiceWindow.showAtLocation(relationText, Gravity.CENTER, 0, 0);
						}
					}
				}else{
					showToast("请先选择性别");
				}
				break;
			case R.id.gift_edit_calendar:
				// The date rule depends on the scene's frequency, so relation and scene must be
				// chosen first. If the dictionary has no frequency for the scene, the tap does
				// nothing.
				if(TextUtils.isEmpty(selectedRelationTag)){
					showToast("请先选择联系人关系");
				}else if(TextUtils.isEmpty(selectedSceneTag)){
					showToast("请先选择送礼场合");
				}else{
					if(relationModel != null && relationModel.getScene_frequency() != null && !TextUtils.isEmpty(relationModel.getScene_frequency().get(selectedSceneTag))){
						if("36".equals(relationModel.getScene_frequency().get(selectedSceneTag))){
							shouldBigger = false;
						}else{
							shouldBigger = true;
						}
						if(dialogBuilder == null){
							String realBirth;
							if(TextUtils.isEmpty(selectedDate))
								realBirth = "";
							else
								realBirth = selectedDate;
							dialogBuilder = DateTimeSelectorDialogBuilder2.getInstance(this,realBirth);
							dialogBuilder.setOnSaveListener(new DateTimeSelectorDialogBuilder2.OnSaveListener() {

								@Override
								public boolean onSaveSelectedDate(String selectedDate,boolean isLunar,boolean isLeapMonth) {
									try {
										if(isLunar){
											// Expects "yyyy-MM-dd": characters 0–4 are the year,
											// 5–7 the month and 8–10 the day.
											String year = selectedDate.substring(0,4);
											String month = selectedDate.substring(5,7);
											String day = selectedDate.substring(8,10);

											// Converts the lunar date to solar and zero-pads it.
											// Example: a result of {2024, 3, 5} becomes
											// "2024-03-05", which is what selectedDate stores.
											int[]realDate = LunarCalendar.lunarToSolar(Integer.parseInt(year),Integer.parseInt(month),Integer.parseInt(day),isLeapMonth);
											String realYear = "" + realDate[0];
											String realMonth = "" + ((realDate[1] < 10)?"0":"") + realDate[1];
											String realDay = "" + ((realDate[2] < 10)?"0":"") + realDate[2];
											String realDateStr = realYear+"-"+realMonth+"-"+realDay;
											Calendar now = Calendar.getInstance();
											// target starts as the current time, created just
											// after now, with only the date replaced. A lunar date
											// that falls on today is therefore not before now and
											// passes the "not earlier" rule.
											Calendar target = Calendar.getInstance();
											target.set(Calendar.YEAR, realDate[0]);
											target.set(Calendar.MONTH, realDate[1]-1);
											target.set(Calendar.DAY_OF_MONTH, realDate[2]);

											if(shouldBigger && target.before(now)){
												showToast(relationModel.getScene().get(selectedSceneTag)+ " 所选时间应大于现在");
												return false;
											}else if(!shouldBigger && target.after(now)){
												showToast(relationModel.getScene().get(selectedSceneTag)+ " 所选时间应小于现在");
												return false;
											}else{
												GiftEditNoticeActivity.this.selectedDate = realDateStr;
												GiftEditNoticeActivity.this.isSelectedLeapMonth = isLeapMonth;
												GiftEditNoticeActivity.this.isLunar = isLunar;
												// Stores the solar string but shows the lunar text
												// and the lunar calendar icon.
												birthdayText.setText(LunarCalendar.convertCalendar2Text(realDateStr));
												calendarImage.setImageResource(R.mipmap.icon_calendar_nular);
												calendarImage.setVisibility(View.VISIBLE);
											}
										}else{
											int year = Integer.parseInt(selectedDate.substring(0,4));
											int month = Integer.parseInt(selectedDate.substring(5,7));
											int day = Integer.parseInt(selectedDate.substring(8,10));

											Calendar now = Calendar.getInstance();
											Calendar target = Calendar.getInstance();
											target.set(Calendar.YEAR, year);
											target.set(Calendar.MONTH, month - 1);
											target.set(Calendar.DAY_OF_MONTH, day);
											// Moves target to 23:59:59 so that today passes the
											// "not earlier than now" check. With the "not later
											// than now" rule, today at 23:59:59 is after now, so
											// today is rejected and only earlier days pass.
											target.set(Calendar.HOUR_OF_DAY, 23);
											target.set(Calendar.MINUTE, 59);
											target.set(Calendar.SECOND, 59);
											if(shouldBigger && target.before(now)){
												showToast(relationModel.getScene().get(selectedSceneTag)+ "场合所选时间应大于现在");
												return false;
											}else if(!shouldBigger && target.after(now)){
												showToast(relationModel.getScene().get(selectedSceneTag)+ "场合所选时间应小于现在");
												return false;
											}else{
												GiftEditNoticeActivity.this.selectedDate = selectedDate;
												GiftEditNoticeActivity.this.isSelectedLeapMonth = isLeapMonth;
												GiftEditNoticeActivity.this.isLunar = isLunar;
												birthdayText.setText(selectedDate);
												calendarImage.setImageResource(R.mipmap.icon_calendar);
												calendarImage.setVisibility(View.VISIBLE);
											}

										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									return true;
								}
							});
						}
						dialogBuilder.show();
					}
				}
		}
	}

	/**
	 * Uses the cached dictionary response, if there is one, so the form can show names at once. In
	 * every case it then calls sendRelationInfoRequest, including when the cached data fails to
	 * parse.
	 */
	private void checkRelationData(){
		Cache cache = RequestManager.mRequestQueue.getCache();
		Cache.Entry entry = cache.get(RequestManager.getAbsoluteUrl("v1/user_relation/relation"));
        if (entry != null) {
        	try {
        		String data = new String(entry.data, "UTF-8");
        		relationModel = RelationModel.parseJsonData(new JSONObject(data).optJSONObject("data"));
        		sendRelationInfoRequest();
			} catch (Exception e) {
					e.printStackTrace();
				sendRelationInfoRequest();
			}
        }else{
        	sendRelationInfoRequest();
        }
	}

	/**
	 * Copies a reminder into the form. The radios are checked before the selection tags are set,
	 * so the gender listeners that fire here cannot clear the tags this model brings.
	 */
	private void setInfo(GiftNoticeModel model){
		if(!TextUtils.isEmpty(model.getName())){
			nameText.setText(model.getName());
		}
		if(1 == model.getGender()){
			manRadio.setChecked(true);
		}else if(2 == model.getGender()){
			womanRadio.setChecked(true);
		}
		if(!TextUtils.isEmpty(model.getRelation_name())){
			relationText.setText(model.getRelation_name());
		}else{
			if(relationModel != null && relationModel.getRelation() != null && !TextUtils.isEmpty(relationModel.getRelation().get("" + model.getRelation()))){
				relationText.setText(relationModel.getRelation().get(model.getRelation()+""));
			}
		}
		if(!TextUtils.isEmpty(model.getMobile())){
			phoneText.setText(model.getMobile());
		}
		if(!TextUtils.isEmpty(model.getScene_name())){
			sceneText.setText(model.getScene_name());
		}else{
			if(relationModel != null && relationModel.getScene() != null && !TextUtils.isEmpty(relationModel.getScene().get(model.getScene() + ""))){
				sceneText.setText(relationModel.getScene().get(model.getScene()+""));
			}
		}
		if(!TextUtils.isEmpty(model.getDate_time())){
			if(2 == model.getDate_type()){
				birthdayText.setText(LunarCalendar.convertCalendar2Text(model.getDate_time()));
			}else{
				birthdayText.setText(model.getDate_time());
			}
		}
		if(!TextUtils.isEmpty(model.getRemark())){
			remarkText.setText(model.getRemark());
		}
		if(!TextUtils.isEmpty(model.getAvatar())){
			PicassoCache.displayViewsizePic(this, headImage,model.getAvatar());
		}

		// An id of 0 means none, and then the earlier tag is kept.
		if(model.getRelation() != 0){
			selectedRelationTag = "" + model.getRelation();
		}
		if(model.getScene() != 0){
			selectedSceneTag = "" + model.getScene();
		}
		// Taken as-is from the model; the parsing below reads the first ten characters as
		// "yyyy-MM-dd".
		selectedDate = model.getDate_time();
		try {
			if(2 == model.getDate_type()){
				isLunar = true;
				String date = model.getDate_time();
				int year = Integer.parseInt((date.substring(0,4)));
				int month = Integer.parseInt(date.substring(5,7));
				int day = Integer.parseInt(date.substring(8,10));
				// Converts the stored solar date to lunar. Only the fourth element of the result
				// is used, to set isSelectedLeapMonth.
				int[] lunarRes = LunarCalendar.solarToLunar(year,month,day);

				birthdayText.setText(LunarCalendar.convertCalendar2Text(date));
				calendarImage.setImageResource(R.mipmap.icon_calendar_nular);
				calendarImage.setVisibility(View.VISIBLE);

				if(lunarRes[3] == 0)
					isSelectedLeapMonth = true;
				else
					isSelectedLeapMonth = false;
			}else{
				calendarImage.setImageResource(R.mipmap.icon_calendar);
				calendarImage.setVisibility(View.VISIBLE);
				birthdayText.setText(model.getDate_time());
				isSelectedLeapMonth = false;
				isLunar = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The server's answer calls setInfo again; the flag limits that to one request per
		// activity.
		if(model.getId() != 0 && !isSingleNoticeRequested){
			isSingleNoticeRequested = true;
			sendGetSingleGiftNotice(""+model.getId());
		}
	}

	private void getContactPhone(Cursor cursor,final String disPlayName) {
		result.clear();
		// Only a contact whose HAS_PHONE_NUMBER is above 0 has its numbers queried; otherwise
		// result stays empty and the "invalid number" toast is shown.
		int phoneColumn = cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER);
		int phoneNum = cursor.getInt(phoneColumn);
		if (phoneNum > 0) {
			// 获得联系人的ID号
			int idColumn = cursor.getColumnIndex(Contacts._ID);
			String contactId = cursor.getString(idColumn);
			// 获得联系人的电话号码列表
			Cursor phone = getContentResolver().query(CommonDataKinds.Phone.CONTENT_URI, null, CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
			if (phone.moveToFirst()) {
				while (!phone.isAfterLast()) {
					int index = phone.getColumnIndex(CommonDataKinds.Phone.NUMBER);
					String phoneNumber = phone.getString(index);
					result.add(phoneNumber);
					phone.moveToNext();
				}
			}
			if(!phone.isClosed()){
				phone.close();
			}
		}

		// With several numbers, each is cleaned of spaces and dashes and a leading "+86". Example:
		// "+86 123-4567" becomes "1234567". Only numbers that pass isPhoneNumberValid go into the
		// chooser.
		if (result.size() > 1) { // 电话超过一个，让用户选择
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final List<String> tels = new ArrayList<String>();
			for (String tel : result) {
				if (!TextUtils.isEmpty(tel)) {
					tel = tel.replaceAll(" ", "").replace("-", "").trim();
					if (tel.startsWith("+86")) { // 替换电话前面的+86
						tel = tel.substring(3);
					}
				}
				if(Tools.isPhoneNumberValid(tel)){
					tels.add(tel);
				}
			}
			builder.setTitle("请选择一个号码").setItems(tels.toArray(new String[] {}),new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The chosen number and the contact's display name are written together.
					String phone = tels.get(which);
					nameText.setText(disPlayName);
					phoneText.setText(phone);
				}
			}).create().show();
		} else if (result.size() == 0) {

			Tools.showToast("该手机号码格式不正确，请重新选择");
		} else {
			// With exactly one number only spaces are removed, not dashes or a "+86" prefix,
			// before validation.
			if (!TextUtils.isEmpty(result.get(0))){
				if(result.get(0).contains(" ")){
					String tel = result.get(0).replaceAll(" ","");
					result.set(0,tel);
				}
			}
			if(Tools.isPhoneNumberValid(result.get(0))){
				nameText.setText(disPlayName);
				phoneText.setText(result.get(0));
			}else{
				Tools.showToast("该手机号码格式不正确，请重新选择");
			}
		}

	}

	private void sendAddNoticeContact(String name,
									  String mobile,
									  String avatar,
									  String gender,
									  boolean isLunar,
									  String date,
									  String relationID,
									  String sceneID,
									  String remark){
		// Sends only when dbUser holds a token; otherwise it just turns the save button back on
		// with no message.
		if(dbUser != null && dbUser.getToken() != null){
			showProgressBar();
			Map<String, String> map = new HashMap<String, String>();

			DBUser dbUser = getDbUser();
			if (dbUser != null && !TextUtils.isEmpty(dbUser.getToken()))
				map.put("token", dbUser.getToken());
			map.put("name", name);
			map.put("mobile", mobile);
			if(!TextUtils.isEmpty(avatar))
				map.put("avatar", avatar);
			map.put("gender", gender);
			// date_type is "2" for lunar and "1" for solar. The day-only date gets " 00:00:00"
			// appended, so "2024-05-01" is sent as "2024-05-01 00:00:00". An empty date is sent as
			// the fixed "1900-01-01 00:00:00".
			if(isLunar)
				map.put("date_type", "2");
			else
				map.put("date_type", "1");
			if(!TextUtils.isEmpty(date))
				map.put("date", date + " 00:00:00");
			else
				map.put("date", "1900-01-01 00:00:00");
			map.put("relation", relationID);
			map.put("scene", sceneID);
			if(!TextUtils.isEmpty(remark))
				map.put("remark", remark);
			if(!TextUtils.isEmpty(updateImageName))
				map.put("", updateImageName);

			// Login status and the token are refreshed from every response before the status is
			// read. Status 200 returns RESULT_OK and closes the screen, and the server's msg is
			// shown as a toast in every success case.
			RequestManager.post(this, "v1/user_relation/add", false, "v1/user_relation/add", map, new RequestListener() {

				@Override
				public void requestSuccess(JSONObject json) {
					saveBtn.setEnabled(true);
					if (isProgressBarShown()) {
						hideProgressBar();
					}
					DBUtils.checkLoginStatus(GiftEditNoticeActivity.this, json);
					DBUtils.updateUserToken(GiftEditNoticeActivity.this, json, getDbUser());
					String msg = json.optString("msg");
					int status = json.optInt("status");
					if (status == 200) {
						setResult(RESULT_OK);
						finish();
					}
					showToast(msg);
				}

				@Override
				public void requestError(VolleyError e) {
					// On a network error the form stays open with the save button usable again.
					saveBtn.setEnabled(true);

					showToast(VolleyErrorHelper.getMessage(e, mContext));
					if (isProgressBarShown()) {
						hideProgressBar();
					}
				}
			});
		}else{
			saveBtn.setEnabled(true);
		}
	}

	private void sendUpdateNoticeContact(String id,
									  String name,
									  String mobile,
									  String avatar,
									  String gender,
									  boolean isLunar,
									  String date,
									  String relationID,
									  String sceneID,
									  String remark){
		// Same flow as sendAddNoticeContact, plus the reminder id, which must not be empty.
		if(dbUser != null && dbUser.getToken() != null && !TextUtils.isEmpty(id)){
			showProgressBar();
			Map<String, String> map = new HashMap<String, String>();

			DBUser dbUser = getDbUser();
			if (dbUser != null && !TextUtils.isEmpty(dbUser.getToken()))
				map.put("token", dbUser.getToken());
			map.put("id", id);
			map.put("name", name);
			map.put("mobile", mobile);
			if(!TextUtils.isEmpty(avatar))
				map.put("avatar", avatar);
			map.put("gender", gender);
			if(isLunar)
				map.put("date_type", "2");
			else
				map.put("date_type", "1");
			if(!TextUtils.isEmpty(date))
				map.put("date", date + " 00:00:00");
			else
				map.put("date", "1900-01-01 00:00:00");
			map.put("relation", relationID);
			map.put("scene", sceneID);
			if(!TextUtils.isEmpty(remark))
				map.put("remark", remark);

			// When called from onClick, avatar already equals updateImageName, so this writes the
			// same key again with the same value.
			if(!TextUtils.isEmpty(updateImageName))
				map.put("avatar", updateImageName);

			RequestManager.post(this, "v1/user_relation/update", false, "v1/user_relation/update", map, new RequestListener() {

				@Override
				public void requestSuccess(JSONObject json) {
					saveBtn.setEnabled(true);
					if (isProgressBarShown()) {
						hideProgressBar();
					}
					DBUtils.checkLoginStatus(GiftEditNoticeActivity.this, json);
					DBUtils.updateUserToken(GiftEditNoticeActivity.this, json, getDbUser());
					String msg = json.optString("msg");
					int status = json.optInt("status");
					if (status == 200) {
						setResult(RESULT_OK);
						finish();
					}
					showToast(msg);
				}

				@Override
				public void requestError(VolleyError e) {
					saveBtn.setEnabled(true);

					showToast(VolleyErrorHelper.getMessage(e, mContext));
					if (isProgressBarShown()) {
						hideProgressBar();
					}
				}
			});
		}else{
			saveBtn.setEnabled(true);
		}
	}

	private void sendGetSingleGiftNotice(String id){
		// Fetches the current server copy of one reminder by id. It has no button state to
		// restore, and only hides a progress bar if one is showing.
		if(dbUser != null && dbUser.getToken() != null){
			Map<String, String> map = new HashMap<String, String>();
			DBUser dbUser = getDbUser();
			if (dbUser != null && !TextUtils.isEmpty(dbUser.getToken())) {
				map.put("token", dbUser.getToken());
			}
			map.put("id", id);
			RequestManager.post(this, "v1/user_relation/one", false, "v1/user_relation/one",
					map, new RequestListener() {

						@Override
						public void requestSuccess(JSONObject json) {
							if (isProgressBarShown()) {
								hideProgressBar();
							}
							DBUtils.checkLoginStatus(GiftEditNoticeActivity.this, json);
							DBUtils.updateUserToken(GiftEditNoticeActivity.this, json, getDbUser());
							String msg = json.optString("msg");
							int status = json.optInt("status");
							JSONObject data = json.optJSONObject("data");
							if (status == 200) {
								// A model is used only if it parses and has a non-zero id. setInfo
								// runs again with it, and isSingleNoticeRequested stops another
								// fetch.
								if (data != null) {
									GiftNoticeModel model = GiftNoticeModel.parseJsonData(data);
									if(model != null && model.getId() != 0){
										intentModel = model;
										setInfo(intentModel);
									}
								}
							} else {
								showToast(msg);
							}
						}

						@Override
						public void requestError(VolleyError e) {
							showToast(VolleyErrorHelper.getMessage(e, mContext));
						}
					});
		}
	}

	private void sendRelationInfoRequest(){
		if(dbUser != null && dbUser.getToken() != null){
			// Refreshes the relation/scene dictionary and replaces relationModel on status 200.
			RequestManager.get(this, "v1/user_relation/relation", true, "v1/user_relation/relation", new RequestListener() {

				@Override
				public void requestSuccess(JSONObject json) {
					if (isProgressBarShown()) {
						hideProgressBar();
					}
					DBUtils.checkLoginStatus(GiftEditNoticeActivity.this, json);
					DBUtils.updateUserToken(GiftEditNoticeActivity.this, json, getDbUser());
					String msg = json.optString("msg");
					int status = json.optInt("status");
					JSONObject data = json.optJSONObject("data");
					if (status == 200) {
						if (data != null) {
							relationModel = RelationModel.parseJsonData(data);
							// Fills in the names when the loaded reminder lacked a relation or
							// scene name but has positive ids. Both text fields are rewritten from
							// the fresh dictionary.
							if(relationModel != null && relationModel.getRelation() != null && relationModel.getScene() != null &&
									intentModel != null && (TextUtils.isEmpty(intentModel.getScene_name()) || TextUtils.isEmpty(intentModel.getRelation_name())) &&
									intentModel.getScene() > 0 && intentModel.getRelation() > 0){
								relationText.setText(relationModel.getRelation().get(intentModel.getRelation()+""));
								sceneText.setText(relationModel.getScene().get(intentModel.getScene()+""));
							}
						}
					}
				}

				@Override
				public void requestError(VolleyError e) {
					showToast(VolleyErrorHelper.getMessage(e, mContext));
				}
			});
		}
	}

	/**
	 * Full-screen popup with a list of relations (MODE_RELATION) or of scenes for the chosen
	 * relation (MODE_SCENE). Picking an item writes the matching tag and text back into the
	 * activity and clears any later choice that no longer fits.
	 */
	private class SingleChoiceWindow extends PopupWindow{

		public static final int MODE_RELATION = 1;
		public static final int MODE_SCENE = 2;

		private View root;
		private View layout;
		private ListView listView;
		private int mode;
		private ListChoiceAdapter adapter;
		private Context context;
		private LayoutInflater inflater;

		@Override
		public void showAtLocation(View parent, int gravity, int x, int y) {
			// A list with no items is never shown; a toast appears instead.
			if(adapter != null && adapter.getCount() == 0){
				showToast("所选关系没有送礼场合");
			}else{
				super.showAtLocation(parent, gravity, x, y);
				// Only the inner card is animated; the root fills the screen to catch outside
				// touches.
				layout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.zoom_bigger));
			}
		}

		public SingleChoiceWindow(Context context, int mode){
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.mode = mode;
			root = inflater.inflate(R.layout.popwindow_list_choice, null);
			Tools.changeFont(context, (ViewGroup)root);
			this.setContentView(root);
			setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			setHeight(ViewGroup.LayoutParams.FILL_PARENT);
			setFocusable(true);
			setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			setOutsideTouchable(true);
			root.setFocusableInTouchMode(true);
			root.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Back dismisses the window; returning false still lets the key go on to other
					// handlers.
					if (mSingleChoiceWindow != null
							&& mSingleChoiceWindow.isShowing()
							&& KeyEvent.KEYCODE_BACK == keyCode) {
						mSingleChoiceWindow.dismiss();
					}
					return false;
				}
			});
			layout = root.findViewById(R.id.popup_list_choice_layout);
			listView = (ListView) root.findViewById(R.id.popup_list_choice_list);
			// The adapter captures the dictionary, the relation tag and the gender at
			// construction, so a window has to be rebuilt to reflect later changes.
			adapter = new ListChoiceAdapter(context,relationModel,mode,selectedRelationTag,womanRadio.isChecked());
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Dismissed first, then the choice is applied to the activity's fields.
					dismiss();
					if(mode == MODE_RELATION){
						if(relationModel != null && relationModel.getRelation() != null){
							// The position is mapped to a relation key and then to its display
							// name. A key with no name clears the relation instead of selecting
							// it.
							String relation = relationModel.getRelation().get(adapter.getSelectedRelationTag(position));
							if(!TextUtils.isEmpty(relation)){
									relationText.setText(relation);
									selectedRelationTag = adapter.getSelectedRelationTag(position);
									// Keeps an existing scene only if it is in the new relation's
									// scene list for the current gender. The return only skips the
									// rest of this handler.
									if(!TextUtils.isEmpty(selectedSceneTag)){
										if(womanRadio.isChecked()){
											if(relationModel != null && relationModel.getFemale().get(selectedRelationTag) != null){
												List<String> temList = relationModel.getFemale().get(selectedRelationTag);
												boolean contains = false;
												for(String s : temList){
													if(s.equals(selectedSceneTag)){
														contains = true;
														break;
													}
												}
												if(!contains){
													selectedSceneTag = null;
													sceneText.setText("");
												}
												return;
											}
										}else{
											if(relationModel != null && relationModel.getMale().get(selectedRelationTag) != null){
												List<String> temList = relationModel.getMale().get(selectedRelationTag);
												boolean contains = false;
												for(String s : temList){
													if(s.equals(selectedSceneTag)){
														contains = true;
														break;
													}
												}
												if(!contains){
													selectedSceneTag = null;
													sceneText.setText("");
												}
												return;
											}
										}
									}
							}else{
								relationText.setText("");
								selectedRelationTag = null;
							}
						}else{
							selectedRelationTag = null;
						}
					}else if(mode == MODE_SCENE){
						if(manRadio.isChecked()){
							// Maps the position back to a scene key through the gender's list for
							// the current relation. It is selected only if the dictionary has a
							// name for it.
							String sceneTag = relationModel.getMale().get(selectedRelationTag).get(position);
							if(!TextUtils.isEmpty(relationModel.getScene().get(sceneTag))){
								selectedSceneTag = sceneTag;
								sceneText.setText(relationModel.getScene().get(selectedSceneTag));
							}else{
								sceneText.setText("");
								selectedSceneTag = null;
							}
						}else if(womanRadio.isChecked()){
							String sceneTag = relationModel.getFemale().get(selectedRelationTag).get(position);
							if(!TextUtils.isEmpty(relationModel.getScene().get(sceneTag))){
								selectedSceneTag = sceneTag;
								sceneText.setText(relationModel.getScene().get(selectedSceneTag));
							}else{
								selectedSceneTag = null;
								sceneText.setText("");
							}
						}else{
							selectedSceneTag = null;
							sceneText.setText("");
						}

						// A new scene can reverse the date rule, so an already chosen date is
						// checked again. Example: for a "36" scene, a date after now is cleared.
						// target keeps the current clock time, so today is kept under either rule.
						// A date that cannot be parsed is also cleared.
						if(selectedSceneTag != null){
							// This local value does not update the shouldBigger field; the date
							// tap recomputes that from the scene.
							boolean shouldBigger;
							if("36".equals(relationModel.getScene_frequency().get(selectedSceneTag))){
								shouldBigger = false;
							}else{
								shouldBigger = true;
							}
							if(selectedDate != null){
								try {
									String year = selectedDate.substring(0,4);
									String month = selectedDate.substring(5,7);
									String day = selectedDate.substring(8,10);
									Calendar now = Calendar.getInstance();
									Calendar target = Calendar.getInstance();
									target.set(Calendar.YEAR, Integer.parseInt(year));
									target.set(Calendar.MONTH, Integer.parseInt(month)-1);
									target.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
									if(shouldBigger && now.after(target) || (!shouldBigger && now.before(target))){
										selectedDate = null;
										birthdayText.setText("");
									}
								} catch (Exception e) {
									selectedDate = null;
									birthdayText.setText("");
								}
							}
						}
					}else{
						selectedSceneTag = null;
						sceneText.setText("");
						relationText.setText("");
						selectedRelationTag = null;
					}
				}

			});
			// Runs after layout, when the height is known, and caps the card at 200dp so long
			// lists scroll inside it.
			layout.post(new Runnable() {
				public void run() {
					if (layout.getHeight() > Tools.DPtoPX(200, context)) {
						ViewGroup.LayoutParams params = layout.getLayoutParams();
						params.height = Tools.DPtoPX(200, context);
						layout.setLayoutParams(params);
					}
				};
			});
			root.setOnTouchListener(new OnTouchListener() {

				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int width = layout.getWidth();
					int height = layout.getHeight();
					int top = layout.getTop();
					int left = layout.getLeft();
					int x = (int) event.getX();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (x < left || x > left + width || y < top
								|| y > top + height) {
							dismiss();
						}
					}
					return true;
				}
			});
		}

		/**
		 * In relation mode it lists the keys of the gender's relation map that have a non-empty
		 * name in the relation dictionary, in the map's iteration order. In scene mode it reads
		 * the current relation's scene list straight from the dictionary, using the outer radios
		 * for gender.
		 */
		private class ListChoiceAdapter extends BaseAdapter{

			private boolean isFemale = false;
			private List<String> femaleRelations = new ArrayList<String>();
			private List<String> maleRelations = new ArrayList<String>();
			private Context context;
			private RelationModel relationModel;
			private String selectedRelationTag;
			private int mode;
			private Holder h;

			/**
			 * Only meaningful in relation mode, where positions index the filtered key list.
			 */
			public String getSelectedRelationTag(int position){
				return isFemale?femaleRelations.get(position):maleRelations.get(position);
			}

			public ListChoiceAdapter(Context context, RelationModel relationModel, int mode, String selectedRelationTag, boolean isFemale) {
				this.context = context;
				this.mode = mode;
				this.relationModel = relationModel;
				this.selectedRelationTag = selectedRelationTag;
				this.isFemale = isFemale;
				if(isFemale){
					if(relationModel != null && relationModel.getRelation() != null && relationModel.getFemale() != null){
						Map<String,String> relation = relationModel.getRelation();
						Map<String,List<String>> femaleRelation = relationModel.getFemale();
						for(Map.Entry<String,List<String>> entry : femaleRelation.entrySet()){
							if(!TextUtils.isEmpty(relation.get(entry.getKey()))){
								femaleRelations.add(entry.getKey());
							}
						}
					}
				}else{
					if(relationModel != null && relationModel.getRelation() != null && relationModel.getMale() != null){
						Map<String,String> relation = relationModel.getRelation();
						Map<String,List<String>> maleRelation = relationModel.getMale();
						for(Map.Entry<String,List<String>> entry : maleRelation.entrySet()){
							if(!TextUtils.isEmpty(relation.get(entry.getKey()))){
								maleRelations.add(entry.getKey());
							}
						}
					}
				}
			}

			@Override
			public int getCount() {
				// A scene list without a relation or without a list for it counts as 0, which
				// makes showAtLocation show a toast instead.
				int i = 0;
				if(mode == MODE_RELATION){
					i = isFemale?femaleRelations.size():maleRelations.size();
				}else if(mode == MODE_SCENE){
					if(TextUtils.isEmpty(selectedRelationTag)){
						i = 0;
					}else{
						if(manRadio.isChecked() && relationModel != null && relationModel.getMale() != null && relationModel.getMale().get(selectedRelationTag) != null){
							i = relationModel.getMale().get(selectedRelationTag).size();
						}else if(womanRadio.isChecked() && relationModel != null && relationModel.getFemale() != null && relationModel.getFemale().get(selectedRelationTag) != null){
							i = relationModel.getFemale().get(selectedRelationTag).size();
						}
					}
				}
				return i;
			}

			@Override
			public Object getItem(int position) {
				// Returns a tag string: a relation key or a scene key. It returns null when no
				// gender is checked in scene mode.
				Object o = null;
				if(mode == MODE_RELATION){
					o = isFemale?femaleRelations.get(position):maleRelations.get(position);
				}else if(mode == MODE_SCENE){
					if(manRadio.isChecked()){
						o = relationModel.getMale().get(selectedRelationTag).get(position);
					}else if(womanRadio.isChecked()){
						o = relationModel.getFemale().get(selectedRelationTag).get(position);
					}
				}
				return o;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses row views through the Holder kept in the view's tag. The h field is
				// reassigned on every call, so it holds only the row currently being bound.
				if(convertView == null){
					convertView = LayoutInflater.from(context).inflate(R.layout.item_gift_notice_choose, null);
					h = new Holder();
					h.content = (TextView) convertView.findViewById(R.id.item_gift_notice_choose_content);
					convertView.setTag(h);
				}else{
					h = (Holder)convertView.getTag();
				}
				if(mode == MODE_RELATION){
					if(relationModel != null && relationModel.getRelation() != null){
						String content;
						if(isFemale){
							content = relationModel.getRelation().get(femaleRelations.get(position));
						}else{
							content = relationModel.getRelation().get(maleRelations.get(position));
						}
						if(!TextUtils.isEmpty(content)){
							h.content.setText(content);
						}else{
							h.content.setText("");
						}
					}else{
						h.content.setText("");
					}
				}else if(mode == MODE_SCENE){
					if(manRadio.isChecked()){
						// Scene rows show the scene name looked up by the key at that position.
						h.content.setText(relationModel.getScene().get(relationModel.getMale().get(selectedRelationTag).get(position)));
					}else if(womanRadio.isChecked()){
						h.content.setText(relationModel.getScene().get(relationModel.getFemale().get(selectedRelationTag).get(position)));
					}else{
						h.content.setText("");
					}
				}else{
					h.content.setText("");
				}
				return convertView;
			}
			private class Holder{
				TextView content;
			}
		}
	}

	/**
	 * Server-side name of the last uploaded avatar. It stays null until an upload succeeds and is
	 * then sent as "avatar" when saving.
	 */
	private String updateImageName = null;

	Response.Listener<String> mResonseListenerString = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			// Malformed JSON is only logged. A response whose status is not "200" does nothing. A
			// missing "status" or "data" key throws inside the inner try and shows the network
			// error toast.
			try {
				if (isProgressBarShown()) {
					hideProgressBar();
				}
				JSONObject obj = new JSONObject(response);
				try {
					if (obj.getString("status").equals("200")) {
						JSONObject data = (JSONObject) obj.get("data");
						String domain = data.optString("domain");
						String imgName = data.optString("name");
						updateImageName = imgName;
						// The image is shown from domain plus name, while only the name is kept
						// for the save request.
						PicassoCache.displayViewsizePic(GiftEditNoticeActivity.this, headImage,domain + imgName);
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToast(R.string.network_error);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	Response.ErrorListener mErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			if (isProgressBarShown()) {
				hideProgressBar();
			}
			// Resets the shared header flag that showPop raises, then reports the failed upload.
			AccountManager.ACTION_REFERSH_HEADER = false;
			showToast("图片上传失败");
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK (for example a cancelled picker) are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PHOTO_REQUEST_CAMERA:
				if (Utils.hasSdcard()) {
					// The camera wrote the photo to this fixed path through EXTRA_OUTPUT, so it is
					// read back from the same path to crop it.
					tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
					if (tempFile != null && tempFile.exists()) {
						crop(Uri.fromFile(tempFile));
					}
				}
				break;
			case PHOTO_REQUEST_GALLERY:
				if (data != null && data.getData() != null) {
					Uri uri = data.getData();
					crop(uri);
				}

				break;

			case PHOTO_REQUEST_CUT:
				try {
					// crop asks for "return-data", so the cropped bitmap arrives in the "data"
					// extra.
					bitmap = data.getParcelableExtra("data");

					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					bitmap.compress(CompressFormat.PNG, 100, stream);
					upload();
					stream.close();
					// Deletes the camera's temp file once the upload has been started. After a
					// gallery pick tempFile is set only if the camera was used earlier.
					if (tempFile != null) {
						boolean delete = tempFile.delete();
						System.out.println("delete = " + delete);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2004:
				Uri contactData = data.getData();
				// managedQuery ties the cursor to the activity's lifecycle, so it is not closed
				// here.
				Cursor cursor = managedQuery(contactData, null, null, null, null);

				if (cursor != null && cursor.getCount() != 0) {
					cursor.moveToFirst();
					String disPlayName = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
					getContactPhone(cursor,disPlayName);
				}else{
					showToast("无法读取通讯录");
				}
				break;
			}
		}
	}

	/**
	 * Writes the cropped bitmap as a quality-100 JPEG to a new file, then posts it with the user's
	 * token as a multipart "image" upload. The response is handled by mResonseListenerString and
	 * mErrorListener. Any exception hides the progress bar and shows a failure toast.
	 */
	private void upload() {
		try {
			FileOutputStream fos = saveToSDCard();
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			bitmap.compress(CompressFormat.JPEG, 100, bos);
			bos.flush();
			fos.flush();
			bos.flush();
			fos.close();
			Map<String, File> files = new HashMap<String, File>();
			if (jpgFile != null) {
				files.put("image", jpgFile);
				showProgressBar();
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", getDbUser().getToken());
				addPutUploadFileRequest(RequestManager.getAbsoluteUrl("v1/upload/image"), files, params, mResonseListenerString, mErrorListener, null);
			} else {
				Tools.showToast("文件创建失败");
			}

		} catch (Exception e) {
			if (isProgressBarShown()) {
				hideProgressBar();
			}
			showToast("上传失败");
			e.printStackTrace();
		}
	}

	public static void addPutUploadFileRequest(String url, final Map<String, File> files, final Map<String, String> params, Response.Listener<String> responseListener,
			Response.ErrorListener errorListener, Object tag) {
		// Without a URL or a response listener the request is dropped silently.
		if (url == null || responseListener == null) {
			return;
		}
		// The anonymous request hands the given file and string maps to MultiPartStringRequest as
		// its form parts.
		MultiPartStringRequest multiPartRequest = new MultiPartStringRequest(Method.POST, url, responseListener, errorListener) {
			@Override
			public Map<String, File> getFileUploads() {
				return files;
			}

			@Override
			public Map<String, String> getStringUploads() {
				return params;
			}
		};
		// mSingleQueue is static and is created once, so uploads from every activity share one
		// queue.
		mSingleQueue.add(multiPartRequest);
	}

	/**
	 * Names the file after the current time down to the second (14 digits), so two saves in the
	 * same second write the same file. mkdir creates only the last folder level. The caller owns
	 * and must close the returned stream.
	 */
	private FileOutputStream saveToSDCard() throws IOException {
		Date date = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		String filename = format.format(date) + ".jpg";
		File fileFolder = new File(Environment.getExternalStorageDirectory() + "/Mind_android/");

		if (!fileFolder.exists()) { // 如果目录不存在，则创建一个目录
			fileFolder.mkdir();
		}
		jpgFile = new File(fileFolder, filename);

		FileOutputStream outputStream = new FileOutputStream(jpgFile); // 文件输出流
		return outputStream;

	}

	private void showPop(String title) {
		// The header flag is raised only while SimplePopWindow2 is constructed and lowered right
		// after.
		AccountManager.ACTION_REFERSH_HEADER = true;
		pop = new SimplePopWindow2(this, title, null,null);
		AccountManager.ACTION_REFERSH_HEADER = false;
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOnCancelListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.setFocusable(false);
				pop.dismiss();

			}
		});
		// The confirm action picks an image from the gallery.
		pop.setOnComfirmListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
				pop.setFocusable(false);
				pop.dismiss();

			}
		});

		pop.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				pop.setFocusable(false);
				pop.dismiss();
			}
		});

		// The header action opens the camera, which writes to the fixed temp file when an SD card
		// is present.
		pop.setHeaderListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				if (Utils.hasSdcard()) {
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
				}
				startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
			}
		});
		pop.showAtLocation(nameText, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Requests a square 250×250 crop returned inline ("return-data"), which PHOTO_REQUEST_CUT then
	 * reads from the result's "data" extra.
	 */
	private void crop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");// 图片格式
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
}
