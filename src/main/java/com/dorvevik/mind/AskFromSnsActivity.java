package com.dorvevik.mind;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.sns.ShareHelper;
import com.dorvevik.mind.sns.SnsFactory;
import com.dorvevik.mind.sns.base.FriendList;
import com.dorvevik.mind.sns.base.RenrenListener;
import com.dorvevik.mind.utils.DialogUtils;
import com.dorvevik.mind.utils.InviteSender;
import com.dorvevik.mind.utils.ThemeUtils;

import java.util.HashSet;
import java.util.Iterator;

public class AskFromSnsActivity extends BaseActivity {
	private ListView listView;
	String pageName = "AskFromSnsActivity";
	ShareHelper snsClient = null;
	FriendList friendData = new FriendList();
	HashSet selectedFriends = new HashSet();
	HashSet loadedFriends = new HashSet();
	RenrenListener scrollLoader = null;
	int sourceType = 1;
	boolean loading = false;
    boolean hasMore = false;
    String sourceName = "";
    FriendsListAdapter friendAdapter = null;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(ThemeUtils.getCurrentTheme(getApplicationContext()));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_from_sns);
		Intent i = getIntent();
		setTitle("询问生日");
		int platform = i.getIntExtra("type", 0);
		snsClient = SnsFactory.create(getApplicationContext(), platform);
		if (snsClient == null) {
			finish();
			return;
		}
		if (snsClient.getPlatform() == 0) {
			sourceName = "从新浪微博询问";
		} else {
			sourceName = "从腾讯微博询问";
		}
		friendAdapter = new FriendsListAdapter(this);
		initList();
	}

    @SuppressLint("NewApi")
    public void initList() {
        listView = (ListView) findViewById(R.id.friend_list);
        View footerView = LayoutInflater.from(this).inflate(R.layout.list_footer, null);
        ProgressBar footerProgressBar = (ProgressBar) footerView.findViewById(R.id.progress_bar);
        TextView footerTextView = (TextView) footerView.findViewById(R.id.footer_text);
        listView.addFooterView(footerView);
        listView.setAdapter(friendAdapter);
        listView.setOnScrollListener(new FriendScrollListener(this, footerProgressBar, footerTextView));
        scrollLoader = new FooterLoadListener(this, footerProgressBar, footerTextView);
        snsClient.loadFriends(this, new FriendsLoadCallback(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (snsClient != null) {
            snsClient.handleActivityResult(requestCode, resultCode, data);
        }
    }

    public void showSendSuccess() {
        DialogUtils.showTipDialog(this, "发送询问成功！", "确定", new InviteSuccessListener(this), new InviteDismissListener(this));
    }

    public void sendQuestion() {
        StringBuilder idSb = new StringBuilder();
        if (selectedFriends.size() == 0) {
            Toast toast = Toast.makeText(getApplicationContext(), "请至少选择一个好友来询问生日", Toast.LENGTH_SHORT);
            if (!(toast instanceof Toast)) {
                toast.show();
            } else {
                VdsAgent.showToast((Toast) toast);
            }
        } else {
            Iterator i = selectedFriends.iterator();
            while (i.hasNext()) {
                idSb.append("@" + (String) i.next() + ",");
            }
            InviteSender inviteSender = new InviteSender(this, idSb.toString());
            if (snsClient.getPlatform() == 0) {
                inviteSender.setSnsType(4);
            } else if (snsClient.getPlatform() == 1) {
                inviteSender.setSnsType(5);
            }
            inviteSender.send(new InviteSendCallback(this));
        }
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        VdsAgent.onOptionsItemSelected(this, item);
        switch (item.getItemId()) {
            case 0:
                sendQuestion();
                break;
            default:
                break;
        }
        boolean handled = super.onOptionsItemSelected(item);
        VdsAgent.handleClickResult(new Boolean(handled));
        return handled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, 0, 0, "导入").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return super.onCreateOptionsMenu(menu);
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
