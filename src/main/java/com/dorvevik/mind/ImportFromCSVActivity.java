package com.dorvevik.mind;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.dao.DaoManager;
import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Lists the rows loaded by CsvLoadTask into items. The positions the user picks are kept in
 * selectedIndices and stored by saveSelectedContacts.
 */
public class ImportFromCSVActivity extends BaseActivity {
	ListView listView;
	String pageName = "ImportFromCSVActivity";
	CsvAdapter adapter;
	ArrayList items = new ArrayList();
	private Map phoneByName;
	private int sourceType = 3;
	/**
	 * Holds Integer positions into items. saveSelectedContacts unboxes each one and indexes items
	 * with it, so every entry must be a valid index.
	 */
	HashSet selectedIndices = new HashSet();
	private ArrayList matchedItems = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		int themeId = ThemeUtils.getThemeId(this.getApplicationContext());
		this.setTheme(themeId);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_import_from_csv);

		this.setTitle("CSV导入");
		// Runs synchronously before the load task starts, so phoneByName is set before
		// saveSelectedContacts can read it.
		this.loadContactPhones();

		this.initViews();
		new CsvLoadTask(this).execute();
	}

	@SuppressLint("NewApi")
	public void initViews()
	{
		listView = (ListView) this.findViewById(R.id.list);		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.pageName);
	};

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.pageName);

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();  

		Intent intent = new Intent();
		// Reports how many rows were selected under the "renren" extra, with result code 255.
		intent.putExtra("renren", selectedIndices.size());	
		this.setResult(255, intent);
	}
	/**
	 * Builds a display name to phone map from the phone data rows. Rows with a blank number are
	 * skipped. When one name has several numbers, the last row read wins. A null or empty cursor
	 * leaves the map empty.
	 */
	public void loadContactPhones() {
		String urlStr = "content://com.android.contacts/data/phones";
		Uri uri = Uri.parse(urlStr);
		String[] projection = { "_id", "display_name", "data1", "sort_key",
				"raw_contact_id" };
		this.phoneByName = new HashMap();
		Cursor cursor = this.getContentResolver().query(uri, projection, null,
				null, null);
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				String phone = cursor.getString(2);
				if (StringUtils.isBlank(phone))
					continue;
				String name = cursor.getString(1);
				this.phoneByName.put(name, phone);
			}
		}
		if (cursor != null) {
			cursor.close();
		}

	}
	/**
	 * A stored phone is never overwritten. The number is taken from the phone book only when it is
	 * empty and the name matches exactly. Matched people who have a birthday are also collected in
	 * matchedItems.
	 */
	public void saveSelectedContacts() {
		ArrayList contacts = new ArrayList();
		long now = System.currentTimeMillis();
		for (Iterator iterator = selectedIndices.iterator(); iterator
				.hasNext();) {
			int index = ((Integer) iterator.next()).intValue();

			Person p = (Person) this.items.get(index);
			p.setCreateTime(now);
			p.setStatus(0);
			p.setRemindFlags(this.sourceType);
			if (TextUtils.isEmpty(p.getPhone())
					&& phoneByName.containsKey(p.getName())) {
				p.setPhone((String) this.phoneByName.get(p.getName()));
				if (p.hasBirthday())
					this.matchedItems.add(p);
			}
			contacts.add(p);
			// 每条记录的时间依次加 1 毫秒
			now += 1;
		}
		DaoManager.getInstance().saveAll(contacts);
	}
	@Instrumented
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		VdsAgent.onOptionsItemSelected(this, item);
		switch (item.getItemId()) {
		case 0:
			new CsvImportTask(this).execute();
			break;
		}
		boolean handled = super.onOptionsItemSelected(item);
		VdsAgent.handleClickResult(Boolean.valueOf(handled));
		return handled;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Id 0 is the case handled in onOptionsItemSelected.
		menu.add(0, 0, 0, "导入").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return super.onCreateOptionsMenu(menu);
	}

	/** The CSV file read: the "path" extra, else data.csv in the app's folder on external storage, where #importcsv looks. */
	final java.io.File csvFile() {
		String path = getIntent().getStringExtra("path");
		if (!TextUtils.isEmpty(path)) {
			return new java.io.File(path);
		}
		return new java.io.File(android.os.Environment.getExternalStorageDirectory(), "365Xinyidiandian/data.csv");
	}

	/**
	 * Reads the CSV off the main thread: one record a line, "name,date[,phone]" with the date as
	 * yyyy-MM-dd or MM-dd (also with / or .); a heading line and lines without a date are skipped.
	 */
	static class CsvLoadTask extends android.os.AsyncTask<Void, Void, ArrayList> {
		final ImportFromCSVActivity a;
		String error;

		CsvLoadTask(ImportFromCSVActivity a) {
			this.a = a;
		}

		@Override
		protected void onPreExecute() {
			a.showLoading();
		}

		@Override
		protected ArrayList doInBackground(Void... params) {
			ArrayList list = new ArrayList();
			java.io.BufferedReader reader = null;
			try {
				reader = new java.io.BufferedReader(new java.io.InputStreamReader(
						new java.io.FileInputStream(a.csvFile()), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					String[] cells = line.replace("\uFEFF", "").split(",");
					if (cells.length < 2 || StringUtils.isBlank(cells[0])) {
						continue;
					}
					String[] date = cells[1].trim().split("[-/.]");
					try {
						Person p = new Person();
						p.setName(cells[0].trim());
						if (date.length == 3) {
							p.setYear(Integer.parseInt(date[0]));
							p.setMonth(Integer.parseInt(date[1]));
							p.setDay(Integer.parseInt(date[2]));
						} else if (date.length == 2) {
							p.setMonth(Integer.parseInt(date[0]));
							p.setDay(Integer.parseInt(date[1]));
						} else {
							continue;
						}
						if (cells.length > 2) {
							p.setPhone(cells[2].trim());
						}
						list.add(p);
					} catch (NumberFormatException e) {
						// a heading or a line without a date
					}
				}
			} catch (java.io.IOException e) {
				error = "没有找到CSV文件：" + a.csvFile().getPath();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (java.io.IOException e) {
					}
				}
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList result) {
			a.dismissLoadingDialog();
			a.items = result;
			a.selectedIndices.clear();
			for (int i = 0; i < result.size(); i++) {
				a.selectedIndices.add(i);
			}
			a.adapter = new CsvAdapter(a);
			a.listView.setAdapter(a.adapter);
			if (error != null) {
				a.showShortToast(error);
			}
		}
	}

	/** The records read, each with a check box (all checked at first). */
	static class CsvAdapter extends android.widget.BaseAdapter {
		final ImportFromCSVActivity a;

		CsvAdapter(ImportFromCSVActivity a) {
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
		public android.view.View getView(final int position, android.view.View convertView, android.view.ViewGroup parent) {
			if (convertView == null) {
				convertView = a.getLayoutInflater().inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
			}
			Person p = (Person) a.items.get(position);
			final android.widget.CheckedTextView text = (android.widget.CheckedTextView) convertView;
			text.setText(p.getName() + "  " + p.getBirthdayText());
			text.setChecked(a.selectedIndices.contains(position));
			text.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(android.view.View v) {
					if (!a.selectedIndices.remove(position)) {
						a.selectedIndices.add(position);
					}
					text.setChecked(a.selectedIndices.contains(position));
				}
			});
			return convertView;
		}
	}

	/** Keeps the checked records off the main thread, then closes. */
	static class CsvImportTask extends android.os.AsyncTask<Void, Void, Integer> {
		final ImportFromCSVActivity a;

		CsvImportTask(ImportFromCSVActivity a) {
			this.a = a;
		}

		@Override
		protected void onPreExecute() {
			a.showLoading();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			a.saveSelectedContacts();
			return a.selectedIndices.size();
		}

		@Override
		protected void onPostExecute(Integer count) {
			a.dismissLoadingDialog();
			a.showShortToast("成功导入" + count + "个生日");
			Intent intent = new Intent();
			intent.putExtra("renren", count.intValue());
			a.setResult(255, intent);
			a.finish();
		}
	}
}
