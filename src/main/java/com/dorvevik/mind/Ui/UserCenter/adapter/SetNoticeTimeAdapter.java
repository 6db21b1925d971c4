/*
 * Shows six fixed reminder lead times as a multi-select list. setData reads saved entries from a
 * JSONArray and ticks the row matching each entry's Period. onItemClick toggles one row, and
 * getCheckedInfo turns the ticks back into Period values. Index i of NOTICE_TIME pairs with the
 * periods 0, 1, 3, 7, 15 and 30 in that order.
 */
package com.dorvevik.mind.Ui.UserCenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorvevik.mind.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetNoticeTimeAdapter extends BaseAdapter {
    private static final String[] NOTICE_TIME = {"当天", "提前1天", "提前3天", "提前一周", "提前半个月", "提前一个月"};
    /**
     * Because this array is static, every instance shares it. setData replaces it with a new
     * array, and onItemClick writes into whichever array is current.
     */
    private static boolean[] checkInfo = {false, false, false, false, false, false};
    private Context context;
    private JSONArray data;
    /**
     * Reassigned on each getView call and used only within that call.
     */
    private Holder holder;

    public SetNoticeTimeAdapter(Context context) {
        this.context = context;
    }

    public void setData(JSONArray data) {
        this.data = data;
        // The ticks are reset first, so only entries in the new array are ticked. optInt returns 0
        // when Period is missing or not numeric, which ticks index 0. Other values are ignored.
        // For example, [{"Period":3},{"Period":30}] ticks indices 2 and 5.
        checkInfo = new boolean[]{false, false, false, false, false, false};
        if (data != null) {
            for (int i = 0; i < data.length(); i++) {
                JSONObject object = data.optJSONObject(i);
                if (object != null) {
                    switch (object.optInt("Period")) {
                        case 0:
                            checkInfo[0] = true;
                            break;
                        case 1:
                            checkInfo[1] = true;
                            break;
                        case 3:
                            checkInfo[2] = true;
                            break;
                        case 7:
                            checkInfo[3] = true;
                            break;
                        case 15:
                            checkInfo[4] = true;
                            break;
                        case 30:
                            checkInfo[5] = true;
                            break;
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return NOTICE_TIME.length;
    }

    @Override
    public Object getItem(int position) {
        return NOTICE_TIME[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are reused based on convertView alone, so every view passed back here must be one
        // inflated by this method and carrying its Holder tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_notice_time, null);
            holder = new Holder();
            holder.check = (RadioButton) convertView.findViewById(R.id.item_notice_time_check);
            holder.content = (TextView) convertView.findViewById(R.id.item_notice_time_content);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.content.setText(NOTICE_TIME[position]);
        // The tick is read from checkInfo on every bind, so a recycled view shows the state for
        // its current position.
        holder.check.setChecked(checkInfo[position]);
        return convertView;
    }

    /**
     * The row is toggled rather than selected, so several rows can be ticked at once even though
     * each shows a RadioButton. The position must be from 0 to 5.
     */
    public void onItemClick(int position) {
        checkInfo[position] = !checkInfo[position];
        notifyDataSetChanged();
    }

    /**
     * Returns the ticked periods in ascending order. Ticks at indices 1 and 3 give [1, 7], and no
     * ticks give an empty list.
     */
    public List<Integer> getCheckedInfo() {
        StringBuffer buffer = new StringBuffer();
        List<Integer> data = new ArrayList<Integer>();
        if (checkInfo[0]) {
            data.add(0);
        }
        if (checkInfo[1]) {
            data.add(1);
        }
        if (checkInfo[2]) {
            data.add(3);
        }
        if (checkInfo[3]) {
            data.add(7);
        }
        if (checkInfo[4]) {
            data.add(15);
        }
        if (checkInfo[5]) {
            data.add(30);
        }
        return data;
    }
    private class Holder {
        RadioButton check;
        TextView content;
    }
}
