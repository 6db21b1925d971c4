/*
 * Binds delivery addresses to rows of a list in which tapping a row makes that address the
 * default. setData keeps the caller's list itself, so getView reads it and reflushListView
 * rewrites its is_default flags in place, changing the same DBAddress objects the caller holds.
 * Each row's checkbox shows the flag. A tap updates the flags, redraws the list, then hands the
 * tapped address to the listener set by setOnItemClick. setData must run before the adapter is
 * shown, since getCount reads the list directly.
 */
package com.dorvevik.mind.Ui.UserCenter.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.UserCenter.OnClickListener;
import com.dorvevik.mind.dao.DBAddress;
import com.dorvevik.mind.util.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 配送地址管理的列表
 */
public class AddressListAdapter extends BaseAdapter {
    private List<DBAddress> list;
    private OnClickListener onItemClick;

    /**
     * A null argument becomes an empty list, so the count is zero instead of a read of null. No
     * redraw is requested here, so a list swapped while the adapter is shown appears at the next
     * notifyDataSetChanged.
     */
    public void setData(List<DBAddress> mlist) {
        if (mlist != null) {
            this.list = mlist;
        } else {
            this.list = new ArrayList<>();
        }
    }

    /**
     * A null listener is ignored, so once a listener is set it can be replaced but never cleared.
     */
    public void setOnItemClick(OnClickListener onItemClick){
        if (onItemClick != null){
            this.onItemClick = onItemClick;
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderView holder;
        // Rows inflated below are tagged with their holder, so a recycled row skips the inflate
        // and the view lookups.
        if (convertView != null && convertView.getTag() != null) {
            holder = (HolderView) convertView.getTag();
        } else {
            holder = new HolderView();
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.list_manager_address_item, null);
            Tools.changeFont(parent.getContext(), (ViewGroup) convertView);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_manager_address_item_name);
            holder.tvPhone = (TextView) convertView.findViewById(R.id.tv_manager_address_item_phone);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_manager_address_item_address);
            holder.cb = (CheckBox) convertView.findViewById(R.id.iv_manager_address_item);
            holder.manager_address_item = (LinearLayout) convertView.findViewById(R.id.manager_address_item);
            convertView.setTag(holder);
        }
        final DBAddress address = list.get(position);
        holder.tvName.setText(address.getName());
        holder.tvPhone.setText(Tools.encodePhone(address.getMobile()));
        holder.tvAddress.setText(address.getProvince() + address.getCity()
                + address.getArea() + address.getAddress());

        // Only the value 1 counts as default; 2, as written by reflushListView, or any other value
        // shows the empty box.
        if (address.getIs_default() == 1) {
            holder.cb.setChecked(true);
            holder.cb.setButtonDrawable(R.mipmap.btn_choose_order_pressed);
        } else {
            holder.cb.setChecked(false);
            holder.cb.setButtonDrawable(R.mipmap.btn_choose_order_empty);
        }
        // The handler is set again on every bind so its position and address match the item the
        // row now shows.
        holder.manager_address_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClick != null){
                    // The flags are rewritten before the callback, so the listener already sees
                    // this address marked 1 and every other address marked 2.
                    reflushListView(position);
                    onItemClick.onClick(v,position,address);
                }
            }
        });

        return convertView;
    }

    // Marks the address at position as default (1) and all others as non-default (2)
    private void reflushListView(int position) {
        for (DBAddress bean : list) {
            bean.setIs_default(2);
        }
        list.get(position).setIs_default(1);
        notifyDataSetChanged();
    }

    class HolderView {
        private TextView tvName;
        private TextView tvPhone;
        private TextView tvAddress;
        private CheckBox cb;
        private LinearLayout manager_address_item;
    }
}
