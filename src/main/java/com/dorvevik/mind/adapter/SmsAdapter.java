package com.dorvevik.mind.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvevik.mind.entity.SmsMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * A list of blessing messages: the text, and for sent (2) and scheduled (3) messages the time
 * they were sent or are due. The list is the caller's, so its removals show after
 * notifyDataSetChanged.
 */
public class SmsAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList list;
    private final int type;

    public SmsAdapter(Context context, ArrayList list, int type) {
        this.context = context;
        this.list = list == null ? new ArrayList() : list;
        this.type = type;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return position >= 0 && position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        SmsMessage msg = (SmsMessage) list.get(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(msg.getContent());
        TextView time = (TextView) view.findViewById(android.R.id.text2);
        if ((type == 2 || type == 3) && msg.getTime() > 0) {
            String when = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(msg.getTime()));
            time.setText(type == 3 ? "定时发送：" + when : "发送于：" + when);
            time.setVisibility(View.VISIBLE);
        } else {
            time.setVisibility(View.GONE);
        }
        return view;
    }
}
