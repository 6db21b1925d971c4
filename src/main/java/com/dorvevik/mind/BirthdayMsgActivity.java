/*
 * Lists newly found birthdays from the server, fifteen per page, and lets the user add, ignore or
 * open each. A pull-down refresh loads page 0 and replaces the list; scrolling near the end loads
 * the page in pageIndex and appends it, guarded by loading and hasMore. Adding or ignoring sends a
 * status update whose answer replaces the record in messages; opening a row marks it read and
 * starts InqueryBirthDetailActivity. Leaving by back or home goes through exitToMain, and the
 * menu's clear action, once confirmed, ignores every open record and empties the list.
 */
package com.dorvevik.mind;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.entity.BirthRecord;
import com.dorvevik.mind.utils.DialogUtils;
import com.dorvevik.mind.utils.ThemeUtils;
import com.dorvevik.mind.view.PullRefreshListView;

import java.util.ArrayList;

public class BirthdayMsgActivity extends BaseActivity implements AbsListView.OnScrollListener {

	/**
	 * Passed to the first-page request on refresh.
	 */
	int mode = 0;
	// 是否还有更多待显示的条目
	boolean hasMore = true;
	// 是否正在载入
	boolean loading = false;
	int offset;
	/**
	 * Next page to request; set to 1 after page 0 arrives and raised after each further page.
	 */
	int pageIndex;

	PullRefreshListView listView;

	BirthdayMsgAdapter adapter;

	/**
	 * BirthRecord items shared by the adapter, the paging callbacks and replaceRecord.
	 */
	ArrayList messages;

	View emptyView;
	
	String pageName = "BirthdayMsgActivity";
	
	int type = 0;
	
