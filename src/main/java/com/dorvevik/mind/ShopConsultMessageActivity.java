/*
 * Lists the shop's messages with pull-to-refresh, paging on scroll, replying, deleting and
 * clearing. Each page arrives as JSON whose "items" Gson turns into MessageEntity2 objects. The
 * raw JSON of each item is kept in messageData, keyed by its entity, and the adapter, reply and
 * delete code read fields from it through dataOf. A refresh loads the first page through
 * loadMessagesByKeyword and replaces the list; scrolling near the end asks for the page after
 * lastMessageId, guarded by loading and hasMore. A tap opens the message's URL or the reply flow,
 * which depends on the time of day; a long press deletes; the menu clears all.
 */
package com.dorvevik.mind;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.DialogUtils;
import com.dorvevik.mind.utils.ThemeUtils;
import com.dorvevik.mind.view.PullRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import java.util.HashMap;
import org.json.JSONArray;
import org.json.JSONObject;
import com.google.gson.Gson;
import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.view.OnRefreshListener;

public class ShopConsultMessageActivity extends BaseActivity implements AbsListView.OnScrollListener{

	PullRefreshListView listView;
	/**
	 * The id of the last item added, used as the cursor for the next page; a replacing load sets
	 * it to the last item of the new page.
	 */
	String lastMessageId ;
	/**
	 * Taken from the first page's "unread" field.
	 */
	int unreadCount = 0;
	ConsultMessageAdapter adapter ;
	/**
	 * Becomes false once a page returns fewer than 15 items, which stops scroll paging.
	 */
	boolean hasMore = true ;
	/**
	 * Set by onScroll before a page request and cleared by MoreMessagesHandler, so only one
	 * next-page request runs at a time.
	 */
	boolean loading = false ;
	View emptyView ;
	int pageSize = 0 ;
	private String messageType = "sysMsg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(ThemeUtils.getThemeId(getApplicationContext()));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messages);
		// The progress and empty views start hidden; addMessages and DeleteMessageHandler show the
		// empty view when the list is empty.
		findViewById(R.id.progress_rl).setVisibility(View.GONE);
		emptyView = findViewById(R.id.empty_layout);
		emptyView.setVisibility(View.GONE);
		setTitle("留言");
		listView = (PullRefreshListView) findViewById(R.id.messages_listview);
		// Created before the adapter, whose getCount reads this list.
		messages = new ArrayList<com.dorvevik.mind.entity.MessageEntity2>();
		listView.setOnItemClickListener(new ConsultMessageItemClickListener(this));
		listView.setonRefreshListener(new ConsultMessageRefreshListener(this));
		// When offline there is only a toast and the list stays empty; when online the list view's
		// refresh is started.
		if (!hasNetwork()) {
			showShortToast("网络连接失败，请检查网络设置");
		} else {
			listView.startRefresh();
		}
		adapter = new ConsultMessageAdapter(this) ;
		listView.setAdapter(adapter);
		listView
				.setOnItemLongClickListener(new ConsultMessageLongClickListener(this));
		
