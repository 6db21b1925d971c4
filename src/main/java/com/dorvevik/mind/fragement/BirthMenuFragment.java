/*
 * Builds a side menu with two always-open sections and reports the chosen entry to the hosting
 * activity. The first section holds fixed sort modes, and the second holds birthday groups read
 * from DaoManager. onActivityCreated restores the last choice from PrefUtils into currentId, tells
 * the host, then builds the list. Each tap saves the entry, tells the host and moves the cake
 * icon. A long press on a user group opens a popup whose actions either open the member chooser
 * or, after confirmation, empty the group and rebuild the list through populateList. onAttach
 * requires the host to implement OnGroupItemClickListener, and the lifecycle callbacks forward to
 * VdsAgent.
 */
package com.dorvevik.mind.fragement;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dorvevik.mind.R;
import com.dorvevik.mind.dao.DaoManager;
import com.dorvevik.mind.entity.BirthSortItem;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.PrefUtils;

import java.util.ArrayList;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.widget.BaseExpandableListAdapter;
import com.dorvevik.mind.ChoseGroupMememberActivity;
import com.dorvevik.mind.GroupActivity;
import com.dorvevik.mind.utils.DialogUtils;

@Instrumented
public class BirthMenuFragment extends Fragment {

    View rootView;
    BirthMenuAdapter adapter;
    EditText searchEdit;
    private ExpandableListView listView;
    OnGroupItemClickListener listener;
    Drawable defaultIcon;
    /**
     * Header texts indexed by group position; there must be as many as the lists populateList
     * builds (two), or getGroup and getGroupView index past the end.
     */
    String[] tabTitles = {"按分类", "按分组"};
    /**
     * Id of the entry drawn with the icon. It starts at -8, the id populateList gives the first
     * fixed entry, until onActivityCreated replaces it with the saved item's id.
     */
    long currentId = -8;
    /**
     * Kept in a field so dismissPopup, called from the popup's own listener classes, can close the
     * window they came from.
     */
    private PopupWindow popupWindow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragement_birth_menu, null);
        listView = (ExpandableListView) rootView.findViewById(R.id.listView);
        searchEdit = (EditText) rootView.findViewById(R.id.search_birthday);
        rootView.findViewById(R.id.btn_add_group).setOnClickListener(new AddGroupClickListener(this));
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loaded here rather than in onCreateView because getResources needs the attached
        // activity.
        defaultIcon = getResources().getDrawable(R.drawable.cake_default_icon);
        // setCompoundDrawables in getChildView draws a drawable only within its bounds, so without
        // this the icon would not appear.
        defaultIcon
                .setBounds(0, 0, defaultIcon.getMinimumWidth(), defaultIcon.getMinimumHeight());
        // The saved item is passed to the host before the list is built, so the host shows the
        // same sort the menu marks.
        BirthSortItem selectedItem = PrefUtils.getSortItem(getActivity());
        currentId = selectedItem.getId();
        if (listener != null) {
            listener.onGroupItemClick(selectedItem);
        }
        // Needs listView from onCreateView and defaultIcon from above, so it must come after both.
        populateList();
    }

    /**
     * Rebuilds both sections from scratch and replaces the adapter, so it can be called again
     * after a group changes, as the dissolve dialog does. Every fixed entry has a negative id.
     * Only entries with an id above 0 get the long-press popup in getChildView.
     */
    public void populateList() {
        ArrayList<ArrayList<BirthSortItem>> all = new ArrayList<ArrayList<BirthSortItem>>();

        ArrayList<BirthSortItem> defaultItem = new ArrayList<>();
        BirthSortItem defaultTab = new BirthSortItem();
        // The same id currentId starts with, so on a fresh install this entry is the one marked.
        defaultTab.setId(-8);
        defaultTab.setName("默认");
        defaultItem.add(defaultTab);
        BirthSortItem xingzuoTab = new BirthSortItem();
        xingzuoTab.setName("星座");
        xingzuoTab.setGroupName("全部生日");
        xingzuoTab.setId(-5);
        defaultItem.add(xingzuoTab);
        BirthSortItem shengxiaoTab = new BirthSortItem();
        shengxiaoTab.setName("生肖");
        shengxiaoTab.setGroupName("全部生日");
        shengxiaoTab.setId(-6);
        defaultItem.add(shengxiaoTab);
        BirthSortItem nameTab = new BirthSortItem();
        nameTab.setId(-10);
        nameTab.setName("姓名");
        nameTab.setGroupName("全部生日");
        defaultItem.add(nameTab);
        BirthSortItem ageTab = new BirthSortItem();
        ageTab.setId(-7);
        ageTab.setName("年龄");
        ageTab.setGroupName("全部生日");
        defaultItem.add(ageTab);
        BirthSortItem monthTab = new BirthSortItem();
        monthTab.setId(-9);
        monthTab.setName("月份");
        monthTab.setGroupName("全部生日");
        defaultItem.add(monthTab);
        all.add(defaultItem);

        // 第二组
        ArrayList<BirthSortItem> groupItem = new ArrayList<>();
        // The all-birthdays entry always heads the second section, whatever the database holds.
        groupItem.add(new BirthSortItem(-1, "全部生日", 0));
        // The extra group is listed only when it has at least one birthday; a null or empty result
        // leaves it out.
        ArrayList<BirthSortItem> andriodItem = DaoManager.getInstance().getExtraBirthdays();
        if (andriodItem != null && andriodItem.size() != 0) {
            groupItem.add(DaoManager.getInstance().getExtraGroup());
        }
        // 分组信息
        ArrayList<BirthSortItem> birthGroups = DaoManager.getInstance().getGroups();
        // The default group is added only when at least one user group exists and the default
        // group has a non-zero count. For example, with no user groups it is skipped even if it
        // has members.
        if (birthGroups.size() > 0 && DaoManager.getInstance().getDefaultGroup() != null
                && DaoManager.getInstance().getDefaultGroup().getCount() != 0) {
            groupItem.add(DaoManager.getInstance().getDefaultGroup());
        }
        if (birthGroups != null && birthGroups.size() > 0) {
            groupItem.addAll(birthGroups);
        }
        all.add(groupItem);

        adapter = new BirthMenuAdapter(this, all);
        listView.setAdapter(adapter);
        // Right after setAdapter every section is collapsed, so the visible count is just the two
        // header rows and the loop expands both.
        int groupCnt = listView.getCount();
        for (int i = 0; i < groupCnt; i++) {
            listView.expandGroup(i);
        }

        // Returning true consumes header taps, so the sections expanded above cannot be collapsed.
        listView.setOnGroupClickListener(new GroupClickListener(this));

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement the interface fails here at attach time, with a
            // message naming the activity, instead of later on the first tap.
            listener = (OnGroupItemClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement onGroupItemClickListener");
        }
    }

    /**
     * A new popup is built on each long press. Passing true as the focusable flag, together with a
     * background drawable, lets a touch outside the popup or the back key close it.
     */
    public void showPopup(View anchor, final BirthSortItem group) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.pop_group_edit, null);
        popupWindow = new PopupWindow();
        popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.PopupMenuFade);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        final TextView manage = (TextView) v.findViewById(R.id.manage_group);
        final TextView dissove = (TextView) v.findViewById(R.id.dissolve_group);
        // Both labels carry the group's name so the user sees which group the action targets.
        manage.setText("管理：" + group.getName());
        dissove.setText("解散：" + group.getName());
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // Each listener captures this group, so the actions apply to the row that was
        // long-pressed, not to currentId.
        manage.setOnClickListener(new ManageGroupClickListener(this, group));
        dissove.setOnClickListener(new DissolveGroupClickListener(this, group));
        // The vertical offset is 130 dp converted to pixels and negated, which lifts the popup
        // above the anchor row's bottom; the horizontal offset is a raw 100 px.
        int offY = -AppUtils.dip2px(getActivity(), 130);
        VdsAgent.showAsDropDown(popupWindow, anchor, 100, offY);
    }

    /**
     * Does nothing before the first popup has been created.
     */
    public void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each lifecycle and visibility change is forwarded to VdsAgent so the analytics agent can
        // track this fragment.
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }

    /** Implemented by the host: told the sort mode or group chosen in the menu. */
    public interface OnGroupItemClickListener {
        void onGroupItemClick(BirthSortItem item);
    }

    /** "Add group": the group manager. */
    static class AddGroupClickListener implements View.OnClickListener {
        final BirthMenuFragment fragment;

        AddGroupClickListener(BirthMenuFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(fragment.getActivity(), GroupActivity.class);
            // FLAG_ACTIVITY_NO_USER_ACTION keeps the current activity from getting onUserLeaveHint
            // for this launch.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            fragment.startActivity(intent);
        }
    }

    /**
     * The two groups (sort modes, birthday groups) and their entries; the current one is marked.
     * A tap chooses an entry, which is saved and told to the host; a long press on a user group
     * offers to manage or dissolve it.
     */
    static class BirthMenuAdapter extends BaseExpandableListAdapter {
        final BirthMenuFragment fragment;
        final ArrayList<ArrayList<BirthSortItem>> items;

        BirthMenuAdapter(BirthMenuFragment fragment, ArrayList<ArrayList<BirthSortItem>> items) {
            this.fragment = fragment;
            this.items = items;
        }

        @Override
        public int getGroupCount() {
            return items.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return items.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Returns the header title, not the list of entries; child data is reached only
            // through getChild.
            return fragment.tabTitles[groupPosition];
        }

        @Override
        public BirthSortItem getChild(int groupPosition, int childPosition) {
            return items.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions and hasStableIds is false, so the list does not rely on ids
            // across rebuilds.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A recycled view is reused only if it is a TextView; the platform simple_list_item_1
            // layout has a TextView as its root, which makes the cast valid.
            TextView view = convertView instanceof TextView ? (TextView) convertView
                    : (TextView) LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
            view.setText(fragment.tabTitles[groupPosition]);
            view.setTextColor(Color.GRAY);
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            TextView view = convertView instanceof TextView ? (TextView) convertView
                    : (TextView) LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
            final BirthSortItem item = getChild(groupPosition, childPosition);
            // Counts are shown only in the second section and only when above zero. A group named
            // A with count 3 shows as A（3）, while an entry with count 0 shows just its name.
            view.setText(groupPosition == 1 && item.getCount() > 0 ? item.getName() + "（" + item.getCount() + "）"
                    : item.getName());
            // null is set explicitly for unmarked rows, because a recycled view may still hold the
            // icon from an earlier row.
            view.setCompoundDrawables(item.getId() == fragment.currentId ? fragment.defaultIcon : null, null, null, null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // currentId must change before notifyDataSetChanged below, so the redraw moves
                    // the icon to this row.
                    fragment.currentId = item.getId();
                    // Persisting the item is what lets onActivityCreated restore the choice next
                    // time.
                    PrefUtils.saveSortItem(fragment.getActivity(), item);
                    if (fragment.listener != null) {
                        fragment.listener.onGroupItemClick(item);
                    }
                    notifyDataSetChanged();
                }
            });
            // Only user groups in the second section, those with ids above 0, can be managed or
            // dissolved.
            if (groupPosition == 1 && item.getId() > 0) {
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        fragment.showPopup(v, item);
                        return true;
                    }
                });
            } else {
                // Cleared explicitly because a recycled view may carry a long-press listener from
                // a user-group row.
                view.setOnLongClickListener(null);
            }
            return view;
        }
    }

    /** The two groups stay open. */
    static class GroupClickListener implements ExpandableListView.OnGroupClickListener {
        final BirthMenuFragment fragment;

        GroupClickListener(BirthMenuFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            return true;
        }
    }

    /** "Manage": choose the group's members. */
    static class ManageGroupClickListener implements View.OnClickListener {
        final BirthMenuFragment fragment;
        final BirthSortItem group;

        ManageGroupClickListener(BirthMenuFragment fragment, BirthSortItem group) {
            this.fragment = fragment;
            this.group = group;
        }

        @Override
        public void onClick(View v) {
            fragment.dismissPopup();
            Intent intent = new Intent(fragment.getActivity(), ChoseGroupMememberActivity.class);
            // The group travels both as its id and as the whole object; putExtra with the object
            // compiles only because BirthSortItem is Serializable or Parcelable.
            intent.putExtra("groupId", group.getId());
            intent.putExtra("group", group);
            fragment.startActivity(intent);
        }
    }

    /** "Dissolve": after a confirmation every member leaves the group. */
    static class DissolveGroupClickListener implements View.OnClickListener {
        final BirthMenuFragment fragment;
        final BirthSortItem group;

        DissolveGroupClickListener(BirthMenuFragment fragment, BirthSortItem group) {
            this.fragment = fragment;
            this.group = group;
        }

        @Override
        public void onClick(View v) {
            fragment.dismissPopup();
            DialogUtils.showConfirmDialog(fragment.getActivity(), "确定解散分组“" + group.getName() + "”吗？",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DaoManager dao = DaoManager.getInstance();
                            // The first argument is an empty list and the second is the group's
                            // current member ids, for this group's id, so the update ends with no
                            // members.
                            dao.updateGroupMembers(new ArrayList<Long>(), dao.getGroupMemberIds(group.getId()),
                                    group.getId());
                            // The DAO is told its data changed before populateList rebuilds the
                            // menu, so the new counts and the default-group condition are read
                            // fresh.
                            dao.notifyDataChanged();
                            fragment.populateList();
                        }
                    });
        }
    }
}
