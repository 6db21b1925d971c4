/*
 * Lists the user's gift reminders from the server in a pull-to-refresh list, with paging in both
 * directions: a pull from the top reloads the first page, and a pull from the bottom asks for
 * items after the last loaded gift_time. A title-bar add button opens a lazily built full-screen
 * popup menu. From that menu the user can open the reminder editor for a result, or probe the
 * contacts provider and then open the contact import screen. An OK result from either request code
 * reloads the list. getContactInfo gathers contacts that have a valid phone number and a birthday,
 * through nested provider queries.
 */
package com.dorvevik.mind.Ui.Gift;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.Gift.adapter.BirthdayAdapter;
import com.dorvevik.mind.Ui.Gift.utils.RomUtils;
import com.dorvevik.mind.dao.DBUtils;
import com.dorvevik.mind.model.GiftNoticeModel;
import com.dorvevik.mind.network.RequestListener;
import com.dorvevik.mind.network.RequestManager;
import com.dorvevik.mind.network.VolleyErrorHelper;
import com.dorvevik.mind.network.volley.VolleyError;
import com.dorvevik.mind.util.Tools;
import com.dorvevik.mind.widget.SwipyRefreshLayout.SwipyRefreshLayout;
import com.dorvevik.mind.widget.SwipyRefreshLayout.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GiftBirthdayNoticeActivity extends BaseFragmentActivity implements View.OnClickListener {
	
	private SwipyRefreshLayout refreshLayout;
	private ListView mainList;
	private BirthdayAdapter adapter;
	private List<GiftNoticeModel> giftNoticeList;
	/**
	 * Built on the first add-button tap and reused afterwards; its back-key handler reads this
	 * field.
	 */
	private AddNoticePopupWindow mAddNoticePopupWindow;
	private LinearLayout floatHeader;
	private TextView floatText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView( R.layout.activity_gift_birthday_notice);
		
		initTitle();
		initViews();
		initData();
		initListener();
		// A null date requests the first page, which replaces any list contents.
		sendNoticeListRequest(null);
	}
	private void initTitle() {
		setRightButton(R.mipmap.icon_add, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mAddNoticePopupWindow==null) {
					mAddNoticePopupWindow = new AddNoticePopupWindow(GiftBirthdayNoticeActivity.this);
				}
				if (!mAddNoticePopupWindow.isShowing()) {
					// The anchor view only supplies a window token; with MATCH_PARENT size and
					// CENTER gravity the popup covers the whole screen.
					mAddNoticePopupWindow.showAtLocation(findViewById(R.id.rightNavImageView), Gravity.CENTER, 0, 0);
				}
				
			}
		});
		setCustomTitle("心意点点");
	}
	private View blankHeader;
	private void initViews() {
		refreshLayout = (SwipyRefreshLayout) findViewById(R.id.gift_birthday_notice_refresh_layout);
		mainList = (ListView) findViewById(R.id.birthday_notice_list);
		floatHeader = (LinearLayout) findViewById(R.id.gift_birthday_notice_float);
		floatText = (TextView) findViewById(R.id.birthday_notice_float_text);
		blankHeader = new View(this);
		// A 10dp non-selectable spacer header; it shifts list positions by one relative to adapter
		// positions.
		blankHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Tools.DPtoPX(10, this)));
		blankHeader.setBackgroundColor(getResources().getColor(R.color.base_bg));
		mainList.addHeaderView(blankHeader,null,false);
		adapter = new BirthdayAdapter(this);
		mainList.setAdapter(adapter);
	}
	
	private void initData() {
		
	}
	
	private void initListener(){
		refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) {
				if (SwipyRefreshLayoutDirection.TOP == direction) {
					sendNoticeListRequest(null);
				}else{
					// load more, starting after the last loaded item
					if (giftNoticeList!=null&&giftNoticeList.size()>0&&giftNoticeList.get(giftNoticeList.size()-1)!=null) {
						giftNoticeList.get(giftNoticeList.size()-1).getGift_time();
						// The last item's gift_time becomes the paging cursor for the next
						// request.
						sendNoticeListRequest(giftNoticeList.get(giftNoticeList.size()-1).getGift_time());
					}else{
						// With nothing loaded there is no cursor, so the spinner is simply
						// stopped.
						refreshLayout.setRefreshing(false);
					}
				}
			}
		});
		mainList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
	/**
	 * A null or empty lastDate loads the first page and clears the list; otherwise results are
	 * appended after that date. Without a logged-in user with a token, no request is sent and only
	 * the refresh spinner is stopped.
	 */
	private void sendNoticeListRequest(final String lastDate){
		if (dbUser!=null&&dbUser.getToken()!=null) {
			showProgressBar();
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", dbUser.getToken());
			if (!TextUtils.isEmpty(lastDate)) {
				// lastDate is expected as a date only; a value D is sent as "D 00:00:00".
				map.put("last_time", lastDate+" 00:00:00");
			}
			RequestManager.post(this, 
					"v1/user_relation/list", 
					false, 
					"v1/user_relation/list", 
					map, 
					new RequestListener() {

						@Override
						public void requestSuccess(JSONObject json) {
							if (isProgressBarShown())
								hideProgressBar();
							refreshLayout.setRefreshing(false);
							// Login status and token are checked and updated from every successful
							// response before its payload is parsed.
							DBUtils.checkLoginStatus(GiftBirthdayNoticeActivity.this, json);
							DBUtils.updateUserToken(GiftBirthdayNoticeActivity.this, json,
									getDbUser());
							String msg = json.optString("msg");
							int status = json.optInt("status");
							// Only status 200 with a data object changes the list; any other
							// response leaves the list as it was.
							if (status == 200) {
								JSONObject data = json.optJSONObject("data");
								if (data!=null) {
									List<GiftNoticeModel> temList = GiftNoticeModel.parseJsonDataList(data.optJSONArray("list"));
									// The list is created on first use and the same instance is
									// handed to the adapter each time, so appends accumulate
									// across pages.
									if (giftNoticeList==null) {
										giftNoticeList = new ArrayList<GiftNoticeModel>();
									}
									if (TextUtils.isEmpty(lastDate)) {
										giftNoticeList.clear();
									}
									if (temList!=null) {
										giftNoticeList.addAll(temList);
									}
									adapter.setData(giftNoticeList);
								}

							}
							// The server message is shown as a toast for every successful
							// response, including status 200.
							showToast(msg);
						}

						@Override
						public void requestError(VolleyError e) {
							refreshLayout.setRefreshing(false);
							showToast(VolleyErrorHelper.getMessage(e,
									mContext));
							if (isProgressBarShown())
								hideProgressBar();
						}
					});
		}else{
			refreshLayout.setRefreshing(false);
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // Request code 100 comes from the popup's add-reminder action; only RESULT_OK triggers
		 // the reload.
		 if (resultCode==RESULT_OK) {
			switch (requestCode) {
			// An OK result for request 2006 or 100 reloads from the first page.
			case 100:
			case 2006:
				sendNoticeListRequest(null);
				break;

			default:
				break;
			}
		}
	}
	/**
	 * Popup menu with two visible actions: add a reminder and import birthdays from contacts. The
	 * third button is hidden. Touches outside the menu container and the back key both dismiss it.
	 */
	class AddNoticePopupWindow extends PopupWindow implements View.OnClickListener{
		private Context context;
		private Button sortByHot;// 添加送礼提醒
		private Button sortByNewly;// 从通讯录导入生日
		private Button sortByDefault;// 默认排序
		private View sortLinear;
		private LayoutInflater inflater;
		private  View root;
		@Override
		public void showAtLocation(View parent, int gravity, int x, int y) {
			super.showAtLocation(parent, gravity, x, y);
			sortLinear.startAnimation(AnimationUtils.loadAnimation(context, R.anim.zoom_bigger));
		}
		public AddNoticePopupWindow(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			root = inflater.inflate (R.layout.popwindow_goods_sort, null);
			Tools.changeFont(context, (ViewGroup) root);
			setContentView(root);
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			// Focusable together with root's focusable-in-touch-mode setting, so key events reach
			// the root's key listener.
			this.setFocusable(true);
			this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			new ShapeDrawable();
			this.setOutsideTouchable(true);
			root.setFocusableInTouchMode(true);
			root.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (mAddNoticePopupWindow!=null&&mAddNoticePopupWindow.isShowing()) {
						switch (keyCode) {
						case KeyEvent.KEYCODE_BACK:
							mAddNoticePopupWindow.dismiss();
							break;
						default:	
							break;
						}
					}
					// Returning false lets the key event continue to default handling after the
					// dismiss.
					return false;
				}
			});
			
			
			sortLinear = root.findViewById(R.id.popup_sort_lin);
			sortByHot = (Button) root.findViewById(R.id.popup_sortby_hot);
			sortByNewly = (Button) root.findViewById(R.id.popup_sortby_newly);
			sortByDefault = (Button) root.findViewById(R.id.popup_sortby_default);
			
			sortByHot.setText("添加送礼提醒");// 添加送礼提醒
			sortByNewly.setText("从通讯录导入生日");// 从通讯录导入生日
			sortByHot.setOnClickListener(this);
			sortByNewly.setOnClickListener(this);
			sortByDefault.setVisibility(View.GONE);
			// dismiss when touched outside the menu
			root.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// Bounds are in root coordinates. For example, with left 40 and width 200, an
					// ACTION_UP at x 30 or x 250 dismisses, while x 100 inside the vertical range
					// does not.
					int width = sortLinear.getWidth();
					int height = sortLinear.getHeight();
					int top = sortLinear.getTop();
					int left = sortLinear.getLeft();
					int x = (int) event.getX();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (x < left || x > left + width || y < top
								|| y > top + height) {
							dismiss();
						}
					}
					// Every touch on the root is consumed, so nothing beneath the full-screen
					// popup receives it.
					return true;
				}
			});

			
		}
		@Override
		public void onClick(View v) {
			// All three buttons are reset to the same grey text before the action runs.
			sortByHot.setTextColor(0xff656565);
			sortByNewly.setTextColor(0xff656565);
			sortByDefault.setTextColor(0xff656565);
			switch (v.getId()) {
			case R.id.popup_sortby_hot:	
				Intent i = new Intent(GiftBirthdayNoticeActivity.this, GiftEditNoticeActivity.class);
				// Code 100 is the one onActivityResult reloads on.
				startAnimatedActivityForResult(i, 100);
				break;
			case R.id.popup_sortby_newly:	
				ContentResolver cr = getContentResolver();
				// The contacts query serves as an access probe: a null cursor or zero rows shows
				// the refusal toast, so an empty address book also ends there. Any row opens the
				// import screen, and the cursor is closed on both paths.
				Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
				if (cur == null|| cur.getCount()==0) {
					closeCursor(cur);
					Tools.showToast("拒绝授权，无法读取通讯录");
				}else{
					closeCursor(cur);
					startAnimatedActivity(new Intent(GiftBirthdayNoticeActivity.this, GiftImportLinkManActivity.class));
				}
				break;
			default:
				break;

			}
			// The popup closes after any click, whichever branch ran.
			dismiss();
		}
		
	}

	/**
	 * Holds one contact for getContactInfo: its id, name, normalized phone numbers, Gregorian
	 * birthday and the birthday of the event type that RomUtils returns.
	 */
	private class ContactModel{
		@Override
		public String toString() {
			return "ContactModel{" +
					"contactId='" + contactId + '\'' +
					", name='" + name + '\'' +
					", phone=" + phone +
					", birthday='" + birthday + '\'' +
					", narBirthday='" + narBirthday + '\'' +
					'}';
		}

		private String contactId;
		private String name;
		private ArrayList<String> phone;
		private String birthday;
		private String narBirthday;

		public String getContactId() {
			return contactId;
		}

		public void setContactId(String contactId) {
			this.contactId = contactId;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public ArrayList<String> getPhone() {
			return phone;
		}

		public void setPhone(ArrayList<String> phone) {
			this.phone = phone;
		}

		public String getBirthday() {
			return birthday;
		}

		public void setBirthday(String birthday) {
			this.birthday = birthday;
		}

		public String getNarBirthday() {
			return narBirthday;
		}

		public void setNarBirthday(String narBirthday) {
			this.narBirthday = narBirthday;
		}
	}

	/**
	 * Walks all contacts sorted by display name and runs three further queries per contact:
	 * birthday events, optional second-type events and phone numbers. The result keeps only
	 * contacts with at least one valid phone and a birthday of either kind, and is null rather
	 * than empty when none qualify.
	 */
	private List<ContactModel> getContactInfo(ContentResolver cr){
		ArrayList<ContactModel> contactList = new ArrayList<>();
		ContentResolver contentResolver = getContentResolver();
		String[] projection = new String[]{ContactsContract.Contacts._ID,ContactsContract.Contacts.DISPLAY_NAME};
		Cursor cur = contentResolver.query(ContactsContract.Contacts.CONTENT_URI,
				projection,
				null,
				null,
				ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
		while (cur.moveToNext()){
			// 获取联系人ID
			String contactId = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
			// 获取联系人姓名
			String displayName = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			projection = new String[]{ContactsContract.CommonDataKinds.Event.START_DATE, ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.Data.MIMETYPE};
			//eventType的值==3 即是公历生日
			String where = ContactsContract.CommonDataKinds.Event.TYPE + "="+ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY+" and " + ContactsContract.Data.MIMETYPE + " = '" + ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE + "' and " + ContactsContract.CommonDataKinds.Event.CONTACT_ID + " = " + contactId;
			String[] selectionArgs = null;
			String sortOrder = ContactsContract.Contacts.DISPLAY_NAME;
			ContactModel cm = new ContactModel();
			cm.setContactId(contactId);
			cm.setName(displayName);
			ArrayList<String> phoneList =  new ArrayList<>();
			Cursor birthdayCur = contentResolver.query(ContactsContract.Data.CONTENT_URI, projection, where, selectionArgs, sortOrder);
			if(birthdayCur.getCount() > 0){
				// When a contact has several birthday rows, the last one read wins.
				while (birthdayCur.moveToNext()){
					String birthday = birthdayCur.getString(birthdayCur.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
					cm.setBirthday(birthday);
				}
			}
			closeCursor(birthdayCur);

			//如果有农历则继续查找
			String narData2 = RomUtils.getNarCalendarType();
			// The second event query runs only when RomUtils returns a non-empty type, and filters
			// by type and contact id alone.
			if (!TextUtils.isEmpty(narData2)){
				where = ContactsContract.CommonDataKinds.Event.TYPE+" = "+narData2+" and " + ContactsContract.CommonDataKinds.Event.CONTACT_ID + " = " + contactId;
				Cursor narBirthdayCur = contentResolver.query(ContactsContract.Data.CONTENT_URI, projection, where, selectionArgs, sortOrder);
				while (narBirthdayCur.moveToNext())
				{
					String birthday = narBirthdayCur.getString(narBirthdayCur.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE));
					cm.setNarBirthday(birthday);
				}
				closeCursor(narBirthdayCur);
			}

			projection = new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DATA1};
			Cursor phoneCur = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);

			if(phoneCur.getCount() > 0){
				while (phoneCur.moveToNext()){
					String phone = phoneCur.getString(phoneCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
					if(phone != null){
						// Numbers are normalized before validation: "+86 123 4567" has its spaces
						// removed and the "+86" stripped, giving "1234567". Only numbers that pass
						// Tools.isPhoneNumber are kept.
						phone = phone.replace(" ", "");
						if(phone.startsWith("+86")){
							phone = phone.substring(3);
						}
						Log.e("zb", "phone->"+phone+"  isPhoneNumber->"+Tools.isPhoneNumber(phone));
						if (Tools.isPhoneNumber(phone)){
							phoneList.add(phone);
						}
					}
				}
				// The phone list is set only when the phone cursor had rows, so getPhone can be
				// null; the check below handles both null and empty.
				cm.setPhone(phoneList);
			}

			if ((cm.getPhone() != null && cm.getPhone().size() > 0) && (!TextUtils.isEmpty(cm.getBirthday()) || !TextUtils.isEmpty(cm.getNarBirthday()))){
				contactList.add(cm);
			}

			closeCursor(phoneCur);
		}
		closeCursor(cur);
		// Callers must check for null, since an empty result is returned as null.
		if (contactList.size() == 0)
			contactList = null;

		return contactList;
	}

	/**
	 * Null-safe and can be called again on an already closed cursor.
	 */
	private void closeCursor(Cursor c){
		if (c != null && !c.isClosed())
			c.close();
	}
}
