package com.dorvevik.mind.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.dorvevik.mind.entity.AddressCity;
import com.dorvevik.mind.entity.AddressProvince;

import java.util.List;

/**
 * One level of the area picker (provinces, a province's cities or a city's districts), the chosen
 * name checked. A tap hands the row's item (an AddressProvince, AddressCity or district name) to
 * the listener as the tapped view's tag.
 */
public class AddressAdapter extends BaseAdapter {

    private final List<?> items;
    private final Context context;
    private String selectedName;
    private final View.OnClickListener listener;

    public AddressAdapter(List<?> items, Context context, String selectedName, View.OnClickListener listener) {
        this.items = items;
        this.context = context;
        this.selectedName = selectedName;
        this.listener = listener;
    }

    /** The name shown for an item. */
    public static String nameOf(Object item) {
        if (item instanceof AddressProvince) {
            return ((AddressProvince) item).getName();
        }
        if (item instanceof AddressCity) {
            return ((AddressCity) item).getName();
        }
        return String.valueOf(item);
    }

    public void setSelectedName(String selectedName) {
        this.selectedName = selectedName;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView row = (CheckedTextView) convertView;
        if (row == null) {
            row = (CheckedTextView) View.inflate(context, android.R.layout.simple_list_item_single_choice, null);
        }
        Object item = items.get(position);
        String name = nameOf(item);
        row.setText(name);
        row.setChecked(name != null && name.equals(selectedName));
        row.setTag(item);
        row.setOnClickListener(listener);
        return row;
    }
}
