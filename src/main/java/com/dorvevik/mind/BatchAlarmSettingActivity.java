/*
 * Lets the user set or clear a reminder on many stored birthdays at once. LoadAlarmTask reads
 * every record off the main thread, sorted by days left, and resets the selection; rows are
 * checked by tapping, or all at once with the add button. The first tab opens AlarmDialog and the
 * second clears reminders; either way ApplyAlarmTask writes into each checked record and then
 * starts a fresh LoadAlarmTask. selectedItems is shared by the adapter, the tab listeners and the
 * task, and each change to it is followed by updateTabs.
 */
package com.dorvevik.mind;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.utils.AlarmType;
import com.dorvevik.mind.view.AlarmDialog;

import java.util.ArrayList;

public class BatchAlarmSettingActivity extends BaseActivity {
	
	ListView listView;
	
	/**
	 * Cleared on every reload, so it only holds objects of the current persons list.
	 */
	ArrayList<Person> selectedItems = new ArrayList<Person>();
	
	/**
	 * Made in the field initializer; the adapter only reads fields when drawing, so an empty
	 * persons list is fine until the load ends.
	 */
	BatchAlarmAdapter adapter = new BatchAlarmAdapter(this);
	
	ImageView addButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.batch_alarm_set);
		
		addButton = (ImageView) findViewById(R.id.item_add);
		
		setTitle("批量提醒设置");
		
		listView = (ListView) findViewById(R.id.list_view);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener(this));
	    addButton.setOnClickListener(new AddClickListener(this));
		
		// The list stays empty until this task's onPostExecute.
		LoadAlarmTask task = new LoadAlarmTask(this);
		task.execute();
		
		updateTabs();
	}
	
	public String getRangeLabel(Person p) {
		int daysLeft = p.getDaysLeft();
		
		// Example: 3 days left gives "一周内", 10 gives "一个月内", 45 gives "很久".
		if (daysLeft < 7) {
			return "一周内";
		} else if (daysLeft < 30) {
			return "一个月内";
		} 
		
		return "很久";
	}
	
	/**
	 * Both tabs are highlighted while any record is checked; the listeners are set again on each
	 * call.
	 */
	final void updateTabs() {
		
		boolean hasProcessItems = selectedItems.size() != 0;
		
		TextView item1 = (TextView) findViewById(R.id.item_1);
		TextView item2 = (TextView) findViewById(R.id.item_2);
		
		item1.setTextColor(getResources().getColor(R.color.top_menu_text_color));
		item1.setBackgroundResource(hasProcessItems ? R.drawable.tab_selected_background : R.drawable.tab_background); 
		
		item2.setTextColor(getResources().getColor(R.color.top_menu_text_color));
		item2.setBackgroundResource(hasProcessItems ? R.drawable.tab_selected_background : R.drawable.tab_background); 
		
		item1.setOnClickListener(new FirstTabClickListener(this));
		item2.setOnClickListener(new SecondTabClickListener(this));
	}
	
	private void applyAlarm(boolean clear) {
		// This record only seeds the dialog; its fields are not saved, and the choice comes back
		// through AlarmDialogCallback.
		Person person = new Person();
		
		person.setYear(2011);
		person.setMonth(10);
		person.setDay(6);
		person.setHour(11);
		
		if (clear) {
			// Clearing writes ALARM_NONE's ordinal as the flags and 0 days without asking.
			ApplyAlarmTask task = new ApplyAlarmTask(this, AlarmType.ALARM_NONE.ordinal(), true);			
			task.execute();
		} else {
			AlarmDialog dialog = new AlarmDialog(this, person, false);
			dialog.show(new AlarmDialogCallback(this));
		}
	}

	/** Every record, soonest birthday first, with how far off it is; the checked ones get the reminder. */
	ArrayList<Person> persons = new ArrayList<Person>();

	/**
	 * Each row shows name, birthday and how far off it is, plus "未提醒" when no reminder days are
	 * set; the check mark follows selectedItems.
	 */
	static class BatchAlarmAdapter extends android.widget.BaseAdapter {
		final BatchAlarmSettingActivity a;

		BatchAlarmAdapter(BatchAlarmSettingActivity a) {
			this.a = a;
		}

		@Override
		public int getCount() {
			return a.persons.size();
		}

		@Override
		public Object getItem(int position) {
			return a.persons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
			if (convertView == null) {
				convertView = a.getLayoutInflater().inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
			}
			Person p = a.persons.get(position);
			android.widget.CheckedTextView text = (android.widget.CheckedTextView) convertView;
			text.setText(p.getName() + "  " + p.getBirthdayText() + "  " + a.getRangeLabel(p)
					+ (p.getRemindDays() == 0 ? "  未提醒" : ""));
			text.setChecked(a.selectedItems.contains(p));
			return convertView;
		}
	}

	/** A row checks or unchecks its record. */
	static class ItemClickListener implements android.widget.AdapterView.OnItemClickListener {
		final BatchAlarmSettingActivity a;

		ItemClickListener(BatchAlarmSettingActivity a) {
			this.a = a;
		}

		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
			Person p = a.persons.get(position);
			// remove returns false for an unchecked row, which is then checked.
			if (!a.selectedItems.remove(p)) {
				a.selectedItems.add(p);
			}
			a.adapter.notifyDataSetChanged();
			a.updateTabs();
		}
	}

	/** Checks every record, or none when all are checked already. */
	static class AddClickListener implements android.view.View.OnClickListener {
		final BatchAlarmSettingActivity a;

		AddClickListener(BatchAlarmSettingActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(android.view.View v) {
			// Example: with 5 records and 5 checked the selection is emptied; with 3 of 5 checked
			// all 5 become checked.
			boolean all = a.selectedItems.size() == a.persons.size();
			a.selectedItems.clear();
			if (!all) {
				a.selectedItems.addAll(a.persons);
			}
			a.adapter.notifyDataSetChanged();
			a.updateTabs();
		}
	}

	/** Set a reminder for the checked records. */
	static class FirstTabClickListener implements android.view.View.OnClickListener {
		final BatchAlarmSettingActivity a;

		FirstTabClickListener(BatchAlarmSettingActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(android.view.View v) {
			if (a.selectedItems.isEmpty()) {
				a.showShortToast("请先选择生日");
				return;
			}
			a.applyAlarm(false);
		}
	}

	/** Clear the reminders of the checked records. */
	static class SecondTabClickListener implements android.view.View.OnClickListener {
		final BatchAlarmSettingActivity a;

		SecondTabClickListener(BatchAlarmSettingActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(android.view.View v) {
			if (a.selectedItems.isEmpty()) {
				a.showShortToast("请先选择生日");
				return;
			}
			a.applyAlarm(true);
		}
	}

	/** Reads the records off the main thread, soonest birthday first. */
	static class LoadAlarmTask extends android.os.AsyncTask<Void, Void, ArrayList<Person>> {
		final BatchAlarmSettingActivity a;

		LoadAlarmTask(BatchAlarmSettingActivity a) {
			this.a = a;
		}

		@Override
		protected ArrayList<Person> doInBackground(Void... params) {
			ArrayList<Person> list = com.dorvevik.mind.dao.DaoManager.getInstance().getAllPersons();
			java.util.Collections.sort(list, new java.util.Comparator<Person>() {
				@Override
				public int compare(Person p1, Person p2) {
					// Ascending days left: 3 comes before 10 because 3 - 10 is negative.
					return p1.getDaysLeft() - p2.getDaysLeft();
				}
			});
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<Person> result) {
			a.persons = result;
			// The reload brings new objects, so old checks are dropped.
			a.selectedItems.clear();
			a.adapter.notifyDataSetChanged();
			a.updateTabs();
		}
	}

	/** Writes the reminder into every checked record, then reloads the list. */
	static class ApplyAlarmTask extends android.os.AsyncTask<Void, Void, Integer> {
		final BatchAlarmSettingActivity a;
		final int remindFlags;
		final boolean clear;
		/**
		 * Set by AlarmDialogCallback before execute; unused when clear is true.
		 */
		int remindDays;

		ApplyAlarmTask(BatchAlarmSettingActivity a, int remindFlags, boolean clear) {
			this.a = a;
			this.remindFlags = remindFlags;
			this.clear = clear;
		}

		@Override
		protected void onPreExecute() {
			a.showLoading();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			com.dorvevik.mind.dao.DaoManager dao = com.dorvevik.mind.dao.DaoManager.getInstance();
			for (Person p : a.selectedItems) {
				p.setRemindFlags(remindFlags);
				// Clearing forces 0 days; setting takes the days chosen in the dialog.
				p.setRemindDays(clear ? 0 : remindDays);
				dao.update(p, false);
			}
			// Each update passes false and one notifyDataChanged follows the whole loop.
			dao.notifyDataChanged();
			return a.selectedItems.size();
		}

		@Override
		protected void onPostExecute(Integer count) {
			a.dismissLoadingDialog();
			a.showShortToast(clear ? "已取消" + count + "个生日的提醒" : "已为" + count + "个生日设置提醒");
			// Reloading also empties the selection and resets the tabs.
			new LoadAlarmTask(a).execute();
		}
	}


	/** The reminder chosen in the dialog is written into every checked record. */
	static class AlarmDialogCallback implements AlarmDialog.OnAlarmSetListener {
		final BatchAlarmSettingActivity a;

		AlarmDialogCallback(BatchAlarmSettingActivity a) {
			this.a = a;
		}

		@Override
		public void onAlarmSet(Person person) {
			ApplyAlarmTask task = new ApplyAlarmTask(a, person.getRemindFlags(), false);
			// Must be assigned before execute, since doInBackground reads it.
			task.remindDays = person.getRemindDays();
			task.execute();
		}
	}
}
