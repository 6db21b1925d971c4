/*
 * Shows a fixed array of reason strings as a single-choice list with a check image on each row.
 * The checked state lives in map, keyed by the reason text, and the first reason starts checked.
 * When onCheckListener is set, a row tap moves the check to that row through reflushView and then
 * passes the chosen string to the listener. setSelectData lets the caller preselect a reason by
 * its text.
 */
package com.dorvevik.mind.Ui.UserCenter.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.UserCenter.OnClickListener;
import com.dorvevik.mind.util.Tools;

import java.util.HashMap;

public class ReasonAdapter extends BaseAdapter {
    private String[] data;
    private HashMap<String, Boolean> map = new HashMap();
    private OnClickListener onCheckListener;

    /**
     * A null array leaves data null and map empty, so getCount returns 0. For {"A","B"}, A starts
     * true and B starts false.
     */
    public ReasonAdapter(String[] data) {
        if (data != null) {
            this.data = data;
            for (int i = 0; i < data.length; i++) {
                if (i == 0)
                    map.put(data[i], true);
                else
                    map.put(data[i], false);
            }
        }
    }

    /**
     * Marks the matching reason and clears every other entry. For example, with {"A","B","C"},
     * selecting "B" gives A=false, B=true. An unknown reason changes nothing.
     */
    public void setSelectData(String reason) {
        if (data != null)
            for (int i = 0; i < data.length; i++)
                if (data[i].equals(reason)) {
                    map.put(data[i], true);
                    for (String other : data)
                        if (!other.equals(reason))
                            map.put(other, false);
                }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count comes from map, which holds one entry for each distinct reason string.
        return map.size();
    }

    @Override
    public Object getItem(int position) {
        return data[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A null argument is ignored. Until a listener is set, row taps do not move the check at all.
     */
    public void setOnCheckListener(OnClickListener onCheckListener) {
        if (onCheckListener != null)
            this.onCheckListener = onCheckListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderView holder;
        if (convertView == null || convertView.getTag() == null) {
            holder = new HolderView();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_service_reason_item, null);
            holder.iv = (ImageView) convertView.findViewById(R.id.iv_service_reason_item);
            holder.service_reason_item_ll = (LinearLayout) convertView.findViewById(R.id.service_reason_item_ll);
            holder.tv = (TextView) convertView.findViewById(R.id.tv_service_reason_item);
            holder.tv.setTypeface(Tools.getTextFont(parent.getContext()));
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }

        final String item = data[position];
        holder.tv.setText(item);
        // The Boolean is unboxed from map. The constructor gives every string in data an entry, so
        // the lookup finds one.
        boolean checked = map.get(item);
        if (checked) {
            holder.iv.setBackgroundResource(R.mipmap.btn_choose_order_pressed);
        } else {
            holder.iv.setBackgroundResource(R.mipmap.btn_choose_order_empty);
        }

        holder.service_reason_item_ll.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (onCheckListener != null) {
                    // reflushView runs before the callback, so the new check is already in map and
                    // the list has been told to redraw when the listener runs.
                    reflushView(position);
                    onCheckListener.onClick(v, position, item);
                }
            }
        });
        return convertView;
    }

    /**
     * Uses the same selection rule as setSelectData, but picks the reason by position. For
     * position 2 of {"A","B","C"}, C becomes true and A and B become false.
     */
    private void reflushView(int position) {
        for (String item : data) {
            if (item.equals(data[position])) {
                map.put(item, true);
            } else {
                map.put(item, false);
            }
        }
        notifyDataSetChanged();
    }

    class HolderView {
        private ImageView iv;
        private TextView tv;
        private LinearLayout service_reason_item_ll;
    }
}
