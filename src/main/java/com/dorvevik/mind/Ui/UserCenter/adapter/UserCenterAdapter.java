package com.dorvevik.mind.Ui.UserCenter.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevik.mind.R;

/**
 * The entry grid of UserCenterActivity. The order is fixed: UserCenterActivity's click handler
 * switches on the position. The message entry shows the highlighted icon while setMsgHint(true).
 */
public class UserCenterAdapter extends BaseAdapter {

    private static final String[] TITLES = new String[]{"我的消息", "我的订单", "我的优惠券", "我的喜欢", "收货地址", "设置"};
    /** Icons of the entries that have one; 0 shows the title alone. */
    private static final int[] ICONS = new int[]{R.mipmap.usercenter_message1, R.mipmap.usercent_order1,
            R.mipmap.usercenter_coupon1, 0, 0, 0};

    private boolean msgHint = false;

    public void setMsgHint(boolean msgHint) {
        if (this.msgHint != msgHint) {
            this.msgHint = msgHint;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public Object getItem(int position) {
        return TITLES[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        Holder holder;
        if (convertView == null) {
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(0, padding, 0, padding);
            cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            holder = new Holder();
            holder.icon = new ImageView(context);
            holder.title = new TextView(context);
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            holder.title.setGravity(Gravity.CENTER);
            cell.addView(holder.icon);
            cell.addView(holder.title);
            cell.setTag(holder);
            convertView = cell;
        } else {
            holder = (Holder) convertView.getTag();
        }
        int icon = ICONS[position];
        if (position == 0 && msgHint) {
            icon = R.mipmap.usercenter_message2;
        }
        if (icon != 0) {
            holder.icon.setImageResource(icon);
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.GONE);
        }
        holder.title.setText(TITLES[position]);
        return convertView;
    }

    private static class Holder {
        ImageView icon;
        TextView title;
    }
}
