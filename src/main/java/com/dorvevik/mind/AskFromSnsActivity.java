/*
 * Lets the user tick friends from a social account chosen by the "type" extra and send them a
 * question about their birthday. SnsFactory builds the client, whose loadFriends pages go to
 * FriendsLoadCallback; it appends them to friendData, updates hasMore, refreshes the adapter and
 * hands the page to the footer listener. FriendScrollListener asks for the next page when the
 * list's end comes into view. Ticked names collect in selectedFriends, the menu item turns them
 * into one mention string for InviteSender, and the success dialog closes the screen.
 */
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
	/**
	 * Holds every loaded page; the adapter reads names from it by position.
	 */
	FriendList friendData = new FriendList();
	/**
	 * Ticked friend names; a set, so each name counts once however often it is toggled.
	 */
	HashSet selectedFriends = new HashSet();
	HashSet loadedFriends = new HashSet();
	/**
	 * The footer listener, assigned in initList before the first load because FriendsLoadCallback
	 * calls it on every result.
	 */
	RenrenListener scrollLoader = null;
	int sourceType = 1;
	/**
	 * Set by the scroll listener before it requests a page and cleared by the callback; the first
	 * load in initList does not set it.
	 */
	boolean loading = false;
    /**
     * False until the first page reports more, so scrolling cannot request a page before then.
     */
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
		// A missing extra gives platform 0.
		int platform = i.getIntExtra("type", 0);
		snsClient = SnsFactory.create(getApplicationContext(), platform);
		// With no client for the requested platform the screen closes before any list is set up.
		if (snsClient == null) {
			finish();
			return;
		}
		// Platform 0 picks the first source label, any other platform the second.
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
        // The footer is added before setAdapter, which older Android versions require for footers.
        listView.addFooterView(footerView);
        listView.setAdapter(friendAdapter);
        listView.setOnScrollListener(new FriendScrollListener(this, footerProgressBar, footerTextView));
        // Assigned before loadFriends below, since its callback calls scrollLoader as soon as a
        // page arrives.
        scrollLoader = new FooterLoadListener(this, footerProgressBar, footerTextView);
        snsClient.loadFriends(this, new FriendsLoadCallback(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (snsClient != null) {
            // Passes activity results on to the client, which may have started another activity
            // and waits for its answer.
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
                VdsAgent.showToast(toast);
            }
        } else {
            Iterator i = selectedFriends.iterator();
            while (i.hasNext()) {
                idSb.append("@" + (String) i.next() + ",");
            }
            InviteSender inviteSender = new InviteSender(this, idSb.toString());
            // Platform 0 sends as type 4, platform 1 as type 5; any other platform leaves the
            // sender's own default.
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
        // The VdsAgent calls before and after report the selection and its result to the analytics
        // SDK.
        VdsAgent.onOptionsItemSelected(this, item);
        switch (item.getItemId()) {
            // Id 0 is the only item, the one added in onCreateOptionsMenu.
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
        // Kept in the action bar with its text shown at all times.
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

	/** The friends, each with a check box; the checked names are asked. */
	static class FriendsListAdapter extends android.widget.BaseAdapter {
		final AskFromSnsActivity a;

		FriendsListAdapter(AskFromSnsActivity a) {
			this.a = a;
		}

		@Override
		public int getCount() {
			return a.friendData.size();
		}

		@Override
		public Object getItem(int position) {
			return a.friendData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, android.view.ViewGroup parent) {
			if (convertView == null) {
				convertView = a.getLayoutInflater().inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
			}
			// The name is also the key in selectedFriends, so two friends with the same name are
			// ticked and asked together.
			final String name = a.friendData.get(position).getName();
			final android.widget.CheckedTextView text = (android.widget.CheckedTextView) convertView;
			text.setText(name);
			// The tick is restored from the set on every bind because rows are recycled between
			// friends.
			text.setChecked(a.selectedFriends.contains(name));
			text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// remove returns false when the name was absent, in which case it is added:
					// one tap toggles the name.
					if (!a.selectedFriends.remove(name)) {
						a.selectedFriends.add(name);
					}
					text.setChecked(a.selectedFriends.contains(name));
				}
			});
			return convertView;
		}
	}

	/** A page of friends: added to the list, and the footer told. */
	static class FriendsLoadCallback implements ShareHelper.FriendsListener {
		final AskFromSnsActivity a;

		FriendsLoadCallback(AskFromSnsActivity a) {
			this.a = a;
		}

		@Override
		public void onLoaded(com.dorvevik.mind.sns.api.FriendList friends) {
			a.loading = false;
			a.friendData.addPage(friends);
			// hasMore must be updated before the footer listener below, which reads it to choose
			// its text.
			a.hasMore = a.friendData.hasMore();
			a.friendAdapter.notifyDataSetChanged();
			a.scrollLoader.onComplete(friends);
		}

		@Override
		public void onError(String message) {
			a.loading = false;
			a.scrollLoader.onError(message);
		}
	}

	/** The list's footer: a spinner while a page loads, then whether more can come. */
	static class FooterLoadListener implements RenrenListener {
		final AskFromSnsActivity a;
		final ProgressBar progressBar;
		final TextView text;

		FooterLoadListener(AskFromSnsActivity a, ProgressBar progressBar, TextView text) {
			this.a = a;
			this.progressBar = progressBar;
			this.text = text;
		}

		@Override
		public void onComplete(Object result) {
			progressBar.setVisibility(View.GONE);
			text.setText(a.hasMore ? "上拉加载更多" : "没有更多好友了");
		}

		@Override
		public void onError(String message) {
			progressBar.setVisibility(View.GONE);
			text.setText(message);
		}
	}

	/** Scrolling to the end loads the next page of friends. */
	static class FriendScrollListener implements android.widget.AbsListView.OnScrollListener {
		final AskFromSnsActivity a;
		final ProgressBar progressBar;
		final TextView text;

		FriendScrollListener(AskFromSnsActivity a, ProgressBar progressBar, TextView text) {
			this.a = a;
			this.progressBar = progressBar;
			this.text = text;
		}

		@Override
		public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(android.widget.AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			// Requires more pages, no load running, and the last row visible; totalItemCount
			// includes the footer, so 20 friends give 21 and first 12 plus 9 visible reaches it.
			if (a.hasMore && !a.loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
				// Set before the request so the many onScroll calls during the load do not request
				// the same page again.
				a.loading = true;
				progressBar.setVisibility(View.VISIBLE);
				text.setText("正在加载...");
				a.snsClient.loadFriends(a, new FriendsLoadCallback(a));
			}
		}
	}

	/**
	 * Success shows the tip dialog; failure shows the message and leaves the ticked friends as
	 * they were.
	 */
	static class InviteSendCallback implements InviteSender.Callback {
		final AskFromSnsActivity a;

		InviteSendCallback(AskFromSnsActivity a) {
			this.a = a;
		}

		@Override
		public void onSent() {
			a.showSendSuccess();
		}

		@Override
		public void onFailed(String msg) {
			a.showShortToast(msg);
		}
	}

	/** After the questions were sent the screen closes, by the button or by leaving the dialog. */
	static class InviteSuccessListener implements android.content.DialogInterface.OnClickListener {
		final AskFromSnsActivity a;

		InviteSuccessListener(AskFromSnsActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(android.content.DialogInterface dialog, int which) {
			a.finish();
		}
	}

	static class InviteDismissListener implements android.content.DialogInterface.OnDismissListener {
		final AskFromSnsActivity a;

		InviteDismissListener(AskFromSnsActivity a) {
			this.a = a;
		}

		@Override
		public void onDismiss(android.content.DialogInterface dialog) {
			a.finish();
		}
	}
}
