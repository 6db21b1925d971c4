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
 * 分享面板: the share targets of the DialogPlus share sheet. Callers switch on the item position, so the order here is fixed: WeChat chat, WeChat moments, QQ, Qzone, e-mail.
 * With isGrid each item is an icon over its name (refer_grid_grid_item, for a GridHolder);
 * otherwise a plain text row (for a ListHolder).
 */
public class DialogGirdAdapter extends BaseAdapter {

    private static final String[] NAMES = {"微信好友", "朋友圈", "QQ好友", "QQ空间", "邮件"};
    private static final int[] ICONS = {R.mipmap.icon_login_wx, R.mipmap.weixin, R.mipmap.icon_login_qq, R.mipmap.btn_qq_bind_normal, R.mipmap.icon_share};

    private LayoutInflater layoutInflater;
    private boolean isGrid;

    public DialogGirdAdapter(Context context, boolean isGrid) {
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
