package com.dorvevik.mind.Ui.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevik.mind.R;

/**
 * 支付方式面板: the pay methods of the DialogPlus pay sheet. Callers switch on the item position (0 WeChat, 1 Alipay, 2 UnionPay), the same numbering as the order's pay type minus one.
 * With isGrid each item is an icon over its name (refer_grid_grid_item, for a GridHolder);
 * otherwise a plain text row (for a ListHolder).
 */
public class PayGirdAdapter extends BaseAdapter {

    private static final String[] NAMES = {"微信支付", "支付宝支付", "银联支付"};
    private static final int[] ICONS = {R.mipmap.weixin, R.mipmap.zhifubao, R.mipmap.icon_yinlian_bg};

    private LayoutInflater layoutInflater;
    private boolean isGrid;

    public PayGirdAdapter(Context context, boolean isGrid) {
        this.layoutInflater = LayoutInflater.from(context);
        this.isGrid = isGrid;
    }

    @Override
    public int getCount() {
        return NAMES.length;
    }

    @Override
    public Object getItem(int position) {
        return NAMES[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            if (isGrid) {
                convertView = layoutInflater.inflate(R.layout.refer_grid_grid_item, parent, false);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.iv_refer_grid_item);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_refer_grid_item);
            } else {
                convertView = layoutInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
                viewHolder.textView = (TextView) convertView.findViewById(android.R.id.text1);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.textView.setText(NAMES[position]);
        if (viewHolder.imageView != null) {
            viewHolder.imageView.setImageResource(ICONS[position]);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView textView;
        ImageView imageView;
    }
}
