/*
 * Lists the groups stored through DaoManager, with a header row and an "add group" footer. Every
 * onResume calls refreshGroups, which rebuilds the list through getGroupList. getGroupList first
 * adds two default groups, ids 10003 and 10001, when needDefaultGroups finds no matching group and
 * the preferences allow it. It then puts the ungrouped group first when that group has members.
 * Adding a group goes through a name dialog limited to 6 characters and 10 groups; confirming
 * saves the group and opens the member chooser. Tapping a row records an event chosen by group id
 * and opens GroupPreviewActivity.
 */
package com.dorvevik.mind.fragement;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dorvevik.mind.MyApplication;
import com.dorvevik.mind.R;
import com.dorvevik.mind.dao.DaoManager;
import com.dorvevik.mind.entity.BirthSortItem;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.DialogUtils;
import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.utils.StringUtils;

import java.util.ArrayList;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;
import com.dorvevik.mind.ChoseGroupMememberActivity;
import com.dorvevik.mind.GroupPreviewActivity;

@Instrumented
public class GroupFragment extends Fragment {

    ListView listView;
    View footerView;
    View headerView;
    View rootView;
    /**
     * Created anew by refreshGroups each time the list is non-empty.
     */
    GroupAdapter adapter;
    /**
     * Read directly by GroupAdapter, so it must hold the rows the current adapter shows;
     * refreshGroups replaces this list and then the adapter.
     */
    ArrayList groups = new ArrayList();
    /**
     * Set in onActivityCreated and cleared in onDestroy.
     */
    private boolean attached = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.birth_group_fragment, null);
        footerView = inflater.inflate(R.layout.group_add_footer_layout, null);
        headerView = inflater.inflate(R.layout.group_header_item, null);
        listView = (ListView) rootView.findViewById(R.id.list_items);
        // The button and the list footer open the same add-group dialog.
        rootView.findViewById(R.id.btn_add_group).setOnClickListener(new AddGroupClickListener(this));
        footerView.setOnClickListener(new GroupFooterClickListener(this));
        return rootView;
    }

    public void addDefaultGroups() {
        // The "added" flag is stored before the groups are written, so needDefaultGroups will not
        // ask for them again.
        PrefUtils.setDefaultGroupsAdded(getActivity(), true);

        // The local list holds only the two default groups, classmates (id 10003) and family (id
        // 10001); each is passed to DaoManager.addGroup in that order.
        ArrayList<BirthSortItem> groups = new ArrayList<>();
        BirthSortItem classmates = new BirthSortItem();
        classmates.setName("同学");
        classmates.setId(10003L);
        groups.add(classmates);

        BirthSortItem family = new BirthSortItem();
        family.setName("家人");
        family.setId(10001L);
        groups.add(family);

        for (BirthSortItem item : groups) {
            DaoManager.getInstance().addGroup(item);
        }
    }

    /**
     * Returns true only when no stored group matches, shouldAddDefaultGroups is true and the
     * "added" flag is unset. A group matches when its name contains "同事" or "同学", or its id is
     * 10003 or 10001. For example, a stored group named "同学会" matches, so no defaults are added.
     */
    public boolean needDefaultGroups() {
        // check in preferences && check in db
        int matchCount = 0;
        ArrayList<BirthSortItem> localGroups = DaoManager.getInstance().getAllGroups();
        for (BirthSortItem item : localGroups) {
            String key = item.getName();
            if (StringUtils.isEmpty(key)) {
                // A null or empty name is treated as "", which matches only through the id checks.
                key = "";
            }
            if (key.contains("同事") || key.contains("同学")
                    || item.getId() == 10003L || item.getId() == 10001L) {
                matchCount += 1;
            }
        }
        boolean addedFlag = PrefUtils.hasDefaultGroupsAdded(getActivity());
        if (matchCount == 0 && PrefUtils.shouldAddDefaultGroups(getActivity()) && !addedFlag) {
            return true;
        }
        return false;
    }

    /**
     * The result starts with the ungrouped group, but only when at least one other group exists
     * and the ungrouped group's count is non-zero. Example: 3 groups and 2 ungrouped members give
     * 4 rows, with the ungrouped group first; 0 ungrouped members give 3 rows.
     */
    public ArrayList getGroupList() {
        if (needDefaultGroups()) {
            addDefaultGroups();
        }
        ArrayList groups = new ArrayList();
        ArrayList<BirthSortItem> items = DaoManager.getInstance().getGroups();

        if (items.size() > 0 && DaoManager.getInstance().getUngroupedGroup() != null
                && DaoManager.getInstance().getUngroupedGroup().getCount() != 0) {
            groups.add(DaoManager.getInstance().getUngroupedGroup());
        }

        if (items != null && items.size() > 0) {
            for (BirthSortItem item : items) {
                groups.add(item);
            }
        }

        return groups;
    }

    public void showAddGroupDialog() {
        // Stored groups are capped at 10; at 10 or more, only a toast is shown.
        if (DaoManager.getInstance().getGroups().size() >= 10) {
            Toast toast = Toast.makeText(getActivity(), "分组数目不能超过10个", Toast.LENGTH_SHORT);
            VdsAgent.showToast(toast);
        } else {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_group_edit, null);
            EditText editText = (EditText) view.findViewById(R.id.content);
            // The name field accepts at most 6 characters.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            DialogUtils.showEditDialog(getActivity(), "新建分组名称", view, "下一步", new AddGroupConfirmListener(this, editText));
        }
    }

    final void refreshGroups() {
        // getView() must be non-null, which holds when this runs from onResume. An empty result
        // only shows the empty view; no new adapter is set.
        groups = getGroupList();
        if (groups == null || groups.size() == 0) {
            getView().findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.empty_view).setVisibility(View.GONE);
            adapter = new GroupAdapter(this);
            listView.setAdapter(adapter);
        }
    }

    /**
     * Id -4 is recorded as "anniversary", -3 as "ungrouped", and any other id as "othergroup".
     */
    final void trackGroupClick(BirthSortItem item) {
        if (item.getId() == -4L) {
            AppUtils.trackEvent(MyApplication.getInstance().getApplicationContext(), "birth_group", "anniversary");
        } else if (item.getId() == -3L) {
            AppUtils.trackEvent(MyApplication.getInstance().getApplicationContext(), "birth_group", "ungrouped");
        } else {
            AppUtils.trackEvent(MyApplication.getInstance().getApplicationContext(), "birth_group", "othergroup");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        attached = true;
        // Header and footer are added here, before onResume sets an adapter, because older
        // ListView versions reject addHeaderView after setAdapter.
        listView.addFooterView(footerView);
        listView.addHeaderView(headerView);
    }

    @Override
    public void onResume() {
        VdsAgent.onFragmentResume(this);
        super.onResume();
        // The list is reloaded on every resume, so groups added or edited in other screens show up
        // when the user returns.
        refreshGroups();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        attached = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this,  hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this,  isVisibleToUser);
    }

    /** "New group". */
    static class AddGroupClickListener implements View.OnClickListener {
        final GroupFragment fragment;

        AddGroupClickListener(GroupFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.showAddGroupDialog();
        }
    }

    /** The list's footer adds a group too. */
    static class GroupFooterClickListener implements View.OnClickListener {
        final GroupFragment fragment;

        GroupFooterClickListener(GroupFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.showAddGroupDialog();
        }
    }

    /** "Next": the named group is saved and its members are chosen. */
    static class AddGroupConfirmListener implements DialogInterface.OnClickListener {
        final GroupFragment fragment;
        final EditText editText;

        AddGroupConfirmListener(GroupFragment fragment, EditText editText) {
            this.fragment = fragment;
            this.editText = editText;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The name is trimmed, so a name of only spaces counts as empty and is rejected.
            String name = editText.getText().toString().trim();
            if (StringUtils.isEmpty(name)) {
                VdsAgent.showToast(Toast.makeText(fragment.getActivity(), "分组名称不能为空", Toast.LENGTH_SHORT));
                return;
            }
            // Duplicates are found by exact, case-sensitive comparison with every stored group's
            // name.
            for (BirthSortItem item : DaoManager.getInstance().getGroups()) {
                if (name.equals(item.getName())) {
                    VdsAgent.showToast(Toast.makeText(fragment.getActivity(), "该分组已存在", Toast.LENGTH_SHORT));
                    return;
                }
            }
            BirthSortItem group = new BirthSortItem();
            group.setName(name);
            DaoManager.getInstance().addGroup(group);
            Intent intent = new Intent(fragment.getActivity(), ChoseGroupMememberActivity.class);
            // The id is read after addGroup, so it is whatever the group holds once it has been
            // saved.
            intent.putExtra("groupId", group.getId());
            intent.putExtra("group", group);
            // These two flags tell the member chooser that the group is new and that it should go
            // on to the preview.
            intent.putExtra("newGroup", true);
            intent.putExtra("toPreview", true);
            fragment.startActivity(intent);
        }
    }

    /** The groups with their sizes; a tap opens the group. */
    static class GroupAdapter extends BaseAdapter {
        final GroupFragment fragment;

        GroupAdapter(GroupFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public int getCount() {
            // Counts fragment.groups directly, which refreshGroups sets before creating this
            // adapter.
            return fragment.groups.size();
        }

        @Override
        public Object getItem(int position) {
            return fragment.groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; new rows use the platform's two-line list item.
            View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_2, parent, false);
            final BirthSortItem item = (BirthSortItem) fragment.groups.get(position);
            ((TextView) view.findViewById(android.R.id.text1)).setText(item.getName());
            ((TextView) view.findViewById(android.R.id.text2)).setText(item.getCount() + "人");
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.trackGroupClick(item);
                    Intent intent = new Intent(fragment.getActivity(), GroupPreviewActivity.class);
                    intent.putExtra("data", item);
                    fragment.startActivity(intent);
                }
            });
            return view;
        }
    }
}
