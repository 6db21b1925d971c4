/*
 * Fills an AdapterView with gift items shown as checkable tag rows, and reuses row views through a
 * holder kept in each view's tag. Selection state is read from and written to the items.
 * setItemChecked keeps only one item checked and clearSelection unchecks all of them, and each one
 * redraws the whole list afterwards.
 */
package com.dorvevik.mind.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.dorvevik.mind.Api.model.ChooseGiftItems;
import com.dorvevik.mind.R;

import java.util.List;

public class ChooseTagAdapter extends BaseAdapter {

    /**
     * Left null until setItems is called; getCount treats null as an empty list.
     */
    List<ChooseGiftItems.Items> items;

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public ChooseGiftItems.Items getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TagViewHolder holder;
        // Only a fresh row inflates the layout and looks up the text view; a recycled row reuses
        // its stored holder. Both paths then overwrite the text and checked state, so no old
        // values remain.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choosegift_tag, null);
            holder = new TagViewHolder();
            holder.nameView = (CheckedTextView) convertView.findViewById(R.id.tv_tagName);

            convertView.setTag(holder);
        } else holder = (TagViewHolder) convertView.getTag();

        ChooseGiftItems.Items item = getItemAt(position);
        holder.nameView.setText(item.getName());
        holder.nameView.setChecked(item.isChecked());
        return convertView;
    }

    public void setItems(List<ChooseGiftItems.Items> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setItemChecked(int position, boolean checked) {
        getItemAt(position).setChecked(checked);
        //单选：取消其他项的选中
        for (int i = 0; i < getCount(); i++)
            if (i != position && getItemAt(i).isChecked())
                getItemAt(i).setChecked(false);
        notifyDataSetChanged();
    }

    public void clearSelection() {
        for (int i = 0; i < getCount(); i++)
            if (getItemAt(i).isChecked())
                getItemAt(i).setChecked(false);
        notifyDataSetChanged();

    }

    class TagViewHolder {
        CheckedTextView nameView;
    }
}
