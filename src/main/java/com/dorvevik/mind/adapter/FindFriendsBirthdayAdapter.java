/*
 * Lists DBContact rows for a friend-birthday lookup screen. Rows whose getImageUrl value is
 * non-empty get a checkbox, and the others get an ask button. setItems supplies the rows. getView
 * adds section headers by comparing each row's getCount value and the emptiness of its getImageUrl
 * with the previous row, so the list is expected in grouped order. Checkbox changes write straight
 * into each DBContact's checked flag, which getSelectedItems later collects. The ask button opens
 * AskFriendsActivity through the owning activity.
 */
package com.dorvevik.mind.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.Notice.AskFriendsActivity;
import com.dorvevik.mind.Ui.Notice.FindFriendsBirthdayActivity;
import com.dorvevik.mind.dao.DBContact;
import com.dorvevik.mind.widget.OverrideImageView.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class FindFriendsBirthdayAdapter extends BaseAdapter {
    /**
     * Owning activity; the ask button launches its screen with the activity's
     * startAnimatedActivity.
     */
    FindFriendsBirthdayActivity activity;
    List<DBContact> items;

    public FindFriendsBirthdayAdapter(FindFriendsBirthdayActivity activity) {
        this.activity = activity;
    }

    /**
     * Throws if items is null or the position is out of range; callers stay below getCount.
     */
    public DBContact getItemAt(int position) {
        return this.items.get(position);
    }

    public void setItems(List<DBContact> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Returns true as soon as one row has a non-empty getImageUrl, meaning at least one row shows
     * a checkbox; returns false when there are no rows.
     */
    public boolean hasAnyPhone() {
        boolean z = false;
        for (int i = 0; i < getCount(); i++) {
            if (!TextUtils.isEmpty(getItemAt(i).getImageUrl())) {
                z = true;
                break;
            }
        }
        return z;
    }

    /**
     * Collects rows whose checked flag is set, in list order; the result is empty when there are
     * no items.
     */
    public List<DBContact> getSelectedItems() {
        List arrayList = new ArrayList();
        for (int i = 0; i < getCount(); i++) {
            DBContact itemAt = getItemAt(i);
            if (itemAt.isChecked()) {
                arrayList.add(itemAt);
            }
        }
        return arrayList;
    }

    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    public Object getItem(int position) {
        return getItemAt(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public View getView(final int position, View view, ViewGroup parent) {
        final FindFriendsViewHolder findFriendsViewHolder;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_findfriendsbirthday, null);
            findFriendsViewHolder = new FindFriendsViewHolder();
            findFriendsViewHolder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            findFriendsViewHolder.headerImage = (CircleImageView) view.findViewById(R.id.iv_header);
            findFriendsViewHolder.nameText = (TextView) view.findViewById(R.id.tv_name);
            findFriendsViewHolder.phoneText = (TextView) view.findViewById(R.id.tv_phonenum);
            findFriendsViewHolder.birthdayText = (TextView) view.findViewById(R.id.tv_birthday);
            findFriendsViewHolder.contentText = (TextView) view.findViewById(R.id.tv_content);
            findFriendsViewHolder.askButton = (Button) view.findViewById(R.id.btn_ask);
            findFriendsViewHolder.contentLayout = (RelativeLayout) view.findViewById(R.id.rl_content);
            view.setTag(findFriendsViewHolder);
        } else {
            findFriendsViewHolder = (FindFriendsViewHolder) view.getTag();
        }
        final DBContact itemAt = getItemAt(position);
        // The birthday text shows the getImageUrl value itself.
        if (TextUtils.isEmpty(itemAt.getImageUrl())) {
            findFriendsViewHolder.askButton.setVisibility(View.VISIBLE);
            findFriendsViewHolder.checkBox.setVisibility(View.GONE);
            findFriendsViewHolder.birthdayText.setVisibility(View.GONE);
        } else {
            findFriendsViewHolder.askButton.setVisibility(View.GONE);
            findFriendsViewHolder.checkBox.setVisibility(View.VISIBLE);
            findFriendsViewHolder.birthdayText.setVisibility(View.VISIBLE);
            findFriendsViewHolder.birthdayText.setText(itemAt.getImageUrl());
        }
        // The old listener must be detached first. A recycled view's listener still points at the
        // previous row's DBContact, and setChecked would otherwise write this row's state into
        // that item.
        findFriendsViewHolder.checkBox.setOnCheckedChangeListener(null);
        findFriendsViewHolder.checkBox.setChecked(itemAt.isChecked());
        // Section header is shown on the first row of each group
        if (position == 0) {
            findFriendsViewHolder.contentText.setVisibility(View.VISIBLE);
            // The first row's header depends on its own group. Count 1 with a non-empty value
            // gives 新发现好友生日, and count 2 with a non-empty value gives 未添加的好友生日. An empty value, or
            // any other count, gives 未发现的好友生日.
            if (itemAt.getCount().intValue() == 1 && !TextUtils.isEmpty(itemAt.getImageUrl())) {
                findFriendsViewHolder.contentText.setText("新发现好友生日");
            } else if (itemAt.getCount().intValue() != 2 || TextUtils.isEmpty(itemAt.getImageUrl())) {
                findFriendsViewHolder.contentText.setText("未发现的好友生日");
            } else {
                findFriendsViewHolder.contentText.setText("未添加的好友生日");
            }
        } else {
            DBContact itemAt2 = getItemAt(position - 1);
            // Later rows show a header only at a group boundary. A count change from 1 to 2 gives
            // 未添加的好友生日, and an empty value after a non-empty one gives 未发现的好友生日; otherwise the
            // header is hidden. Example: rows [1,x], [1,y], [2,z], [2,""] show headers on rows 0,
            // 2 and 3.
            if (itemAt.getCount().intValue() == 2 && itemAt2.getCount().intValue() == 1) {
                findFriendsViewHolder.contentText.setVisibility(View.VISIBLE);
                findFriendsViewHolder.contentText.setText("未添加的好友生日");
            } else if (TextUtils.isEmpty(itemAt2.getImageUrl()) || !TextUtils.isEmpty(itemAt.getImageUrl())) {
                findFriendsViewHolder.contentText.setVisibility(View.GONE);
            } else {
                findFriendsViewHolder.contentText.setVisibility(View.VISIBLE);
                findFriendsViewHolder.contentText.setText("未发现的好友生日");
            }
        }
        findFriendsViewHolder.nameText.setText(itemAt.getTitle());
        // The subtitle is shown in parentheses, e.g. "(123)"; the ask button also sends it as the
        // phone extra.
        findFriendsViewHolder.phoneText.setText("(" + itemAt.getSubtitle() + ")");
        // Each bind creates a fresh listener that captures this row's item, so a recycled view
        // acts on the row it now shows.
        findFriendsViewHolder.askButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(FindFriendsBirthdayAdapter.this.activity, AskFriendsActivity.class);
                intent.putExtra("name", itemAt.getTitle());
                intent.putExtra("phone", itemAt.getSubtitle());
                FindFriendsBirthdayAdapter.this.activity.startAnimatedActivity(intent);
            }
        });
        findFriendsViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
                itemAt.setChecked(z);
            }
        });
        findFriendsViewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // 0 is View.VISIBLE, so a tap on the row toggles the checkbox only while it is
                // shown. The toggle reaches the item through the checked-change listener set just
                // above.
                if (findFriendsViewHolder.checkBox.getVisibility() == 0) {
                    findFriendsViewHolder.checkBox.setChecked(!findFriendsViewHolder.checkBox.isChecked());
                }
            }
        });
        return view;
    }

    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    /**
     * Row child views cached in the view's tag, so recycled rows skip the lookups.
     */
    class FindFriendsViewHolder {
        CheckBox checkBox;
        CircleImageView headerImage;
        TextView contentText;
        TextView nameText;
        TextView phoneText;
        TextView birthdayText;
        Button askButton;
        RelativeLayout contentLayout;
    }
}
