/*
 * Shows a list of famous people, loading the full list from the API and switching to a server
 * search whenever the search box holds text. Each keystroke sends a request, and each reply
 * replaces the adapter's list, so the reply that arrives last wins. FamousmanHandler and
 * LoadFamousmanRunnable let a message sent to the handler repeat the same choice between a search
 * and the full list.
 */
package com.dorvevik.mind;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorvevik.mind.api.ABaseApiCallback;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.api.model.JsonHelper;
import com.dorvevik.mind.entity.FamousMan;
import com.dorvevik.mind.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 从名人列表中选择联系人
 */
public class AddFamousmanActivity extends BaseActivity {
	ListView listView;
	FamousmanAdapter adapter;
	EditText searchEdit;
	private View headerView;
	ArrayList famousmen = new ArrayList();
	Handler handler = new FamousmanHandler(this);
	Runnable loadRunnable = new LoadFamousmanRunnable(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_famousman);
		setTitle("从名人列表导入");
		listView = (ListView) findViewById(R.id.listView);
		headerView = this.getLayoutInflater().inflate(
				R.layout.viewpager_layout_no_tab, null);
		// The header is added before setAdapter, which older Android versions require for list
		// headers.
		listView.addHeaderView(headerView);
		adapter = new FamousmanAdapter(this, famousmen);
		listView.setAdapter(adapter);
		// The first load runs before searchEdit is bound. This is harmless because the callback
		// only touches the adapter.
		loadList();
		searchEdit = (EditText) findViewById(R.id.edit);
		final ImageView clearBtn = (ImageView) findViewById(R.id.clearBtn);

		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the box rather than s. Empty text, for example after the clear button,
				// reloads the full list instead of searching.
				String text = searchEdit.getText().toString();
				if (StringUtils.isNotEmpty(text)) {
					search(text);
				} else {
					loadList();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		clearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEdit.setText("");
			}
		});
	}

	/**
	 * 搜索
	 */
	public void search(String text) {
		ApiClient.searchFamousman(text, new ABaseApiCallback() {
			@Override
			public void success(int code, JSONArray data, JSONObject rawJson) {
				// The parsed result replaces both the field and the adapter's items; a later reply
				// overwrites an earlier one regardless of order.
				famousmen = new JsonHelper().parseFamousmanSearch(data);
				adapter.update(famousmen);
			}
		});
	}

	/**
	 * 加载名人列表
	 */
	public void loadList() {

		ApiClient.getFamousmanList(new ABaseApiCallback() {
			@Override
			public void success(int code, JSONArray data, JSONObject rawJson) {
				famousmen = new JsonHelper().parseFamousmanList(data);
				adapter.update(famousmen);
			}
		});

	}

	/** The famous people, one row each: name and, where known, the birthday. */
	static class FamousmanAdapter extends android.widget.BaseAdapter {
		final AddFamousmanActivity a;
		ArrayList items;

		FamousmanAdapter(AddFamousmanActivity a, ArrayList items) {
			this.a = a;
			this.items = items;
		}

		public void update(ArrayList items) {
			// A null result becomes an empty list, so getCount never works on null.
			this.items = items == null ? new ArrayList() : items;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, android.view.ViewGroup parent) {
			if (convertView == null) {
				// Rows are recycled. The framework layout's root is a TextView, which is why the
				// cast below works.
				convertView = a.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
			}
			FamousMan man = (FamousMan) items.get(position);
			String name = man.getName() == null ? "" : man.getName();
			String birthday = man.getBirthday();
			((android.widget.TextView) convertView).setText(birthday.length() == 0 ? name : name + "  " + birthday);
			return convertView;
		}
	}

	/** A message to this handler loads the list again (after a delay set by the sender). */
	static class FamousmanHandler extends Handler {
		final AddFamousmanActivity a;

		FamousmanHandler(AddFamousmanActivity a) {
			this.a = a;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			// The message content is ignored, and the runnable is posted to this handler's own
			// thread.
			post(a.loadRunnable);
		}
	}

	static class LoadFamousmanRunnable implements Runnable {
		final AddFamousmanActivity a;

		LoadFamousmanRunnable(AddFamousmanActivity a) {
			this.a = a;
		}

		@Override
		public void run() {
			// searchEdit is tested for null because it is bound only after the first load in
			// onCreate.
			String text = a.searchEdit == null ? "" : a.searchEdit.getText().toString();
			if (StringUtils.isNotEmpty(text)) {
				a.search(text);
			} else {
				a.loadList();
			}
		}
	}
}
