/*
 * Lists two consult entries, a customer-service chat and a goods-message inbox, in a ListView
 * whose adapter and listeners read and change this activity's fields directly. onCreate must run
 * initViews, which creates the adapter, before initData fills items and calls
 * notifyDataSetChanged. initData also starts an API request whose callback marks the message row
 * as new. Tapping a row clears its new flag and then opens that row's screen.
 */
package com.dorvevik.mind;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.entity.ConsultItem;
import com.dorvevik.mind.entity.ConsultSession;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.utils.ThemeUtils;

import java.util.ArrayList;

public class ConsultAccessActivity extends BaseActivity {

	private ListView listView;
	ConsultAdapter adapter;
	ArrayList<ConsultItem> items = new ArrayList<ConsultItem>();
	
	/**
	 * serviceItem and messageItem are the same objects stored in items, so the listeners change
	 * their flags in place and only need notifyDataSetChanged to redraw the rows.
	 */
	private ConsultItem serviceItem = new ConsultItem();
	
	ConsultItem messageItem = new ConsultItem();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(ThemeUtils.getThemeId(getApplicationContext()));
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_consult_access);
		initViews();
		initData();
		bindListeners();
	}
	
	@Override
	protected void onResume() {
		// Redraws the rows on return to this screen, so a new flag cleared by a tap shows as read.
		super.onResume();
		if(adapter != null)
			adapter.notifyDataSetChanged();
	}
	
	public void initViews()
	{
		listView = (ListView) findViewById(R.id.consult_lv);
		adapter = new ConsultAdapter(this);
		listView.setAdapter(adapter);
	}
	
	public void initData()
	{
		setTitle("商品咨询");
		serviceItem.setName("管家客服");
		serviceItem.setLastMessage("[您收到新消息]");
		// The service row's time and new dot are read from PrefUtils each time the activity is
		// created; the message row has no time and stays not-new until loadConsults answers.
		serviceItem.setLastTime(PrefUtils.getLastConsultTime(this));
		serviceItem.setIconRes(R.drawable.ic_kefu_portrait);
		serviceItem.setHasNew(PrefUtils.hasNewConsultMessage(getApplicationContext()));
		
		messageItem.setName("留言");
		messageItem.setLastMessage("[您的留言有新回复]");
		messageItem.setHasNew(false);
		messageItem.setIconRes(R.drawable.ic_consult_message);
		
		items.add(serviceItem);
		items.add(messageItem);
		
		adapter.notifyDataSetChanged();
		
		loadConsults();
	}
	
	public void bindListeners()
	{
		listView.setOnItemClickListener(new ConsultItemClickListener(this));
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		returnToMain();
	}

	/**
	 * When the application reports a pending sync, the activity only closes; otherwise
	 * MainFrameActivity is started in a new task before this one finishes.
	 */
	public void returnToMain() {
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

	public void clearSession()
	{
		AppUtils.setSession((ConsultSession) null);
	}
	
	public void loadConsults()
	{
		// The answer goes to ConsultLoadCallback, which may arrive after the list is already shown
		// and then redraws it.
		ApiClient.getConsultMessages(null, "0" ,5, new ConsultLoadCallback(this));
	}

	/** The two entries: customer service and the goods messages, each with its latest line and a dot when new. */
	static class ConsultAdapter extends android.widget.BaseAdapter {
		final ConsultAccessActivity a;

		ConsultAdapter(ConsultAccessActivity a) {
			this.a = a;
		}

		@Override
		public int getCount() {
			return a.items.size();
		}

		@Override
		public Object getItem(int position) {
			return a.items.get(position);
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
			ConsultItem item = a.items.get(position);
			android.widget.TextView title = (android.widget.TextView) convertView.findViewById(android.R.id.text1);
			android.widget.TextView line = (android.widget.TextView) convertView.findViewById(android.R.id.text2);
			title.setText(item.getName() == null ? "" : item.getName());
			title.setCompoundDrawablesWithIntrinsicBounds(item.getIconRes(), 0, 0, 0);
			// Line text example: with hasNew true and a message, the result is the message, two
			// spaces, then the time as MM-dd HH:mm; with hasNew false it is only the time; with a
			// time of 0 or less the time part is left out.
			long time = item.getLastTime();
			String text = item.isHasNew() && item.getLastMessage() != null ? item.getLastMessage() : "";
			if (time > 0) {
				text += "  " + android.text.format.DateFormat.format("MM-dd HH:mm", time);
			}
			line.setText(text);
			return convertView;
		}
	}

	/** Row 0 opens the customer-service chat, row 1 the goods messages. */
	static class ConsultItemClickListener implements android.widget.AdapterView.OnItemClickListener {
		final ConsultAccessActivity a;

		ConsultItemClickListener(ConsultAccessActivity a) {
			this.a = a;
		}

		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
			if (position == 0) {
				// Only the in-memory flag is cleared; PrefUtils is not written here, so the next
				// onCreate reads the stored flag again.
				a.serviceItem.setHasNew(false);
				AppUtils.startSobotChat(AppUtils.getSession());
			} else {
				a.messageItem.setHasNew(false);
				a.startActivity(new Intent(a, ShopConsultMessageActivity.class));
			}
			a.adapter.notifyDataSetChanged();
		}
	}

	/** Any goods message with an answer marks the messages row new. */
	static class ConsultLoadCallback extends com.dorvevik.mind.api.ApiCallback {
		final ConsultAccessActivity a;

		ConsultLoadCallback(ConsultAccessActivity a) {
			this.a = a;
		}

		@Override
		public void success(Object obj) {
			ArrayList list = (ArrayList) obj;
			// A null or empty list leaves the row not new; a single element is enough to mark it
			// new.
			a.messageItem.setHasNew(list != null && !list.isEmpty());
			a.adapter.notifyDataSetChanged();
		}
	}
}
