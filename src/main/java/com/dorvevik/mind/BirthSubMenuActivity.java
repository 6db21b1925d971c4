/*
 * Lets the user pick how the birthday list is sorted. loadSortMenu builds one heading with seven
 * choices, each identified by a negative id, and keeps every heading expanded. The choice stored
 * in PrefUtils marks the current row with an arrow; clicking a row goes through chooseSort, which
 * logs the choice, stores it and returns its id in the "sortType" extra with RESULT_OK.
 */
package com.dorvevik.mind;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ExpandableListView;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.entity.BirthSortItem;
import com.dorvevik.mind.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;

public class BirthSubMenuActivity extends BaseActivity {
    private ExpandableListView listView;

    /**
     * The arrow drawn at the end of the current choice's title.
     */
    Drawable arrowIcon;

    SortMenuAdapter adapter;
    
    /**
     * Heading titles, indexed like the outer list passed to the adapter.
     */
    ArrayList<String> groupTitles = new ArrayList<String>();
    
    /**
     * Id of the current choice; -8 is the "默认" row until the stored value is read.
     */
    long sortType = -8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.birth_sort_menu);
        setTitle("排序类型");

        listView = (ExpandableListView) findViewById(R.id.list_view);

        arrowIcon = getResources().getDrawable(R.drawable.goto_icon_1);
        // setCompoundDrawables draws nothing without bounds, so they are set once here from the
        // drawable's minimum size.
        arrowIcon.setBounds(0, 0, arrowIcon.getMinimumWidth(), arrowIcon.getMinimumHeight());
        
        // If the stored id matches no row, no row gets the arrow.
        sortType = PrefUtils.getPrefs(this).getSortType();

        loadSortMenu();
    }

    private void loadSortMenu() {
        List<List<BirthSortItem>> childList = new ArrayList<List<BirthSortItem>>();

        ArrayList<BirthSortItem> sortList = new ArrayList<BirthSortItem>();

        // 默认
        BirthSortItem defaultItem = new BirthSortItem();
        // Ids must stay distinct: the adapter uses them as stable child ids and trackSortEvent
        // maps them to event labels.
        defaultItem.setId(-8L);
        defaultItem.setTitle("默认");
        defaultItem.setSubtitle("全部生日");
        sortList.add(defaultItem);

        // 星座
        BirthSortItem constellationItem = new BirthSortItem();
        constellationItem.setTitle("星座");
        constellationItem.setSubtitle("全部生日");
        constellationItem.setId(-5L);
        sortList.add(constellationItem);

        // 生肖

        BirthSortItem animalItem = new BirthSortItem();
        animalItem.setTitle("生肖");
        animalItem.setSubtitle("全部生日");
        animalItem.setId(-6L);
        sortList.add(animalItem);

        // 姓名
        BirthSortItem nameItem = new BirthSortItem();
        nameItem.setId(-10L);
        nameItem.setTitle("姓名");
        nameItem.setSubtitle("全部生日");
        sortList.add(nameItem);

        // 年龄
        BirthSortItem ageItem = new BirthSortItem();
        ageItem.setId(-7L);
        ageItem.setTitle("年龄");
        ageItem.setSubtitle("全部生日");
        sortList.add(ageItem);

        // 月份
        BirthSortItem monthItem = new BirthSortItem();
        monthItem.setId(-9L);
        monthItem.setTitle("月份");
        monthItem.setSubtitle("全部生日");
        sortList.add(monthItem);

        // 按分组
        BirthSortItem groupItem = new BirthSortItem();
        groupItem.setId(-16L);
        groupItem.setTitle("分组");
        groupItem.setSubtitle("全部生日");
        sortList.add(groupItem);

        // A single group; groupTitles gets its title next, at the same index.
        childList.add(sortList);

        groupTitles.add("分类");

        adapter = new SortMenuAdapter(this, childList);
        listView.setAdapter(adapter);

        // All groups are still collapsed here, so the list's count is the group count, 1.
        int groupCount = listView.getCount();

        for (int i = 0; i < groupCount; i++) {
            listView.expandGroup(i);
        }

        // Group clicks are consumed, so the heading cannot be collapsed.
        listView.setOnGroupClickListener(new GroupClickListener(this));
    }
    
    final void trackSortEvent(long type) {
    	// Each id logs its own label under "birth_manage"; an unknown id logs nothing.
    	if (type == -6L) {
    		MobclickAgent.onEvent(this, "birth_manage", "animals");
    	} else if (type == -5L) {
    		MobclickAgent.onEvent(this, "birth_manage", "constellation");
    	} else if (type == -7L) {
    		MobclickAgent.onEvent(this, "birth_manage", "age");
    	} else if (type == -9L) {
    		MobclickAgent.onEvent(this, "birth_manage", "month");
    	} else if (type == -10L) {
    		MobclickAgent.onEvent(this, "birth_manage", "name");
    	} else if (type == -8L) {
    		MobclickAgent.onEvent(this, "birth_manage", "default");
    	} else if (type == -16L) {
    		MobclickAgent.onEvent(this, "birth_manage", "group");
    	}
    }

    /** The sort choices under their headings; the current one carries the arrow. */
    static class SortMenuAdapter extends android.widget.BaseExpandableListAdapter {
        final BirthSubMenuActivity a;
        /**
         * Outer index is the group, inner the choice.
         */
        final List<List<BirthSortItem>> children;

        SortMenuAdapter(BirthSubMenuActivity a, List<List<BirthSortItem>> children) {
            this.a = a;
            this.children = children;
        }

        @Override
        public int getGroupCount() {
            return children.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return children.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return a.groupTitles.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return children.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // The choice's own id, which hasStableIds relies on being unique.
            return children.get(groupPosition).get(childPosition).getId();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public android.view.View getGroupView(int groupPosition, boolean isExpanded, android.view.View convertView,
                android.view.ViewGroup parent) {
            if (convertView == null) {
                convertView = a.getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
            }
            ((android.widget.TextView) convertView).setText(a.groupTitles.get(groupPosition));
            return convertView;
        }

        @Override
        public android.view.View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                android.view.View convertView, android.view.ViewGroup parent) {
            if (convertView == null) {
                convertView = a.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            final BirthSortItem item = children.get(groupPosition).get(childPosition);
            android.widget.TextView title = (android.widget.TextView) convertView.findViewById(android.R.id.text1);
            title.setText(item.getTitle());
            // Only the row whose id equals sortType carries the arrow.
            title.setCompoundDrawables(null, null, item.getId() == a.sortType ? a.arrowIcon : null, null);
            ((android.widget.TextView) convertView.findViewById(android.R.id.text2)).setText(item.getSubtitle());
            // A fresh listener on every bind, so a reused row acts on the item it now shows.
            convertView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    a.chooseSort(item);
                }
            });
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /** Keeps the chosen order and hands it back to the birthday list. */
    final void chooseSort(BirthSortItem item) {
        // sortType is set first so the logged event matches the choice.
        sortType = item.getId();
        trackSortEvent(sortType);
        // Stored so the next opening marks this choice; the caller gets the id in the result.
        PrefUtils.saveSortItem(getApplicationContext(), item);
        setResult(RESULT_OK, new android.content.Intent().putExtra("sortType", sortType));
        finish();
    }

    /** The headings stay open: a click on one is taken and does nothing. */
    static class GroupClickListener implements ExpandableListView.OnGroupClickListener {
        final BirthSubMenuActivity a;

        GroupClickListener(BirthSubMenuActivity a) {
            this.a = a;
        }

        @Override
        public boolean onGroupClick(ExpandableListView parent, android.view.View v, int groupPosition, long id) {
            // Returning true marks the click handled, which stops the group from collapsing.
            return true;
        }
    }
}
