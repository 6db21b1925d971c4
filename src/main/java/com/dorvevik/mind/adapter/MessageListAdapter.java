/*
 * Adapts a list of Message objects to list rows showing a title, the content and a relative time.
 * getView reuses row views through MessageViewHolder tags and substitutes emptyTitle for blank
 * titles. It formats add_time against the start of the day held in now: times from that day show
 * hours and minutes, times from the preceding day get the 昨天 prefix, and anything else shows the
 * raw string.
 */
package com.dorvevik.mind.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvevik.mind.Api.model.Message;
import com.dorvevik.mind.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageListAdapter extends BaseAdapter {

    private List<Message> messages;
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm");
    /**
     * Captured once when the adapter is created, so the today/yesterday split is always measured
     * from that day.
     */
    private Date now = new Date();
    private String emptyTitle = "";

    private Long todayStartMillis() {
        try {
            // Formatting now and parsing it back with the date-only pattern drops the time part,
            // because parse stops after the date. The result is local midnight in milliseconds, or
            // 0 if parsing fails.
            return dateFormat.parse(timeFormat.format(now)).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0L;
        }
    }

    public Message getLastMessage() {
        return getCount() > 0 ? getMessage(getCount() - 1) : null;
    }

    public Message getMessage(int position) {
        return messages.get(position);
    }

    public void setEmptyTitle(String emptyTitle) {
        this.emptyTitle = emptyTitle;
    }

    /**
     * The list is stored by reference, so the append and clear calls below change the caller's
     * list too.
     */
    public void setMessages(List<Message> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    public void clearMessages() {
        // Empties the list in place without calling notifyDataSetChanged.
        if (getCount() > 0) messages.clear();
    }

    public void appendMessages(List<Message> messages) {
        // Appends only when the list already holds messages; with an unset or empty list the new
        // ones are ignored, so the first page has to come through setMessages.
        if (getCount() > 0) {
            this.messages.addAll(messages);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, null);
            holder = new MessageViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_message_title);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_message_time);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_message_content);
            convertView.setTag(holder);
        } else holder = (MessageViewHolder) convertView.getTag();

        Message message = getMessage(position);

        if (TextUtils.isEmpty(message.getTitle())) holder.titleView.setText(emptyTitle);
        else holder.titleView.setText(message.getTitle());
        holder.contentView.setText(message.getContent());

        long todayStart = todayStartMillis();

        try {
            Date date = timeFormat.parse(message.getAdd_time());
            // With todayStart at midnight, 09:30 today shows 09:30, and 23:10 on the previous day
            // shows 昨天23:10. A time exactly 24 hours before midnight fails the strict comparison
            // and falls through to the raw add_time.
            if (date.getTime() >= todayStart && date.getTime() < todayStart + 24 * 60 * 60 * 1000) {
                holder.timeView.setText(hourMinuteFormat.format(date));
            } else if (date.getTime() < todayStart && date.getTime() > todayStart - 24 * 60 * 60 * 1000) {
                holder.timeView.setText("昨天" + hourMinuteFormat.format(date));
            } else {
                holder.timeView.setText(message.getAdd_time());
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    class MessageViewHolder {
        TextView titleView;
        TextView timeView;
        TextView contentView;
    }
}
