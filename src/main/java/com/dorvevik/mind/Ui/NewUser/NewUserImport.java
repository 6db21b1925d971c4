/*
 * Loads phone contacts on a ContactLoader that posts the finished list to this activity's Handler
 * as message 0, where the list fills the ContactAdapter. Tapping a row toggles its selection and
 * the check-all box selects or clears every row; after each change, checkBottomBtnStatus brings
 * the import button and the check-all box back in line with the adapter. Import and ignore both
 * open the completion screen with request code 2008, and a RESULT_OK from it is passed back and
 * closes this screen.
 */
package com.dorvevik.mind.Ui.NewUser;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.Gift.ContactLoader;
import com.dorvevik.mind.Ui.Gift.ContactModel;
import com.dorvevik.mind.adapter.ContactAdapter;

import java.util.ArrayList;

public class NewUserImport extends BaseFragmentActivity implements
		OnClickListener {

	private ListView listView;
	private ImageButton backBtn;
	private LinearLayout topProgressLayout, bottomLayout;
	private View titleDivider;
	private CheckBox allCB;
	private Button importBtn;
	private TextView titleTV, ignoreTV;
	private ContactAdapter adapter;
	private ContactLoader reader;
	private ArrayList<ContactModel> readList;
	private boolean updatingCheckAll;
	/**
	 * The Handler is created on the main thread, so handleMessage runs on the UI thread and can
	 * touch views. It also cannot run before onCreate returns, so every field is set by then.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// This is an unchecked cast: msg.obj must be an ArrayList of ContactModel or null,
				// and null is handled below.
				readList = (ArrayList<ContactModel>) msg.obj;
				adapter.setContacts(readList);
				// The controls are synced before the emptiness check, so they reflect an empty
				// list even as the screen finishes.
				checkBottomBtnStatus();
				// nothing found: leave with result code 10000
				if (readList == null || readList.size() == 0) {
					setResult(10000);
					finish();
				}
				break;

			default:
				break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newuser_import);

		initTitle();
		initViews();
		initData();
		initListener();

	};

	private void checkBottomBtnStatus() {
		if (adapter.hasSelected())
			importBtn.setEnabled(true);
		else
			importBtn.setEnabled(false);

		// setChecked fires the check-all listener. The flag makes that listener return early;
		// without it, one selected row out of three would check the box, and the listener would
		// then select all three.
		updatingCheckAll = true;
		// The box shows checked whenever at least one row is selected, not only when all of them
		// are.
		if (adapter.isNoneSelected()) {
			allCB.setChecked(false);
		} else {
			allCB.setChecked(true);
		}
		updatingCheckAll = false;

		if (adapter.getCount() == 0) {
			allCB.setEnabled(false);
		} else {
			allCB.setEnabled(true);
		}
	}

	private void initData() {
		adapter = new ContactAdapter(this);
		listView.setAdapter(adapter);
		reader = new ContactLoader(getContentResolver(), handler);
		// Loading starts only after the adapter is attached, so the result message always has an
		// adapter to fill.
		reader.start();
	}

	private void initListener() {
		importBtn.setOnClickListener(this);
		ignoreTV.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		allCB.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (updatingCheckAll) {
					return;
				}
				// With no rows there is nothing to select, so the tap is undone.
				if (adapter.getCount() == 0) {
					allCB.setChecked(!isChecked);
				} else {
					// The new state is applied to every row, and then the controls are resynced;
					// the resync sets the box to the same state under the guard flag.
					for (int i = 0; i < adapter.getCount(); i++) {
						((ContactModel) adapter.getItem(i)).setSelected(isChecked);
					}
					adapter.notifyDataSetChanged();
					checkBottomBtnStatus();
				}
			}
		});
		// A row tap inverts only that contact's selection and then resyncs the import button and
		// the check-all box.
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				((ContactModel) adapter.getItem(position)).setSelected(!((ContactModel) adapter
						.getItem(position)).isSelected());
				adapter.notifyDataSetChanged();
				checkBottomBtnStatus();
			}
		});
	}

	private void initTitle() {
		backBtn = (ImageButton) find(R.id.title_left_1);
		backBtn.setImageResource(R.mipmap.icon_back);
		titleDivider = find(R.id.title_divider);
		titleDivider.setVisibility(View.GONE);
		titleTV = (TextView) find(R.id.title_text);
		titleTV.setVisibility(View.VISIBLE);
		titleTV.setText("正在为你寻找有生日的联系人");
	}

	private void initViews() {
		topProgressLayout = (LinearLayout) find(R.id.newuser_import_top_progress_layout);

		listView = (ListView) find(R.id.newuser_import_listview);
		bottomLayout = (LinearLayout) find(R.id.newuser_import_bottom_layout);
		allCB = (CheckBox) find(R.id.newuser_import_check_all);
		importBtn = (Button) find(R.id.newuser_import_import_button);
		ignoreTV = (TextView) find(R.id.newuser_import_ignore);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Both the ignore path and the import path open the completion screen with 2008.
		case 2008:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.newuser_import_ignore:
			startAnimatedActivityForResult(
					new Intent(this, NewUserComplete.class),
					2008);
			break;
		case R.id.title_left_1:
			finish();
			break;
		// The checked contacts are kept on the phone (DBContact rows, where the find-friends list
		// reads them) and their number goes to the completion screen.
		case R.id.newuser_import_import_button:
			// Only non-null, selected contacts are written and counted. Before loading finishes,
			// readList is null and the count stays 0.
			int imported = 0;
			if (readList != null) {
				for (ContactModel contact : readList) {
					if (contact != null && contact.isSelected()) {
						getDatabaseManager().insertOrUpdateContancts(contact.toContactEntity());
						imported++;
					}
				}
			}
			startAnimatedActivityForResult(
					new Intent(this, NewUserComplete.class).putExtra("contact_num", imported),
					2008);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The loader is told to cancel when the screen goes away; any exception from cancel is
		// caught, so onDestroy still completes.
		try {
			reader.cancel();
		} catch (Exception e) {
		}
	}
}
