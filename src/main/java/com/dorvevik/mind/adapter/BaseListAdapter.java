package com.dorvevik.mind.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over one growing list: pages are added to it and {@link #clear()} empties it
 * for a reload.
 */
public abstract class BaseListAdapter extends BaseAdapter {

    protected final Context context;
    protected final ArrayList items = new ArrayList();

    protected BaseListAdapter(Context context, List items) {
        this.context = context;
        if (items != null) {
            this.items.addAll(items);
        }
    }

    /** Appends a page. */
    public void addData(List more) {
        if (more != null) {
            items.addAll(more);
        }
        notifyDataSetChanged();
    }

    /** Drops every item, so the next page starts a new list. */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
