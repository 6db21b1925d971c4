package com.dorvevik.mind;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.api.ContactKind;
import com.dorvevik.mind.entity.ContactPerson;
import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.utils.ContactComparator2;
import com.dorvevik.mind.utils.DialogUtils;
import com.dorvevik.mind.utils.PinyinUtils;
import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.utils.ThemeUtils;
import com.dorvevik.mind.view.AlarmDialog;
import com.dorvevik.mind.view.MyCityLetterListView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Picks contacts to import. In multipleMode, contacts with a birthday are grouped under "已经添加" or
 * "有生日未添加". Everyone else is grouped by the pinyin initial of their name.
 */
public class ImportFromContactActivity extends BaseActivity {
	StickyListHeadersListView contactList;

	MyCityLetterListView letterList;
	/**
	 * Number of contacts sent to ApiClient.matchContacts per call of loadNextPage.
	 */
	private final int pageSize = 300;

	private final int statusNone = 0;
	private final int statusSelectable = 1;
	/**
	 * These are kept negative so they differ from the hash codes of single-letter keys, e.g. "A"
	 * hashes to 65.
	 */
	private final int statusAdded = -10;
	private final int statusNoBirthday = -11;
	private WindowManager windowManager;
 
	ContactListAdapter adapter;
	String pageName = "ImportFromContactActivity";
	ArrayList contacts = new ArrayList();
	ArrayList sortedContacts = new ArrayList();
	boolean loading = false;
	private int pageIndex = 0;
	Bitmap defaultPhoto;
	/**
	 * Maps a section title to the index of its first contact in sortedContacts. It is filled by
	 * sortAndMarkContacts.
	 */
	HashMap sectionPositions = new HashMap();
	boolean dataLoaded = false;
	ArrayList existingNames = new ArrayList();
	TextView overlayText;
	ContactSectionLoader contactsLoader;
	private LinearLayout loadingContainer;
	Handler handler = new UiHandler(this);
	boolean multipleMode;
	boolean birthdayMode;
	HashMap lookupMap = new HashMap();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		int themeId = ThemeUtils.getThemeId(this.getApplicationContext());
		this.setTheme(themeId);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import_from_contact);
		this.setTitle("通讯录导入");
		this.loadingContainer = ((LinearLayout) findViewById(R.id.loading_container));
		defaultPhoto = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.avatar);
		this.contactList = ((StickyListHeadersListView) findViewById(R.id.lv_contact));
		this.contactsLoader = new ContactSectionLoader(this);
		letterList = (MyCityLetterListView) findViewById(R.id.letters);
		this.letterList
				.setOnTouchingLetterChangedListener(new LetterListener(this));

		overlayText = (TextView) getLayoutInflater().inflate(
				R.layout.overlay, null);
		this.overlayText.setVisibility(View.INVISIBLE);
		// 添加到窗口
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		// A failed add is ignored. onDestroy guards removeView the same way, so a missing overlay
		// does not crash either path.
		try {
			windowManager.addView(overlayText, lp);
		} catch (Exception e) {
		}
		adapter = new ContactListAdapter(this);
		contactList.setAdapter(this.adapter);
		Intent intent = getIntent();
		multipleMode = intent.getBooleanExtra("multiple", false);
		birthdayMode = intent.getBooleanExtra("birthdayMode", false);
		refreshContacts();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request 1 reloads the list; any other result closes the activity.
		if ((requestCode == 1) && (resultCode == RESULT_OK))
			this.refreshContacts();
		else
			finish();
	}

	public void showEmptyState() {
		loadingContainer.setVisibility(View.VISIBLE);
		View container = getLayoutInflater().inflate(R.layout.empty_view_add,
				null);
		container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		this.loadingContainer.removeAllViews();
		this.loadingContainer.addView(container);
		container.findViewById(R.id.btn_empty).setOnClickListener(
				new EmptyViewClickListener(this));
	}

	/**
	 * When contacts are disabled in prefs, only the empty view is shown. Otherwise multipleMode
	 * loads birthday contacts, and the other mode loads through LoadContactsTask.
	 */
	final void refreshContacts() {
		if (PrefUtils.isContactsEnabled(this.getApplicationContext())) {
			showLoadingDialog("请稍候...");
			loadingContainer.setVisibility(View.GONE);
			if (multipleMode) {
				new LoadBirthdayContactsTask(this).execute();
			} else {
				loadContactsAsync();
			}
		} else {
			showEmptyState();
		}
	}

	public void loadContactsAsync() {
		new LoadContactsTask(this).execute();
	}

	public void sortAndMarkContacts() {
		for (Iterator iterator = sortedContacts.iterator(); iterator
				.hasNext();) {
			Person contact = (Person) iterator.next();
			String sortKey = PinyinUtils.getFirstLetter(PinyinUtils.toPinyin(contact.getName()))
					.toUpperCase();
			int isSelectable = sortKey.toUpperCase().hashCode();
			// 多选模式下有生日的联系人按是否已添加分组
			if ((contact.hasBirthday()) && (multipleMode)) {
				ArrayList<String> names = contact.getNames();
				boolean added = false;
				for (String name : names) {
					if (this.existingNames.contains(name))
						added = true;
				}
				if (added)
					isSelectable = statusAdded;
				else
					isSelectable = statusNoBirthday;
			}
			contact.setSectionId(isSelectable);
			if (isSelectable == statusAdded)
				contact.setSection("已经添加");
			else if (isSelectable == statusNoBirthday) {
				contact.setSection("有生日未添加");
			} else {
				contact.setSection(sortKey);
			}
		}

		// After sorting, records the index where each new section starts. For example, sections A,
		// A, B, C, C give A→0, B→2, C→3.
		if ((sortedContacts != null) && (sortedContacts.size() != 0)) {
			Collections.sort(sortedContacts, new ContactComparator2(true));
			String previous = ((Person) sortedContacts.get(0))
					.getSection();
			sectionPositions.put(previous, Integer.valueOf(0));
			if (sectionPositions.size() <= 0)
				return;
			int N = sortedContacts.size();
			for (int i = 1; i < N; i++) {
				String sort = ((Person) sortedContacts
						.get(i)).getSection();

				if (!sort.equals(previous))
					sectionPositions.put(sort, Integer.valueOf(i));
				else {
					sort = previous;
				}

				previous = sort;
			}

		}

	}

	protected void onDestroy() {
		super.onDestroy();
		try {
			this.windowManager.removeView(this.overlayText);
		} catch (Exception e) {
		}
	}

	private void saveContacts(List contacts) {
		if (hasNetwork())
			ApiClient.importContacts(contacts, null);
	}

	/**
	 * Shows AlarmDialog with a template Person (fixed date, remind flags 3).
	 * BirthdayDialogCallback handles the result.
	 */
	public void showBirthdayDialog() {
		Person contact = new Person();
		contact.setYear(2011);
		contact.setMonth(10);
		contact.setDay(6);
		contact.setRemindFlags(3);

		new AlarmDialog(this,contact, false).show(new BirthdayDialogCallback(
				this));
	}

	/**
	 * A logged-out user gets a login prompt, and no birthday request dialog is shown.
	 */
	private void askBirthday(final Person contact) {
		if (!PrefUtils.isLoggedIn(getApplicationContext())) {
			DialogUtils.showConfirmDialog(this, "您需要登录才可以询问好友，立即登录？", "登录",
					new LoginPromptCallback(this));
			return;
		}
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.layout_requestbirthday, null);
		final EditText editText = (EditText) view
				.findViewById(R.id.editText_requestbirthdaydialog);
		DialogUtils.showViewDialog(this, "询问生日", view, "确定",
				new BirthdayConfirmListener(this, contact, editText), "取消", null,
				null);
	}


	/**
	 * Page n covers [(n-1)*300, n*300), with the end clamped to the list size. For example, 650
	 * contacts give 0–300, 300–600, then 600–650. Call it only while isLastPage() is false, or
	 * start passes the size and subList throws.
	 */
	public void loadNextPage() {
		this.pageIndex += 1;
		int end = this.pageIndex * this.pageSize;
		int start = (this.pageIndex - 1) * this.pageSize;
		if (end > this.contacts.size()) {
			end = this.contacts.size();
		}

		ApiClient.matchContacts(this.contacts.subList(start, end), "",
				new PageLoadCallback(this));
	}

	/**
	 * With 650 contacts this turns true after page 3. An empty list is the last page before any
	 * page is loaded.
	 */
	public boolean isLastPage() {
		return this.pageIndex * pageSize >= this.contacts.size();
	}

	@Instrumented
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		VdsAgent.onOptionsItemSelected(this, item);
		switch (item.getItemId()) {
		case 0:
			int count = 0;
			// Counts checked contacts, leaving out those already added and those of kind
			// UNSELECTABLE.
			for (Person contact : (ArrayList<Person>) sortedContacts) {
				if ((contact.getSectionId() != statusAdded) && (contact.getKind() != ContactKind.UNSELECTABLE)) {
					if (!contact.isChecked()) {
						continue;
					}
					count++;
				}
			}

			// Returns without calling super, so nothing is imported when no contact is checked.
			if (count == 0) {
				this.showShortToast("请至少选择一位再导入");
				VdsAgent.handleClickResult(Boolean.valueOf(false));
				return false;
			}
			showBirthdayDialog();
		}
		boolean handled = super.onOptionsItemSelected(item);
		VdsAgent.handleClickResult(Boolean.valueOf(handled));
		return handled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The import action exists only in multipleMode.
		if (multipleMode)
			menu.add(0, 0, 0, "导入").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return super.onCreateOptionsMenu(menu);
	}

	private Bitmap loadContactPhoto(long id) {
		Uri uri = ContentUris.withAppendedId(
				ContactsContract.Contacts.CONTENT_URI, id);
		InputStream input = ContactsContract.Contacts
				.openContactPhotoInputStream(getContentResolver(), uri);
		return BitmapFactory.decodeStream(input);
	}

	/** Reads the phone book: name and number of every contact, and the birthdays it keeps. */
	static class ContactSectionLoader {
		final ImportFromContactActivity a;

		ContactSectionLoader(ImportFromContactActivity a) {
			this.a = a;
		}

		/** The contacts, one per name; with birthdaysOnly only those with a birthday. */
		final ArrayList<Person> load(boolean birthdaysOnly) {
			java.util.LinkedHashMap<String, Person> byId = new java.util.LinkedHashMap<>();
			android.database.Cursor c = a.getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
							ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
			if (c != null) {
				try {
					while (c.moveToNext()) {
						String id = c.getString(0);
						if (byId.containsKey(id) || android.text.TextUtils.isEmpty(c.getString(1))) {
							continue;
						}
						Person p = new Person();
						p.setContactId(id);
						p.setName(c.getString(1));
						p.setPhone(c.getString(2));
						p.setKind(ContactKind.ADDRESS_BOOK);
						byId.put(id, p);
					}
				} finally {
					c.close();
				}
			}
			android.database.Cursor b = a.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
					new String[]{ContactsContract.CommonDataKinds.Event.CONTACT_ID,
							ContactsContract.CommonDataKinds.Event.START_DATE},
					ContactsContract.Data.MIMETYPE + "=? AND " + ContactsContract.CommonDataKinds.Event.TYPE + "=?",
					new String[]{ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,
							String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY)}, null);
			if (b != null) {
				try {
					while (b.moveToNext()) {
						Person p = byId.get(b.getString(0));
						if (p != null && b.getString(1) != null) {
							p.setContactBirthday(b.getString(1));
							p.setBirthday(com.dorvevik.mind.utils.StringUtils.parseBirthday(b.getString(1)));
						}
					}
				} finally {
					b.close();
				}
			}
			ArrayList<Person> list = new ArrayList<>();
			for (Person p : byId.values()) {
				if (!birthdaysOnly || p.hasBirthday()) {
					list.add(p);
				}
			}
			return list;
		}
	}

	/** The names already in the birthday book, to mark contacts that are added. */
	final void loadExistingNames() {
		existingNames.clear();
		for (Person p : com.dorvevik.mind.dao.DaoManager.getInstance().getAllPersons()) {
			existingNames.add(p.getName());
		}
	}

	/** Shows the contacts read (message 1 of the handler). */
	final void showContacts(ArrayList result) {
		contacts = result;
		pageIndex = 0;
		sortedContacts = new ArrayList(result);
		sortAndMarkContacts();
		dataLoaded = true;
		dismissLoadingDialog();
		handler.sendEmptyMessage(1);
	}

	/** Single choice: all contacts, their birthdays then matched on the server page by page. */
	static class LoadContactsTask extends android.os.AsyncTask<Void, Void, ArrayList> {
		final ImportFromContactActivity a;

		LoadContactsTask(ImportFromContactActivity a) {
			this.a = a;
		}

		@Override
		protected ArrayList doInBackground(Void... params) {
			a.loadExistingNames();
			return a.contactsLoader.load(false);
		}

		@Override
		protected void onPostExecute(ArrayList result) {
			a.showContacts(result);
			if (!result.isEmpty() && a.hasNetwork()) {
				a.loadNextPage();
			}
		}
	}

	/** Several at once: the contacts that have a birthday. */
	static class LoadBirthdayContactsTask extends android.os.AsyncTask<Void, Void, ArrayList> {
		final ImportFromContactActivity a;

		LoadBirthdayContactsTask(ImportFromContactActivity a) {
			this.a = a;
		}

		@Override
		protected ArrayList doInBackground(Void... params) {
			a.loadExistingNames();
			return a.contactsLoader.load(true);
		}

		@Override
		protected void onPostExecute(ArrayList result) {
			for (Object p : result) {
				((Person) p).setChecked(!a.existingNames.contains(((Person) p).getName()));
			}
			a.showContacts(result);
			if (result.isEmpty()) {
				a.showEmptyState();
			}
		}
	}

	/** Message 1: the list shows the contacts as they are now. */
	static class UiHandler extends Handler {
		final ImportFromContactActivity a;

		UiHandler(ImportFromContactActivity a) {
			this.a = a;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1 && !a.isFinishing()) {
				a.adapter.notifyDataSetChanged();
			}
		}
	}

	/** Birthdays the server knows for a page of contacts (matched by phone): filled in. */
	static class PageLoadCallback extends com.dorvevik.mind.api.ApiCallback {
		final ImportFromContactActivity a;

		PageLoadCallback(ImportFromContactActivity a) {
			this.a = a;
		}

		@Override
		public void success(Object obj) {
			for (Object o : (ArrayList) obj) {
				Person matched = (Person) o;
				for (Object c : a.contacts) {
					Person contact = (Person) c;
					if (matched.getPhone() != null && matched.getPhone().equals(contact.getPhone()) && !contact.hasBirthday()) {
						contact.setBirthday(matched.getBirthday());
					}
				}
			}
			if (!a.isLastPage()) {
				a.loadNextPage();
			} else {
				a.sortAndMarkContacts();
				a.handler.sendEmptyMessage(1);
			}
		}
	}

	/** The contacts under letter headings; a tap picks one, checks it, or asks its birthday. */
	static class ContactListAdapter extends android.widget.BaseAdapter
			implements se.emilsjolander.stickylistheaders.StickyListHeadersAdapter {
		final ImportFromContactActivity a;

		ContactListAdapter(ImportFromContactActivity a) {
			this.a = a;
		}

		@Override
		public int getCount() {
			return a.sortedContacts.size();
		}

		@Override
		public Object getItem(int position) {
			return a.sortedContacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, android.view.ViewGroup parent) {
			if (convertView == null) {
				convertView = a.getLayoutInflater().inflate(a.multipleMode ? android.R.layout.simple_list_item_multiple_choice
						: android.R.layout.simple_list_item_1, parent, false);
			}
			final Person p = (Person) a.sortedContacts.get(position);
			final TextView text = (TextView) convertView;
			text.setText(p.getName() + (p.hasBirthday() ? "  " + p.getBirthdayText() : "  (询问生日)"));
			final boolean added = p.getSectionId() == a.statusAdded;
			if (text instanceof android.widget.Checkable) {
				((android.widget.Checkable) text).setChecked(p.isChecked() && !added);
			}
			text.setEnabled(!added);
			text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (added) {
						return;
					}
					if (a.multipleMode) {
						p.setChecked(!p.isChecked());
						((android.widget.Checkable) text).setChecked(p.isChecked());
					} else if (!p.hasBirthday() && !a.birthdayMode) {
						a.askBirthday(p);
					} else {
						a.setResult(RESULT_OK, new Intent().putExtra("person", new ContactPerson(p.getName(), p.getPhone())));
						a.finish();
					}
				}
			});
			return convertView;
		}

		@Override
		public View getHeaderView(int position, View convertView, android.view.ViewGroup parent) {
			if (convertView == null) {
				convertView = a.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
				convertView.setBackgroundColor(0xFFEEEEEE);
			}
			((TextView) convertView).setText(((Person) a.sortedContacts.get(position)).getSection());
			return convertView;
		}

		@Override
		public long getHeaderId(int position) {
			return String.valueOf(((Person) a.sortedContacts.get(position)).getSection()).hashCode();
		}
	}

	/** Touching a letter scrolls to its section. */
	static class LetterListener implements com.dorvevik.mind.view.MyLetterListView.OnTouchingLetterChangedListener {
		final ImportFromContactActivity a;

		LetterListener(ImportFromContactActivity a) {
			this.a = a;
		}

		@Override
		public void onTouchingLetterChanged(String s) {
			Integer position = (Integer) a.sectionPositions.get(s);
			if (position != null) {
				a.contactList.setSelection(position);
			}
			a.overlayText.setText(s);
			a.overlayText.setVisibility(View.VISIBLE);
			a.handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					a.overlayText.setVisibility(View.INVISIBLE);
				}
			}, 800);
		}
	}

	/** Without access to the contacts: asks for it (request 1). */
	static class EmptyViewClickListener implements View.OnClickListener {
		final ImportFromContactActivity a;

		EmptyViewClickListener(ImportFromContactActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			a.startActivityForResult(new Intent(a, RequestPermissionActivity.class), 1);
		}
	}

	static class LoginPromptCallback implements android.content.DialogInterface.OnClickListener {
		final ImportFromContactActivity a;

		LoginPromptCallback(ImportFromContactActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(android.content.DialogInterface dialog, int which) {
			a.startActivityForResult(new Intent(a, LoginActivity.class), 1);
		}
	}

	/** Asks the contact's birthday by text message, with the words written in the dialog. */
	static class BirthdayConfirmListener implements android.content.DialogInterface.OnClickListener {
		final ImportFromContactActivity a;
		final Person contact;
		final EditText message;

		BirthdayConfirmListener(ImportFromContactActivity a, Person contact, EditText message) {
			this.a = a;
			this.contact = contact;
			this.message = message;
		}

		@Override
		public void onClick(android.content.DialogInterface dialog, int which) {
			String text = message.getText().toString().trim();
			if (text.length() == 0) {
				text = "你好，告诉我你的生日吧，我好记住它～";
			}
			Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + contact.getPhone()));
			sms.putExtra("sms_body", text);
			try {
				a.startActivity(sms);
			} catch (android.content.ActivityNotFoundException e) {
				a.showShortToast("无法发送短信");
			}
		}
	}

	/** The reminder chosen: the checked contacts are kept with it (and sent to the server). */
	static class BirthdayDialogCallback implements AlarmDialog.OnAlarmSetListener {
		final ImportFromContactActivity a;

		BirthdayDialogCallback(ImportFromContactActivity a) {
			this.a = a;
		}

		@Override
		public void onAlarmSet(Person person) {
			ArrayList<Person> chosen = new ArrayList<>();
			long now = System.currentTimeMillis();
			for (Object o : a.sortedContacts) {
				Person p = (Person) o;
				if (p.isChecked() && p.getSectionId() != a.statusAdded && p.getKind() != ContactKind.UNSELECTABLE) {
					p.setRemindFlags(person.getRemindFlags());
					p.setRemindDays(person.getRemindDays());
					p.setCreateTime(now++);
					chosen.add(p);
				}
			}
			com.dorvevik.mind.dao.DaoManager.getInstance().saveAll(chosen);
			a.saveContacts(chosen);
			a.showShortToast("成功导入" + chosen.size() + "个生日");
			a.setResult(RESULT_OK);
			a.finish();
		}
	}
}
