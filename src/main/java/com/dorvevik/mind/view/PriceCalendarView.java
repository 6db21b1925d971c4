package com.dorvevik.mind.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvevik.mind.entity.CalendarDateInfo;

import java.util.HashMap;
import java.util.List;

/**
 * One month of the price calendar: a seven-column grid starting on the first day's weekday, each
 * day showing its price from the price map (keyed "year:month:day", as the day's key). Days
 * without a price cannot be picked. The pick is shared by all months (the static fields), so a
 * pick in one month clears the mark in the others once their adapters are refreshed.
 */
public class PriceCalendarView extends MyGridView {

    /** The picked day as shown, for example "2016年5月20日". */
    public static String selectedDateText = "";
    /** Price of the picked day, as a number string. */
    public static String selectedPrice = "0";
    static String selectedKey = "";
    /** The second line of a cell without a price: an ideographic space, as tall as the ￥ line, since the grid sizes every row by its first cell. */
    private static final String NO_PRICE_LINE = "\n\u3000";

    private final List<CalendarDateInfo> days;
    private final HashMap prices;
    private final int leadingBlanks;
    private final DayAdapter adapter;
    private CalendarCallback calendarCallback;

    public PriceCalendarView(Context context, List days, HashMap prices, int firstWeekday) {
        super(context);
        this.days = days;
        this.prices = prices == null ? new HashMap() : prices;
        this.leadingBlanks = Math.max(0, firstWeekday) % 7;
        setNumColumns(7);
        setVerticalSpacing(0);
        setHorizontalSpacing(0);
        setGravity(Gravity.CENTER);
        adapter = new DayAdapter();
        setAdapter(adapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(position);
            }
        });
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    public void setCalendarCallback(CalendarCallback callback) {
        this.calendarCallback = callback;
    }

    private CalendarDateInfo dayAt(int position) {
        int index = position - leadingBlanks;
        return index >= 0 && index < days.size() ? days.get(index) : null;
    }

    private String priceOf(CalendarDateInfo info) {
        Object price = info.getKey() == null ? null : prices.get(info.getKey());
        return price == null ? null : String.valueOf(price);
    }

    private void pick(int position) {
        CalendarDateInfo info = dayAt(position);
        if (info == null) {
            return;
        }
        String price = priceOf(info);
        if (price == null) {
            return;
        }
        String[] parts = info.getKey().split(":");
        int year = Integer.parseInt(parts[0]);
        int month = Integer.parseInt(parts[1]);
        int day = Integer.parseInt(parts[2]);
        selectedKey = info.getKey();
        selectedPrice = price;
        selectedDateText = year + "年" + month + "月" + day + "日";
        adapter.notifyDataSetChanged();
        if (calendarCallback != null) {
            calendarCallback.onDateSelected(year, month, day,
                    String.format("%04d-%02d-%02d", year, month, day));
        }
    }

    private class DayAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return leadingBlanks + days.size();
        }

        @Override
        public Object getItem(int position) {
            return dayAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            CalendarDateInfo info = dayAt(position);
            return info != null && priceOf(info) != null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView cell = convertView instanceof TextView ? (TextView) convertView
                    : new TextView(parent.getContext());
            int padding = (int) (8 * getResources().getDisplayMetrics().density);
            cell.setPadding(0, padding, 0, padding);
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(12);
            CalendarDateInfo info = dayAt(position);
            if (info == null) {
                cell.setText(NO_PRICE_LINE);
                cell.setBackgroundColor(Color.TRANSPARENT);
                return cell;
            }
            String price = priceOf(info);
            cell.setText(price == null ? info.getDay() + NO_PRICE_LINE
                    : info.getDay() + "\n￥" + price);
            boolean selected = info.getKey() != null && info.getKey().equals(selectedKey);
            if (selected) {
                cell.setBackgroundColor(Color.rgb(180, 42, 42));
                cell.setTextColor(Color.WHITE);
            } else {
                cell.setBackgroundColor(Color.TRANSPARENT);
                if (price == null) {
                    cell.setTextColor(Color.parseColor("#b8b8b8"));
                } else if (info.isSpecial() || info.isWeekend()) {
                    cell.setTextColor(Color.rgb(180, 42, 42));
                } else {
                    cell.setTextColor(Color.parseColor("#333333"));
                }
            }
            return cell;
        }
    }
}
