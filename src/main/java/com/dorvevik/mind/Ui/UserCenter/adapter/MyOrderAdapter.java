/*
 * Shows a user's orders as list rows, one OrderModel per row, and routes taps on the row and its
 * buttons to OnClickListener callbacks supplied by the caller. The list field stays null until
 * setData runs, so setData must be called before the list is shown, because getCount reads its
 * size. getView fills a possibly recycled row through a cached HolderView. Orders with order_type
 * 1 take their image, title, attributes and quantity from their first goods entry, and other
 * orders use their own image and name with a quantity of 1. The OrderStatus then decides which
 * footer shows, the pay block or the finish block, and which buttons inside it are visible.
 */
package com.dorvevik.mind.Ui.UserCenter.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.UserCenter.OnClickListener;
import com.dorvevik.mind.model.GoodsAttributeModel;
import com.dorvevik.mind.model.GoodsModel;
import com.dorvevik.mind.model.OrderModel;
import com.dorvevik.mind.model.OrderStatus;
import com.dorvevik.mind.network.PicassoCache;
import com.dorvevik.mind.util.Tools;

import java.util.ArrayList;

public class MyOrderAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<OrderModel> list;
    /**
     * These callbacks are read when a tap happens, not when the row is bound. A listener set after
     * getView has run still receives taps, and while one is null its taps do nothing.
     */
    private OnClickListener onPayListener;
    private OnClickListener onContactListener;
    private OnClickListener onServiceListener;
    private OnClickListener onItemListener;

    public MyOrderAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null argument is replaced by an empty list, so getCount returns 0 instead of failing. The
     * list passed in is stored by reference, and notifyDataSetChanged makes the attached list view
     * rebind every row from it.
     */
    public void setData(ArrayList<OrderModel> list) {
        if (list != null) {
            this.list = list;
        } else {
            this.list = new ArrayList<OrderModel>();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so ids are not tied to orders and change when setData
        // reorders the list.
        return position;
    }

    /**
     * A null argument is ignored, so a listener that has been set cannot be cleared through this
     * setter. The three setters below behave the same way.
     */
    public void setOnPayListener(OnClickListener onPayListener) {
        if (onPayListener != null)
            this.onPayListener = onPayListener;
    }

    public void setOnContactListener(OnClickListener onContactListener) {
        if (onContactListener != null)
            this.onContactListener = onContactListener;
    }

    public void setOnServiceListener(OnClickListener onServiceListener) {
        if (onServiceListener != null)
            this.onServiceListener = onServiceListener;
    }

    public void setOnItemListener(OnClickListener onItemListener) {
        if (onItemListener != null)
            this.onItemListener = onItemListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderView holder;
        // A view with no HolderView tag is inflated fresh. Any other view reuses its cached
        // holder, so the font change and the findViewById lookups run only once per inflated view.
        if (convertView == null || convertView.getTag() == null) {
            holder = new HolderView();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_gift_item, null);
            ViewGroup ll = (ViewGroup) convertView.findViewById(R.id.ll_order_item_main);
            Tools.changeFont(parent.getContext(), ll);
            holder.tvTag = (TextView) convertView.findViewById(R.id.tv_gift_tag);
            holder.tvId = (TextView) convertView.findViewById(R.id.tv_gift_id);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_gift_status);

            holder.rlInterflow = (RelativeLayout) convertView.findViewById(R.id.rl_my_gift_interflow);
            holder.tvInterflow = (TextView) convertView.findViewById(R.id.tv_my_gift_item_interflow);
            holder.tvInterflowT = (TextView) convertView.findViewById(R.id.tv_my_gift_item_interflow_time);
            holder.vInterflow = convertView.findViewById(R.id.v_rl_my_gift_interflow);

            holder.iv = (ImageView) convertView.findViewById(R.id.iv_gift);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_gift_title);
            holder.tvAtt = (TextView) convertView.findViewById(R.id.tv_gift_att);
            holder.tvNum = (TextView) convertView.findViewById(R.id.tv_gift_num);

            holder.rlPay = (RelativeLayout) convertView.findViewById(R.id.rl_pay_or_get);
            holder.tvTotal = (TextView) convertView.findViewById(R.id.tv_gift_total);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_gift_money);
            holder.tvPay = (TextView) convertView.findViewById(R.id.tv_my_gift_pay);
            holder.tvPayC = (TextView) convertView.findViewById(R.id.tv_mg_gift_pay_contact);

            holder.llFinish = (LinearLayout) convertView.findViewById(R.id.ll_my_gify_item_finish);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_my_gift_finish_time);
            holder.tvService = (TextView) convertView.findViewById(R.id.tv_mg_gift_finish_service);
            holder.tvContact = (TextView) convertView.findViewById(R.id.tv_mg_gift_finish_contact);
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }

        // A recycled row still shows the previous order, so each bind below sets the text, image
        // and footer visibility for the order at this position.
        final OrderModel order = list.get(position);
        holder.tvId.setText(order.getId() + "");
        OrderStatus status = order.getStatus();
        holder.tvStatus.setText(order.getOrder_status_name());
        Log.e("----------------", order.toString());
        // Type 1 orders are drawn from their first goods entry. Every other type is drawn from
        // fields on the order itself.
        if (order.getOrder_type() == 1) {
            GoodsModel g = null;
            // With no goods, g stays null and the whole block below is skipped. The row's image,
            // title, attributes, quantity and footer are then cleared.
            if (order.getGoods() != null && order.getGoods().size() != 0) {
                g = order.getGoods().get(0);
            }
            if (g != null) {
                // TextUtils.isEmpty covers both null and "". Clearing the drawable keeps a
                // recycled row from showing the previous order's picture.
                if (!TextUtils.isEmpty(g.getImagUrl())) {
                    PicassoCache.displayViewsizePic(context, holder.iv, g.getImagUrl());
                } else {
                    holder.iv.setImageDrawable(null);
                }
                holder.tvTitle.setText(g.getName());
                ArrayList<GoodsAttributeModel> atts = g.getListGoodsAttr();
                if (atts != null && atts.size() != 0) {
                    // Each attribute name is followed by ";", so names "Red" and "XL" give
                    // "Red;XL;". With no attributes, the line is hidden.
                    String attStr = "";
                    for (int i = 0; i < atts.size(); i++) {
                        attStr += atts.get(i).getName() + ";";
                    }
                    holder.tvAtt.setVisibility(View.VISIBLE);
                    holder.tvAtt.setText(attStr);
                } else {
                    holder.tvAtt.setVisibility(View.GONE);
                }
                // A goods number of 2 shows as "x2". The same number is repeated without the
                // prefix in tvTotal in the pay footer.
                holder.tvNum.setText("x" + g.getNumber());

                // Each case sets rlPay, llFinish, rlInterflow and vInterflow together, so only the
                // footer for this status is visible on a reused row.
                switch (status) {
                    //待付款
                    case DAI_FU_KUAN:
                        holder.rlPay.setVisibility(View.VISIBLE);
                        holder.llFinish.setVisibility(View.GONE);
                        holder.rlInterflow.setVisibility(View.GONE);
                        holder.vInterflow.setVisibility(View.GONE);
                        holder.tvPay.setVisibility(View.VISIBLE);
                        holder.tvPayC.setVisibility(View.GONE);
                        // The price is formatted with two decimals, so 12.5 becomes "12.50元". Only
                        // this pay-pending case adds the 元 suffix.
                        holder.tvTotal.setText(g.getNumber() + "");
                        holder.tvPrice.setText(String.format("%.2f", order.getPrice()) + "元");
                        break;
                    //待收货
                    case DAI_SHOU_HUO:
                        //待发货
                    case DAI_FA_HUO:
                        // DAI_SHOU_HUO and DAI_FA_HUO share this footer. The pay button is swapped
                        // for the contact button, and the price is shown without the suffix.
                        holder.rlPay.setVisibility(View.VISIBLE);
                        holder.llFinish.setVisibility(View.GONE);
                        holder.rlInterflow.setVisibility(View.GONE);
                        holder.vInterflow.setVisibility(View.GONE);
                        holder.tvPay.setVisibility(View.GONE);
                        holder.tvPayC.setVisibility(View.VISIBLE);
                        holder.tvTotal.setText(g.getNumber() + "");
                        holder.tvPrice.setText(String.format("%.2f", order.getPrice()));
                        break;
                    //已完成
                    case YI_WAN_CHENG:
                        holder.rlPay.setVisibility(View.GONE);
                        holder.llFinish.setVisibility(View.VISIBLE);
                        holder.rlInterflow.setVisibility(View.GONE);
                        holder.vInterflow.setVisibility(View.GONE);
                        holder.tvTime.setText(order.getFinishTime());
                        // For goods orders, YI_WAN_CHENG shows both the service and contact
                        // buttons. SELL_OVER_SERVICE below hides the service button.
                        holder.tvService.setVisibility(View.VISIBLE);
                        holder.tvContact.setVisibility(View.VISIBLE);
                        break;
                    case SELL_OVER_SERVICE:
                        holder.rlPay.setVisibility(View.GONE);
                        holder.llFinish.setVisibility(View.VISIBLE);
                        holder.rlInterflow.setVisibility(View.GONE);
                        holder.vInterflow.setVisibility(View.GONE);
                        holder.tvTime.setText(order.getFinishTime());
                        holder.tvService.setVisibility(View.GONE);
                        holder.tvContact.setVisibility(View.VISIBLE);
                        break;
                }
            } else {
                // With no goods, both footers are hidden, so the pay, contact and service buttons
                // cannot be reached. The row tap set further down still fires.
                holder.iv.setImageDrawable(null);
                holder.tvTitle.setText("");
                holder.tvAtt.setVisibility(View.GONE);
                holder.tvNum.setText("");
                holder.rlPay.setVisibility(View.GONE);
                holder.llFinish.setVisibility(View.GONE);
                holder.rlInterflow.setVisibility(View.GONE);
                holder.vInterflow.setVisibility(View.GONE);
            }
        } else {
            holder.rlInterflow.setVisibility(View.GONE);
            // This check and the image clearing match the goods branch, so a recycled row never
            // keeps an old picture.
            if (!TextUtils.isEmpty(order.getOrder_img())) {
                PicassoCache.displayViewsizePic(context, holder.iv, order.getOrder_img());
            } else {
                holder.iv.setImageDrawable(null);
            }
            holder.tvTitle.setText(order.getOrder_name());
            holder.tvAtt.setVisibility(View.GONE);
            // Non-goods orders always count as one item, shown as "x1" here and as "1" in tvTotal
            // below.
            holder.tvNum.setText("x1");

            switch (status) {
                //待付款
                case DAI_FU_KUAN:
                    holder.rlPay.setVisibility(View.VISIBLE);
                    holder.llFinish.setVisibility(View.GONE);
                    holder.rlInterflow.setVisibility(View.GONE);
                    holder.vInterflow.setVisibility(View.GONE);
                    holder.tvPay.setVisibility(View.VISIBLE);
                    holder.tvPayC.setVisibility(View.GONE);
                    holder.tvTotal.setText("1");
                    holder.tvPrice.setText(String.format("%.2f", order.getPrice()) + "元");
                    break;
                //待收货
                case DAI_SHOU_HUO:
                    //待发货
                case DAI_FA_HUO:
                    holder.rlPay.setVisibility(View.VISIBLE);
                    holder.llFinish.setVisibility(View.GONE);
                    holder.rlInterflow.setVisibility(View.GONE);
                    holder.vInterflow.setVisibility(View.GONE);
                    holder.tvPay.setVisibility(View.GONE);
                    holder.tvPayC.setVisibility(View.VISIBLE);
                    holder.tvTotal.setText("1");
                    holder.tvPrice.setText(String.format("%.2f", order.getPrice()));
                    break;
                //已完成
                case YI_WAN_CHENG:
                    holder.rlPay.setVisibility(View.GONE);
                    holder.llFinish.setVisibility(View.VISIBLE);
                    holder.rlInterflow.setVisibility(View.GONE);
                    holder.vInterflow.setVisibility(View.GONE);
                    holder.tvTime.setText(order.getFinishTime());
                    // Unlike the goods branch, YI_WAN_CHENG here hides the service button, so it
                    // looks the same as SELL_OVER_SERVICE.
                    holder.tvService.setVisibility(View.GONE);
                    holder.tvContact.setVisibility(View.VISIBLE);
                    break;
                case SELL_OVER_SERVICE:
                    holder.rlPay.setVisibility(View.GONE);
                    holder.llFinish.setVisibility(View.VISIBLE);
                    holder.rlInterflow.setVisibility(View.GONE);
                    holder.vInterflow.setVisibility(View.GONE);
                    holder.tvTime.setText(order.getFinishTime());
                    holder.tvService.setVisibility(View.GONE);
                    holder.tvContact.setVisibility(View.VISIBLE);
                    break;
            }
        }

        // The click listeners are set again on every bind so they capture this row's position and
        // order. Otherwise a recycled view would report the order it showed before.
        holder.tvPay.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (onPayListener != null) {
                    onPayListener.onClick(v, position, order);
                }
            }
        });

        // tvPayC and tvContact both report to onContactListener. The callback can tell them apart
        // only by the View it receives.
        holder.tvPayC.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (onContactListener != null) {
                    onContactListener.onClick(v, position, order);
                }
            }
        });

        holder.tvContact.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (onContactListener != null) {
                    onContactListener.onClick(v, position, order);
                }
            }
        });

        holder.tvService.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (onServiceListener != null) {
                    onServiceListener.onClick(v, position, order);
                }
            }
        });

        // A tap anywhere on the row that a child button does not consume goes to onItemListener
        // with this row's position and order.
        convertView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (onItemListener != null)
                    onItemListener.onClick(v, position, order);
            }
        });
        return convertView;
    }

    /**
     * Holds the row's child views so that rebinding a recycled row skips repeated findViewById
     * lookups.
     */
    class HolderView {
        private TextView tvTag, tvId, tvStatus;
        private TextView tvInterflow, tvInterflowT;
        private View vInterflow;
        private ImageView iv;
        private TextView tvAtt, tvNum;
        private TextView tvTitle;
        private RelativeLayout rlPay;
        private TextView tvTotal, tvPrice;
        private TextView tvPay,tvPayC;
        private LinearLayout llFinish;
        private TextView tvTime, tvService, tvContact;
        private LinearLayout gift_item_detail;
        private RelativeLayout rlInterflow;
    }
}
