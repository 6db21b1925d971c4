/*
 * Feeds an ExpandableListView of orders: each group is one OrderModel from the list given to
 * setOrders, and its children are worked out from that order each time they are asked for. Orders
 * of type 2 or 3 report two children, and getChild hands back the order itself for them. Other
 * orders report one child per goods item plus one trailing footer. getChildType decides for each
 * child whether a goods row or a footer row is inflated, and the matching bind method fills it.
 * Footer button clicks go out through the listener from setContactListener, and the list view from
 * setListView is used to expand each group as its header is drawn.
 */
package com.dorvevik.mind.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.model.GoodsAttributeModel;
import com.dorvevik.mind.model.GoodsModel;
import com.dorvevik.mind.model.OrderModel;
import com.dorvevik.mind.net.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.List;

public class BillExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Replaced by setOrders. The other methods index it without a null check, so they rely on
     * getGroupCount reporting zero while it is null.
     */
    private List<OrderModel> orders;
    private OnContactClickListener listener;
    /**
     * Held weakly so the adapter does not keep the list view reachable. getGroupView checks both
     * the reference and its target before expanding.
     */
    private WeakReference<ExpandableListView> listViewRef;

    public interface OnContactClickListener {
        /**
         * Called from the footer button with orderType 1 for an unpaid order and 0 otherwise.
         * phoneNumber is always null, position is the group position and number is the footer's
         * child position.
         */
        void onContactClick(int orderType, String phoneNumber, int position, int number);
    }

    /**
     * 用于绑定商品ListView
     */
    private class GoodsHolder {
        ImageView imageView;
        TextView nameView;
        TextView attrsView;
        TextView priceView;
        TextView numView;
        TextView statusView;
        TextView operationView;
        TextView applySalesView;
    }

    /**
     * 用于绑定订单头部分
     */
    private class GroupHolder {
        TextView orderIdView;
        TextView timeView;
    }

    /**
     * 用于绑定订单底部分
     */
    private class FooterHolder {
        TextView dateView;
        TextView priceView;
        Button contactButton;
    }

    public void setListView(ExpandableListView listView){
        this.listViewRef = new WeakReference<>(listView);
    }

    public void setContactListener(OnContactClickListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the caller's list itself rather than a copy and redraws at once.
     */
    public void setOrders(List<OrderModel> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if(groupPosition < orders.size()) {
            OrderModel model = orders.get(groupPosition);
            OrderModel orderModel = model;
            // Type 2 and 3 orders have no per-item children: every child position of such an order
            // returns the order itself, which bindGoodsView then draws as a summary row.
            if(orderModel != null &&2 ==model.getOrderType() || orderModel != null &&3 ==model.getOrderType()){
                return orderModel;
            }
            // For other orders the position must fall inside the goods list. The footer position,
            // which equals the list size, falls through to null, as do out-of-range positions.
            if (model.getGoodsItems() != null
                    && childPosition < model.getGoodsItems().size()
                    && childPosition >= 0) {
                if(model.getGoodsItems().size() > 0)
                return model.getGoodsItems().get(childPosition);
            }
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, matching hasStableIds returning false.
        return childPosition;
    }

    //  第一类 正常物品类型
    //  第二类 为评价和结算类
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // The type depends only on the goods list, not on the order type. With 3 goods items,
        // positions 0 to 2 are goods rows (0) and position 3 is the footer (1).
        OrderModel model = orders.get(groupPosition);
        if (model != null && model.getGoodsItems() != null  //商品之后的footer
                && model.getGoodsItems().size() > 0
                && childPosition >= model.getGoodsItems().size()) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getChildTypeCount() {
        // Must match the two values getChildType returns so recycled views are handed back only to
        // rows of the same kind.
        return 2;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView;
        GoodsHolder goodsHolder = null;
        FooterHolder footerHolder = null;
        // Computed before inflation so a recycled convertView is cast to the holder class matching
        // its type.
        int childType = getChildType(groupPosition, childPosition);
        if (view == null) {
            if (childType == 0) { //普通商品
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bill_goods, null);
                goodsHolder = new GoodsHolder();
                goodsHolder.priceView = (TextView) view.findViewById(R.id.item_bill_goods_price);
                goodsHolder.attrsView = (TextView) view.findViewById(R.id.item_bill_goods_attrs);
                goodsHolder.imageView = (ImageView) view.findViewById(R.id.item_bill_goods_image);
                goodsHolder.nameView = (TextView) view.findViewById(R.id.item_bill_goods_name);
                goodsHolder.numView = (TextView) view.findViewById(R.id.item_bill_goods_num);
                goodsHolder.statusView = (TextView) view.findViewById(R.id.item_bill_goods_status);
                goodsHolder.operationView = (TextView) view.findViewById(R.id.item_bill_goods_opration);
                //添加的售后
                goodsHolder.applySalesView = (TextView) view.findViewById(R.id.item_apply_sales);
                //初始是没有的
                goodsHolder.operationView.setText("");
                // bindGoodsView never writes operationView or applySalesView, so they stay empty
                // for the life of the row.
                goodsHolder.applySalesView.setText("");
                view.setTag(goodsHolder);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_child_footer, null);  //footer
                footerHolder = new FooterHolder();
                footerHolder.dateView = (TextView) view.findViewById(R.id.item_order_child_footer_date);
                footerHolder.priceView = (TextView) view.findViewById(R.id.item_order_child_footer_price);
                footerHolder.contactButton = (Button) view.findViewById(R.id.item_order_child_footer_contact_button);
                view.setTag(footerHolder);
            }
        } else {
            // Reuse relies on the list passing only a convertView of the same child type, which
            // getChildTypeCount makes possible.
            if (childType == 0) {
                goodsHolder = (GoodsHolder) view.getTag();
            } else {
                footerHolder = (FooterHolder) view.getTag();
            }
        }
        if (childType == 0) {
            //这里是复合式的ListView
            bindGoodsView(goodsHolder, isLastChild, groupPosition, childPosition);
        } else {
            bindFooterView(footerHolder, groupPosition, childPosition);
        }
        return view;
    }

    /**
     * 绑定订单尾布局
     *
     * @param holder
     * @param groupPosition
     * @param childPosition
     */
    private void bindFooterView(FooterHolder holder, final int groupPosition, final int childPosition) {
        Object o = getChild(groupPosition, childPosition);
        final OrderModel groupModel = (OrderModel) getGroup(groupPosition);
        // Footer text comes from the group, not the child: an order with 3 goods items shows a
        // count of 3 and its actual price after a yuan sign.
        holder.dateView.setText("共" + groupModel.getGoodsItems().size() + "件礼物");
        holder.priceView.setText("¥" + groupModel.getActualPrice());
        // Unpaid status 1 wins even for type 1 orders. Otherwise type 1 gets the rebuy label and
        // every other case hides the button. The visible branches set VISIBLE again because a
        // recycled footer may have been hidden.
        final int status = groupModel.getOrderStatus();
        //未支付则为去支付，订单类型为1则再次购买，其它不显示按钮
        if (status == 1) { //未支付
            holder.contactButton.setVisibility(View.VISIBLE);
            holder.contactButton.setText("去支付");
            holder.contactButton.setBackgroundResource(R.drawable.selector_standard_b3);
            holder.contactButton.setTextColor(holder.contactButton.getResources().getColor(R.color.color_standard_b3));
        } else if (groupModel.getOrderType() == 1) {
            holder.contactButton.setVisibility(View.VISIBLE);
            holder.contactButton.setText("再次购买");
            holder.contactButton.setBackgroundResource(R.drawable.selector_standard_b3);
            holder.contactButton.setTextColor(holder.contactButton.getResources().getColor(R.color.color_standard_b3));
        } else {
            //其它状态按钮不可见
            holder.contactButton.setVisibility(View.GONE);
        }
        //点击按钮回调
        holder.contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status and positions are captured at bind time, so a click reports the values
                // from the last bind of this footer view. Nothing is sent when no listener is set.
                if (listener != null) {
                    //如果未支付
                    if (status == 1) {
                        listener.onContactClick(1, null, groupPosition, childPosition);
                    } else {
                        listener.onContactClick(0, null, groupPosition, childPosition);
                    }
                }
            }
        });
    }

    /**
     * 绑定商品子项View
     *
     * @param holder
     * @param lastChild
     * @param groupPosition
     * @param childPosition
     */
    private void bindGoodsView(GoodsHolder holder,
                               boolean lastChild,
                               final int groupPosition,
                               final int childPosition) {
        // getChild supplies a GoodsModel or, for type 2 and 3 orders, the OrderModel. A null child
        // matches neither branch and leaves the views as the previous bind left them.
        Object object = getChild(groupPosition, childPosition);
        final OrderModel groupModel = (OrderModel) getGroup(groupPosition);
        if (object instanceof GoodsModel) {  //如果为商品
            GoodsModel model = (GoodsModel) object;
            //名字类的内容
            holder.nameView.setText(model.getName());
            holder.numView.setText("X" + model.getChooseNum());
            holder.statusView.setText(model.getOrderStatusName());
            // Shows the line total, not the unit price: price 12.5 with chooseNum 3 gives ¥37.50,
            // formatted in the default locale.
            holder.priceView.setText(String.format("¥%.2f", model.getPrice() * model.getChooseNum()));
            //属性名
            if (model.getListGoodsAttr() != null) {
                // Each attribute name gets a trailing separator, so names Red and L give "Red; L;
                // ". An empty list yields an empty line that is still visible.
                String attrs = "";
                for (GoodsAttributeModel m : model.getListGoodsAttr()) {
                    attrs += m.getName() + "; ";
                }
                holder.attrsView.setText(attrs);
                holder.attrsView.setVisibility(View.VISIBLE);
            } else {
                holder.attrsView.setText("");
                holder.attrsView.setVisibility(View.GONE);
            }
            //设置图片
            if (!TextUtils.isEmpty(model.getImagUrl())) { //有图片显示
                // Without a URL the default drawable is set explicitly so a recycled row does not
                // keep the previous item's picture.
                ImageLoader.displayFit(model.getImagUrl(), holder.imageView);
            } else {
                //没有显示默认图片
                holder.imageView.setImageResource(R.drawable.ic_default_bg);
            }
        } else if (object instanceof OrderModel) {  //订单本身作为子项
            OrderModel model = (OrderModel) object;
            //这里是订单的名字
            holder.nameView.setText(model.getOrderName());
            // An order shown as its own child always counts as one unit and shows the order's
            // actual price rather than a line total.
            holder.numView.setText("X1");
            holder.statusView.setText(model.getOrderStatusName());
            holder.priceView.setText(String.format("¥%.2f", model.getActualPrice()));
            //不显示属性
            holder.attrsView.setText("");
            holder.attrsView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(model.getOrderImage())) {
                ImageLoader.displayFit(model.getOrderImage(), holder.imageView);
            } else {
                holder.imageView.setImageResource(R.drawable.ic_default_bg);
            }
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        OrderModel model = orders.get(groupPosition);
        OrderModel orderModel = model;
        // Type 2 and 3 orders report two children whatever their goods. Position 1 becomes a
        // footer only when the goods list has exactly one item; otherwise both rows draw the order
        // itself.
        if(orderModel != null &&2 ==model.getOrderType() || orderModel != null &&3 ==model.getOrderType()){
            return 2;
        }
        else if (model.getGoodsItems() != null && model.getGoodsItems().size() != 0) {  //有商品时显示
            // One extra child for the footer: 3 goods items give 4 children, positions 0 to 3. An
            // order with no goods gets no children and so no footer.
            return model.getGoodsItems().size() + 1; //商品数量 +1 footer一个
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return orders.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        //判断是否为空
        if (orders == null || orders.size() == 0) {
            return 0;
        }
        return orders.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;
        GroupHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_group, null);  //父布局
            holder = new GroupHolder();
            holder.orderIdView = (TextView) view.findViewById(R.id.item_order_group_order_id);
            holder.timeView = (TextView) view.findViewById(R.id.item_order_group_order_time);
            view.setTag(holder);
        } else {
            holder = (GroupHolder) view.getTag();
        }
        // The group is expanded each time its header is bound, so groups open as their headers are
        // drawn. A collapsed group is expanded again the next time its header is bound.
        if (listViewRef != null && listViewRef.get() != null) {  //展开的item
            listViewRef.get().expandGroup(groupPosition);
        }
        OrderModel model = orders.get(groupPosition);
        //设置item中要显示的内容
        holder.orderIdView.setText("订单号 " + model.getOid());
        holder.timeView.setText(model.getAddTime());
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
