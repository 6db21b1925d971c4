/*
 * Binds coupons and red packets into list rows that show the name, amount, spending and scope
 * limits, validity dates and an optional collapsible instructions text. selectedType switches the
 * selected state of the row views and, when it is "1", enables an expiry-soon tip; setType is just
 * another way to set it. Neither setter redraws, so a change takes effect on the next getView, for
 * example when setCoupons follows.
 */
package com.dorvevik.mind.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.model.CouPonModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 红包、优惠券adapter.
 */
public class CouponAdapter extends BaseAdapter {

    private List<CouPonModel> coupons;
    /**
     * Defaults to "1". Only the exact string "1" gets the selected styling and the expiry tip;
     * every other value is treated alike.
     */
    private String selectedType = "1";

    public void setSelectedType(String selectedType) {
        this.selectedType = selectedType;
    }

    /**
     * The coupon list's tab category as text; it drives the same styling as setSelectedType.
     */
    public void setType(String type) {
        setSelectedType(type);
    }

    /**
     * Replacing the list redraws all rows and picks up any earlier setSelectedType change.
     */
    public void setCoupons(List<CouPonModel> coupons) {
        this.coupons = coupons;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list gives 0 rows.
        return coupons == null ? 0 : coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CouponViewHolder holder;
        if (convertView == null) {
            holder = new CouponViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.coupon_list_item, null);
            holder.moneyText = (TextView) convertView.findViewById(R.id.tv_money);
            holder.symbolText = (TextView) convertView.findViewById(R.id.tv_money_symbol);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.moneyLimitText = (TextView) convertView.findViewById(R.id.tv_money_limit);
            holder.timeLimitText = (TextView) convertView.findViewById(R.id.tv_time_limit);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.arrowIcon = (ImageView) convertView.findViewById(R.id.tv_arrow);
            holder.detailText = (TextView) convertView.findViewById(R.id.tv_detail);
            holder.instructionsLayout = (LinearLayout) convertView.findViewById(R.id.ll_instructions);
            holder.timeTipsText = (TextView) convertView.findViewById(R.id.tv_time_tips);
            // The tag holds the holder object itself, so the two lookups after setTag still fill
            // the stored holder.
            convertView.setTag(holder);
            holder.bottomLayout = (RelativeLayout) convertView.findViewById(R.id.rl_bottom);
            holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.layout);
        } else {
            holder = (CouponViewHolder) convertView.getTag();
        }
        CouPonModel coupon = coupons.get(position);

        // Every field is set in both branches, so a recycled row never keeps text from its
        // previous coupon; a missing name falls back to a default label.
        if (!TextUtils.isEmpty(coupon.getName())) {
            holder.nameText.setText(coupon.getName());
        } else {
            holder.nameText.setText("红包");
        }
        if (!TextUtils.isEmpty(coupon.getMin_title())) {
            holder.moneyLimitText.setText(coupon.getMin_title());
        } else {
            holder.moneyLimitText.setText("");
        }
        if (!TextUtils.isEmpty(coupon.getScope_name())) {
            holder.timeLimitText.setText(coupon.getScope_name());
        } else {
            holder.timeLimitText.setText("");
        }
        if (!TextUtils.isEmpty(coupon.getPar_value())) {
            holder.moneyText.setText(coupon.getPar_value());
        } else {
            holder.moneyText.setText("");
        }

        // Coupons without content hide both the instructions bar and the detail, so no toggle is
        // shown.
        if (TextUtils.isEmpty(coupon.getContent())) {
            holder.instructionsLayout.setVisibility(View.GONE);
            holder.detailText.setVisibility(View.GONE);
        } else {
            holder.instructionsLayout.setVisibility(View.VISIBLE);
            holder.detailText.setText(coupon.getContent());
            holder.detailText.setVisibility(View.GONE);
            holder.arrowIcon.setEnabled(true);
            final CouponViewHolder clickHolder = holder;
            // The collapse state is kept in arrowIcon's enabled flag on the view, not on the
            // coupon. It is reset to collapsed each time the row is bound.
            holder.instructionsLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // An enabled arrow means collapsed: the first tap shows the detail and
                    // disables the arrow, and the next tap hides it and enables the arrow again.
                    if (clickHolder.arrowIcon.isEnabled()) {
                        clickHolder.detailText.setVisibility(View.VISIBLE);
                    } else {
                        clickHolder.detailText.setVisibility(View.GONE);
                    }
                    clickHolder.arrowIcon.setEnabled(!clickHolder.arrowIcon.isEnabled());
                }
            });
        }

        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            // Dates arrive as yyyy-MM-dd and are shown as yyyy.MM.dd, joined by a dash. If either
            // date fails to parse, the rest of this block is skipped, and the time text and tip
            // keep whatever the recycled view had.
            Date endDate = format.parse(coupon.getEnd_time());
            Date startDate = format.parse(coupon.getStart_time());
            SimpleDateFormat disformat = new SimpleDateFormat("yyyy.MM.dd");
            String timeString = disformat.format(startDate) + "-" + disformat.format(endDate);
            holder.timeText.setText(timeString);
            if ("1".equals(selectedType)) {
                // Counts whole days until midnight at the start of the end date, truncated toward
                // zero. Example: 3.5 days left gives 3 and shows the tip, while 0.8 days gives 0
                // and 7.2 days gives 7, both of which hide it. So the tip appears for 1 to 6 full
                // days.
                long cutTime = (endDate.getTime() - System.currentTimeMillis()) / (1000 * 60 * 60 * 24);
                if (cutTime > 0 && cutTime < 7) {
                    holder.timeTipsText.setVisibility(View.VISIBLE);
                } else {
                    holder.timeTipsText.setVisibility(View.GONE);
                }
            } else {
                holder.timeTipsText.setVisibility(View.GONE);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // The same four views are marked selected for type "1" and unselected otherwise, so
        // recycled rows follow the current type.
        if ("1".equals(selectedType)) {
            holder.rootLayout.setSelected(true);
            holder.bottomLayout.setSelected(true);
            holder.moneyText.setSelected(true);
            holder.symbolText.setSelected(true);
        } else {
            holder.rootLayout.setSelected(false);
            holder.bottomLayout.setSelected(false);
            holder.moneyText.setSelected(false);
            holder.symbolText.setSelected(false);
        }

        return convertView;
    }

    class CouponViewHolder {
        LinearLayout rootLayout;
        RelativeLayout bottomLayout;
        TextView nameText;
        TextView moneyText;
        TextView symbolText;
        TextView moneyLimitText;
        TextView timeLimitText;
        TextView timeText;
        TextView timeTipsText;
        LinearLayout instructionsLayout;
        TextView detailText;
        ImageView arrowIcon;
    }

}
