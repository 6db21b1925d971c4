/*
 * Lists delivery addresses with controls to make one the default, edit it or delete it, each
 * reported through its own listener. setData keeps the caller's list and redraws, and getView
 * fills each recycled row from it. Tapping the default marker rewrites the is_default flags of
 * every address in place through reflushListView before the check listener runs. Edit and delete
 * only pass the row's position and address on and leave the list to the caller. getCount reads the
 * list directly, so setData must run first.
 */
package com.dorvevik.mind.Ui.UserCenter.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.UserCenter.OnClickListener;
import com.dorvevik.mind.dao.DBAddress;
import com.dorvevik.mind.util.Tools;

import java.util.ArrayList;
import java.util.List;

public class AddressManagerAdapter extends BaseAdapter {
    private List<DBAddress> list;
    private OnClickListener onCheckListener;
    private OnClickListener onEditListener;
    private OnClickListener onDeleteListener;

    /**
     * Null becomes an empty list, so getCount returns 0 instead of reading null.
     */
    public void setData(List<DBAddress> mlist) {
        if (mlist != null) {
            this.list = mlist;
        } else {
            this.list = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    /**
     * These setters store null as well, which turns that control's taps into no-ops because each
     * click handler checks for null.
     */
    public void setOnCheckListener(OnClickListener listener){
        this.onCheckListener = listener;
    }
    public void setOnEditListener(OnClickListener listener){
        this.onEditListener = listener;
    }
    public void setOnDeleteListener(OnClickListener listener){
        this.onDeleteListener = listener;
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
        HolderView holder = null;
        // Recycled rows carry their holder as a tag, so inflating and view lookups happen only for
        // new rows.
        if (convertView != null && convertView.getTag() != null){
            holder = (HolderView) convertView.getTag();
        }else {
            holder = new HolderView();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_address_item, null);
            Tools.changeFont(parent.getContext(), (ViewGroup) convertView);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_address_item_name);
            holder.tvPhone = (TextView) convertView.findViewById(R.id.tv_address_item_phone);
            holder.tvLocal = (TextView) convertView.findViewById(R.id.tv_address_item_local);
            holder.tvEdit = (TextView) convertView.findViewById(R.id.tv_address_edit);
            holder.tvDelete = (TextView) convertView.findViewById(R.id.tv_address_delete);
            holder.iv = (ImageView) convertView.findViewById(R.id.iv_address_default);
            convertView.setTag(holder);
        }
        final DBAddress a = list.get(position);
        holder.tvName.setText(a.getName());
        // The number is shown as stored, whereas the address list adapter passes it through
        // Tools.encodePhone first.
        holder.tvPhone.setText(a.getMobile());
        holder.tvLocal.setText(a.getProvince() + a.getCity() + a.getArea() + a.getAddress());
        // Value 1 marks the default, and its marker is disabled, so tapping the current default
        // does not fire the check listener. Any other value leaves the marker tappable.
        if (a.getIs_default() == 1){
            holder.iv.setEnabled(false);
            holder.iv.setBackgroundResource(R.mipmap.btn_choose_order_pressed);
        }else {
            holder.iv.setEnabled(true);
            holder.iv.setBackgroundResource(R.mipmap.btn_choose_order_empty);
        }
        holder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCheckListener != null){
                    // The flags are rewritten before the callback, so the listener receives an
                    // address already marked 1 with all others marked 2.
                    reflushListView(position);
                    onCheckListener.onClick(v,position,a);
                }
            }
        });
        holder.tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onEditListener != null){
                    // Edit and delete leave the list unchanged; a deleted row stays until the
                    // caller passes new data through setData.
                    onEditListener.onClick(v,position,a);
                }
            }
        });
        holder.tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDeleteListener != null){
                    onDeleteListener.onClick(v,position,a);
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
        TextView tvName, tvPhone, tvLocal;
        TextView tvDelete, tvEdit;
        ImageView iv;
    }
}
