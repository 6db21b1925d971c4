/*
 * Shows the user's messages, fetched from ApiClient in pages of 15. Pull-to-refresh and a link
 * that returns RESULT_OK request newer messages, and scrolling near the bottom requests the page
 * older than lastTime. Every result is merged into messagesByKey by key and re-sorted into
 * messages, and the times at both ends are kept as bounds for later requests. The loading and
 * hasMore flags stop overlapping or pointless older-page requests. Tapping a message clears its
 * unread count and opens its link, and back either just closes or returns to MainFrameActivity.
 */
package com.dorvevik.mind;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.entity.MessageEntity;
import com.dorvevik.mind.entity.TagEntity;
import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.utils.ThemeUtils;
import com.dorvevik.mind.view.PullRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class MessageCenterActivity extends BaseActivity implements
		AbsListView.OnScrollListener {
	PullRefreshListView listView;
	MessageAdapter adapter;
	/**
	 * Time of the first message after sorting; a returning link reloads with it as the first
	 * bound.
	 */
	long firstTime;
	/**
	 * Time of the last message after sorting; older pages are requested with it as the second
	 * bound.
	 */
	private long lastTime;
	/**
	 * Every message received so far, keyed by getKey, so a refetched message replaces its earlier
	 * copy instead of appearing twice.
	 */
	private HashMap messagesByKey;
	/**
	 * The sorted snapshot of messagesByKey that the adapter reads.
	 */
	ArrayList messages;
	/**
	 * Comes from the "entry" extra, with 0 as the default. It picks the title and is sent with
	 * every request.
	 */
	private int entryType;
	/**
	 * Built once and then reused, so later refreshes find it with contains instead of adding
	 * another copy.
	 */
	private MessageEntity consultMessage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(ThemeUtils.getThemeId(getApplicationContext()));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		listView = (PullRefreshListView) findViewById(R.id.listview);
		entryType = getIntent().getIntExtra("entry", 0);
		// When no "from" extra is given, the opening is logged as a RemoteNotification event of
		// type systemMessage.
		if (StringUtils.isEmpty(getIntent().getStringExtra("from"))) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("type", "systemMessage");
			MobclickAgent.onEvent(getApplicationContext(), "RemoteNotification", params);
		}
		updateTitle();
		messagesByKey = new HashMap();
		messages = new ArrayList();
		listView.setOnItemClickListener(new ItemClickListener(this));
		listView.setonRefreshListener(new RefreshListener(this));
		listView.addScrollListener(this);
		// Without a network no request is made, and the list stays empty until the user pulls to
		// refresh.
		if (hasNetwork()) {
			listView.startRefresh();
		} else {
			showShortToast("网络连接失败，请检查网络设置");
		}
		MyApplication.getInstance().clearNotice(1);
		adapter = new MessageAdapter(this);
		listView.setAdapter(adapter);
	}

	/**
	 * Both bounds go to the API unchanged, with a page size of 15 and the entry type. Refresh
	 * passes 0 and 0, and a returning link passes firstTime as the first bound.
	 */
	public void loadMessages(long l, long r) {
		ApiClient.getMessages(l, r, 15, entryType, new MessageLoadCallback(this));
	}

	private void addConsultEntry(ArrayList messages) {
		if (consultMessage == null) {
			consultMessage = new MessageEntity();
			consultMessage.setType(messageType);
			consultMessage.setTitle("咨询消息");
			consultMessage.setContent("商店咨询回复");
			consultMessage.setLink("xydd://consultgoodsmsg");
			consultMessage.setIconUrl("http://static.example/uploads/icon/msgbox/consult.png");
		}
		// The consult entry is added only while its preference is on, and only once per list.
		if (PrefUtils.isConsultEntryEnabled(getApplicationContext()) && !messages.contains(consultMessage)) {
			messages.add(consultMessage);
		}
	}

	/**
	 * Both callers skip empty lists, so the sorted list below is never empty. Example: with a and
	 * b stored and a new page of b2 and c, where b2 has b's key, the map holds a, b2 and c. These
	 * are sorted, and firstTime and lastTime are read from the two ends.
	 */
	final void showMessages(ArrayList messageList) {
		for (Object arrayListObj : messageList) {
			MessageEntity messageEntity = (MessageEntity) arrayListObj;
			messagesByKey.put(messageEntity.getKey(), messageEntity);
		}
		messages = new ArrayList(messagesByKey.values());
		// The order comes from MessageEntity's own compareTo.
		Collections.sort(messages);
		firstTime = ((MessageEntity) messages.get(0)).getTime();
		lastTime = ((MessageEntity) messages.get(messages.size() - 1))
				.getTime();
		adapter.notifyDataSetChanged();
	}

	private void openMessage(MessageEntity messageEntity) {
		Intent nIntent = new Intent();
		// The unread count is cleared even when there is no link to open.
		messageEntity.setUnreadCount(0);
		if (!TextUtils.isEmpty(messageEntity.getLink())) {
			Uri messageUri = Uri.parse(messageEntity.getLink());
			String scheme = messageEntity.getLink();
			// Links using the birthdayplus scheme are rewritten to the xydd scheme before they are
			// opened.
			if ("birthdayplus".equals(messageUri.getScheme())) {
				scheme = scheme.replace("birthdayplus://", "xydd://");
			}
			nIntent.setData(Uri.parse(scheme));
			nIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			// A link that no activity handles throws ActivityNotFoundException, which is caught,
			// so the tap simply does nothing.
			try {
				// 23446 is the request code that onActivityResult watches for.
				startActivityForResult(nIntent, 23446);
			} catch (android.content.ActivityNotFoundException e) {
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the rows so that unread counts changed while away are shown. onPageStart is
		// paired with onPageEnd in onPause under the same page name.
		adapter.notifyDataSetChanged();
		MobclickAgent.onPageStart(pageName);
	}

	/**
	 * Clears the container first; null tags leave it empty.
	 */
	private void addTags(LinearLayout container, ArrayList tags) {
		container.removeAllViews();
		if (tags != null) {
			for (Object tagObj : tags) {
				TagEntity tagEntity = (TagEntity) tagObj;
				TextView tagView = new TextView(MessageCenterActivity.this);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.leftMargin = 5;
				tagView.setPadding(3, 0, 3, 0);
				tagView.setText(tagEntity.getName());
				tagView.setTextColor(0xffffffff);
				tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				// ORing in 0xff000000 makes the tag's color fully opaque, whatever alpha it came
				// with.
				tagView.setBackgroundColor(0xff000000 | tagEntity.getColor());
				container.addView(tagView, layoutParams);
			}
		}
	}

	/**
	 * hasMore becomes false once an older page returns fewer than 15 messages, and a refresh sets
	 * it back to true. loading is true while an older-page request is out.
	 */
	boolean hasMore = true;
	boolean loading = false;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the last visible row is the one just before the final row. Example: first 5,
		// visible 9 and total 15 give 5 + 9 + 1 = 15, so the next older page is requested.
		if (firstVisibleItem + visibleItemCount + 1 == totalItemCount) {
			if (!loading && hasMore) {
				loading = true;
				ApiClient.getMessages(0, lastTime, 15, entryType,
						new MessageLoadCallbackMore(this));
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from a message's link triggers a reload.
		if (requestCode == 23446) {
			if (resultCode == RESULT_OK) {
				loadMessages(firstTime, 0);
			}
		}
	}

	private void updateTitle() {
		if(entryType==1){
			setTitle("聊天列表");
		}else if(entryType==2){
			setTitle("私信");
		}else{
			setTitle("我的消息");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}

	public void goBack() {
		// While a sync is pending the activity just finishes; otherwise MainFrameActivity is
		// started in a new task first.
		if (MyApplication.getInstance().isPendingSync()) {
			finish();
		} else {
			Intent intent = new Intent();
			intent.setClass(this, MainFrameActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	@Override
	@Instrumented
	public boolean onOptionsItemSelected(MenuItem item) {
		VdsAgent.onOptionsItemSelected(this, item);
		boolean handled;
		// The home button takes the same route as back.
		if (item.getItemId() == android.R.id.home) {
			goBack();
			handled = true;
			VdsAgent.handleClickResult(new Boolean(true));
		} else {
			handled = super.onOptionsItemSelected(item);
			VdsAgent.handleClickResult(new Boolean(handled));
		}
		return handled;
	}

	int pageIndex = 0;
	String pageName = "MessageCenterActivity";
	/**
	 * The type given to the consult entry.
	 */
	private final int messageType = 1009;

	/** The messages: icon, title, text, time and how many are unread. */
	static class MessageAdapter extends android.widget.BaseAdapter {
		final MessageCenterActivity a;

		MessageAdapter(MessageCenterActivity a) {
			this.a = a;
		}

		@Override
		public int getCount() {
			// Reads the activity's current list each time, so a list replaced by showMessages is
			// picked up on the next notify.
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
		public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
			if (convertView == null) {
				convertView = a.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
			}
			MessageEntity m = (MessageEntity) a.messages.get(position);
			int unread = m.getUnreadCount();
			TextView title = (TextView) convertView.findViewById(android.R.id.text1);
			// An unread count above zero follows the title in full-width brackets.
			title.setText((m.getTitle() == null ? "" : m.getTitle()) + (unread > 0 ? "（" + unread + "）" : ""));
			// Times under 100000000000 are treated as seconds and multiplied by 1000, and larger
			// ones are used as milliseconds. A time of 0 or less prints no date.
			long time = m.getTime();
			((TextView) convertView.findViewById(android.R.id.text2)).setText((m.getContent() == null ? "" : m.getContent())
					+ (time > 0 ? "  " + android.text.format.DateFormat.format("MM-dd HH:mm", time * (time < 100000000000L ? 1000 : 1)) : ""));
			return convertView;
		}
	}

	/** A message opens its link. */
	static class ItemClickListener implements android.widget.AdapterView.OnItemClickListener {
		final MessageCenterActivity a;

		ItemClickListener(MessageCenterActivity a) {
			this.a = a;
		}

		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
			Object item = parent.getItemAtPosition(position);
			if (item instanceof MessageEntity) {
				a.openMessage((MessageEntity) item);
				// Redraws so that the cleared unread count shows.
				a.adapter.notifyDataSetChanged();
			}
		}
	}

	/** Pulling down reads the newest messages. */
	static class RefreshListener implements com.dorvevik.mind.view.OnRefreshListener {
		final MessageCenterActivity a;

		RefreshListener(MessageCenterActivity a) {
			this.a = a;
		}

		@Override
		public void onRefresh() {
			// A refresh allows older pages to load again.
			a.hasMore = true;
			a.loadMessages(0, 0);
		}
	}

	static class MessageLoadCallback extends com.dorvevik.mind.api.ApiCallback {
		final MessageCenterActivity a;

		MessageLoadCallback(MessageCenterActivity a) {
			this.a = a;
		}

		@Override
		public void success(Object obj) {
			// The refresh spinner stops whether or not the result contains messages.
			a.listView.onRefreshComplete();
			// The list is copied, so adding the consult entry leaves the list handed over by the
			// API unchanged.
			ArrayList list = new ArrayList((ArrayList) obj);
			a.addConsultEntry(list);
			// An empty result, with no consult entry added either, leaves the shown list as it
			// was.
			if (!list.isEmpty()) {
				a.showMessages(list);
			}
		}

		@Override
		public void failure(int errorCode, String msg) {
			a.listView.onRefreshComplete();
			a.showShortToast(msg);
		}
	}

	/** An older page, below. */
	static class MessageLoadCallbackMore extends com.dorvevik.mind.api.ApiCallback {
		final MessageCenterActivity a;

		MessageLoadCallbackMore(MessageCenterActivity a) {
			this.a = a;
		}

		@Override
		public void success(Object obj) {
			ArrayList list = (ArrayList) obj;
			a.loading = false;
			// A page with fewer than 15 messages is taken as the end of the older messages.
			a.hasMore = list.size() >= 15;
			if (!list.isEmpty()) {
				a.showMessages(list);
			}
		}

		@Override
		public void failure(int errorCode, String msg) {
			// A failure clears loading but keeps hasMore, so the next scroll to the end tries
			// again.
			a.loading = false;
		}
	}
}