		listView.setScrollListener(this) ;
	}
	ArrayList<com.dorvevik.mind.entity.MessageEntity2> messages ;
	/**
	 * Passed to loadMessagesByKeyword on every pull-down refresh.
	 */
	String keyword;
	private void handleReply(final com.dorvevik.mind.entity.MessageEntity2 goodsMessage) {
		replyByTime(goodsMessage);
	}

	private void replyByTime(com.dorvevik.mind.entity.MessageEntity2 goodsMessage) {
		Calendar calendar = Calendar.getInstance();
		// HOUR_OF_DAY runs from 0 to 23 in local time. For example, 20:29 shows the reply dialog,
		// 20:30 and 23:10 show the after-hours dialog, and 00:15 shows the reply dialog.
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		// 20:30 以后的留言先提示次日处理
		if(hour > 20 || (hour == 20 && calendar.get(Calendar.MINUTE) >= 30)){
			showOverTimeDialog(goodsMessage);
			return;
		}else{
			showReplyDialog(goodsMessage);
		}
	}

	private void showOverTimeDialog(final com.dorvevik.mind.entity.MessageEntity2 goodsMessage ) {
		// "取消" has no listener and only closes the dialog; "留言" goes on to the reply dialog
		// anyway.
		DialogUtils.showDialog(this,
				"超过20:30的留言会次日处理，如需紧急处理请拨打电话：400-000-1111", "取消", null,
				"留言", new OverTimeReplyClickListener(this, goodsMessage));
	}

	private void showReplyDialog(final com.dorvevik.mind.entity.MessageEntity2 goodsMessage) {
		final EditText inputServer = new EditText(this);
		inputServer.setMinHeight(AppUtils.dip2px(
				getApplicationContext(), 40.0F));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// These margins are raw pixels, unlike the minimum heights, which are converted from dp.
		lp.leftMargin = 10 ;
		lp.rightMargin = 10 ;
		lp.bottomMargin = 10;
		// Called after the 40dp call above, so the 70dp minimum height is the one in effect.
		inputServer.setMinHeight(AppUtils.dip2px(
				getApplicationContext(), 70.0F));
		inputServer.setGravity(Gravity.TOP | Gravity.LEFT) ;
		inputServer.setHint("点击输入内容") ;
		inputServer.setLayoutParams(lp);
		inputServer.setTextColor(getResources().getColor(R.color.black));
		inputServer.setBackgroundResource(R.drawable.round_rectangle_gray_border);
		// Confirm sends through ReplyConfirmClickListener, cancel has no listener, and
		// ReplyCancelListener runs on every dismiss to hide the keyboard.
		DialogUtils.showViewDialog(this, "留言", inputServer, "确定",
				new ReplyConfirmClickListener(this, goodsMessage, inputServer),
				"取消", null, new ReplyCancelListener(this));
	}

	/**
	 * 通过keyword获取留言列表
	 * 
	 * @param keyword
	 */
	public void loadMessagesByKeyword(String keyword) {
		// A null cursor asks for the first page of 15; KeywordMessagesHandler replaces the list
		// with it.
		ApiClient.getShopMessages(null, keyword, 15,
				new KeywordMessagesHandler(this));

	}
	
	

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the row after the last visible one is the last row. For example, with 30
		// rows, first visible 20 and 9 visible, 20+9+1 equals 30. loading is set before the
		// request, so later scroll callbacks do not send it again.
		if(firstVisibleItem+visibleItemCount+1==totalItemCount
				&&!loading
				&&hasMore){
			loading=true;
			ApiClient.getShopMessages(lastMessageId, null, 15,
					new MoreMessagesHandler(this));
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Menu item id 0, "清空", is always shown in the action bar; returning true shows the menu.
		menu.add(0, 0, 0, "清空").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	/**
	 * 退出去到主界面
	 */
	public void exitToMain() {
		MyApplication myApplication = MyApplication.getInstance() ;
		// While a sync is pending the activity only finishes; otherwise it starts
		// MainFrameActivity in a new task and then finishes.
		if (myApplication.isPendingSync()) {
			finish();
		} else {
			Intent intent = new Intent();
			intent.setClass(ShopConsultMessageActivity.this,  MainFrameActivity.class) ;
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(intent);
			ShopConsultMessageActivity.this.finish();
		}

	}

	/**
	 * 用户按下退出按钮的时候回到主界面
	 */
	@Override
	public void onBackPressed() {
		// super runs first, and exitToMain runs after it.
		super.onBackPressed();
		exitToMain();
	}

	@Override
	@Instrumented
	public boolean onOptionsItemSelected(MenuItem item) {
		VdsAgent.onOptionsItemSelected(this, item);
		boolean handled;
		// Id 0 asks for confirmation and then falls through to super; home goes to the main screen
		// and returns true without calling super.
		if (item.getItemId() == 0) {
			DialogUtils.showConfirmDialog(this, "确定要清空消息吗？",
					new ClearMessagesClickListener(this));
		}else if (item.getItemId() == android.R.id.home) {
			exitToMain();
			handled = true;
			VdsAgent.handleClickResult(new Boolean(true));
			return handled;
		}
		handled = super.onOptionsItemSelected(item);
		VdsAgent.handleClickResult(new Boolean(handled));
		return handled;
	}

	private void deleteMessage(final String messageId) {

		// On success the handler removes every shown message with this id.
		ApiClient.deleteShopMessage(messageId,
				new DeleteMessageHandler(this, messageId));

	}

	/** The answer's fields of each message ({@link com.dorvevik.mind.entity.MessageEntity2} keeps its link). */
	final HashMap<com.dorvevik.mind.entity.MessageEntity2, JSONObject> messageData =
			new HashMap<com.dorvevik.mind.entity.MessageEntity2, JSONObject>();

	/** Turns a page of the answer ("items") into messages; appends, or replaces when replace. */
	final int addMessages(JSONObject data, boolean replace) {
		// A replacing load clears both collections so they stay in step.
		if (replace) {
			messages.clear();
			messageData.clear();
		}
		JSONArray items = data.optJSONArray("items");
		// A missing "items" counts as 0, which makes hasMore false and, on a replacing load,
		// leaves an empty list.
		int count = items == null ? 0 : items.length();
		Gson gson = new Gson();
		for (int i = 0; i < count; i++) {
			JSONObject item = items.optJSONObject(i);
			if (item == null) {
				continue;
			}
			// The entity is parsed from the item's text, while the raw item is also kept so its
			// JSON fields can be read later.
			com.dorvevik.mind.entity.MessageEntity2 message = gson.fromJson(item.toString(),
					com.dorvevik.mind.entity.MessageEntity2.class);
			messages.add(message);
			messageData.put(message, item);
			// Ends as the id of the last non-null item; an empty page leaves the previous cursor.
			lastMessageId = item.optString("id");
		}
		// 15 is the requested page size: 15 items mean more may follow, while 9 mean the end.
		hasMore = count >= 15;
		adapter.notifyDataSetChanged();
		// The empty view is kept in step with the list after every page.
		emptyView.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
		return count;
	}

	final JSONObject dataOf(com.dorvevik.mind.entity.MessageEntity2 message) {
		JSONObject item = messageData.get(message);
		// An unknown entity gets an empty object, so optString calls on it return "".
		return item != null ? item : new JSONObject();
	}

	/** Each message: who and what, with the shop's reply or the time under it. */
	static class ConsultMessageAdapter extends BaseAdapter {
		final ShopConsultMessageActivity a;

		ConsultMessageAdapter(ShopConsultMessageActivity a) {
			this.a = a;
		}

		@Override
		public int getCount() {
			return a.messages.size();
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions return null, which the click listeners skip through their
			// instanceof checks.
			return position >= 0 && position < a.messages.size() ? a.messages.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = a.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
			}
			JSONObject item = a.dataOf(a.messages.get(position));
			String title = item.optString("title");
			((TextView) convertView.findViewById(android.R.id.text1)).setText(
					(TextUtils.isEmpty(title) ? "" : title + "：") + item.optString("content"));
			String reply = item.optString("reply");
			((TextView) convertView.findViewById(android.R.id.text2)).setText(
					TextUtils.isEmpty(reply) ? item.optString("time") : "回复：" + reply);
			return convertView;
		}
	}

	/** A message with a link opens it; any other is answered. */
	static class ConsultMessageItemClickListener implements AdapterView.OnItemClickListener {
		final ShopConsultMessageActivity a;

		ConsultMessageItemClickListener(ShopConsultMessageActivity a) {
			this.a = a;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Read through the parent's adapter; anything that is not a MessageEntity2 is ignored.
			Object item = parent.getAdapter().getItem(position);
			if (!(item instanceof com.dorvevik.mind.entity.MessageEntity2)) {
				return;
			}
			com.dorvevik.mind.entity.MessageEntity2 message = (com.dorvevik.mind.entity.MessageEntity2) item;
			// A message with a URL opens in the web browser activity; any other message goes to
			// the time-of-day reply flow.
			if (!TextUtils.isEmpty(message.getUrl())) {
				Intent intent = new Intent(a, WebBrowserActivity.class);
				intent.putExtra("url", message.getUrl());
				a.startActivity(intent);
			} else {
				a.handleReply(message);
			}
		}
	}

	/** A long press offers to delete the message. */
	static class ConsultMessageLongClickListener implements AdapterView.OnItemLongClickListener {
		final ShopConsultMessageActivity a;

		ConsultMessageLongClickListener(ShopConsultMessageActivity a) {
			this.a = a;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			Object item = parent.getAdapter().getItem(position);
			if (!(item instanceof com.dorvevik.mind.entity.MessageEntity2)) {
				return false;
			}
			// The id is read before the dialog opens, and the confirm callback uses that captured
			// string.
			final String messageId = a.dataOf((com.dorvevik.mind.entity.MessageEntity2) item).optString("id");
			DialogUtils.showConfirmDialog(a, "确定要删除这条留言吗？", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					a.deleteMessage(messageId);
				}
			});
			// Returning true consumes the long press.
			return true;
		}
	}

	/** Pulling down loads the first page again. */
	static class ConsultMessageRefreshListener implements OnRefreshListener {
		final ShopConsultMessageActivity a;

		ConsultMessageRefreshListener(ShopConsultMessageActivity a) {
			this.a = a;
		}

		@Override
		public void onRefresh() {
			a.loadMessagesByKeyword(a.keyword);
		}
	}

	/** "留言" after hours: writes the message anyway. */
	static class OverTimeReplyClickListener implements DialogInterface.OnClickListener {
		final ShopConsultMessageActivity a;
		final com.dorvevik.mind.entity.MessageEntity2 goodsMessage;

		OverTimeReplyClickListener(ShopConsultMessageActivity a, com.dorvevik.mind.entity.MessageEntity2 goodsMessage) {
			this.a = a;
			this.goodsMessage = goodsMessage;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// This path skips the time check and opens the reply dialog directly.
			a.showReplyDialog(goodsMessage);
		}
	}

	/** Sends the typed answer as a new question about the message's goods. */
	static class ReplyConfirmClickListener implements DialogInterface.OnClickListener {
		final ShopConsultMessageActivity a;
		final com.dorvevik.mind.entity.MessageEntity2 goodsMessage;
		final EditText input;

		ReplyConfirmClickListener(ShopConsultMessageActivity a, com.dorvevik.mind.entity.MessageEntity2 goodsMessage,
				EditText input) {
			this.a = a;
			this.goodsMessage = goodsMessage;
			this.input = input;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Trimmed input; empty text only shows a toast and sends nothing.
			String content = input.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				a.showShortToast("请输入留言内容");
				return;
			}
			// goodsId and cityId come from the message's raw JSON; a missing field gives 0.
			JSONObject item = a.dataOf(goodsMessage);
			ApiClient.addConsult(item.optInt("goodsId"), item.optInt("cityId"), content,
					String.valueOf(MyApplication.getInstance().getUserInfo().getUserId()), new ApiCallback() {
						@Override
						public void success(int code, JSONObject data, JSONObject rawJson) {
							if (!a.isFinishing()) {
								a.showShortToast("留言成功");
								// On success the list refresh is started again so the new entry
								// can appear.
								a.listView.startRefresh();
							}
						}

						@Override
						public void failure(int errorCode, String msg) {
							if (!a.isFinishing()) {
								a.showShortToast(msg);
							}
						}
					});
		}
	}

	/** Closing the reply dialog hides the keyboard. */
	static class ReplyCancelListener implements DialogInterface.OnDismissListener {
		final ShopConsultMessageActivity a;

		ReplyCancelListener(ShopConsultMessageActivity a) {
			this.a = a;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			InputMethodManager imm = (InputMethodManager) a.getSystemService(INPUT_METHOD_SERVICE);
			// Both the input method service and a focused view are needed to get the window token.
			if (imm != null && a.getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow(a.getCurrentFocus().getWindowToken(), 0);
			}
		}
	}

	/** The first page (of a search or of all messages). */
	static class KeywordMessagesHandler extends ApiCallback {
		final ShopConsultMessageActivity a;

		KeywordMessagesHandler(ShopConsultMessageActivity a) {
			this.a = a;
		}

		@Override
		public void success(int code, JSONObject data, JSONObject rawJson) {
			if (a.isFinishing()) {
				return;
			}
			// The refresh indicator stops before the list is replaced.
			a.listView.onRefreshComplete();
			// A missing "unread" field gives 0.
			a.unreadCount = data.optInt("unread");
			a.addMessages(data, true);
		}

		@Override
		public void failure(int errorCode, String msg) {
			if (!a.isFinishing()) {
				a.listView.onRefreshComplete();
				a.showShortToast(msg);
			}
		}
	}

	/** The next page, after the last message shown. */
	static class MoreMessagesHandler extends ApiCallback {
		final ShopConsultMessageActivity a;

		MoreMessagesHandler(ShopConsultMessageActivity a) {
			this.a = a;
		}

		@Override
		public void success(int code, JSONObject data, JSONObject rawJson) {
			// Cleared before the finishing check so paging is never left blocked.
			a.loading = false;
			if (!a.isFinishing()) {
				a.addMessages(data, false);
			}
		}

		@Override
		public void failure(int errorCode, String msg) {
			a.loading = false;
			if (!a.isFinishing()) {
				a.showShortToast(msg);
			}
		}
	}

	/** Deletes every message shown, one request each. */
	static class ClearMessagesClickListener implements DialogInterface.OnClickListener {
		final ShopConsultMessageActivity a;

		ClearMessagesClickListener(ShopConsultMessageActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Iterates over a copy because DeleteMessageHandler removes entries from messages.
			// Each message is a separate request, so the ones that fail stay shown.
			for (com.dorvevik.mind.entity.MessageEntity2 message : new ArrayList<com.dorvevik.mind.entity.MessageEntity2>(
					a.messages)) {
				a.deleteMessage(a.dataOf(message).optString("id"));
			}
		}
	}

	/** Removes the deleted message from the list. */
	static class DeleteMessageHandler extends ApiCallback {
		final ShopConsultMessageActivity a;
		final String messageId;

		DeleteMessageHandler(ShopConsultMessageActivity a, String messageId) {
			this.a = a;
			this.messageId = messageId;
		}

		@Override
		public void success(int code, JSONObject data, JSONObject rawJson) {
			// Walks backwards so a removal does not shift indices still to be visited; every entry
			// with the id is removed.
			for (int i = a.messages.size() - 1; i >= 0; i--) {
				if (messageId.equals(a.dataOf(a.messages.get(i)).optString("id"))) {
					// List.remove returns the entity, which is then removed from the map too.
					a.messageData.remove(a.messages.remove(i));
				}
			}
			a.adapter.notifyDataSetChanged();
			a.emptyView.setVisibility(a.messages.isEmpty() ? View.VISIBLE : View.GONE);
		}

		@Override
		public void failure(int errorCode, String msg) {
			if (!a.isFinishing()) {
				a.showShortToast(msg);
			}
		}
	}
}
