/*
 * Walks a new user through adding relatives' birthdays as a stack of swipeable cards held in the
 * shared `cards` list, whose index 0 the code treats as the top card. After the views are bound, a
 * background task reads the phone's contacts and seeds a dad card and a mum card, which the
 * adapter draws. Touching a card opens a photo or birthday chooser, and a chosen birthday (then a
 * gender, if unset) schedules a right swipe. Each card exit saves the person, bumps the added
 * count kept in preferences and, once five are saved, forwards to the next guide screen. Camera or
 * gallery pictures pass through a crop request whose bitmap is saved and shown on the top card.
 */
package com.dorvevik.mind;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.os.AsyncTaskCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.dao.DaoManager;
import com.dorvevik.mind.dao.QueryType;
import com.dorvevik.mind.entity.Birthday;
import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.DialogUtils;
import com.dorvevik.mind.utils.ImageUtils2;
import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.view.BirthDatePicker;
import com.dorvevik.mind.view.CardFlingListener;
import com.dorvevik.mind.view.CardItemClickListener;
import com.dorvevik.mind.view.SwipeFlingAdapterView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;

/**
 * The activity is both the fling listener and the item-click listener of its own swipe view, so
 * card exits and touches on cards arrive in the methods below.
 */
public class NewcomerBirthdayActivity extends BaseActivity implements CardFlingListener, CardItemClickListener {
	
	
   
	SwipeFlingAdapterView swipeView;
	CardAdapter cardAdapter;
	LinearLayout choiceLayout;
	TextView tipView;
	/**
	 * Set to the camera's output file before capture and read back on request 1 to crop it;
	 * saveCroppedPhoto later overwrites it with the cropped PNG path.
	 */
	String photoPath = "";
	private BirthDatePicker datePicker; 
	
	private TextView firstText;
	private TextView secondText;
	private TextView thirdText;
	
	PopupWindow guidePopup;
	
	Dialog tipDialog;
	private TextView tipText;
	
	private TextView skipText;
	
	private final String dadLabel = "爸爸";
	private final String momLabel = "妈妈";
	/**
	 * Number of saved people that ends the guide, and also the number of count icons tv_count0 to
	 * tv_count4.
	 */
	private final int maxCount = 5;
	
	ArrayList<Person> cards = new ArrayList<Person>();	//展示卡片的所有数据
	/**
	 * Address-book rows filled in by LoadContactsTask and searched by findPhoneByName.
	 */
	ArrayList<Person> contacts = new ArrayList<Person>();
	
