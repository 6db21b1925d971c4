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
		// -1 is RESULT_OK. Only an OK result for request 1 reloads the list; any other result
		// closes the activity.
		if ((requestCode == 1) && (resultCode == -1))
			this.refreshContacts();
		else
			finish();
	}

	public void showEmptyState() {
		loadingContainer.setVisibility(View.VISIBLE);
		View container = getLayoutInflater().inflate(R.layout.empty_view_add,
				null);
		container.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
		this.loadingContainer.removeAllViews();
		this.loadingContainer.addView(container);
		container.findViewById(R.id.btn_empty).setOnClickListener(
				new EmptyViewClickListener(this));
	}

	/**
	 * When contacts are disabled in prefs, only the empty view is shown. Otherwise multipleMode
	 * loads birthday contacts, and the other mode loads through LoadContactsTask3.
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
		new LoadContactsTask3(this).execute();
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
			menu.add(0, 0, 0, "导入").setShowAsAction(6);
		return super.onCreateOptionsMenu(menu);
	}

	private Bitmap loadContactPhoto(long id) {
		Uri uri = ContentUris.withAppendedId(
				ContactsContract.Contacts.CONTENT_URI, id);
		InputStream input = ContactsContract.Contacts
				.openContactPhotoInputStream(getContentResolver(), uri);
		return BitmapFactory.decodeStream(input);
	}
}
