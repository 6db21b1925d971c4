package com.dorvevik.mind;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevik.mind.utils.DialogUtils;
import com.dorvevik.mind.utils.PrefUtils;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * 黑名单管理 of the privacy settings: the accounts kept from seeing the user's birthday (kept in
 * the settings as "account_blacklist"); a long press takes one off the list.
 */
public class AccountBlacklistActivity extends BaseActivity {

	static final String KEY = "account_blacklist";

	ListView listView;
	TextView emptyView;
	ArrayList<String> accounts = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("黑名单管理");
		FrameLayout root = new FrameLayout(this);
		listView = new ListView(this);
		emptyView = new TextView(this);
		emptyView.setPadding(32, 32, 32, 32);
		emptyView.setText("黑名单中还没有人");
		root.addView(listView);
		root.addView(emptyView);
		setContentView(root);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				DialogUtils.showConfirmDialog(AccountBlacklistActivity.this, "确定将Ta移出黑名单吗？",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								accounts.remove(position);
								save();
								show();
							}
						});
				return true;
			}
		});
		load();
		show();
	}

	private SharedPreferences prefs() {
		return getSharedPreferences(PrefUtils.PREFS_NAME, Context.MODE_PRIVATE);
	}

	void load() {
		accounts.clear();
		try {
			JSONArray array = new JSONArray(prefs().getString(KEY, "[]"));
			for (int i = 0; i < array.length(); i++) {
				accounts.add(array.optString(i));
			}
		} catch (Exception e) {
			accounts.clear();
		}
	}

	void save() {
		prefs().edit().putString(KEY, new JSONArray(accounts).toString()).apply();
	}

	void show() {
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, accounts));
		emptyView.setVisibility(accounts.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
