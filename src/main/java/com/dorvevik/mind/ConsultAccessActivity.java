package com.dorvevik.mind;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.entity.ConsultItem;
import com.dorvevik.mind.entity.ConsultSession;
import com.dorvevik.mind.utils.AppUtils2;
import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.utils.ThemeUtils;

import java.util.ArrayList;

public class ConsultAccessActivity extends BaseActivity {

	private ListView listView;
	ConsultAdapter2 adapter;
	ArrayList<ConsultItem> items = new ArrayList<ConsultItem>();
	
	private ConsultItem serviceItem = new ConsultItem();
	
	ConsultItem messageItem = new ConsultItem();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView, or views inflated here
		// keep the default theme.
		setTheme(ThemeUtils.getThemeId(getApplicationContext()));
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_consult_access);
		// initViews must run first: initData calls adapter.notifyDataSetChanged, and the adapter
		// only exists after initViews.
		initViews();
		initData();
		bindListeners();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(adapter != null)
			adapter.notifyDataSetChanged();
	}
	
	public void initViews()
	{
		listView = (ListView) findViewById(R.id.consult_lv);
		adapter = new ConsultAdapter2(this);
		listView.setAdapter(adapter);
	}
	
	public void initData()
	{
		setTitle("商品咨询");
		serviceItem.setName("管家客服");
		serviceItem.setLastMessage("[您收到新消息]");
		serviceItem.setLastTime(PrefUtils.getLastConsultTime(this));
		serviceItem.setIconRes(R.drawable.ic_kefu_portrait);
		serviceItem.setHasNew(PrefUtils.hasNewConsultMessage(getApplicationContext()));
		
		messageItem.setName("留言");
		messageItem.setLastMessage("[您的留言有新回复]");
		messageItem.setHasNew(false);
		messageItem.setIconRes(R.drawable.ic_consult_message);
		
		// The insertion order fixes the row positions: the service row is position 0 and the
		// message row is position 1.
		items.add(serviceItem);
		items.add(messageItem);
		
		adapter.notifyDataSetChanged();
		
		// The request starts only after both fixed rows are in the list.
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

	public void returnToMain() {
		// With a sync pending, this activity only closes. Otherwise MainFrameActivity is started
		// in a new task first.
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
		AppUtils2.setSession((ConsultSession) null);
	}
	
	public void loadConsults()
	{
		ApiClient.getConsultMessages(null, "0" ,5, new ConsultLoadCallback(this));
	}
}
