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
import com.dorvevik.mind.utils.AppUtils2;
import com.dorvevik.mind.utils.DialogUtils;
import com.dorvevik.mind.utils.ThemeUtils;
import com.dorvevik.mind.view.PullRefreshListView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Shop message list. It loads the first page through pull-to-refresh and the next pages when the
 * user scrolls near the end.
 */
public class ShopConsultMessageActivity extends BaseActivity implements AbsListView.OnScrollListener{

	PullRefreshListView listView;
	String lastMessageId ;
	int unreadCount = 0;
	ConsultMessageAdapter adapter ;
	boolean hasMore = true ;
	boolean loading = false ;
	View emptyView ;
	int pageSize = 0 ;
	private String messageType = "sysMsg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(ThemeUtils.getThemeId(getApplicationContext()));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messages);
		findViewById(R.id.progress_rl).setVisibility(View.GONE);
		emptyView = findViewById(R.id.empty_layout);
		emptyView.setVisibility(View.GONE);
		setTitle("留言");
		listView = (PullRefreshListView) findViewById(R.id.messages_listview);
		// The list must exist before the listeners that receive this activity are attached.
		messages = new ArrayList<com.dorvevik.mind.entity.MessageEntity2>();
		listView.setOnItemClickListener(new ConsultMessageItemClickListener(this));
		listView.setonRefreshListener(new ConsultMessageRefreshListener(this));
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
	String keyword;
	private void handleReply(final com.dorvevik.mind.entity.MessageEntity2 goodsMessage) {
		replyByTime(goodsMessage);
	}

	private void replyByTime(com.dorvevik.mind.entity.MessageEntity2 goodsMessage) {
		Calendar calendar = Calendar.getInstance();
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
		DialogUtils.showDialog(this,
				"超过20:30的留言会次日处理，如需紧急处理请拨打电话：400-000-1111", "取消", null,
				"留言", new OverTimeReplyClickListener(this, goodsMessage));
	}

	private void showReplyDialog(final com.dorvevik.mind.entity.MessageEntity2 goodsMessage) {
		// setMinHeight is called twice, and the later 70dp call is the one that stays. The 10
		// margins are raw pixels, not dp.
		final EditText inputServer = new EditText(this);
		inputServer.setMinHeight(AppUtils2.dip2px(
				getApplicationContext(), 40.0F));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lp.leftMargin = 10 ;
		lp.rightMargin = 10 ;
		lp.bottomMargin = 10;
		inputServer.setMinHeight(AppUtils2.dip2px(
				getApplicationContext(), 70.0F));
		inputServer.setGravity(Gravity.TOP | Gravity.LEFT) ;
		inputServer.setHint("点击输入内容") ;
		inputServer.setLayoutParams(lp);
		inputServer.setTextColor(getResources().getColor(R.color.black));
		inputServer.setBackgroundResource(R.drawable.round_rectangle_gray_border);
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
		// Keyword search starts with a null last id and requests 15 items.
		ApiClient.getShopMessages(null, keyword, 15,
				new KeywordMessagesHandler(this));

	}
	
	

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// This fires when exactly one item remains below the visible ones. The loading flag blocks
		// a second request while one is pending, and hasMore stops paging. Nothing in this class
		// sets either flag back.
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
		// The id 0 added here is the id that onOptionsItemSelected treats as "clear".
		menu.add(0, 0, 0, "清空").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	/**
	 * 退出去到主界面
	 */
	public void exitToMain() {
		MyApplication myApplication = MyApplication.getInstance() ;
		// When a sync is pending, the activity just closes. Otherwise the main screen is started
		// in a new task before this activity finishes.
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
		// Default back handling runs first, then exitToMain.
		super.onBackPressed();
		exitToMain();
	}

	@Override
	@Instrumented
	public boolean onOptionsItemSelected(MenuItem item) {
		VdsAgent.onOptionsItemSelected(this, item);
		boolean handled;
		if (item.getItemId() == 0) {
			// After the confirm dialog is shown, the clear item still falls through to super.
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

		ApiClient.deleteShopMessage(messageId,
				new DeleteMessageHandler(this, messageId));

	}
}
