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

	int mode = 0;
	// 是否还有更多待显示的条目
	boolean hasMore = true;
	// 是否正在载入
	boolean loading = false;
	int offset;
	int pageIndex;

	PullRefreshListView listView;

	BirthdayMsgAdapter adapter;

	ArrayList messages;

	View emptyView;
	
	String pageName = "BirthdayMsgActivity";
	
	int type = 0;
	
	View.OnClickListener itemClickListener = new ViewClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(ThemeUtils.getTheme(getApplicationContext()));

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_msg);

		findViewById(R.id.item_layout).setVisibility(View.VISIBLE);
		setTitle("发现新生日");

		listView = (PullRefreshListView) findViewById(R.id.list_view);
		emptyView = findViewById(R.id.empty_view);
		emptyView.setVisibility(View.GONE);

		messages = new ArrayList();

		listView.setOnItemClickListener(new ListItemClickListener(this));
		listView.setonRefreshListener(new RefreshListener(this));

		if (hasNetwork()) {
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

	@Override
	public void onScroll(AbsListView paramAbsListView, int firstVisibleItem, int visibleChildCount, int totalItemCount) {
		// 判断显示最后一条的时候加载更多
		if ((firstVisibleItem + visibleChildCount + 1) == totalItemCount) {
			if (loading || !hasMore) {
				return;
			}
			loading = true;

			ApiClient.getMessageList(pageIndex, 0, 15, new LoadMoreCallback(this));
		}

	}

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

		if(menuItem.getItemId() == 0)
		{
			DialogUtils.showConfirmDialog(this, "确定要清空消息吗？",  new ClearConfirmListener(this));
		}else if (menuItem.getItemId() == android.R.id.home) {
            exitToMain();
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
		
		exitToMain();
	}
	
	public void exitToMain() {
	    MyApplication appContext = MyApplication.getInstance();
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
}