	/**
	 * One shared listener; each row's "add" view carries its record in the tag.
	 */
	View.OnClickListener itemClickListener = new ViewClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the theme applies.
		setTheme(ThemeUtils.getTheme(getApplicationContext()));

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_msg);

		findViewById(R.id.item_layout).setVisibility(View.VISIBLE);
		setTitle("发现新生日");

		listView = (PullRefreshListView) findViewById(R.id.list_view);
		emptyView = findViewById(R.id.empty_view);
		// Shown only after a first page comes back empty, or after clearing.
		emptyView.setVisibility(View.GONE);

		// Created before the adapter is set, so the adapter always has a list to read.
		messages = new ArrayList();

		listView.setOnItemClickListener(new ListItemClickListener(this));
		listView.addScrollListener(this);
		listView.setonRefreshListener(new RefreshListener(this));

		if (hasNetwork()) {
			// Without a network no load is started and the list stays empty.
			listView.startRefresh();
		} else {
			showShortToast("网络连接失败，请检查网络设置");
		}

		adapter = new BirthdayMsgAdapter(this);

		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(new ItemLongClickListener(this));
	}

	private void handleBirthRecord(BirthRecord r) {
		if (2 == r.getStatus()) {
		}
	}

	public void fetchMessages(int pageIndex, int mode) {
		// 15 is the page size; the paging callbacks treat a shorter page as the last one.
		ApiClient.getMessageList(pageIndex, mode, 15, new MessagesCallback(this));
	}

	// 2: 已添加
	// 3: 已同意
	// 4: 已拒绝
	// 5: 已忽略
	// 其他: 已查看
	private String statusLabel(int status) {
		String msg;
		
		switch (status) {
		case 2:
			msg = "已添加";
			break;
		case 3:
			msg = "已同意";
			break;
		case 4:
			msg = "已拒绝";
			break;
		case 5:
			msg = "已忽略";
			break;
		default:
			msg = "已查看";
			break;
		}
		
		return msg;
	}

	@Override
	public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt) {

	}

	/**
	 * Loads when the row before the end is the last visible one: first 5, 9 visible and 15 in
	 * total gives 5 + 9 + 1 = 15.
	 */
	@Override
	public void onScroll(AbsListView paramAbsListView, int firstVisibleItem, int visibleChildCount, int totalItemCount) {
		// 判断显示最后一条的时候加载更多
		if ((firstVisibleItem + visibleChildCount + 1) == totalItemCount) {
			if (loading || !hasMore) {
				return;
			}
			// Set before the request and cleared in both LoadMoreCallback paths, so a failed page
			// can be retried on a later scroll.
			loading = true;

			ApiClient.getMessageList(pageIndex, 0, 15, new LoadMoreCallback(this));
		}

	}

	/**
	 * Shows a loading dialog and a toast; the quiet variant used by clearing only swaps in the
	 * answer.
	 */
	private void updateRecordStatus(BirthRecord record, int status) {
		ApiClient.updateStatus(record.getId(), status, new StatusCallback(this, status, record));
	}

	final void updateRecordStatusQuietly(BirthRecord record, int status) {
		ApiClient.updateStatus(record.getId(), status, new QuietStatusCallback(this, record));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, 0, 0, "清空").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		return true;
	}

	@Override
	@Instrumented
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		VdsAgent.onOptionsItemSelected(this, menuItem);

		// The clear item shows its dialog and then still falls through to super.
		if(menuItem.getItemId() == 0)
		{
			DialogUtils.showConfirmDialog(this, "确定要清空消息吗？",  new ClearConfirmListener(this));
		}else if (menuItem.getItemId() == android.R.id.home) {
            // Home leaves through exitToMain instead of the default handling.
            exitToMain();
            // The handled result is reported to VdsAgent on each path.
            VdsAgent.handleClickResult(new Boolean(true));
            return true;
        }

		boolean handled = super.onOptionsItemSelected(menuItem);
		VdsAgent.handleClickResult(new Boolean(handled));
		return handled;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// Runs after the default back handling.
		exitToMain();
	}
	
	public void exitToMain() {
	    MyApplication appContext = MyApplication.getInstance();
	    // With a sync pending the screen just closes; otherwise it opens MainFrameActivity as a
	    // new task and then closes.
	    if(appContext.isPendingSync()) {
	        finish();
	    }else {
	        Intent intent = new Intent();
	        
	        intent.setClass(this, MainFrameActivity.class);
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
	        startActivity(intent);
	        finish();
	    }
	}

	private void markRead(String id) {
		// On success the notice dot is cleared.
		ApiClient.markMessageRead(id, new MarkReadCallback(this, id));
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}

	/** Puts the server's copy of a record in place of the listed one. */
	final void replaceRecord(BirthRecord old, Object fresh) {
		// Found by BirthRecord equality; a record no longer listed, or an answer that is not a
		// BirthRecord, leaves the list unchanged, though it is still redrawn.
		int i = messages.indexOf(old);
		if (i >= 0 && fresh instanceof BirthRecord) {
			messages.set(i, fresh);
		}
		adapter.notifyDataSetChanged();
	}

	/** The new birthdays found: who, the message, when, and what was done with it (or "add"). */
	static class BirthdayMsgAdapter extends android.widget.BaseAdapter {
		final BirthdayMsgActivity a;

		BirthdayMsgAdapter(BirthdayMsgActivity a) {
			this.a = a;
		}

		@Override
		public int getCount() {
			return a.messages.size();
		}

		@Override
		public Object getItem(int position) {
			return a.messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, android.view.ViewGroup parent) {
			android.widget.LinearLayout row;
			if (convertView == null) {
				row = new android.widget.LinearLayout(a);
				row.setGravity(android.view.Gravity.CENTER_VERTICAL);
				// 12 dp in pixels: at density 2 the padding is 24 px.
				int pad = (int) (12 * a.getResources().getDisplayMetrics().density);
				row.setPadding(pad, pad, pad, pad);
				// Width 0 with weight 1 lets the text take all the space the action view leaves.
				row.addView(new android.widget.TextView(a), new android.widget.LinearLayout.LayoutParams(0,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1));
				row.addView(new android.widget.TextView(a));
				convertView = row;
			} else {
				row = (android.widget.LinearLayout) convertView;
			}
			BirthRecord r = (BirthRecord) a.messages.get(position);
			((android.widget.TextView) row.getChildAt(0)).setText(r.getName() + "\n" + r.getMessage() + "\n" + r.getDate());
			android.widget.TextView action = (android.widget.TextView) row.getChildAt(1);
			// Status 1 or below is still open and gets the "添加" action; other statuses show their
			// label.
			if (r.getStatus() <= 1) {
				action.setText("添加");
				action.setTag(r);
				action.setOnClickListener(a.itemClickListener);
			} else {
				action.setText(a.statusLabel(r.getStatus()));
				// Clearing the listener stops a recycled row from acting on an old record.
				action.setOnClickListener(null);
			}
			return convertView;
		}
	}

	/** "Add" on a row adds that birthday. */
	static class ViewClickListener implements View.OnClickListener {
		final BirthdayMsgActivity a;

		ViewClickListener(BirthdayMsgActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			BirthRecord r = (BirthRecord) v.getTag();
			// Only views tagged with a record act; status 2 is the added status.
			if (r != null) {
				a.updateRecordStatus(r, 2);
			}
		}
	}

	/** A row opens the record, which counts as read. */
	static class ListItemClickListener implements android.widget.AdapterView.OnItemClickListener {
		final BirthdayMsgActivity a;

		ListItemClickListener(BirthdayMsgActivity a) {
			this.a = a;
		}

		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
			Object item = parent.getItemAtPosition(position);
			// getItemAtPosition goes through the list itself, so a position holding no BirthRecord
			// is skipped.
			if (!(item instanceof BirthRecord)) {
				return;
			}
			BirthRecord r = (BirthRecord) item;
			a.markRead(r.getId());
			a.handleBirthRecord(r);
			// The record goes to the detail screen under the "entity" extra.
			a.startActivity(new Intent(a, InqueryBirthDetailActivity.class).putExtra("entity", r));
		}
	}

	/** A long press offers to ignore the record. */
	static class ItemLongClickListener implements android.widget.AdapterView.OnItemLongClickListener {
		final BirthdayMsgActivity a;

		ItemLongClickListener(BirthdayMsgActivity a) {
			this.a = a;
		}

		@Override
		public boolean onItemLongClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
			Object item = parent.getItemAtPosition(position);
			if (!(item instanceof BirthRecord)) {
				return false;
			}
			final BirthRecord r = (BirthRecord) item;
			DialogUtils.showConfirmDialog(a, "忽略这条消息吗？", new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(android.content.DialogInterface dialog, int which) {
					// Status 5 is the ignored status.
					a.updateRecordStatus(r, 5);
				}
			});
			return true;
		}
	}

	/** Pulling the list down loads the first page again. */
	static class RefreshListener implements com.dorvevik.mind.view.OnRefreshListener {
		final BirthdayMsgActivity a;

		RefreshListener(BirthdayMsgActivity a) {
			this.a = a;
		}

		@Override
		public void onRefresh() {
			// Resets paging before the first page is requested again.
			a.pageIndex = 0;
			a.hasMore = true;
			a.fetchMessages(0, a.mode);
		}
	}

	/** The first page: it replaces the list. */
	static class MessagesCallback extends com.dorvevik.mind.api.ApiCallback {
		final BirthdayMsgActivity a;

		MessagesCallback(BirthdayMsgActivity a) {
			this.a = a;
		}

		@Override
		public void success(Object obj) {
			ArrayList list = (ArrayList) obj;
			a.listView.onRefreshComplete();
			a.messages.clear();
			a.messages.addAll(list);
			// Page 0 is now shown, so the next scroll asks for page 1.
			a.pageIndex = 1;
			// Example: a full page of 15 means more may follow, 9 means this was the last.
			a.hasMore = list.size() >= 15;
			a.adapter.notifyDataSetChanged();
			a.emptyView.setVisibility(a.messages.isEmpty() ? View.VISIBLE : View.GONE);
		}

		@Override
		public void failure(int errorCode, String msg) {
			a.listView.onRefreshComplete();
			a.showShortToast(msg);
		}
	}

	/** A further page: added below. */
	static class LoadMoreCallback extends com.dorvevik.mind.api.ApiCallback {
		final BirthdayMsgActivity a;

		LoadMoreCallback(BirthdayMsgActivity a) {
			this.a = a;
		}

		@Override
		public void success(Object obj) {
			ArrayList list = (ArrayList) obj;
			// Cleared first so another load can start whether or not this page was full.
			a.loading = false;
			a.messages.addAll(list);
			a.pageIndex++;
			a.hasMore = list.size() >= 15;
			a.adapter.notifyDataSetChanged();
		}

		@Override
		public void failure(int errorCode, String msg) {
			// Failure only clears the flag; hasMore stays as it was, so scrolling tries again.
			a.loading = false;
		}
	}

	static class MarkReadCallback extends com.dorvevik.mind.api.ApiCallback {
		final BirthdayMsgActivity a;
		final String id;

		MarkReadCallback(BirthdayMsgActivity a, String id) {
			this.a = a;
			this.id = id;
		}

		@Override
		public void success(int code, org.json.JSONObject data, org.json.JSONObject rawJson) {
			// Clears the notice dot once the server accepts the read mark.
			MyApplication.getInstance().clearDot(MyApplication.noticeTypeDot);
		}
	}

	/** The record's new status: told and shown. */
	static class StatusCallback extends com.dorvevik.mind.api.ApiCallback {
		final BirthdayMsgActivity a;
		final int status;
		final BirthRecord record;

		StatusCallback(BirthdayMsgActivity a, int status, BirthRecord record) {
			this.a = a;
			this.status = status;
			this.record = record;
		}

		@Override
		public void onStart() {
			a.showLoading();
		}

		@Override
		public void success(Object obj) {
			a.dismissLoadingDialog();
			// The toast names the requested status, not one taken from the server's answer.
			a.showShortToast(a.statusLabel(status));
			a.replaceRecord(record, obj);
		}

		@Override
		public void failure(int errorCode, String msg) {
			a.dismissLoadingDialog();
			a.showShortToast(msg);
		}
	}

	static class QuietStatusCallback extends com.dorvevik.mind.api.ApiCallback {
		final BirthdayMsgActivity a;
		final BirthRecord record;

		QuietStatusCallback(BirthdayMsgActivity a, BirthRecord record) {
			this.a = a;
			this.record = record;
		}

		@Override
		public void success(Object obj) {
			// No dialog or toast; the answer is only put in place of the listed record.
			a.replaceRecord(record, obj);
		}
	}

	/** Clearing ignores every record still open and empties the list. */
	static class ClearConfirmListener implements android.content.DialogInterface.OnClickListener {
		final BirthdayMsgActivity a;

		ClearConfirmListener(BirthdayMsgActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(android.content.DialogInterface dialog, int which) {
			// Iterates a copy; only records still open, status 1 or below, get status 5.
			for (Object o : new ArrayList(a.messages)) {
				BirthRecord r = (BirthRecord) o;
				if (r.getStatus() <= 1) {
					a.updateRecordStatusQuietly(r, 5);
				}
			}
			// The list is emptied at once, so the later quiet answers find nothing to replace.
			a.messages.clear();
			a.adapter.notifyDataSetChanged();
			a.emptyView.setVisibility(View.VISIBLE);
		}
	}
}
