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
import com.dorvevik.mind.utils.AppUtils2;
import com.dorvevik.mind.utils.PrefUtils;

import java.util.ArrayList;

/**
 * Side menu of sort modes and birthday groups shown in an ExpandableListView. The hosting activity
 * must implement OnGroupItemClickListener, which onAttach enforces.
 */
@Instrumented
public class BirthMenuFragment extends Fragment {

    View rootView;
    BirthMenuAdapter adapter;
    EditText searchEdit;
    private ExpandableListView listView;
    OnGroupItemClickListener listener;
    Drawable defaultIcon;
    String[] tabTitles = {"按分类", "按分组"};
    /**
     * -8 is the id of the "默认" entry built in populateList, so the default sort counts as current
     * until the saved selection is read.
     */
    long currentId = -8;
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
        defaultIcon = getResources().getDrawable(R.drawable.cake_default_icon);
        defaultIcon
                .setBounds(0, 0, defaultIcon.getMinimumWidth(), defaultIcon.getMinimumHeight());
        // Reports the saved selection to the host before the list is built. listener is set in
        // onAttach, which runs before this.
        BirthSortItem selectedItem = PrefUtils.getSortItem(getActivity());
        currentId = selectedItem.getId();
        if (listener != null) {
            listener.onGroupItemClick(selectedItem);
        }
        populateList();
    }

    /**
     * Rebuilds a fresh adapter on each call. Group 0 holds fixed sort modes with negative ids.
     * Group 1 holds "全部生日" (-1), then the extra group, the default group and the user groups.
     */
    public void populateList() {
        ArrayList<ArrayList<BirthSortItem>> all = new ArrayList<ArrayList<BirthSortItem>>();

        ArrayList<BirthSortItem> defaultItem = new ArrayList<>();
        BirthSortItem defaultTab = new BirthSortItem();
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
        groupItem.add(new BirthSortItem(-1, "全部生日", 0));
        ArrayList<BirthSortItem> andriodItem = DaoManager.getInstance().getExtraBirthdays();
        // The extra group is listed only when it holds at least one birthday.
        if (andriodItem != null && andriodItem.size() != 0) {
            groupItem.add(DaoManager.getInstance().getExtraGroup());
        }
        // 分组信息
        ArrayList<BirthSortItem> birthGroups = DaoManager.getInstance().getGroups();
        // The default group is shown only when user groups exist and it has a non-zero count.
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
        // With a new adapter every group is collapsed, so getCount equals the group count (2). It
        // is read once, because each expandGroup call raises it.
        int groupCnt = listView.getCount();
        for (int i = 0; i < groupCnt; i++) {
            listView.expandGroup(i);
        }

        listView.setOnGroupClickListener(new GroupClickListener(this));

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails fast on attach if the host does not implement the callback, naming the activity.
        try {
            listener = (OnGroupItemClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement onGroupItemClickListener");
        }
    }

    public void showPopup(View anchor, final BirthSortItem group) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.pop_group_edit, null);
        popupWindow = new PopupWindow();
        popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.PopupMenuFade);
        // A background drawable is set so that outside touches and Back dismiss the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        final TextView manage = (TextView) v.findViewById(R.id.manage_group);
        final TextView dissove = (TextView) v.findViewById(R.id.dissolve_group);
        manage.setText("管理：" + group.getName());
        dissove.setText("解散：" + group.getName());
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        manage.setOnClickListener(new ManageGroupClickListener(this, group));
        dissove.setOnClickListener(new DissolveGroupClickListener(this, group));
        // The negative y offset lifts the popup above its drop-down position under the anchor. The
        // x offset of 100 is in raw pixels.
        int offY = -AppUtils2.dip2px(getActivity(), 130);
        VdsAgent.showAsDropDown(popupWindow, anchor, 100, offY);
    }

    public void dismissPopup() {
        // popupWindow exists only after showPopup has run.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Lifecycle and visibility changes are forwarded to VdsAgent after super on each hook.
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
}
