package com.dorvevik.mind;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.dao.DaoManager;
import com.dorvevik.mind.dao.QueryType;
import com.dorvevik.mind.entity.Birthday;
import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.sns.RenrenFriend;
import com.dorvevik.mind.sns.ShareHelper;
import com.dorvevik.mind.sns.SnsFactory;
import com.dorvevik.mind.sns.api.FriendList;
import com.dorvevik.mind.sns.api.RenrenListener;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.utils.ThemeUtils;
import com.dorvevik.mind.view.AlarmDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Authorizes through the SNS client from SnsFactory, pages in the friend list, and saves the
 * selected friends as Person records.
 */
public class ImportFromRenRenActivity extends BaseActivity {
	private ListView listView;
	FriendListAdapter adapter;
	ShareHelper renrenClient;
	private Map phoneByName;
	private TextView countText;
	int importType = 11;
	FriendList friends = new FriendList();
	RenrenListener pagingListener = null;
	/**
	 * Holds friend ids; saveSelectedFriends matches them against friend.getId().
	 */
	HashSet selectedIds = new HashSet();
	int page = 1;
	boolean loading = false;
	boolean allSelected = false;
	CheckBox selectAllBox;
	private ArrayList selectedContacts = new ArrayList();
	String pageName = "ImportFromRenRenActivity";
	int defaultType = 13;
	CompoundButton.OnCheckedChangeListener checkedListener = new SelectAllListener(
			this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		int themeId = ThemeUtils.getThemeId(this.getApplicationContext());
		this.setTheme(themeId);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import_from_renren);

		this.setTitle("人人导入");
		selectAllBox = (CheckBox) findViewById(R.id.checkBox_renren_selectAll);
		this.selectAllBox.setOnCheckedChangeListener(checkedListener);
		countText = (TextView) findViewById(R.id.importRenrenChoiceEvents);
		this.loadPhoneBook();

