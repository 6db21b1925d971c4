/*
 * Lets the user pick which stored people belong to a group, or in single mode pick one person to
 * hand back. onResume starts LoadGroupMembersTask once. The task's onPostExecute fills persons,
 * the letter sections and memberMap, copies the group's member ids into originalIds and memberIds,
 * and only then attaches GroupMemberAdapter. Row taps toggle ids in memberIds, or in single mode
 * return the tapped Person at once. The confirm item diffs memberIds against originalIds and
 * writes the changes through DaoManager; back and home leave without writing and send an update
 * broadcast.
 */
package com.dorvevik.mind;
import com.dorvevik.mind.view.MyGroupRightView.OnGroupTouchingLetterChangedListener;


import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.dao.DaoManager;
import com.dorvevik.mind.entity.BirthSortItem;
import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.ThemeUtils;
import com.dorvevik.mind.view.MyGroupRightView;

import java.util.ArrayList;
import java.util.HashMap;

public class ChoseGroupMememberActivity extends BaseActivity {
	
	ArrayList selectedMembers;
	long groupId;
	ListView listView;
	GroupMemberAdapter adapter;
	/**
	 * The group's member ids as loaded; saveSelection diffs memberIds against it, so the two must
	 * stay separate lists.
	 */
	ArrayList originalIds;
	Handler handler;
	/**
	 * Maps an uppercase index letter to the position of the first person under that letter. It is
	 * empty until loading ends, so touching the letter index before then does nothing.
	 */
	HashMap memberMap;
	private MyGroupRightView letterIndexView;
	private WindowManager windowManager;
	TextView floatingLetter;
	/**
	 * One slot per person. Only the first row of each letter holds that letter and the rest are
	 * null, so getView prefixes the letter once per group.
	 */
	String[] sections;
	private BirthSortItem group;
	String pageName="ChoseGroupMememberActivity";
	ArrayList memberIds=new ArrayList();
	boolean isNewGroup=false;
	boolean singleMode=false;
	private boolean openPreview=false;
	private boolean membersRequested=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			// The theme has to be set before super.onCreate and setContentView so that the
			// inflated views take it.
			setTheme(ThemeUtils.getThemeId(this.getApplicationContext()));
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_chose_group_membere);
			setTitle("选择生日");
			initFloatingView();
			
			singleMode=getIntent().getBooleanExtra("SingleMode", false);
			openPreview=getIntent().getBooleanExtra("toPreview", false);
			handler=new Handler();
			letterIndexView = (MyGroupRightView) findViewById(R.id.monthindexview);
			letterIndexView.setVisibility(View.VISIBLE);
			
			memberMap=new HashMap();
			letterIndexView.setOnTouchingLetterChangedListener(new OnGroupTouchingLetterChangedListener() {

				@Override
				public void onTouchingLetterChanged(final String s) {
					if(memberMap!=null){
						Integer integer = (Integer) memberMap.get(s);
						if (integer != null) {
							listView.setSelection(integer);
						}
					}
				}
			});
			
			// The adapter is only created here; the list stays empty until onPostExecute attaches
			// it.
			adapter=new GroupMemberAdapter(this);
			originalIds=new ArrayList();
	}
	
	
	
	
	 /**
	  * Removes the letter view that initFloatingView added to the window manager in onCreate, so
	  * the added view is taken away with the screen.
	  */
	 @Override
     protected void onDestroy() {
             super.onDestroy();
                     windowManager.removeView(floatingLetter);
     }

    @Override
	protected void onResume() {
			super.onResume();
			// The intent extras are read again on each resume, but only the first resume starts a
			// load. Later resumes keep the loaded lists and the current selection.
			listView=(ListView) findViewById(R.id.groupcell_listview);
            Intent intent=getIntent();
            groupId=intent.getLongExtra("groupId", -1);	
            group=(BirthSortItem) intent.getSerializableExtra("group");
            isNewGroup=intent.getBooleanExtra("newGroup",false);

            // Members are loaded once, on the first resume. groupId is -1 when the extra is absent.
            if (!membersRequested) {
                membersRequested = true;
                new LoadGroupMembersTask(this).execute(Long.valueOf(groupId));
            }
			MobclickAgent.onPageStart(pageName);
	}
	
    
    public String getMemberName(Person p) {
            return p.getSortName();
    }
	
	
	 private void initFloatingView() {
             LayoutInflater inflater = LayoutInflater.from(ChoseGroupMememberActivity.this);
             floatingLetter = (TextView) inflater.inflate(R.layout.floating_alphabet, null);
             floatingLetter.setVisibility(View.INVISIBLE);
             // The view starts invisible and is added directly to the window manager rather than
             // to the layout; onDestroy removes it.
             LayoutParams params = new WindowManager.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 2, 24, PixelFormat.TRANSLUCENT);
             windowManager = (WindowManager) getSystemService("window");
             windowManager.addView(floatingLetter, params);
     }
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
			switch(item.getItemId()){
			// Id 0 is the confirm item, which onCreateOptionsMenu adds only outside single mode.
			case 0:
				saveSelection();
			    break;
			case android.R.id.home:
			    finishWithBroadcast();
			    break;
			}
			return super.onOptionsItemSelected(item);
	}
	
	 @Override
     public boolean onCreateOptionsMenu(Menu menu) {
	     if (singleMode == false)
	             menu.add(0, 0, 0, "确定").setIcon(R.drawable.navi_btn_ok).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	     return super.onCreateOptionsMenu(menu);
	 }
	
	private void saveSelection() {
			ArrayList beAdd=new ArrayList();
			ArrayList beDelete=new ArrayList();
			// Example: originalIds [1, 2] and memberIds [2, 3] give beDelete [1] and beAdd [3],
			// and the unchanged 2 is not written. Each contains call is a linear scan.
			for(Long id:(ArrayList<Long>) originalIds){
				if(!memberIds.contains(id)){
					beDelete.add(id);
				}
			}
			for(Long id:(ArrayList<Long>) memberIds){
				if(!originalIds.contains(id)){
					beAdd.add(id);
				}
			}
			
		    // The diff is written before the result is set; RESULT_OK is set only on this confirm
		    // path.
		    DaoManager.getInstance().updateGroupMembers(beAdd, beDelete, groupId);
			
			setResult(RESULT_OK);
			if (openPreview) {
			        openPreview();
			}
			finish();
	}
	
	@Override
	public void onPause() {
			super.onPause();
			MobclickAgent.onPageEnd(pageName);
	}
	
	/**
	 * Back and home both end here. Nothing is written, but the broadcast still goes out, and the
	 * preview opens when toPreview was set.
	 */
	private void finishWithBroadcast() {
	        sendBroadcast(new Intent("com.octinn.person.update"));
        if (openPreview) {
                openPreview();
        }
        finish();
	}
	
	private void openPreview () {
	        Intent intent=new Intent();
            intent.setClass(this, GroupPreviewActivity.class);
            intent.putExtra("data", group);
            startActivity(intent);
            overridePendingTransition(AppUtils.getEnterAnimation(this), AppUtils.getExitAnimation(this));
	}
	
	@Override
	public void onBackPressed() {
	        finishWithBroadcast();
	}

	/** Every record by name, for picking the group's members. */
	ArrayList<Person> persons = new ArrayList<Person>();

	/** The records with a check box for membership; in single mode a tap hands the record back. */
	static class GroupMemberAdapter extends android.widget.BaseAdapter {
		final ChoseGroupMememberActivity a;

		GroupMemberAdapter(ChoseGroupMememberActivity a) {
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
			return a.persons.get(position).getLocalId();
		}

		@Override
		public View getView(int position, View convertView, android.view.ViewGroup parent) {
			if (convertView == null) {
				// In single mode the row is a plain text row, which is not Checkable, so no check
				// mark is set. The multiple-choice row carries the check mark.
				convertView = a.getLayoutInflater().inflate(a.singleMode ? android.R.layout.simple_list_item_1
						: android.R.layout.simple_list_item_multiple_choice, parent, false);
			}
			final Person p = a.persons.get(position);
			// Boxed as Long so that memberIds.remove(id) below calls remove(Object) and not
			// remove(int index).
			final Long id = Long.valueOf(p.getLocalId());
			final TextView text = (TextView) convertView;
			String section = a.sections == null ? null : a.sections[position];
			text.setText((section == null ? "" : section + "  ") + a.getMemberName(p) + "  " + p.getBirthdayText());
			if (text instanceof android.widget.Checkable) {
				((android.widget.Checkable) text).setChecked(a.memberIds.contains(id));
			}
			text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (a.singleMode) {
						a.setResult(RESULT_OK, new Intent().putExtra("data", p));
						a.finish();
						return;
					}
					// remove returns false when the id was absent, so one tap toggles: an absent
					// id is added and a present one is removed.
					if (!a.memberIds.remove(id)) {
						a.memberIds.add(id);
					}
					((android.widget.Checkable) text).setChecked(a.memberIds.contains(id));
				}
			});
			return convertView;
		}
	}

	/** Reads the records and the group's current members off the main thread. */
	static class LoadGroupMembersTask extends android.os.AsyncTask<Long, Void, ArrayList<Long>> {
		final ChoseGroupMememberActivity a;
		ArrayList<Person> loaded;

		LoadGroupMembersTask(ChoseGroupMememberActivity a) {
			this.a = a;
		}

		@Override
		protected ArrayList<Long> doInBackground(Long... params) {
			DaoManager dao = DaoManager.getInstance();
			loaded = dao.getAllPersons();
			java.util.Collections.sort(loaded, new java.util.Comparator<Person>() {
				@Override
				public int compare(Person p1, Person p2) {
					// String.valueOf turns a null sort name into the text null, so the comparison
					// does not throw.
					return String.valueOf(p1.getSortName()).compareToIgnoreCase(String.valueOf(p2.getSortName()));
				}
			});
			// Runs on the background thread after the person load; the ids reach onPostExecute as
			// its argument.
			return dao.getGroupMemberIds(params[0]);
		}

		@Override
		protected void onPostExecute(ArrayList<Long> ids) {
			// The lists are not touched once the screen is finishing.
			if (a.isFinishing()) {
				return;
			}
			a.persons = loaded;
			// Two separate copies, so that toggling memberIds leaves originalIds as loaded for
			// saveSelection's diff.
			a.originalIds = new ArrayList(ids);
			a.memberIds = new ArrayList(ids);
			a.sections = new String[loaded.size()];
			a.memberMap.clear();
			for (int i = 0; i < loaded.size(); i++) {
				String letter = com.dorvevik.mind.utils.PinyinUtils.getFirstLetter(
						com.dorvevik.mind.utils.PinyinUtils.toPinyin(loaded.get(i).getSortName())).toUpperCase();
				// Only the first person for each letter is recorded. Example: letters A, B, B give
				// memberMap {A=0, B=1} and sections [A, B, null].
				if (!a.memberMap.containsKey(letter)) {
					a.memberMap.put(letter, i);
					a.sections[i] = letter;
				}
			}
			// The adapter is attached last, so getView only runs once persons and sections are in
			// place.
			a.listView.setAdapter(a.adapter);
		}
	}
}
