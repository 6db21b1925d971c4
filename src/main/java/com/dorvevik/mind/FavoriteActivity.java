package com.dorvevik.mind;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevik.mind.dao.SmsDao;
import com.dorvevik.mind.entity.SmsMessage;
import com.dorvevik.mind.utils.DialogUtils;
import com.dorvevik.mind.utils.ThemeUtils;

import java.util.ArrayList;

/**
 * The blessing messages the user kept. A tap uses one: with the "callback" extra it goes back to
 * the caller as "sms_body", otherwise into the phone's SMS editor. A long press removes it.
 */
public class FavoriteActivity extends BaseActivity {

	ListView listView;
	TextView emptyView;
	ArrayList<SmsMessage> favorites = new ArrayList<SmsMessage>();
	boolean callback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(ThemeUtils.getThemeId(getApplicationContext()));
		super.onCreate(savedInstanceState);
		setTitle("我的收藏");
		callback = getIntent().getBooleanExtra("callback", false);
		listView = new ListView(this);
		emptyView = new TextView(this);
		emptyView.setText("还没有收藏的短信");
		emptyView.setPadding(32, 32, 32, 32);
		android.widget.FrameLayout root = new android.widget.FrameLayout(this);
		root.addView(listView);
		root.addView(emptyView);
		setContentView(root);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				useMessage(favorites.get(position));
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				DialogUtils.showConfirmDialog(FavoriteActivity.this, "确定要删除这条收藏吗？",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								SmsDao.delete(favorites.get(position), getApplicationContext());
								loadFavorites();
							}
						});
				return true;
			}
		});
		loadFavorites();
	}

	void loadFavorites() {
		ArrayList<SmsMessage> list = SmsDao.getFavorites(getApplicationContext());
		favorites = list != null ? list : new ArrayList<SmsMessage>();
		ArrayList<String> texts = new ArrayList<String>();
		for (SmsMessage message : favorites) {
			texts.add(message.getContent());
		}
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, texts));
		emptyView.setVisibility(favorites.isEmpty() ? View.VISIBLE : View.GONE);
	}

	void useMessage(SmsMessage message) {
		if (callback) {
			Intent data = new Intent();
			data.putExtra("sms_body", message.getContent());
			setResult(RESULT_OK, data);
			finish();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", message.getContent());
		try {
			startActivity(intent);
		} catch (Exception e) {
			showShortToast("无法打开短信");
		}
	}
}
