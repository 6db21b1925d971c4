/*
 * Lists seven fixed reminder lead-time options, each row with a checkbox whose state is kept in a
 * boolean array parallel to the titles, so the state survives view recycling.
 */
package com.dorvevik.mind.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dorvevik.mind.R;

public class NoticeSettingAdapter extends BaseAdapter{

    /**
     * Positions index both arrays, so the order of titles fixes which checked slot belongs to
     * which option.
     */
    String[] titles= new String[]{"当天","提前1天","提前3天","提前7天","提前15天","提前30天","不提醒"};

    boolean[] checked = new boolean[titles.length];

    {
        checked[0] = true;
    }

    public String getTitle(int position){
        return titles[position];
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return getTitle(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final SettingViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_noticesetting, null);
            holder = new SettingViewHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (SettingViewHolder) convertView.getTag();
        }
        holder.timeText.setText(getTitle(position));
        // Each row shows the checked state stored for its position; row 0 starts checked.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(checked[position]);
        // Clearing the listener first stops setChecked on a recycled box from writing into the
        // previous position's slot; the new listener then records changes for this position. The
        // boxes are independent, so several options, the last one included, can be checked at
        // once.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checked[position] = isChecked;
            }
        });
        // Tapping anywhere on the row toggles the box, which fires the listener and updates the
        // array.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
            }
        });
        return convertView;
    }

    class SettingViewHolder {
        CheckBox checkBox;
        TextView timeText;
    }
}
