/*
 * Groups the stored person records whose trimmed names are equal and lets the user merge the
 * checked records of each name into one. LoadDataTask reads every person off the main thread, then
 * on the main thread fills groups, items and itemsById and calls setupList. On confirm, each group
 * with at least two checked records makes its first checked one mainItem. applyMergeFields copies
 * values into it, and mergeEntities moves linked records, deletes the others and saves it through
 * DaoManager. mainItem is shared by the merge methods, so it must be set before any of them runs,
 * and the list is reloaded afterwards.
 */
package com.dorvevik.mind;
import android.view.View;
import com.dorvevik.mind.utils.StringUtils;


import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.dao.DaoManager;
import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.utils.BirthdayComparator;
import com.dorvevik.mind.utils.NameComparator;
import com.dorvevik.mind.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.concurrent.Executors;

public class ChooseMergeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView, so the window and the
        // inflated views use it.
        int theme = ThemeUtils.getThemeResId(getApplicationContext());
        setTheme(theme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chooseand);
        // initViews must come first because bindListeners attaches to the views it finds. loadData
        // returns at once, and setupList runs only when the task finishes.
        initViews();
        loadData();
        bindListeners();
    }

    ExpandableListView listView;
    CheckBox selectAllCheckBox;
    private Button confirmButton;
    LinearLayout containerLayout;

    public void initViews() {
        containerLayout = (LinearLayout) findViewById(R.id.container);
        listView = (ExpandableListView) findViewById(R.id.expandable_list);
        selectAllCheckBox = (CheckBox) findViewById(R.id.selectall_checkbox);
        confirmButton = (Button) findViewById(R.id.confirm);
    }

    /**
     * A list of ArrayList<Person>, one per shared name. It is null until the first load, which
     * ConfirmClickListener checks for.
     */
    ArrayList groups;

    /**
     * Every record of every group in one list, used by the select-all box.
     */
    ArrayList items;
    /**
     * The same records keyed by getLocalId().
     */
    HashMap itemsById;

    public void loadData() {
        setTitle("整理生日");
        items = new ArrayList<>();
        itemsById = new HashMap<>();
        // Each load runs on a new cached thread pool.
        new LoadDataTask(this).executeOnExecutor(Executors.newCachedThreadPool());
    }

    public void bindListeners() {
        selectAllCheckBox.setOnCheckedChangeListener(new SelectAllListener(this));
        confirmButton.setOnClickListener(new ConfirmClickListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request 1 reloads the groups.
        if (resultCode == RESULT_OK && requestCode == requestss) {
            new LoadDataTask(this).executeOnExecutor(Executors.newCachedThreadPool());
        }
    }

    MergeAdapter adapter;

    public void setupList() {
        adapter = new MergeAdapter(this);
        listView.setAdapter(adapter);
        // All groups open expanded, and GroupClickListener keeps them that way.
        for (int i = 0; i < groups.size(); i++)
            listView.expandGroup(i);
        listView.setOnGroupClickListener(new GroupClickListener(this));
    }

    private final int requestss = 1;

    String pageName = "ChooseMergeActivity";

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end use the same pageName, so each resume is paired with the following
        // pause.
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    // 合并生日
    Person mainItem;

    /**
     * Every person whose local id differs from mainItem's has its memories moved and is then
     * deleted. Moved memories are relinked via setLinkedId() to mainItem's local id as text.
     * mainItem is saved last.
     */
    public void mergeEntities(ArrayList<Person> persons) {
        ArrayList<Person> list = new ArrayList<>();
        for (Person person : persons) {
            // The main record is skipped; every other record is handled in list order.
            if (person.getLocalId() != mainItem.getLocalId()) {
                // A record's linked records are read before deletePerson removes it, and are
                // collected until all deletions are done.
                ArrayList<Person> memories = DaoManager.getInstance().getLinkedPersons(person
                        .getLocalId() + "");
                if (memories != null && memories.size() > 0) {
                    list.addAll(memories);
                }
                DaoManager.getInstance().deletePerson(person, false);
            }
        }
        for (Person memory : list) {
            // Relinking after the loop points every collected record at mainItem, e.g. records
            // linked to persons 7 and 9 all get "3" when mainItem's local id is 3.
            memory.setLinkedId(mainItem.getLocalId() + "");
            DaoManager.getInstance().save(memory, true, false);
        }
        // mainItem is saved last, so the values applyMergeFields put on it are stored.
        DaoManager.getInstance().save(mainItem, true, false);
    }

    // 合并字段
    public void applyMergeFields(ArrayList<Person> persons) {
        // These only set values on mainItem and save nothing; mergeEntities must run after them to
        // store the result.
        mergeTime(persons);
        mergeOwner(persons);
        mergeStatus(persons);
        mergeDate(persons);
        mergeLevel(persons);
        mergeCategory(persons);
        mergeRemark(persons);
    }

    /**
     * Takes the creation time from the first person in NameComparator order. Persons the comparator treats as
     * equal collapse to the first one added.
     */
    public void mergeTime(ArrayList<Person> members) {
        TreeSet<Person> sortedDates = new TreeSet<Person>(
                new NameComparator());
        for (Person memorial : members)
            sortedDates.add(memorial);
        Iterator<Person> iterator = sortedDates.iterator();
        if (iterator.hasNext()) {
            Person earliestItem = iterator.next();
            mainItem.setCreateTime(earliestItem.getCreateTime());
        }
    }

    public void mergeOwner(ArrayList<Person> persons) {
        // persons must not be empty. When called from ConfirmClickListener, persons.get(0) is
        // mainItem itself, so its own owner is kept.
        mainItem.setOwner(persons.get(0).getOwner());
    }

    public void mergeStatus(ArrayList<Person> persons) {
        // Any 0 wins and stops the scan; otherwise any 1 gives 1; otherwise the result is -1. E.g.
        // [1, 2, 0] gives 0, [2, 1] gives 1 and [2, 3] gives -1.
        int status = -1;
        for (Person person : persons) {
            if (person.getStatus() == 1) {
                status = 1;
                continue;
            }
            if (person.getStatus() == 0) {
                status = 0;
                break;
            }
        }
        mainItem.setStatus(status);
    }

    /**
     * Only persons with a birthday are compared. If there are none, mainItem's date is left
     * unchanged.
     */
    public void mergeDate(ArrayList<Person> members) {
        TreeSet<Person> sortedDates = new TreeSet<Person>(
                new BirthdayComparator());
        for (Person memorial : members) {
            if (memorial.hasBirthday())
                sortedDates.add(memorial);
        }
        // The first element in BirthdayComparator order supplies the birthday. Records the
        // comparator rates equal collapse to the first one added.
        Iterator<Person> iterator = sortedDates.iterator();
        if (iterator.hasNext()) {
            Person earliestItem = iterator.next();
            mainItem.setBirthday(earliestItem.getBirthday());
        }
    }

    public void mergeLevel(ArrayList<Person> persons) {
        // As in mergeOwner, the first person decides; mergeCategory below works the same way.
        mainItem.setLevel(persons.get(0).getLevel());
    }

    public void mergeCategory(ArrayList<Person> persons) {
        mainItem.setCategory(persons.get(0).getCategory());
    }

    // 取最长的备注
    public void mergeRemark(ArrayList<Person> persons) {
        // A missing remark counts as empty. On equal lengths the earlier remark is kept, e.g. "ab",
        // "xyz", "abc" gives "xyz".
        String remark = "";
        for (Person person : persons) {
            remark = person.getRemarkOrEmpty().length() > remark.length() ? person.getRemarkOrEmpty() : remark;
        }
        mainItem.setRemark(remark);
    }

    /** Finds the records that share a name, off the main thread: each such name is a group. */
    static class LoadDataTask extends android.os.AsyncTask<Void, Void, ArrayList> {
        final ChooseMergeActivity a;

        LoadDataTask(ChooseMergeActivity a) {
            this.a = a;
        }

        @Override
        protected ArrayList doInBackground(Void... params) {
            // A LinkedHashMap keeps names in the order in which getAllPersons first returns them,
            // which fixes the group order on screen.
            java.util.LinkedHashMap<String, ArrayList<Person>> byName = new java.util.LinkedHashMap<>();
            for (Person p : DaoManager.getInstance().getAllPersons()) {
                // Names are trimmed, so "Ann" and "Ann " share a group. A record with a null or
                // blank name joins no group.
                String name = p.getName() == null ? "" : p.getName().trim();
                if (name.length() == 0) {
                    continue;
                }
                if (!byName.containsKey(name)) {
                    byName.put(name, new ArrayList<Person>());
                }
                byName.get(name).add(p);
            }
            ArrayList<ArrayList<Person>> result = new ArrayList<>();
            for (ArrayList<Person> same : byName.values()) {
                // A name held by a single record is not a duplicate and is dropped.
                if (same.size() > 1) {
                    result.add(same);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(ArrayList result) {
            // A closing activity gets no update.
            if (a.isFinishing()) {
                return;
            }
            a.groups = result;
            a.items.clear();
            a.itemsById.clear();
            for (Object group : result) {
                for (Person p : (ArrayList<Person>) group) {
                    // Every record starts checked, so confirming at once merges all records of
                    // each group.
                    p.setChecked(true);
                    a.items.add(p);
                    a.itemsById.put(p.getLocalId(), p);
                }
            }
            // With no groups the toast shows, and setupList still runs, so an earlier list is
            // replaced by an empty one.
            if (result.isEmpty()) {
                a.showShortToast("没有需要整理的生日");
            }
            a.setupList();
        }
    }

    /** The groups of records that share a name; each record has a check box. */
    static class MergeAdapter extends android.widget.BaseExpandableListAdapter {
        final ChooseMergeActivity a;

        MergeAdapter(ChooseMergeActivity a) {
            this.a = a;
        }

        ArrayList<Person> group(int position) {
            return (ArrayList<Person>) a.groups.get(position);
        }

        @Override
        public int getGroupCount() {
            return a.groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return group(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return group(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return group(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids are local ids, which hasStableIds promises stay tied to the same record.
            return group(groupPosition).get(childPosition).getLocalId();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, android.view.ViewGroup parent) {
            if (convertView == null) {
                convertView = a.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
            }
            ArrayList<Person> same = group(groupPosition);
            ((android.widget.TextView) convertView).setText(same.get(0).getName() + "（" + same.size() + "条）");
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                android.view.ViewGroup parent) {
            if (convertView == null) {
                convertView = a.getLayoutInflater().inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
            }
            final Person p = group(groupPosition).get(childPosition);
            final android.widget.CheckedTextView text = (android.widget.CheckedTextView) convertView;
            // The row shows the birthday text, followed by two spaces and the remark when there is
            // one.
            text.setText(p.getBirthdayText() + (StringUtils.isEmpty(p.getRemark()) ? "" : "  " + p.getRemark()));
            text.setChecked(p.isChecked());
            // The listener is set on every bind because rows are reused. It flips the record's own
            // flag, so the choice survives scrolling and select-all.
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    p.setChecked(!p.isChecked());
                    text.setChecked(p.isChecked());
                }
            });
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /** The names stay open: a click on one does nothing. */
    static class GroupClickListener implements ExpandableListView.OnGroupClickListener {
        final ChooseMergeActivity a;

        GroupClickListener(ChooseMergeActivity a) {
            this.a = a;
        }

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // Returning true consumes the click, so groups never collapse.
            return true;
        }
    }

    static class SelectAllListener implements android.widget.CompoundButton.OnCheckedChangeListener {
        final ChooseMergeActivity a;

        SelectAllListener(ChooseMergeActivity a) {
            this.a = a;
        }

        @Override
        public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
            // Walks the flat items list, which holds every record of every group.
            for (Object p : a.items) {
                ((Person) p).setChecked(isChecked);
            }
            // The adapter is null until the first load finishes.
            if (a.adapter != null) {
                a.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Merges the checked records of each name into its first checked one (fields from all of
     * them, memories moved over, the rest deleted), then lists what is left.
     */
    static class ConfirmClickListener implements View.OnClickListener {
        final ChooseMergeActivity a;

        ConfirmClickListener(ChooseMergeActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            if (a.groups == null) {
                return;
            }
            int merged = 0;
            for (Object group : a.groups) {
                ArrayList<Person> chosen = new ArrayList<>();
                for (Person p : (ArrayList<Person>) group) {
                    if (p.isChecked()) {
                        chosen.add(p);
                    }
                }
                // A group with fewer than two checked records has nothing to merge and is skipped.
                if (chosen.size() < 2) {
                    continue;
                }
                // The first checked record in group order survives. E.g. with records A, B and C,
                // and only B and C checked, B is kept, C is deleted and A is untouched.
                a.mainItem = chosen.get(0);
                a.applyMergeFields(chosen);
                a.mergeEntities(chosen);
                merged++;
            }
            if (merged == 0) {
                a.showShortToast("请在同一个名字下至少选择两条生日");
                return;
            }
            a.showShortToast("已整理" + merged + "组生日");
            // The screen stays open. The reload shows names that still have several records, such
            // as A and B above.
            a.setResult(RESULT_OK);
            new LoadDataTask(a).executeOnExecutor(Executors.newCachedThreadPool());
        }
    }
}
