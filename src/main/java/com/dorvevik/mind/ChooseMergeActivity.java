package com.dorvevik.mind;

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

/**
 * Combines several birthday entries into mainItem, taking each field from the selected persons.
 */
public class ChooseMergeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the views created there use it.
        int theme = ThemeUtils.d(getApplicationContext());
        setTheme(theme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chooseand);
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

    ArrayList groups;

    ArrayList items;
    HashMap itemsById;

    public void loadData() {
        setTitle("整理生日");
        items = new ArrayList<>();
        itemsById = new HashMap<>();
        // Loading runs off the main thread. Each call creates its own cached thread pool.
        new LoadDataTask(this).executeOnExecutor(Executors.newCachedThreadPool());
    }

    public void bindListeners() {
        selectAllCheckBox.setOnCheckedChangeListener(new SelectAllListener(this));
        confirmButton.setOnClickListener(new ConfirmClickListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from request 1 reloads the list.
        if (resultCode == RESULT_OK && requestCode == requestss) {
            new LoadDataTask(this).executeOnExecutor(Executors.newCachedThreadPool());
        }
    }

    MergeAdapter adapter;

    /**
     * groups must already be filled. Every group starts expanded.
     */
    public void setupList() {
        adapter = new MergeAdapter(this);
        listView.setAdapter(adapter);
        for (int i = 0; i < groups.size(); i++)
            listView.expandGroup(i);
        listView.setOnGroupClickListener(new GroupClickListener(this));
    }

    private final int requestss = 1;

    String pageName = "ChooseMergeActivity";

    @Override
    public void onResume() {
        super.onResume();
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
     * Every person whose am() differs from mainItem's has its memories moved and is then deleted.
     * Moved memories are relinked via j() to mainItem's am() as text. mainItem is saved last.
     */
    public void mergeEntities(ArrayList<Person> persons) {
        ArrayList<Person> list = new ArrayList<>();
        for (Person person : persons) {
            if (person.am() != mainItem.am()) {
                ArrayList<Person> memories = DaoManager.a().d(person
                        .am() + "");
                if (memories != null && memories.size() > 0) {
                    list.addAll(memories);
                }
                DaoManager.a().c(person, false);
            }
        }
        for (Person memory : list) {
            memory.j(mainItem.am() + "");
            DaoManager.a().a(memory, true, false);
        }
        DaoManager.a().a(mainItem, true, false);
    }

    // 合并字段
    public void applyMergeFields(ArrayList<Person> persons) {
        // persons must be non-empty, because mergeOwner, mergeLevel and mergeCategory read index
        // 0.
        mergeTime(persons);
        mergeOwner(persons);
        mergeStatus(persons);
        mergeDate(persons);
        mergeLevel(persons);
        mergeCategory(persons);
        mergeRemark(persons);
    }

    /**
     * Takes Z() from the first person in NameComparator order. Persons the comparator treats as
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
            mainItem.k(earliestItem.Z());
        }
    }

    public void mergeOwner(ArrayList<Person> persons) {
        mainItem.o(persons.get(0).af());
    }

    /**
     * A 0 wins as soon as it appears. A 1 is kept only if no 0 follows, and -1 means neither was
     * seen. E.g. [1, 2, 0] gives 0, [2, 1] gives 1, and [] gives -1.
     */
    public void mergeStatus(ArrayList<Person> persons) {
        int status = -1;
        for (Person person : persons) {
            if (person.aa() == 1) {
                status = 1;
                continue;
            }
            if (person.aa() == 0) {
                status = 0;
                break;
            }
        }
        mainItem.m(status);
    }

    /**
     * Only persons whose e() is true are compared. If there are none, mainItem's date is left
     * unchanged.
     */
    public void mergeDate(ArrayList<Person> members) {
        TreeSet<Person> sortedDates = new TreeSet<Person>(
                new BirthdayComparator());
        for (Person memorial : members) {
            if (memorial.e())
                sortedDates.add(memorial);
        }
        Iterator<Person> iterator = sortedDates.iterator();
        if (iterator.hasNext()) {
            Person earliestItem = iterator.next();
            mainItem.b(earliestItem.W());
        }
    }

    public void mergeLevel(ArrayList<Person> persons) {
        mainItem.p(persons.get(0).ag());
    }

    public void mergeCategory(ArrayList<Person> persons) {
        mainItem.n(persons.get(0).aj());
    }

    // 取最长的备注
    public void mergeRemark(ArrayList<Person> persons) {
        // Each ak() must be non-null. On equal lengths the earlier remark is kept, e.g. "ab",
        // "xyz", "abc" gives "xyz".
        String remark = "";
        for (Person person : persons) {
            remark = person.ak().length() > remark.length() ? person.ak() : remark;
        }
        mainItem.r(remark);
    }

}