	/**
	 * Tip-dialog ticks left: starting at 3, showTipDialog decrements it to 2, 1 and 0 on three
	 * one-second reschedules, and the fourth tick dismisses the dialog.
	 */
	int reminderCount = 3;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newcomer_birthday);
		
		setTitle("添加亲友生日");
		
		// initViews must run first, because the load task's onPostExecute notifies the cardAdapter
		// created there.
		initViews();
		loadContent();
		
	}
	
	public void initViews() {
		swipeView = (SwipeFlingAdapterView)findViewById(R.id.swipe);
		tipView = (TextView)findViewById(R.id.textView_tip);
		choiceLayout = (LinearLayout)findViewById(R.id.linearLayout_layout6);
		firstText = (TextView)findViewById(R.id.textView_opt1);
		secondText = (TextView)findViewById(R.id.textView_opt2);
		thirdText = (TextView)findViewById(R.id.textView_opt3);
		swipeView.setFlingListener(this);
		swipeView.setOnItemClickListener(this);
		cardAdapter = new CardAdapter(this);
		swipeView.setAdapter(cardAdapter);
		// The second option sets gender 0 and the third sets gender 1; the first option view gets
		// no click listener here.
		secondText.setOnClickListener(new FirstTextClickListener(this));
		thirdText.setOnClickListener(new ThirdTextClickListener(this));
		// The tip view either saves the top card (if it has a birthday) or asks for its birthday.
		tipView.setOnClickListener(new ButtonClickListener(this));
	}
	
	public void loadContent() {
		updateCountIcons(); 
		PrefUtils.setBirthdayGuideStarted(this, true);
		 
		// executeParallel keeps the contacts query from waiting behind other AsyncTasks on the
		// default serial executor.
		AsyncTaskCompat.executeParallel(new LoadContactsTask(NewcomerBirthdayActivity.this), new Void[0]);
		
	}
	
	/**
	 * Hit-tests the raw screen point of the touch against each child's on-screen rectangle, in the
	 * order avatar, birthday, name; the first hit wins and returns. For example, a touch inside
	 * the avatar opens the photo chooser and never reaches the birthday check.
	 */
	@Override
	public void onItemTouch(MotionEvent event, View view, Object data) {

	
		if(view.getTag() instanceof CardViewHolder){
			Rect r = new Rect();
			int x = (int)event.getRawX();
			int y = (int)event.getRawY();
			CardViewHolder holder = (CardViewHolder)view.getTag();
			holder.avatarView.getGlobalVisibleRect(r);
			if(r.contains(x, y)){
				showPhotoChooser();
				return;
			}
			r.setEmpty();
			holder.birthdayText.getGlobalVisibleRect(r);
			if(r.contains(x,y)){
				showBirthdayPicker();
				return;
			}
			r.setEmpty();
			holder.nameEdit.getGlobalVisibleRect(r);
			if(r.contains(x, y)){
				holder.nameEdit.setCursorVisible(true);
			}
		}
	}
	
	/**
	 * Drops the exited card from index 0; removeItem's range check makes this a no-op when the
	 * list is already empty.
	 */
	@Override
	public void onCardsFinished() {
		cardAdapter.removeItem(0);
	}

	@Override
	public void onCardExitLeft(Object dataObject) {
		onCardExit(dataObject);
	}

	@Override
	public void onCardExitRight(Object dataObject) {
		onCardExit(dataObject);
	}
	
	/**
	 * When only one card is left and fewer than maxCount people are saved, a blank card with
	 * gender -1 is appended so another card waits behind it. For example, with one saved and cards
	 * holding only mum, a blank card is added, and its -1 gender later brings up the gender
	 * choice.
	 */
	@Override
	public void onCardAdded(int index) {
		if(cards.size() == 1 && PrefUtils.getAddedCount(this) < maxCount){
			Person p = new Person();
			p.setCreateTime(System.currentTimeMillis());
			p.setName("");
			p.setGender(-1);
			cards.add(p);
		}
	}

	@Override
	public void onScroll(float scrollProgressPercent, float xDirection) {
		
	}
	
	/**
	 * Left and right exits both land here, so either swipe saves the card. On the last card,
	 * swiping out is turned off; after saving, a top card without a birthday opens the picker at
	 * once.
	 */
	public void onCardExit(Object dataObject) {
		if(cards.size() == 1){
			swipeView.setCanSwipeExit(false);
		}
		if(dataObject instanceof Person){
			saveNewPerson((Person)dataObject);
		}
		if(!cards.isEmpty() && !cards.get(0).hasBirthday()){
			showBirthdayPicker();
		}
	}
	
	/**
	 * Sorts contacts by substrings of their names, not by any relation field; later matches
	 * overwrite earlier ones, so the last matching contact wins, and a name containing both
	 * characters goes to dad because that test comes first.
	 */
	public HashMap<String, Person> mapByRelation(ArrayList<Person> contacts) {
		HashMap<String, Person> res = new HashMap<String, Person>();
		for (Person p : contacts) {
			String relation = p.getName();
			if (relation.contains("爸") || relation.contains("父亲")) {
				res.put(dadLabel, p);
			} else if (relation.contains("妈") || relation.contains("母亲")) {
				res.put(momLabel, p);
			}
		}
		return res;
	}
	
	/**
	 * Returns the phone of the first contact whose name contains the argument, or an empty string
	 * when none does.
	 */
	public String findPhoneByName(String name){
		for(Person p : contacts){
			if(p.getName().contains(name)){
				return p.getPhone();
			}
		}
		return "";
	}
	
	/**
	 * Looks up each icon by its resource name, tv_count0 to tv_count4, and fills one dot per saved
	 * person; a count of 2 gives ●●○○○.
	 */
	public void updateCountIcons() {
		int count = PrefUtils.getAddedCount(this);
		for (int i = 0; i < maxCount; i++) {
			TextView icon = (TextView) findViewById(getResources()
					.getIdentifier("tv_count" + i, "id", getPackageName()));
			icon.setText(i < count ? "●" : "○");
		}
	}
	
	/**
	 * PhotoChooserCallback treats item 0 as the camera and any other item as the gallery.
	 */
	public void showPhotoChooser(){
		DialogUtils.showListDialog(this, "", new String[]{"拍照", "从相册选择"}, new int[]{-1,-2,-2}, new PhotoChooserCallback(this));
	}
	
	//用联系人信息填充当前卡片
	public void fillCardFromContact(Person p){
		// A null person is ignored. Non-empty name and phone are copied into both the top card's
		// views and cards.get(0), which assumes the selected view is the view of that card; a
		// copied birthday then leads to the gender choice or the next card, as in
		// DatePickCallback.
		if (p != null ) {
			CardViewHolder holder = (CardViewHolder) swipeView
					.getSelectedView().getTag();
			AppUtils.showSoftInput(holder.nameEdit, false);
			Person scope = cards.get(0);
			if (!TextUtils.isEmpty(p.getName())) {
				holder.nameEdit.setText(p.getName());
				scope.setName(p.getName());
			}
			if (!TextUtils.isEmpty(p.getPhone())) {
				holder.phoneText.setText(p.getPhone());
				holder.phoneText.setTextColor(getResources().getColor(
						R.color.text_color_lightgray));
				scope.setPhone(p.getPhone());
			}
			if (p.hasBirthday()) {
				holder.birthdayText.setText(p.getBirthdayText());
				scope.setBirthday(p.getBirthday());
				// Gender -1 marks a card whose gender has not been chosen yet.
				if (scope.getGender() == -1) {
					tipView.setVisibility(View.GONE);
					choiceLayout.setVisibility(View.VISIBLE);
				} else {
					choiceLayout.setVisibility(View.GONE);
					tipView.setVisibility(View.VISIBLE);
					advanceToNextCard();
				}
			}
		}
	}
	
	/**
	 * The picker is built once and reused for every card. A default year is preset by relation
	 * code only when the top card has no birthday yet; other codes leave the picker's date
	 * untouched. The name cursor is hidden while the picker is up.
	 */
	public void showBirthdayPicker(){
		if(!cards.isEmpty()){
			if(datePicker == null){
				datePicker = new BirthDatePicker(this);
				datePicker.setCancelable(true);
			}
			Person p = cards.get(0);
			if(!p.hasBirthday()){
				switch(p.getRelation()){
				case 11:
					datePicker.setDate(new Birthday(1980, 6, 1));
					break;
				case 13:
					datePicker.setDate(new Birthday(1970, 6, 1));
					break;
				case 15:
				case 16:
					datePicker.setDate(new Birthday(1990, 6, 1));
					break;
				default:
					break;
				}
			}
			if(swipeView.getSelectedView() != null){
				((CardViewHolder)swipeView.getSelectedView().getTag()).nameEdit.setCursorVisible(false);
			}
			// DatePickCallback writes the chosen date into cards.get(0).
			datePicker.show(true, new DatePickCallback(this));
		}
	}
	
	/**
	 * Waits 600 ms, then swipes the top card right, which saves it through onCardExit; skipped
	 * once five are saved, since saveNewPerson then leaves the screen.
	 */
	public void advanceToNextCard() {
		if (PrefUtils.getAddedCount(this) < 5) {
			Handler h = new Handler();
			h.postDelayed(new ScrollNextRunnable(this), 600);
		}
	}
	
	/**
	 * The dialog is built and shown only on the first call; every call, including the reschedules
	 * from ReminderRunnable, decrements reminderCount and posts another check one second later.
	 */
	public void showTipDialog() {
		if(tipDialog == null){
			tipDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
			View view = getLayoutInflater().inflate(R.layout.dialog_add_finish, null);
			view.findViewById(R.id.button_yes).setVisibility(View.INVISIBLE);
			tipText = (TextView)view.findViewById(R.id.textView_dialog_tip);
			skipText = (TextView)view.findViewById(R.id.button_no);
			skipText.setVisibility(View.GONE);
			tipText.setText(Html.fromHtml("已设置生日提醒<br/>生日的当天与前1,3,7天会进行提醒"));
			WindowManager.LayoutParams lp = tipDialog.getWindow().getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			lp.x = 0;
			lp.y = 0;
			lp.gravity = Gravity.CENTER;
			lp.dimAmount = 0.5f;
			tipDialog.getWindow().setAttributes(lp);
			tipDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			tipDialog.setContentView(view);
			tipDialog.setCanceledOnTouchOutside(true);
			tipDialog.show();
		}
		reminderCount--;
		Handler handler = new Handler();
		handler.postDelayed(new ReminderRunnable(this), 1000);
	}
	
	/**
	 * Does nothing for a person without a birthday. A person already in the database is not
	 * inserted again, but still counts toward the added total and its toast. Example: with four
	 * saved before this call, the count becomes 5, which is not below maxCount, so the finishing
	 * branch picks the next screen and the activity finishes.
	 */
	public void saveNewPerson(Person person) {
		if (person.hasBirthday()) {
			// 按位表示提醒日：139 为当天及前1,3,7天，11 为当天及前1,3天
			if (DaoManager.getInstance().count(QueryType.OPER_ALL) <= 52) {
				person.setRemindDays(139);
			} else {
				person.setRemindDays(11);
			}
			// The caller's suid extra becomes the person's source; a missing or empty one becomes
			// "guide".
			String suid = getIntent().getStringExtra("suid");
			person.setRemindState(1);
			if (TextUtils.isEmpty(suid)) {
				suid = "guide";
			}
			person.setSource(suid);
			String contactId = person.getContactId();
			int relationship = person.getRelation();
			// Only new people are reported to analytics, inserted and linked; the event label
			// comes from the relation code and, for code 13, from the gender.
			if (!DaoManager.getInstance().exists(person)) {
				switch (relationship) {
				case 11:
					AppUtils.onEvent(this, "beginners_guide_add", "love");
					break;
				case 13:
					if (person.getGender() == 0) {
						AppUtils.onEvent(this, "beginners_guide_add", "mom");
					} else if (person.getGender() == 1) {
						AppUtils.onEvent(this, "beginners_guide_add", "dad");
					}
					break;
				case 15:
					AppUtils.onEvent(this, "beginners_guide_add", "honey");
					break;
				case 16:
					AppUtils.onEvent(this, "beginners_guide_add", "brother");
					break;
				default:
					AppUtils.onEvent(this, "beginners_guide_add", "custom");
					break;
				}

				DaoManager.getInstance().insert(person);
				// Records the relation code against the address-book contact id, which is null for
				// cards not matched to a contact.
				DaoManager.getInstance().updateContactRelation(contactId, relationship);

				addCardRecord(person);
			}

			DaoManager.getInstance().notifyDataChanged();

			// The count is read from and written to preferences, so it carries over between visits
			// to this screen.
			PrefUtils.setAddedCount(this, PrefUtils.getAddedCount(this) + 1);
			updateCountIcons();
			if (PrefUtils.getAddedCount(this) < maxCount) {
				showShortToast("添加成功");
			} else {
				// The suid extra is read again here, so a missing extra simply does not match
				// "who".
				if ("who".equals(getIntent()
						.getStringExtra("suid"))) {
					showShortToast("完成全部添加亲友任务");
				} else if (!PrefUtils.isCareGuideDone(this)) {
					showShortToast("完成添加亲友任务,进入下一步");
					Intent i = new Intent(this, NewcomerCareActivity.class);
					i.putExtra("fromContact",
							getIntent().getBooleanExtra("fromContact", false));
					startActivity(i);
				} else {
					showShortToast("完成添加亲友任务,进入下一步");
					if (getIntent().getBooleanExtra("fromBack",
							false)) {
						AppUtils.onEvent(this,
								"login_zeroandone_guide", "save");
					}
					AppUtils.onEvent(this, "beginners_guide_1_end", "end");
					startActivity(new Intent(this,
							NewcomerWeixinActivity.class));
				}
				finish();
			}
		}
	}
	
	
	private void addCardRecord(Person p){
		if(hasNetwork()){
			ArrayList<Person> list = new ArrayList<Person>();
			list.add(p);
		}
	}
	
	/**
	 * Uses the system crop action with return-data set, so the cropped 300 by 300 bitmap comes
	 * back inside the result extras as "data" under request code 6.
	 */
	public void cropImage(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		// 将剪切的图片保存到Extra
		startActivityForResult(intent, 6);
	}
	
	/**
	 * The folder is created if missing, and the file is named by the current time in
	 * yyyyMMddHHmmss form with a .png suffix. A missing bitmap returns quietly, and any failure
	 * while saving or displaying is only printed.
	 */
	private void saveCroppedPhoto(Intent data) {
		Bundle extras = data.getExtras();
		String basePath = Environment.getExternalStorageDirectory().toString()
				+ "/365Xinyidiandian/headIcon";
		File file = new File(basePath);
		if (!file.exists()) {
			file.mkdirs();
		}

		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		String dateString = f.format(new Date());

		String filename = dateString + ".png";
		String filePath = basePath + "/" + filename;

		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			if (photo == null) {
				return;
			}
			try {
				ImageUtils2.saveBitmap(photo, filePath);
				this.photoPath = filePath;
				String headIconPath = "file://" + filePath;
				cards.get(0).setAvatar(headIconPath);
				CardViewHolder holder = (CardViewHolder) swipeView
						.getSelectedView().getTag();
				Glide.with(this).load(headIconPath.substring(7))
						.placeholder(R.drawable.card_txt_bg).centerCrop().into(holder.avatarView);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			handleBack();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Every back key press is consumed and sent to handleBack.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			handleBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * With fewer than five saved and the popup never shown, back shows the exit popup; since that
	 * flag is kept in preferences, the popup appears at most once. Otherwise back closes an open
	 * popup, or leaves for the main screen when opened from contacts, or just finishes.
	 */
	public void handleBack() {
		AppUtils.onEvent(this, "beginners_guide_add", "exit");
		MobclickAgent.onEventValue(this, "beginners_guide_addcount", null,
				PrefUtils.getAddedCount(this));
		if (PrefUtils.getAddedCount(this) < 5 && !PrefUtils.isExitPopupShown(this)) {

			showGuidePopup();
		} else {
			if(guidePopup != null && guidePopup.isShowing()){
				AppUtils.onEvent(this, "beginner_guide_exit", "exit");
				guidePopup.dismiss();
			}else if (getIntent().getBooleanExtra("fromContact", false)) {
				gotoMainFrame();
			} else {
				finish();
			}
		}
	}
	
	/**
	 * Opens the main screen with the position extra set to 1, then closes this screen.
	 */
	public void gotoMainFrame() {
		Intent intent = new Intent();
		intent.setClass(this, MainFrameActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("position", 1);
		startActivity(intent);
		finish();
	}
	
	public void showGuidePopup(){
		View guideView = View.inflate(NewcomerBirthdayActivity.this, R.layout.popup_newcomer_exit, null);
		guidePopup = new PopupWindow(guideView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		guidePopup.setAnimationStyle(R.style.Alpha);
		ImageView imageView_bg = (ImageView)guideView.findViewById(R.id.imageView_bg);
		Button button_add = (Button)guideView.findViewById(R.id.button_add);
		guideView.findViewById(R.id.textView_popup_tip).setVisibility(View.VISIBLE);
		imageView_bg.setImageResource(R.drawable.popup_newcomer_guide_birth);
		button_add.setText("继续添加");
		guideView.findViewById(R.id.imageView_newcommer_guide_dismiss).setOnClickListener(new DismissPopupListener(NewcomerBirthdayActivity.this));
		guideView.findViewById(R.id.button_add).setOnClickListener(new ContinueAddListener(NewcomerBirthdayActivity.this));
		// The shown flag is saved before the popup is displayed, so even leaving straight away
		// counts as shown.
		PrefUtils.setExitPopupShown(NewcomerBirthdayActivity.this, true);
		guidePopup.showAtLocation(findViewById(R.id.scv_root), Gravity.CENTER, 0, 0);
		AppUtils.onEvent(NewcomerBirthdayActivity.this, "beginner_guide_exit", "view");
	}
	
	/**
	 * Results that are not RESULT_OK are ignored. Request 1 (camera) crops the file at photoPath,
	 * request 2 (gallery) crops the returned URI, and request 6 saves the crop.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(RESULT_OK == resultCode){
			switch(requestCode){
			case 1:
				if(resultCode == RESULT_OK){
		            File picture = new File(photoPath);
		            Uri imageUri = Uri.fromFile(picture);
		            cropImage(imageUri);
				}
				break;
			case 2:
				Uri uri = data.getData();
				cropImage(uri);
				break;
			case 6:
				if (data != null) {
					saveCroppedPhoto(data);
				}
				break;

			}
		}
	}
	

	/** The views of one card. */
	static class CardViewHolder {
		/**
		 * A holder is stored as the tag of each card view; onItemTouch, fillCardFromContact,
		 * DatePickCallback and saveCroppedPhoto read it back from the swipe view's selected view.
		 */
		ImageView avatarView;
		EditText nameEdit;
		TextView birthdayText;
		TextView phoneText;
	}

	/** The cards to fill in, the first on top: picture, name, birthday and phone. */
	static class CardAdapter extends BaseAdapter {
		/**
		 * The adapter reads and edits the activity's cards list directly, so changes made
		 * elsewhere appear after notifyDataSetChanged.
		 */
		final NewcomerBirthdayActivity a;

		CardAdapter(NewcomerBirthdayActivity a) {
			this.a = a;
		}

		void removeItem(int index) {
			if (index >= 0 && index < a.cards.size()) {
				a.cards.remove(index);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return a.cards.size();
		}

		@Override
		public Object getItem(int position) {
			return a.cards.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds a fresh card on every call and ignores convertView, so each view's holder always
		 * belongs to the person at that position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Person person = a.cards.get(position);
			LinearLayout card = new LinearLayout(a);
			card.setOrientation(LinearLayout.VERTICAL);
			card.setGravity(Gravity.CENTER_HORIZONTAL);
			card.setPadding(32, 32, 32, 32);
			card.setBackgroundColor(Color.WHITE);
			CardViewHolder holder = new CardViewHolder();
			holder.avatarView = new ImageView(a);
			// The avatar is 72 dp square; at a density of 2.0 that is 144 pixels.
			int size = (int) (72 * a.getResources().getDisplayMetrics().density);
			card.addView(holder.avatarView, new LinearLayout.LayoutParams(size, size));
			if (!TextUtils.isEmpty(person.getAvatar())) {
				String avatar = person.getAvatar();
				Glide.with(a).load(avatar.startsWith("file://") ? avatar.substring(7) : avatar)
						.placeholder(R.drawable.card_txt_bg).centerCrop().into(holder.avatarView);
			} else {
				holder.avatarView.setImageResource(R.drawable.card_txt_bg);
			}
			holder.nameEdit = new EditText(a);
			holder.nameEdit.setHint("Ta的名字");
			holder.nameEdit.setText(person.getName());
			holder.nameEdit.setCursorVisible(false);
			// Every edit writes the trimmed text back into the card's person, so a name typed here
			// is what gets saved.
			holder.nameEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					person.setName(s.toString().trim());
				}
			});
			card.addView(holder.nameEdit);
			holder.birthdayText = new TextView(a);
			holder.birthdayText.setText(person.hasBirthday() ? person.getBirthdayText() : "点击设置生日");
			card.addView(holder.birthdayText);
			holder.phoneText = new TextView(a);
			holder.phoneText.setText(person.getPhone());
			card.addView(holder.phoneText);
			card.setTag(holder);
			return card;
		}
	}

	/**
	 * Reads the address book and puts dad and mum (found by name) first, then a blank card for
	 * anyone else.
	 */
	static class LoadContactsTask extends AsyncTask<Void, Void, ArrayList<Person>> {
		/**
		 * Without the READ_CONTACTS permission the task yields an empty list; it does not ask for
		 * the permission itself.
		 */
		final NewcomerBirthdayActivity a;

		LoadContactsTask(NewcomerBirthdayActivity a) {
			this.a = a;
		}

		/**
		 * Makes one person per phone-number row, so a contact with two numbers appears twice; rows
		 * without a display name are skipped, and any query failure discards the rows read so far.
		 * Column indexes 0, 1 and 2 follow the projection's order.
		 */
		@Override
		protected ArrayList<Person> doInBackground(Void... params) {
			ArrayList<Person> list = new ArrayList<Person>();
			if (ContextCompat.checkSelfPermission(a, Manifest.permission.READ_CONTACTS)
					!= PackageManager.PERMISSION_GRANTED) {
				return list;
			}
			Cursor c = null;
			try {
				c = a.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
								ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
								ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
				while (c != null && c.moveToNext()) {
					if (TextUtils.isEmpty(c.getString(1))) {
						continue;
					}
					Person p = new Person();
					p.setContactId(c.getString(0));
					p.setName(c.getString(1));
					p.setPhone(c.getString(2));
					list.add(p);
				}
			} catch (Exception e) {
				list.clear();
			} finally {
				if (c != null) {
					c.close();
				}
			}
			return list;
		}

		/**
		 * A result arriving after the screen started finishing is dropped.
		 */
		@Override
		protected void onPostExecute(ArrayList<Person> result) {
			if (a.isFinishing()) {
				return;
			}
			a.contacts = result;
			HashMap<String, Person> byRelation = a.mapByRelation(result);
			// Replaces the cards with exactly two: 爸爸 with gender 1, then 妈妈 with gender 0, both
			// with relation code 13. Each takes the phone and contact id of its matched contact,
			// or else a phone found by its label.
			a.cards.clear();
			String[] labels = { a.dadLabel, a.momLabel };
			for (int i = 0; i < labels.length; i++) {
				Person card = new Person();
				card.setCreateTime(System.currentTimeMillis());
				card.setName(labels[i]);
				card.setRelation(13);
				card.setGender(i == 0 ? 1 : 0);
				Person contact = byRelation.get(labels[i]);
				if (contact != null) {
					card.setPhone(contact.getPhone());
					card.setContactId(contact.getContactId());
				} else {
					card.setPhone(a.findPhoneByName(labels[i]));
				}
				a.cards.add(card);
			}
			a.cardAdapter.notifyDataSetChanged();
		}
	}

	/** The card's birthday was chosen: then its gender, or the next card. */
	static class DatePickCallback implements BirthDatePicker.IBirthDateChooseListener {
		/**
		 * Ignores a null date or an empty card list. The new date goes into the top person and
		 * onto the selected card's text; an unset gender brings up the gender choice, otherwise
		 * the card moves on.
		 */
		final NewcomerBirthdayActivity a;

		DatePickCallback(NewcomerBirthdayActivity a) {
			this.a = a;
		}

		@Override
		public void onBirthDateChoose(Birthday birthday) {
			if (a.cards.isEmpty() || birthday == null) {
				return;
			}
			Person person = a.cards.get(0);
			person.setBirthday(birthday);
			View top = a.swipeView.getSelectedView();
			if (top != null && top.getTag() instanceof CardViewHolder) {
				((CardViewHolder) top.getTag()).birthdayText.setText(person.getBirthdayText());
			}
			if (person.getGender() == -1) {
				a.tipView.setVisibility(View.GONE);
				a.choiceLayout.setVisibility(View.VISIBLE);
			} else {
				a.advanceToNextCard();
			}
		}
	}

	/** Sets the top card's gender and moves on. */
	static void chooseGender(NewcomerBirthdayActivity a, int gender) {
		// Does nothing when no card is left; otherwise it hides the gender choice, shows the tip
		// again and schedules the swipe that saves the card.
		if (a.cards.isEmpty()) {
			return;
		}
		a.cards.get(0).setGender(gender);
		a.choiceLayout.setVisibility(View.GONE);
		a.tipView.setVisibility(View.VISIBLE);
		a.advanceToNextCard();
	}

	/** 女 */
	static class FirstTextClickListener implements View.OnClickListener {
		/**
		 * Bound to the second option view in initViews.
		 */
		final NewcomerBirthdayActivity a;

		FirstTextClickListener(NewcomerBirthdayActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			chooseGender(a, 0);
		}
	}

	/** 男 */
	static class ThirdTextClickListener implements View.OnClickListener {
		/**
		 * Bound to the third option view in initViews.
		 */
		final NewcomerBirthdayActivity a;

		ThirdTextClickListener(NewcomerBirthdayActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			chooseGender(a, 1);
		}
	}

	/** The tip: a card with its birthday is saved, otherwise the birthday is asked for. */
	static class ButtonClickListener implements View.OnClickListener {
		final NewcomerBirthdayActivity a;

		ButtonClickListener(NewcomerBirthdayActivity a) {
			this.a = a;
		}

		/**
		 * A right swipe goes through onCardExit, so a card with a birthday is saved here.
		 */
		@Override
		public void onClick(View v) {
			if (!a.cards.isEmpty() && a.cards.get(0).hasBirthday()) {
				a.swipeView.getTopCardListener().selectRight();
			} else {
				a.showBirthdayPicker();
			}
		}
	}

	/** Swipes the finished card away (which saves it). */
	static class ScrollNextRunnable implements Runnable {
		final NewcomerBirthdayActivity a;

		ScrollNextRunnable(NewcomerBirthdayActivity a) {
			this.a = a;
		}

		/**
		 * Runs 600 ms after it is posted, so it checks that the screen is still open and that a
		 * card is still shown.
		 */
		@Override
		public void run() {
			if (!a.isFinishing() && a.swipeView.getSelectedView() != null) {
				a.swipeView.getTopCardListener().selectRight();
			}
		}
	}

	/** Counts the reminder tip down; at zero it closes. */
	static class ReminderRunnable implements Runnable {
		final NewcomerBirthdayActivity a;

		ReminderRunnable(NewcomerBirthdayActivity a) {
			this.a = a;
		}

		/**
		 * Stops once the screen is finishing; otherwise it reshows or dismisses the tip depending
		 * on reminderCount.
		 */
		@Override
		public void run() {
			if (a.isFinishing()) {
				return;
			}
			if (a.reminderCount > 0) {
				a.showTipDialog();
			} else if (a.tipDialog != null && a.tipDialog.isShowing()) {
				a.tipDialog.dismiss();
			}
		}
	}

	/** 拍照 (request 1, into photoPath) or 从相册选择 (request 2); both are then cropped. */
	static class PhotoChooserCallback implements DialogInterface.OnClickListener {
		final NewcomerBirthdayActivity a;

		PhotoChooserCallback(NewcomerBirthdayActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				// photoPath is set before the camera starts so that onActivityResult can find the
				// picture; the file name is the current time in milliseconds with a .jpg suffix.
				if (which == 0) {
					File dir = new File(Environment.getExternalStorageDirectory() + "/365Xinyidiandian/headIcon");
					dir.mkdirs();
					File file = new File(dir, System.currentTimeMillis() + ".jpg");
					// Any exception, such as no app to handle the intent, only shows a toast.
					a.photoPath = file.getAbsolutePath();
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
					a.startActivityForResult(intent, 1);
				} else {
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					a.startActivityForResult(intent, 2);
				}
			} catch (Exception e) {
				a.showShortToast("无法打开相机或相册");
			}
		}
	}

	/** Leaves the guide from the exit popup. */
	static class DismissPopupListener implements View.OnClickListener {
		final NewcomerBirthdayActivity a;

		DismissPopupListener(NewcomerBirthdayActivity a) {
			this.a = a;
		}

		/**
		 * Leaves the same way as handleBack's exit branch: the main screen when opened from
		 * contacts, otherwise finish.
		 */
		@Override
		public void onClick(View v) {
			AppUtils.onEvent(a, "beginner_guide_exit", "exit");
			a.guidePopup.dismiss();
			if (a.getIntent().getBooleanExtra("fromContact", false)) {
				a.gotoMainFrame();
			} else {
				a.finish();
			}
		}
	}

	/** "继续添加": back to the cards. */
	static class ContinueAddListener implements View.OnClickListener {
		final NewcomerBirthdayActivity a;

		ContinueAddListener(NewcomerBirthdayActivity a) {
			this.a = a;
		}

		/**
		 * Only closes the popup; the shown flag stays set, so back will not show it again.
		 */
		@Override
		public void onClick(View v) {
			AppUtils.onEvent(a, "beginner_guide_exit", "continue");
			a.guidePopup.dismiss();
		}
	}
}
