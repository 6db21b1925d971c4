/*
 * Lists the birthday records in the recycle bin and lets the user tick them to delete them for
 * good or restore them. onCreate fetches the list from the server into recycleItems and hands the
 * same list to RecycleAdapter. Because both share one ArrayList, removals show after
 * notifyDataSetChanged. Selection lives on each Person: row taps toggle one and the options menu
 * item toggles all. Deleting asks for confirmation first; restoring sends the selected ids and
 * then broadcasts that person data should be reloaded.
 */
package com.dorvevik.mind;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.utils.DialogUtils;

import java.util.ArrayList;

import org.json.JSONObject;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

public class RecycleActivity extends BaseActivity {

	/**
	 * Raw list of Person, empty until the server reply replaces it with the parsed list.
	 */
	ArrayList recycleItems = new ArrayList();
	/**
	 * Holds this activity only to reach its layout inflater.
	 */
	RecycleAdapter adapter = new RecycleAdapter(this);
	private boolean allSelected = false;
	Menu menu;
	/**
	 * Set only by select-all toggling; row taps do not update it.
	 */
	int selectedCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recycle_layout);
		setTitle("生日回收站");
		ListView listView = (ListView) findViewById(R.id.lv_person_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = adapter.getItem(position);
				// Toggling changes the Person itself, so the tick survives scrolling and is read
				// by the delete and restore buttons.
				if(item instanceof Person){
					Person person = (Person)item;
					person.setSelected(!person.isSelected());
					adapter.notifyDataSetChanged();
				}
			}
		});
		findViewById(R.id.btn_right).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final ArrayList selectedItems = new ArrayList();
				for(Object item : recycleItems){
					if(item instanceof Person){
						 Person person = (Person)item;
						 if(person.isSelected()){
							 selectedItems.add(person);
						 }
					}
				}
				// Nothing happens when nothing is selected. The dialog says "这些" for several
				// people and "此人" for one, and its cancel listener does nothing.
				if(selectedItems.size() > 0){
						DialogUtils.showConfirmDialog(RecycleActivity.this,
								"确定要删除" + (selectedItems.size() > 1 ? "这些" : "此人" ) + "档案?", "取消",
								"删除档案", new OnClickListener() {
									@Override
									public void onClick(View v) {

									}
								}, new OnClickListener() {
									@Override
									public void onClick(View v) {
										deleteItems(selectedItems);
									}
								});
				}
			}
		});
		findViewById(R.id.btn_recover).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final ArrayList<Integer> selectedItems = new ArrayList<Integer>();
				for(Object item : recycleItems){
					if(item instanceof Person){
						 Person person = (Person)item;
						 if(person.isSelected()){
							 // Restore sends ids, while delete sends the Person objects
							 // themselves.
							 selectedItems.add(Integer.valueOf(person.getId()));
						 }
					}
				}
				if(selectedItems.size() > 0){
						ApiClient.recoverRecycled(selectedItems, new JSONResponseHandler() {

							@Override
							public void onSuccess(JSONObject response) {
								// Each restored id is removed from the local list, which is also
								// the adapter's list once the data has loaded.
								for(Integer item : selectedItems){
									for (int i = 0; i < recycleItems.size(); i++) {
										if(item.equals(((Person)recycleItems.get(i)).getId())){
											recycleItems.remove(i);
										}
									}
								}
								adapter.notifyDataSetChanged();
								Intent data = new Intent();
								// Receivers listening for this action reload their person data.
								data.setAction(PersonLoadReceiver.RECEIVER_SHOULD_RELOAD_DATA);
								sendBroadcast(data);
							}
						});
				}
			}
		});
		ApiClient.getRecycleList(new JSONResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				// People come from the "features" array; a null parse result leaves the current
				// list in place.
				ArrayList<Person> personList = Person.parseArrayFromJSON(response.optJSONArray("features"));
				if(personList != null){
					recycleItems = personList;
					adapter.setArrayList(personList);
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		// Menu item 0 is labelled from allSelected, and the menu is kept so toggleSelectAll can
		// relabel it.
		menu.add(Menu.NONE, 0, Menu.NONE, allSelected ? "全不选" : "全选")
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	final void deleteItems(ArrayList items) {
		ApiClient.deleteRecycled(items, new JSONResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				// Walks backward so a removal does not shift the items still to be checked. The
				// ticks are read when the reply arrives, so the current selection decides what is
				// removed locally.
				for (int i = recycleItems.size() - 1; i >= 0; i--) {
					Object item = recycleItems.get(i);
					if (item instanceof Person && ((Person) item).isSelected()) {
						recycleItems.remove(i);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	@Instrumented
	public boolean onOptionsItemSelected(MenuItem item) {
		// The GrowingIO agent is told of the selection before handling and of the result after it.
		VdsAgent.onOptionsItemSelected(this, item);
		if (item.getItemId() == 0) {
			toggleSelectAll();
		}
		boolean handled = super.onOptionsItemSelected(item);
		VdsAgent.handleClickResult(new Boolean(handled));
		return handled;
	}

	/**
	 * Flips allSelected, rebuilds menu item 0 with the new label, sets every person to match and
	 * sets selectedCount to the list size or 0. For example, with 3 people, the first call ticks
	 * all three and sets 3.
	 */
	private void toggleSelectAll() {
		if(recycleItems != null){
			menu.clear();
			allSelected = !allSelected;
			menu.add(Menu.NONE, 0, Menu.NONE, allSelected ? "全不选" : "全选")
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			for (Person person : (ArrayList<Person>) recycleItems) {
				person.setSelected(allSelected);
			}
			selectedCount = allSelected ? recycleItems.size() : 0;
			adapter.notifyDataSetChanged();
		}
	}

	/** Broadcast that the local birthday list changed and should be read again. */
	static class PersonLoadReceiver {
		static final String RECEIVER_SHOULD_RELOAD_DATA = "com.dorvevik.mind.RELOAD_PERSON_DATA";
	}

	/** The removed people, each with its name, birthday and a tick when selected. */
	static class RecycleAdapter extends BaseAdapter {
		final RecycleActivity a;
		ArrayList items = new ArrayList();

		RecycleAdapter(RecycleActivity a) {
			this.a = a;
		}

		void setArrayList(ArrayList list) {
			// A null list becomes an empty one, so getCount never sees null.
			items = list != null ? list : new ArrayList();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions give null instead of throwing.
			return position >= 0 && position < items.size() ? items.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, so ids change whenever the list changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Uses the platform's multiple-choice row, whose root is a CheckedTextView, so the
				// cast below holds.
				convertView = a.getLayoutInflater().inflate(
						android.R.layout.simple_list_item_multiple_choice, parent, false);
			}
			CheckedTextView text = (CheckedTextView) convertView;
			Object item = getItem(position);
			if (item instanceof Person) {
				Person person = (Person) item;
				// Row text is the name, two spaces, then the date text, and the check mark follows
				// the person's selection.
				text.setText(person.getName() + "  " + person.getDateText());
				text.setChecked(person.isSelected());
			}
			return convertView;
		}
	}
}
