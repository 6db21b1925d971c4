/*
 * Feeds a RecyclerView of countdown product rows from a list of MinuteCountsLayout.ChildrenBean
 * items. RecyclerView's onCreateViewHolder and onBindViewHolder hand off to createHolder and
 * bindHolder. Binding writes the sale price, the struck-through regular price, the name and a
 * rounded image into views cached by CountdownViewHolder. A row tap goes through the holder to the
 * single registered OnItemClickListener, which receives the tapped position.
 */
package com.dorvevik.mind.adapter;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.net.ImageLoader;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.util.CornerTransform;
import com.dorvevik.mind.widget.Combinations.MinuteCountsLayout;

import java.util.List;

public class CountdownAdapter extends RecyclerView.Adapter {

    private List<MinuteCountsLayout.ChildrenBean> items;
    /**
     * Read from resources on every createHolder call, so it stays empty until the first row is
     * created; bindHolder puts it in front of both prices.
     */
    String currencySymbol = "";
    private OnItemClickListener listener;

    public CountdownViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_countdown, null);
        currencySymbol= parent.getContext().getResources().getString(R.string.rmb_symbol);
        return new CountdownViewHolder(itemView);
    }

    /**
     * Returns null when the list is unset or empty; otherwise i must be a valid index or List.get
     * throws.
     */
    public MinuteCountsLayout.ChildrenBean getBean(int i) {
        if (items != null && getItemCount() > 0) return items.get(i);
        else return null;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Same as setListener; MinuteCountsLayout hands its item click on under this name. */
    public void setOnItemClickListener(OnItemClickListener listener) {
        setListener(listener);
    }

    public void bindHolder(CountdownViewHolder holder, int position) {
        MinuteCountsLayout.ChildrenBean bean = items.get(position);
        // The event price goes to the discount view and the regular price to the struck-through
        // view, both formatted by AppUtils.formatDecimal.
        holder.discountPriceView.setText(currencySymbol + AppUtils.formatDecimal(bean.getEvent_price()));
        holder.priceView.setText(currencySymbol + AppUtils.formatDecimal(bean.getPrice()));
        holder.nameView.setText(bean.getProduct_name());
        // A fixed image query suffix is appended to the goods image URL, and the default
        // background serves as both the loading placeholder and the error image.
        ImageLoader.getPicasso().load(bean.getGoods_image() + "?imageView2/2/w/300/h/300")
                .placeholder(R.drawable.ic_default_bg)
                .error(R.drawable.ic_default_bg)
                .transform(new CornerTransform(2, 0))
                .into(holder.imageView);
    }

    /**
     * Keeps the given list by reference and redraws every row; null is allowed and gives zero
     * items.
     */
    public void setItems(List<MinuteCountsLayout.ChildrenBean> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((CountdownViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    class CountdownViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView imageView;
        TextView priceView;
        TextView discountPriceView;
        TextView nameView;

        public CountdownViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            imageView = (ImageView) itemView.findViewById(R.id.iv_countdown);
            priceView = (TextView) itemView.findViewById(R.id.tv_price);
            discountPriceView = (TextView) itemView.findViewById(R.id.tv_discountPrice);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            // Set once per holder because paint flags persist across rebinds; the OR keeps
            // anti-aliasing on alongside the strike-through.
            priceView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition is read at tap time, so the index matches the row as currently
            // laid out; taps are dropped while no listener is set.
            if (listener != null) listener.onItemClick(getLayoutPosition());
        }
    }
}
