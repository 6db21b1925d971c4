package com.dorvevik.mind.fragement;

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

import com.bumptech.glide.Glide;
import com.dorvevik.mind.entity.OrderEntity;
import com.dorvevik.mind.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of an order list: the goods' picture, name, description and price. In the order list
 * screen (built with its fragment) a tap opens the order (its link, else its detail) and a long
 * press offers to delete it; other lists (the WeChat gift orders) handle taps themselves.
 */
public class OrderListAdapter extends BaseAdapter {

    private final OrderListFragment fragment;
    private final Context context;
    private final ArrayList orders;

    public OrderListAdapter(OrderListFragment fragment) {
        this.fragment = fragment;
        this.context = fragment.getActivity();
        this.orders = fragment.orders;
    }

    public OrderListAdapter(Context context) {
        this.fragment = null;
        this.context = context;
        this.orders = new ArrayList();
    }

    public OrderEntity getOrder(int position) {
        return (OrderEntity) orders.get(position);
    }

    public OrderEntity getOrderAt(int position) {
        return getOrder(position);
    }

    /** Adds a page of orders; page 0 replaces the list. */
    @SuppressWarnings("unchecked")
    public void addOrders(int page, List<?> list) {
        if (page == 0) {
            orders.clear();
        }
        if (list != null) {
            orders.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void removeOrder(int position) {
        if (position >= 0 && position < orders.size()) {
            orders.remove(position);
            notifyDataSetChanged();
        }
    }

    @SuppressWarnings("unchecked")
    public void replaceOrder(OrderEntity order) {
        for (int i = 0; i < orders.size(); i++) {
            if (getOrder(i).getOrderId() != null && getOrder(i).getOrderId().equals(order.getOrderId())) {
                orders.set(i, order);
                notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RowHolder holder;
        if (convertView == null) {
            holder = new RowHolder(parent.getContext());
            convertView = holder.row;
            convertView.setTag(holder);
        } else {
            holder = (RowHolder) convertView.getTag();
        }
        final OrderEntity order = getOrder(position);
        holder.name.setText(order.getName());
        holder.desc.setText(order.getDesc());
        holder.price.setText(StringUtils.isEmpty(order.getPrice()) ? "" : "¥" + order.getPrice());
        if (StringUtils.isNotEmpty(order.getImage())) {
            Glide.with(parent.getContext()).load(order.getImage()).into(holder.image);
        } else {
            Glide.with(parent.getContext()).load((String) null).into(holder.image);
            holder.image.setImageDrawable(null);
        }
        if (fragment != null) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.handleOrderAction(StringUtils.isNotEmpty(order.getUrl()) ? 9 : 8, order);
                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    fragment.confirmDelete(position);
                    return true;
                }
            });
        }
        return convertView;
    }

    static class RowHolder {
        final LinearLayout row;
        final ImageView image;
        final TextView name;
        final TextView desc;
        final TextView price;

        RowHolder(Context context) {
            int padding = dp(context, 10);
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(image, new LinearLayout.LayoutParams(dp(context, 70), dp(context, 70)));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(padding, 0, 0, 0);
            name = new TextView(context);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            desc = new TextView(context);
            desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            price = new TextView(context);
            price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            texts.addView(name);
            texts.addView(desc);
            texts.addView(price);
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }

        static int dp(Context context, float value) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                    context.getResources().getDisplayMetrics());
        }
    }
}
