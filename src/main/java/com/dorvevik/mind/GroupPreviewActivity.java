/*
 * Shows the members of one group, passed in as the "data" extra, sorted by days left, and offers a
 * manage menu to rename, delete, edit members or share birthdays. Members are read from DaoManager
 * on a background AsyncTask and swapped into the list when it finishes; returning from member
 * editing reloads them. Groups with id -3 get no menu, and -4 gets only a share action plus a
 * visible share button. Rename and delete set RESULT_OK for the caller.
 */
package com.dorvevik.mind;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dorvevik.mind.entity.BirthSortItem;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.DialogUtils;
import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.utils.ThemeUtils;

import java.util.ArrayList;

public class GroupPreviewActivity extends BaseActivity {
	
	private ListView groupList;
	GroupMemberAdapter memberAdapter;
	BirthSortItem group;
	LinearLayout bottomBar;
	boolean canEdit;
	
	Typeface customFont;
	boolean fontBold;
	
	/**
	 * Replaced wholesale by LoadGroupTask and read by the adapter and the share text.
	 */
	ArrayList members = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(ThemeUtils.getThemeId(getApplicationContext()));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_preview);
		
		groupList = (ListView) findViewById(R.id.group_list);
		bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
		
		// An empty header 30 dp tall gives the list a top gap.
		View v = new View(this);
		v.setMinimumHeight(AppUtils.dip2px(getApplicationContext(), 30));
		groupList.addHeaderView(v);
		
		memberAdapter = new GroupMemberAdapter(this);
		groupList.setAdapter(memberAdapter);
		
		group = (BirthSortItem) getIntent().getSerializableExtra("data");
		if (group != null) {
			setTitle(group.getName());
			
			// canEdit later decides whether the bottom bar appears for an empty group.
			canEdit = PrefUtils.isEditable(MyApplication.getInstance().getApplicationContext());
			customFont = MyApplication.getInstance().getAvantGardeFont();
			fontBold = PrefUtils.isFontBold(MyApplication.getInstance().getApplicationContext());
			
			Button shareButton = (Button) findViewById(R.id.share_button);
			shareButton.setVisibility(group.getId() == -4 ? View.VISIBLE : View.GONE);
			
			if (group == null) {
				finish();
			} else {
				new LoadGroupTask(this).execute();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == RESULT_OK && requestCode == 0) {
			onResume();
		}
		
		if (requestCode == 1) {
			new LoadGroupTask(this).execute();
		}
	}
	
	public void showDeleteDialog() {
		DialogUtils.showConfirmDialog(this, "确定要删除此分组吗？", "删除", new DeleteConfirmListener(this));
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (group != null) {
			// Id -3 gets no menu, -4 only the share action with id 1; other groups get the manage
			// item with id 0.
			if (group.getId() == -3 || group.getId() == -4) {
				if (group.getId() == -4) {
					MenuItem shareItem = menu.add(0, 1, 0, "").setIcon(R.drawable.share_icon);
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				}
			} else {
				menu.add(0, 0, 0, "管理")
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			}
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	@Instrumented
	public boolean onOptionsItemSelected(MenuItem item) {
		VdsAgent.onOptionsItemSelected(this, item);
		if (item.getItemId() == 0) {
			showManageDialog();
		} else if (item.getItemId() == 1) {
			// The share action reuses the manage menu's share case, with no dialog.
			new ManageMenuListener(this).onClick(null, 3);
		}
		
		boolean handled = super.onOptionsItemSelected(item);
		VdsAgent.handleClickResult(new Boolean(handled));
		return handled;
	}
	
	private void showManageDialog() {
		DialogUtils.showListDialog(this, "管理", new String[]{"修改分组名称", "删除分组", "分组成员管理", "分享生日"}, new ManageMenuListener(this));
	}

	public void updateTitle(String title) {
		setTitle(title);
	}

	public void showRenameDialog() {
		View dialogView = getLayoutInflater().inflate(R.layout.dialog_edit, null);
		EditText editText = (EditText) dialogView.findViewById(R.id.dialog_edit_text);
		// Names are capped at six characters; the cursor starts at the end of the current name.
		InputFilter[] inputFilters = {new InputFilter.LengthFilter(6)};					
		editText.setFilters(inputFilters);
		editText.setText(group.getName());
		editText.setSelection(group.getName().length());
		DialogUtils.showCustomDialog(this, "修改分组名称", dialogView, "修改", new RenameListener(this, editText));
	}

	/** The group's records: name, birthday and how many days are left. */
	static class GroupMemberAdapter extends android.widget.BaseAdapter {
		final GroupPreviewActivity a;

		GroupMemberAdapter(GroupPreviewActivity a) {
			this.a = a;
		}

		@Override
		public int getCount() {
			return a.members.size();
		}

		@Override
		public Object getItem(int position) {
			return a.members.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, android.view.ViewGroup parent) {
			if (convertView == null) {
				convertView = a.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
			}
			com.dorvevik.mind.entity.Person p = (com.dorvevik.mind.entity.Person) a.members.get(position);
			android.widget.TextView name = (android.widget.TextView) convertView.findViewById(android.R.id.text1);
			name.setText(p.getName());
			if (a.customFont != null) {
				name.setTypeface(a.customFont, a.fontBold ? Typeface.BOLD : Typeface.NORMAL);
			}
			int days = p.getDaysLeft();
			((android.widget.TextView) convertView.findViewById(android.R.id.text2))
					.setText(p.getBirthdayText() + "  " + (days == 0 ? "今天" : days + "天后"));
			return convertView;
		}
	}

	/** Reads the group's records off the main thread, soonest birthday first. */
	static class LoadGroupTask extends android.os.AsyncTask<Void, Void, ArrayList> {
		final GroupPreviewActivity a;

		LoadGroupTask(GroupPreviewActivity a) {
			this.a = a;
		}

		@Override
		protected ArrayList doInBackground(Void... params) {
			com.dorvevik.mind.dao.DaoManager dao = com.dorvevik.mind.dao.DaoManager.getInstance();
			ArrayList<com.dorvevik.mind.entity.Person> list = new ArrayList<>();
			for (Long id : dao.getGroupMemberIds(a.group.getId())) {
				com.dorvevik.mind.entity.Person p = dao.getPersonById(id);
				if (p != null) {
					list.add(p);
				}
			}
			java.util.Collections.sort(list, new java.util.Comparator<com.dorvevik.mind.entity.Person>() {
				@Override
				public int compare(com.dorvevik.mind.entity.Person p1, com.dorvevik.mind.entity.Person p2) {
					// Ascending by days left, so the nearest birthday comes first.
					return p1.getDaysLeft() - p2.getDaysLeft();
				}
			});
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList result) {
			a.members = result;
			a.memberAdapter.notifyDataSetChanged();
			// The bottom bar appears only for an empty group that the user may edit.
			a.bottomBar.setVisibility(result.isEmpty() && a.canEdit ? View.VISIBLE : View.GONE);
		}
	}

	/** The manage menu: rename, delete, members, share. */
	static class ManageMenuListener implements android.content.DialogInterface.OnClickListener {
		final GroupPreviewActivity a;

		ManageMenuListener(GroupPreviewActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(android.content.DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				a.showRenameDialog();
				break;
			case 1:
				a.showDeleteDialog();
				break;
			case 2:
				// Opens member editing with request code 1, which onActivityResult answers by
				// reloading whatever the result.
				a.startActivityForResult(new Intent(a, ChoseGroupMememberActivity.class).putExtra("groupId", a.group.getId())
						.putExtra("group", a.group), 1);
				break;
			case 3:
				// Builds the group name and a heading, then one line per member with name and
				// birthday text, in list order.
				StringBuilder text = new StringBuilder(a.group.getName()).append("的生日：");
				for (Object o : a.members) {
					com.dorvevik.mind.entity.Person p = (com.dorvevik.mind.entity.Person) o;
					text.append("\n").append(p.getName()).append(" ").append(p.getBirthdayText());
				}
				Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text.toString());
				a.startActivity(Intent.createChooser(send, "分享生日"));
				break;
			}
		}
	}

	/** Deleting a group takes its records out of it; the records themselves stay. */
	static class DeleteConfirmListener implements android.content.DialogInterface.OnClickListener {
		final GroupPreviewActivity a;

		DeleteConfirmListener(GroupPreviewActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(android.content.DialogInterface dialog, int which) {
			com.dorvevik.mind.dao.DaoManager.getInstance().deleteGroup(a.group.getId());
			a.setResult(RESULT_OK);
			a.finish();
		}
	}

	static class RenameListener implements android.content.DialogInterface.OnClickListener {
		final GroupPreviewActivity a;
		final EditText input;

		RenameListener(GroupPreviewActivity a, EditText input) {
			this.a = a;
			this.input = input;
		}

		@Override
		public void onClick(android.content.DialogInterface dialog, int which) {
			// Trimmed first, so an all-space name is rejected with a toast and nothing is saved.
			String name = input.getText().toString().trim();
			if (name.length() == 0) {
				a.showShortToast("分组名称不能为空");
				return;
			}
			a.group.setName(name);
			// Saves the group object under its existing id through addGroup, after setName above.
			com.dorvevik.mind.dao.DaoManager.getInstance().addGroup(a.group);
			a.updateTitle(name);
			a.setResult(RESULT_OK);
		}
	}
}