		renrenClient = SnsFactory.create(this, 2);
		this.initViews();
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.pageName);
	};

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.pageName);
	};

	public void initViews() {
		this.adapter = new FriendListAdapter(this);
		this.listView = (ListView) findViewById(R.id.list);
		View loadMoreView = LayoutInflater.from(this).inflate(
				R.layout.footer_load_more, null);
		ProgressBar loadingBar = (ProgressBar) loadMoreView
				.findViewById(R.id.item_loadbar);
		TextView loadingText = (TextView) loadMoreView
				.findViewById(R.id.item_text);
		// The footer is added before setAdapter. Older platform versions reject addFooterView
		// after an adapter is set.
		this.listView.addFooterView(loadMoreView);
		this.listView.setAdapter(this.adapter);

		this.listView
				.setOnScrollListener(new PagingScrollListener(this, loadingBar,
						loadingText));
		pagingListener = new LoadMoreListener(this, loadingBar, loadingText);
		renrenClient.authorize(this, new RenrenAuthCallback(this));
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra("renren", selectedIds.size());
		this.setResult(255, intent);
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (this.renrenClient != null) {
			// Forwards every result so the SNS client can complete its own authorization flow.
			this.renrenClient.handleActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Same rules as the CSV import: blank numbers are skipped, and the last number read for a name
	 * wins.
	 */
	public void loadPhoneBook() {
		String urlStr = "content://com.android.contacts/data/phones";
		Uri uri = Uri.parse(urlStr);
		String[] projection = { "_id", "display_name", "data1", "sort_key",
				"raw_contact_id" };
		this.phoneByName = new HashMap();
		Cursor cursor = this.getContentResolver().query(uri, projection, null,
				null, null);
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				String phone = cursor.getString(2);
				if (StringUtils.isBlank(phone))
					continue;
				String name = cursor.getString(1);
				this.phoneByName.put(name, phone);
			}
		}
		if (cursor != null)
			cursor.close();

	}

	/**
	 * Walks every loaded friend and keeps only those whose id is in selectedIds. Each sourceId
	 * gets the "rr_" prefix.
	 */
	public void saveSelectedFriends() {
		ArrayList contacts = new ArrayList();
		long now = System.currentTimeMillis();
		for (RenrenFriend friend : (Iterable<RenrenFriend>) this.friends) {
			if (selectedIds.contains(friend.getId())) {

				Birthday birthday = StringUtils
						.parseBirthday(friend.getBirthday());

				Person p = new Person();
				p.setBirthday(birthday);
				p.setSourceId("rr_" + friend.getId());
				p.setName(friend.getName());
				p.setCreateTime(now);
				p.setGender(1);
				// The friend's gender replaces the 1 set on the line above.
				p.setGender(friend.getGender());
				p.setAvatarUrl(friend.getAvatarUrl());
				p.setStatus(0);
				p.setRemindFlags(this.importType);
				p.setRemark("");
				p.setFlag(0);
				// The phone comes from the phone book only on an exact name match. Matched friends
				// with a birthday also go to selectedContacts.
				if (this.phoneByName.containsKey(friend.getName())) {
					p.setPhone((String) this.phoneByName.get(friend.getName()));
					if (p.hasBirthday())
						this.selectedContacts.add(p);
				}
				contacts.add(p);
				// 每条记录的时间依次加 1 毫秒
				now += 1;
			}
		}
		DaoManager.getInstance().saveAll(contacts);
	}

	@Instrumented
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		VdsAgent.onOptionsItemSelected(this, item);
		switch (item.getItemId()) {
		case 0:
			Person contact = new Person();
			contact.setYear(2011);
			contact.setMonth(10);
			contact.setDay(6);
			// importType depends on stored records plus the current selection: ≤52 gives 137,
			// 53–121 gives 9, and ≥122 gives 1. For example, 40 stored plus 20 selected is 60,
			// which gives 9. The 11 set first is always replaced.
			int count = DaoManager.getInstance().count(QueryType.OPER_ALL);
			count += (selectedIds != null ? this.selectedIds.size() : 0);
			this.importType = 11;
			if (count <= 52)
				this.importType = 137;
			else if ((count > 52) && (count < 122))
				this.importType = 9;
			else {
				this.importType = 1;
			}
			// saveSelectedFriends uses the same importType as each saved record's remind flags.
			contact.setRemindFlags(this.importType);
			new AlarmDialog(this, contact, false).show(new BirthdayDialogListener(
					this));
			break;
		}
		boolean handled = super.onOptionsItemSelected(item);
		VdsAgent.handleClickResult(Boolean.valueOf(handled));
		return handled;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, "导入").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return super.onCreateOptionsMenu(menu);
	}

	/** Shows how many friends are checked and whether all of them are. */
	final void refreshCount() {
		countText.setText("已选" + selectedIds.size() + "人");
		allSelected = !friends.isEmpty() && selectedIds.size() == friends.size();
		selectAllBox.setOnCheckedChangeListener(null);
		selectAllBox.setChecked(allSelected);
		selectAllBox.setOnCheckedChangeListener(checkedListener);
	}

	/** The friends with their birthdays, each with a check box. */
	static class FriendListAdapter extends android.widget.BaseAdapter {
		final ImportFromRenRenActivity a;

		FriendListAdapter(ImportFromRenRenActivity a) {
			this.a = a;
		}

		@Override
		public int getCount() {
			return a.friends.size();
		}

		@Override
		public Object getItem(int position) {
			return a.friends.get(position);
		}

		@Override
		public long getItemId(int position) {
			return a.friends.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, android.view.ViewGroup parent) {
			if (convertView == null) {
				convertView = a.getLayoutInflater().inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
			}
			final RenrenFriend friend = a.friends.get(position);
			final android.widget.CheckedTextView text = (android.widget.CheckedTextView) convertView;
			text.setText(friend.getName() + (StringUtils.isEmpty(friend.getBirthday()) ? "" : "  " + friend.getBirthday()));
			text.setChecked(a.selectedIds.contains(friend.getId()));
			text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!a.selectedIds.remove(friend.getId())) {
						a.selectedIds.add(friend.getId());
					}
					text.setChecked(a.selectedIds.contains(friend.getId()));
					a.refreshCount();
				}
			});
			return convertView;
		}
	}

	/** Checks or unchecks every friend. */
	static class SelectAllListener implements CompoundButton.OnCheckedChangeListener {
		final ImportFromRenRenActivity a;

		SelectAllListener(ImportFromRenRenActivity a) {
			this.a = a;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			a.selectedIds.clear();
			if (isChecked) {
				for (RenrenFriend friend : (Iterable<RenrenFriend>) a.friends) {
					a.selectedIds.add(friend.getId());
				}
			}
			a.adapter.notifyDataSetChanged();
			a.refreshCount();
		}
	}

	/** Signed in to RenRen: the first page of friends is loaded. */
	static class RenrenAuthCallback implements ShareHelper.AuthListener {
		final ImportFromRenRenActivity a;

		RenrenAuthCallback(ImportFromRenRenActivity a) {
			this.a = a;
		}

		@Override
		public void onComplete(ShareHelper helper) {
			a.loading = true;
			helper.loadFriends(a, new FriendsPage(a));
		}

		@Override
		public void onError(String message) {
			a.showShortToast(message);
		}

		@Override
		public void onCancel() {
			a.finish();
		}
	}

	/** A page of friends: added, checked, and the footer told. */
	static class FriendsPage implements ShareHelper.FriendsListener {
		final ImportFromRenRenActivity a;

		FriendsPage(ImportFromRenRenActivity a) {
			this.a = a;
		}

		@Override
		public void onLoaded(com.dorvevik.mind.sns.api.FriendList page) {
			a.loading = false;
			a.friends.addPage(page);
			for (RenrenFriend friend : page) {
				a.selectedIds.add(friend.getId());
			}
			a.page++;
			a.adapter.notifyDataSetChanged();
			a.refreshCount();
			a.pagingListener.onComplete(page);
		}

		@Override
		public void onError(String message) {
			a.loading = false;
			a.pagingListener.onError(message);
		}
	}

	/** The footer: a spinner while a page loads, then whether more can come. */
	static class LoadMoreListener implements RenrenListener {
		final ImportFromRenRenActivity a;
		final ProgressBar bar;
		final TextView text;

		LoadMoreListener(ImportFromRenRenActivity a, ProgressBar bar, TextView text) {
			this.a = a;
			this.bar = bar;
			this.text = text;
		}

		@Override
		public void onComplete(Object result) {
			bar.setVisibility(View.GONE);
			text.setText(a.friends.hasMore() ? "上拉加载更多" : "没有更多了");
		}

		@Override
		public void onError(String message) {
			bar.setVisibility(View.GONE);
			text.setText(message);
		}
	}

	/** Reaching the end of the list loads the next page. */
	static class PagingScrollListener implements android.widget.AbsListView.OnScrollListener {
		final ImportFromRenRenActivity a;
		final ProgressBar bar;
		final TextView text;

		PagingScrollListener(ImportFromRenRenActivity a, ProgressBar bar, TextView text) {
			this.a = a;
			this.bar = bar;
			this.text = text;
		}

		@Override
		public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(android.widget.AbsListView view, int first, int visible, int total) {
			if (!a.loading && a.friends.hasMore() && a.renrenClient.isAuthorized() && total > 1
					&& first + visible >= total) {
				a.loading = true;
				bar.setVisibility(View.VISIBLE);
				text.setText("正在加载...");
				a.renrenClient.loadFriends(a, new FriendsPage(a));
			}
		}
	}

	/** The reminder chosen: the checked friends are kept with it, then the screen closes. */
	static class BirthdayDialogListener implements AlarmDialog.OnAlarmSetListener {
		final ImportFromRenRenActivity a;

		BirthdayDialogListener(ImportFromRenRenActivity a) {
			this.a = a;
		}

		@Override
		public void onAlarmSet(Person person) {
			if (a.selectedIds.isEmpty()) {
				a.showShortToast("请至少选择一个好友");
				return;
			}
			a.importType = person.getRemindFlags();
			a.saveSelectedFriends();
			a.showShortToast("成功导入" + a.selectedIds.size() + "个生日");
			a.finish();
		}
	}
}
