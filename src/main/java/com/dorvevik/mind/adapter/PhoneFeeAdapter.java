/*
 * Shows PhoneFee.ListBean items as checkable tiles, each drawn from two flags on its bean: status
 * decides whether the tile is enabled, and check_status whether it is the chosen one. selectItem
 * leaves check_status on only for the chosen bean. getSelectedBean returns the first bean with
 * both flags set. clearSelection turns status off. The methods that change flags call
 * notifyDataSetChanged so getView redraws the tiles.
 */
package com.dorvevik.mind.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;

import com.dorvevik.mind.Api.model.PhoneFee;
import com.dorvevik.mind.R;

import java.util.List;

public class PhoneFeeAdapter extends BaseAdapter {

    List<PhoneFee.ListBean> items;
    OnSelectListener selectListener;
    String salePrefix = "仅售:";
    String yuanSuffix = "元";

    public interface OnSelectListener{

    }
    public void clearSelection() {
        // getCount is zero for both a null and an empty list, so either returns at once.
        if (getCount() == 0) {
            return;
        }
        // Sets status false on every bean and redraws only if at least one was true.
        boolean hasNoSelected = true;
        for (PhoneFee.ListBean item : items) {
            if (item.isStatus() == true) {
                item.setStatus(false);
                hasNoSelected = false;
            }
        }
        if (!hasNoSelected) {
            notifyDataSetChanged();
        }
    }

    public void selectItem(int position) {
        // Choosing the bean that is already checked changes nothing and skips the redraw.
        // Otherwise every other check is cleared first so only this bean stays checked. An
        // out-of-range position throws from List.get.
        if (getBean(position).isCheck_status() == true) {
            return;
        }
        for(PhoneFee.ListBean item: items) {
            if (item.isCheck_status() == true) {
                item.setCheck_status(false);
            }
        }
        getBean(position).setCheck_status(true);
        notifyDataSetChanged();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.selectListener = listener;
    }

    public void setItems(List<PhoneFee.ListBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setViewsEnabled(boolean enabled, View...views) {
        for(View view: views) {
            view.setEnabled(enabled);
        }
    }

    public void setViewsChecked(boolean checked, CheckedTextView...views) {
        for(CheckedTextView view: views) {
            view.setChecked(checked);
        }
    }

    public PhoneFee.ListBean getSelectedBean() {
        for (PhoneFee.ListBean item: items) {
            // A bean counts as selected only when it is both enabled and checked, so a checked but
            // disabled bean is skipped. Returns null when no bean qualifies.
            if (item.isStatus() == true && item.isCheck_status() == true) {
                return item;
            }
        }
        return null;
    }

    public PhoneFee.ListBean getBean(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getBean(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ItemHolder holder = null;
        if (view == null) {
            holder = new ItemHolder();
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_phonefee, null);
            holder.discountView = (CheckedTextView) view.findViewById(R.id.tvDiscount);
            holder.priceView = (CheckedTextView) view.findViewById(R.id.tvPrice);
            holder.currentPriceView = (CheckedTextView) view.findViewById(R.id.tvCurrentPrice);
            holder.backgroundLayout = (RelativeLayout) view.findViewById(R.id.rl_bg);
            view.setTag(holder);
        } else {
            holder = (ItemHolder) view.getTag();
        }
        PhoneFee.ListBean bean = getBean(position);
        // Each branch sets enabled, background and checked state explicitly, since the holder may
        // come from a recycled tile in a different state.
        if (bean.isStatus()) {
            setViewsEnabled(true, holder.backgroundLayout, holder.priceView, holder.currentPriceView, holder.discountView);
            if (bean.isCheck_status()) {
                holder.backgroundLayout.setBackgroundResource(R.drawable.item_boder_chargecenter_grid_checked);
                setViewsChecked(true, holder.priceView, holder.currentPriceView, holder.discountView);
                // A checked tile has its text views disabled after they are checked, while the
                // background layout stays enabled.
                setViewsEnabled(false, holder.priceView, holder.currentPriceView, holder.discountView);
                if (selectListener == null) {

                } else {

                }
            } else {
                holder.backgroundLayout.setBackgroundResource(R.drawable.item_boder_chargecenter_grid);
                setViewsChecked(false, holder.priceView, holder.currentPriceView, holder.discountView);
            }
        } else {
            setViewsEnabled(false, holder.backgroundLayout, holder.priceView, holder.currentPriceView, holder.discountView);
            holder.backgroundLayout.setBackgroundResource(R.drawable.item_boder_chargecenter_grid);
            setViewsChecked(false, holder.priceView, holder.currentPriceView, holder.discountView);
        }

        // The discount badge shows only when is_discount equals 1; any other value hides it.
        if (bean.getIs_discount() == 1) {
            holder.discountView.setVisibility(View.VISIBLE);
        } else {
            holder.discountView.setVisibility(View.GONE);
        }
        holder.priceView.setText(bean.getName());
        // Wraps the bean's price in the prefix and suffix fields, so price 30 gives 仅售:30元.
        holder.currentPriceView.setText(salePrefix + bean.getPrice() + yuanSuffix);
        return view;
    }


    class ItemHolder {
        CheckedTextView discountView;
        CheckedTextView priceView;
        CheckedTextView currentPriceView;
        RelativeLayout backgroundLayout;
    }
}
