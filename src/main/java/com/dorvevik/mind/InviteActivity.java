/*
 * Lists the phone's contacts that have a usable number, sorted for a letter index, and lets the
 * user invite each one by SMS or by a share intent aimed at one of two app packages. On resume the
 * full list is read asynchronously through ContactQueryHandler, or a typed keyword is searched
 * synchronously. Both paths end in buildContactList, which normalizes numbers, sorts the rows and
 * sets a new ContactAdapter. The first non-empty load is kept in contacts and shown again when the
 * search box is cleared. An invitation is recorded in selectedContacts by phone, and when exactly
 * one stored Person has that phone, that Person is updated.
 */
package com.dorvevik.mind;

import android.annotation.SuppressLint;
import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.dao.DaoManager;
import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.utils.ContactComparator;
import com.dorvevik.mind.utils.DialogUtils;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.utils.ThemeUtils;
import com.dorvevik.mind.view.MyLetterListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 邀请好友界面。
 */
public class InviteActivity extends BaseActivity {

	// 联系人列表。
	ListView contactList;
    /**
     * Set from the "guide" extra. When true, leaving this page starts the main screen first.
     */
    private boolean fromGuide = false;
	// 联系人异步查询handler。
	private AsyncQueryHandler queryHandler;
    private WindowManager windowManager;
    private MyLetterListView letterIndex;
	// 联系人数据。
	List contacts = new ArrayList();
	// 是否第一次加载。
	private boolean firstLoad = true;
	/**
	 * Replaced, never changed in place, on each load or search. ContactListHelper reads its items
	 * for the letter index.
	 */
	ContactAdapter contactAdapter;
	String[] phoneColumns;
	/**
	 * Maps a phone number to the source name it was invited through; the adapter labels a row as
	 * invited when its phone is a key here.
	 */
	HashMap selectedContacts;
	ArrayList userList;
	/**
	 * Set true once the asynchronous query returns, whether or not any rows came back.
	 */
	boolean contactsLoaded;
	List pendingContacts = new ArrayList();
	/**
	 * Posts the delayed hiding of the letter overlay.
	 */
	Handler uiHandler;
	boolean pendingFinish;
	ContactListHelper contactHelper;
	String pageName = "InviteActivity";
    /**
     * The text sent in SMS and share intents and shown in the header dialog.
     */
    private final String inviteText = "推荐你使用一个很贴心的App—心意点点，好多人已经用他记录了生日，你一安装上就能看到亲友生日了，还能准时提醒、订蛋糕鲜花，http://download.example/d  安装并注册用户，我也能得到一份生日奖励。";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so the layout inflates with it.
		int themeId = ThemeUtils.getThemeResId(getApplicationContext());
		setTheme(themeId);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_from_contacts);
		setTitle("邀请好友");
		userList = DaoManager.getInstance().getAll();
        fromGuide = getIntent().getBooleanExtra("guide", false);
		// 构建界面元素。
		initViews();
	}

	@Override
	public void onBackPressed() {
        // After the default back handling, exitInvite runs so that a visit that began in the guide
        // still leads to the main screen.
        super.onBackPressed();
        exitInvite();
    }

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}

    public void exitInvite() {
        // When the visit came from the guide, the main screen is started with SINGLE_TOP, so an
        // instance already on top is reused instead of stacked. NO_USER_ACTION suppresses the
        // leave-hint callback on this activity.
        if (fromGuide){
            Intent intent = new Intent();
            intent.setClass(this, MainFrameActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            this.startActivity(intent);
        }
        this.finish();
    }

	@Override
	@Instrumented
	public boolean onOptionsItemSelected(MenuItem item) {
		// The analytics agent is told of the selection before it is handled and of the result
		// afterwards.
		VdsAgent.onOptionsItemSelected(this, item);
		// Handle item selection
		switch (item.getItemId()) {
            case android.R.id.home:
                exitInvite();
                break;
		}
		VdsAgent.handleClickResult(new Boolean(true));
		return true;
	}
	
	/**
	 * 初始化界面元素。
	 */
	public void initViews() {
		// AsyncQueryHandler delivers onQueryComplete on the thread that created it, here the UI
		// thread.
		queryHandler = new ContactQueryHandler(this, getContentResolver(), true);
		selectedContacts = new HashMap();

		uiHandler = new Handler();
		contactHelper = new ContactListHelper(this);
		// The overlay is added straight to the window manager rather than to the layout, so it
		// floats over the list. It cannot take focus or touches, so input passes through it, and
		// onDestroy removes it.
		letterOverlay = (TextView) getLayoutInflater().inflate(R.layout.letter_index_overlay, null);
		letterOverlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		// "window" is the system service name for the window manager.
		windowManager = (WindowManager)this.getSystemService("window");
		windowManager.addView(letterOverlay, lp);

		contactList = (ListView)findViewById(R.id.contact_list);
        letterIndex = (MyLetterListView)findViewById(R.id.letter_list_view);
		letterIndex.setOnTouchingLetterChangedListener(new LetterTouchListener(this));
        // The header goes in before any adapter is set on the list, which older ListView versions
        // require.
        addHeader();

		EditText keyWord = (EditText)findViewById(R.id.key_word);
		ImageView clear = (ImageView)findViewById(R.id.clear);
		// The clear button only empties the box; the text watcher then does the reloading.
		clear.setOnClickListener(new ClearSearchListener(this, keyWord));
		keyWord.addTextChangedListener(new SearchTextWatcher(this, clear));

	}

	public void addHeader(){
       //header
        View headerView = getLayoutInflater().inflate(R.layout.item_invite_header, null);
        TextView inviteTextView = (TextView)headerView.findViewById(R.id.invite_header_text);
        // Html.fromHtml turns the <u> tag into underlined text.
        inviteTextView.setText(Html.fromHtml("<u>点击查看详情</u>"));
        headerView.setOnClickListener(new HeaderClickListener(this));
        contactList.addHeaderView(headerView);
    }

    /**
     * Shared by initViews, onDestroy and LetterTouchListener.
     */
    TextView letterOverlay;
    @Override
	protected void onDestroy() {
		super.onDestroy();
		if (letterOverlay != null) {
			windowManager.removeView(letterOverlay);
		}
	}
    
    /**
     * 根据输入的条件搜索相关的联系人信息。
     * @param key 搜索关键字
     */
    final void searchContacts(String key) {
        // A null or empty key does nothing and leaves the current list in place.
        if (key == null || key.equals("")){
            return;
        }
        // 查询字段。
        String[] projection = {
            ContactsContract.CommonDataKinds.Phone._ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
            ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID
        };

        // 查询条件字符串。
        String selection = ContactsContract.CommonDataKinds.Phone.MIMETYPE
                + "='" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'"
                + " and (" + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
                + " like ?"
                + " or " + ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY
                + " like ? escape '/' "
                + ")";
        // Assembling pattern.
        String selectionArgs[] = {"%" + key + "%", "%" + escapeLike(key) + "%"};
        // 进行查询。
        Cursor contactCursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                projection, selection, selectionArgs, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY + " COLLATE LOCALIZED ASC");
        // The query above runs on the calling thread, unlike queryContacts. Display names are
        // matched with the raw key and sort keys with the escaped key under escape '/', so the key
        // "a_b" matches a sort key holding "a_b" literally, while in the name match "_" still
        // stands for any single character. A null cursor leaves the list unchanged.
        if (contactCursor != null) {
            this.buildContactList(contactCursor);
        }
    }
    
    /**
	 * 处理字符串中的like相关的特殊字符。包括"/"、"'"、"_"、"%"、"["、"]"、"&"、"("、")"。
	 */
	public String escapeLike(String like) {
		// Each special character gets a '/' in front of it. '/' itself is doubled first, so the
		// slashes added by later replaces are not doubled again. Example: "50%_a" becomes
		// "50/%/_a".
		return like.replace("/", "//").replace("'", "/'").replace("[", "/[")
				.replace("]", "/]").replace("%", "/%").replace("&", "/&")
				.replace("_", "/_").replace("(", "/(").replace(")", "/)");

	}
	
	// 生命周期：onResume。
	@Override
	protected void onResume() {
		super.onResume();
		EditText keyWord = (EditText)findViewById(R.id.key_word);
		String key = keyWord.getText().toString().trim();
		// On the first load, or when the box is empty, every contact is reloaded asynchronously;
		// otherwise the typed search runs again so the list still matches the box after returning.
		if (firstLoad || key.length() == 0) {
			queryContacts();
		} else {
			searchContacts(key);
		}
		MobclickAgent.onPageStart(pageName);
	}

	/**
	 * 从手机中读取联系人列表。
	 */
	private void queryContacts() {
		String[] phoneContactsperson = new String[] {
				ContactsContract.CommonDataKinds.Phone._ID,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, 
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
				ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID };
		// The phones URI with no selection returns every phone row, and localized collation on the
		// sort key orders the names for the device locale.
		Uri uri = Uri.parse("content://com.android.contacts/data/phones");
		// ContactQueryHandler ignores the token and the cookie.
		queryHandler.startQuery(0, 
				null,
				uri,
				phoneContactsperson,
				null,
				null,
				// 根据用户名排序
				ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc");
	}

	/**
	 * 重新构造联系人列表。
	 * 根据游标的内容生成联系人数据并显示。
	 * 
	 * @param oldCursor 原联系人信息游标
	 */
	private void buildContactList(Cursor oldCursor) {
		// A null or empty cursor is closed. After the first load an empty adapter then clears the
		// list; before it, the list stays as it is and firstLoad remains true.
		if (oldCursor == null || oldCursor.getCount()<=0){
			if (oldCursor != null) {
				oldCursor.close();
			}
			if (!firstLoad) {
				contactAdapter = new ContactAdapter(this, new ArrayList());
				contactList.setAdapter(contactAdapter);
			}
			return;
		}
		List displayContacts = new ArrayList();
		try {
			if (oldCursor != null && oldCursor.getCount() > 0) {
				oldCursor.moveToFirst();
				// Each row is copied into ContentValues under the keys that the adapter and the
				// helpers read: name, data1 (the normalized number), sort_key and raw_contact_id.
				for (int i = 0; i < oldCursor.getCount(); i++) {
					ContentValues cv = new ContentValues();
					oldCursor.moveToPosition(i);
					// 姓名
					String name = oldCursor.getString(1);
					// 电话号码
					String number = oldCursor.getString(2);
					// 检索列
					String sortKey = oldCursor.getString(3);
					// 联系人ID
					String contactId = oldCursor.getString(4);
					
					// A null sort key becomes "#", so getSectionLetter files the row under "#".
					if (sortKey == null) {
						sortKey = "#";
					}

					cv.put("name", name);
					number = StringUtils.normalizePhone(number);
					cv.put("data1", number);
					cv.put("sort_key", sortKey);
					cv.put("raw_contact_id", contactId);
					
					// Rows whose number normalizes to empty are dropped.
					if (!StringUtils.isEmpty(number)) {
						displayContacts.add(cv);
					}
				}
				Collections.sort(displayContacts, new ContactComparator());
				if (displayContacts.size() > 0) {
					// The first non-empty result is stored in contacts through showContacts, and
					// firstLoad becomes false. Later results, such as searches, only replace the
					// adapter and leave contacts alone, so clearing the box brings back the full
					// list.
					if (firstLoad) {
						showContacts(displayContacts);
					} else {
						contactAdapter = new ContactAdapter(this, displayContacts);
						contactList.setAdapter(contactAdapter);
					}
				}
			}
		} finally {
			if (!oldCursor.isClosed() || oldCursor != null) {
				oldCursor.close();
			}
		}

	}
	
	/**
	 * Sets contacts, clears firstLoad and shows a new adapter. SearchTextWatcher passes contacts
	 * itself to restore the full list.
	 */
	public void showContacts(List displayContacts) {
		contacts = displayContacts;
		firstLoad = false;
		contactAdapter = new ContactAdapter(this, contacts);
		contactList.setAdapter(contactAdapter);
    }

    /**
     * The order of the dialog items must match the index order of InviteOptionListener's SOURCES
     * and PACKAGES arrays.
     */
    public void showInviteOptions(final ContactEntry contactEntry, final String phone) {
        if (!isFinishing()) {
            DialogUtils.showListDialog(
                    this,
                    "",
                    new String[]{"短信", "微信", "QQ"},
                    new InviteOptionListener(this, phone, contactEntry)
            );
        }
    }

    public void sendSms(String phone){
        // An smsto: URI with the number opens an SMS composer addressed to it, and sms_body
        // prefills the invite text.
        Uri smsToUri = Uri.parse("smsto:" + phone);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", inviteText);
        startActivity(intent);
    }

    public void applyContactName(ContentValues cv,String sourceName
    ){
        // Looks up stored persons by the normalized phone and updates only on exactly one match.
        // The invite source is set only when that person has a non-blank normalized phone, but the
        // update runs either way.
        ArrayList persons = DaoManager.getInstance().getByPhone(cv.getAsString("data1"));
        if (persons != null && persons.size()!=0 && persons.size()==1){
            Person p = (Person) persons.get(0);
            if (!StringUtils.isNullOrBlank(p.getNormalizedPhone())) {
                p.setInviteSource(sourceName);
            }
            DaoManager.getInstance().update(p,true);
        }

    }


	/**
	 * 获取指定名称所属的分组标题。
	 */
	@SuppressLint("DefaultLocale")
	final String getSectionLetter(String name) {
		// A leading letter A-Z or a-z gives its upper case, so "bob" gives "B". A leading '*'
		// gives the starred section, and null, blank or any other first character gives "#".
		String result;
		if (name == null) {
			result = "#";
		} else {
			name = name.trim();
			if (name.length() == 0) {
				result = "#";
			} else{
	            String c = name.trim().substring(0, 1);
	            // 判断是否为字母
	            char aChar = c.charAt(0);
	            // The pattern is compiled on every call and is tested against the single first
	            // character only.
	            Pattern pattern = Pattern.compile("^[A-Za-z]+$");
	            if (pattern.matcher(aChar + "").matches()) {
	                result = (aChar + "").toUpperCase();
	            } else if (aChar == '*') {
	            	result = "★有生日的联系人";
	            } else {
	            	result = "#";
	            }
			}
		}

		return result;

	}
	

	/** One contact row: its name and number, and the invite button; cv is the contact. */
	static class ContactEntry {
		/**
		 * The row's current contact, replaced each time the row is reused.
		 */
		ContentValues cv;
		TextView nameText;
		TextView actionText;
	}

	/** The contacts: name and number, with an invite button each. */
	static class ContactAdapter extends android.widget.BaseAdapter {
		final InviteActivity a;
		final List items;

		ContactAdapter(InviteActivity a, List items) {
			this.a = a;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, android.view.ViewGroup parent) {
			final ContactEntry entry;
			// New rows are built in code. The name text takes all spare width (width 0, weight 1)
			// and the action text sits at the right; the holder is stored in the tag so reused
			// rows can find it.
			if (convertView == null) {
				android.widget.LinearLayout row = new android.widget.LinearLayout(a);
				row.setGravity(android.view.Gravity.CENTER_VERTICAL);
				// 12 dp converted to pixels; at density 3 that is 36 px.
				int pad = (int) (12 * a.getResources().getDisplayMetrics().density);
				row.setPadding(pad, pad, pad, pad);
				entry = new ContactEntry();
				entry.nameText = new TextView(a);
				row.addView(entry.nameText, new android.widget.LinearLayout.LayoutParams(0,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1));
				entry.actionText = new TextView(a);
				row.addView(entry.actionText);
				row.setTag(entry);
				convertView = row;
			} else {
				entry = (ContactEntry) convertView.getTag();
			}
			// A reused row gets the current item and a fresh click listener, so a recycled row
			// never invites its previous contact.
			entry.cv = (ContentValues) items.get(position);
			final String phone = entry.cv.getAsString("data1");
			entry.nameText.setText(entry.cv.getAsString("name") + "\n" + phone);
			// A row shows as invited when its phone is already in selectedContacts, which keeps
			// the label right after scrolling.
			boolean invited = a.selectedContacts.containsKey(phone);
			entry.actionText.setText(invited ? "已邀请" : "邀请");
			entry.actionText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					a.showInviteOptions(entry, phone);
				}
			});
			return convertView;
		}
	}

	/** Where each letter's contacts start in the list. */
	static class ContactListHelper {
		final InviteActivity a;

		ContactListHelper(InviteActivity a) {
			this.a = a;
		}

		/**
		 * Scans the list the adapter shows, or contacts before any adapter exists, for the first
		 * row whose sort key falls under the letter, and returns -1 if none does. The result is a
		 * data position without the header.
		 */
		final int positionOf(String letter) {
			List items = a.contactAdapter != null ? a.contactAdapter.items : a.contacts;
			for (int i = 0; i < items.size(); i++) {
				ContentValues cv = (ContentValues) items.get(i);
				if (letter.equals(a.getSectionLetter(cv.getAsString("sort_key")))) {
					return i;
				}
			}
			return -1;
		}
	}

	/** The phone book query's answer: the contact list is built from it. */
	static class ContactQueryHandler extends AsyncQueryHandler {
		final InviteActivity a;
		final boolean showAll;

		ContactQueryHandler(InviteActivity a, android.content.ContentResolver resolver, boolean showAll) {
			super(resolver);
			this.a = a;
			this.showAll = showAll;
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// The list counts as loaded even while finishing. In that case the cursor is closed
			// here, because buildContactList, which would close it, is skipped.
			a.contactsLoaded = true;
			if (a.isFinishing()) {
				if (cursor != null) {
					cursor.close();
				}
				return;
			}
			a.buildContactList(cursor);
		}
	}

	/** Touching a letter scrolls to its contacts. */
	static class LetterTouchListener implements MyLetterListView.OnTouchingLetterChangedListener {
		final InviteActivity a;

		LetterTouchListener(InviteActivity a) {
			this.a = a;
		}

		@Override
		public void onTouchingLetterChanged(String s) {
			// Helper positions leave out the header, so the header count is added before
			// scrolling; index 5 with one header selects list row 6.
			int position = a.contactHelper.positionOf(s);
			if (position >= 0) {
				a.contactList.setSelection(position + a.contactList.getHeaderViewsCount());
			}
			a.letterOverlay.setText(s);
			a.letterOverlay.setVisibility(View.VISIBLE);
			// The overlay shows the touched letter, and a post on uiHandler hides it 800 ms after
			// each touch.
			a.uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					a.letterOverlay.setVisibility(View.INVISIBLE);
				}
			}, 800);
		}
	}

	static class ClearSearchListener implements View.OnClickListener {
		final InviteActivity a;
		final EditText input;

		ClearSearchListener(InviteActivity a, EditText input) {
			this.a = a;
			this.input = input;
		}

		@Override
		public void onClick(View v) {
			// Emptying the text fires SearchTextWatcher, which hides this button and restores the
			// full list.
			input.setText("");
		}
	}

	/** Typing searches the phone book; an empty box shows every contact again. */
	static class SearchTextWatcher implements android.text.TextWatcher {
		final InviteActivity a;
		final ImageView clear;

		SearchTextWatcher(InviteActivity a, ImageView clear) {
			this.a = a;
			this.clear = clear;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(android.text.Editable s) {
			String key = s.toString().trim();
			clear.setVisibility(key.length() == 0 ? View.GONE : View.VISIBLE);
			// An empty box restores the first loaded list without a new query, while any other key
			// runs a synchronous search on every edit.
			if (key.length() == 0) {
				a.showContacts(a.contacts);
			} else {
				a.searchContacts(key);
			}
		}
	}

	/** The header: what the invitation is and what it brings. */
	static class HeaderClickListener implements View.OnClickListener {
		final InviteActivity a;

		HeaderClickListener(InviteActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			// Shows the same invite text that the SMS and share intents send.
			DialogUtils.showDialog(a, "邀请好友", a.inviteText, "知道了");
		}
	}

	/** Sends the invitation by SMS, WeChat or QQ; the contact counts as invited from that source. */
	static class InviteOptionListener implements android.content.DialogInterface.OnClickListener {
		/**
		 * Both arrays are indexed by the dialog item. Item 0 is SMS and has no package; items 1
		 * and 2 send the text to a fixed app package.
		 */
		static final String[] SOURCES = {"sms", "weixin", "qq"};
		static final String[] PACKAGES = {null, "com.tencent.mm", "com.tencent.mobileqq"};
		final InviteActivity a;
		final String phone;
		final ContactEntry entry;

		InviteOptionListener(InviteActivity a, String phone, ContactEntry entry) {
			this.a = a;
			this.phone = phone;
			this.entry = entry;
		}

		@Override
		public void onClick(android.content.DialogInterface dialog, int which) {
			if (which == 0) {
				a.sendSms(phone);
			} else {
				// setPackage limits the share to that app. If the app is missing, startActivity
				// throws ActivityNotFoundException, and the return keeps the contact from being
				// marked invited.
				Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
						.putExtra(Intent.EXTRA_TEXT, a.inviteText).setPackage(PACKAGES[which]);
				try {
					a.startActivity(send);
				} catch (android.content.ActivityNotFoundException e) {
					a.showShortToast(which == 1 ? "尚未安装微信" : "尚未安装QQ");
					return;
				}
			}
			// Reached after an SMS start or a share that did not throw. The phone is recorded with
			// its source and the stored person updated, and the row label changes at once without
			// rebuilding the list.
			a.selectedContacts.put(phone, SOURCES[which]);
			a.applyContactName(entry.cv, SOURCES[which]);
			entry.actionText.setText("已邀请");
		}
	}
}
