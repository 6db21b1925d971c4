/*
 * Shows RelationGoods items in a RecyclerView with a name, an image, a discount price and a
 * struck-through original price. The original price is hidden when both prices match. createHolder
 * also reads the currency symbol from resources into a field that later binds put in front of both
 * prices. setGoods supplies the data. Taps reach the GoodsItemClickListener with the holder's
 * layout position, and getGoodsAt can map that back to an item.
 */
package com.dorvevik.mind.adapter;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevik.mind.Api.model.RelationGoods;
import com.dorvevik.mind.R;
import com.dorvevik.mind.net.ImageLoader;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.util.CornerTransform;

import java.util.List;

public class RelationGoodsAdapter extends RecyclerView.Adapter {
    private GoodsItemClickListener listener;
    private List<RelationGoods> goods;
    /**
     * Empty until the first createHolder; holders made by createHolder are bound only after that
     * call, so their binds see the resource value.
     */
    private String rmbSymbol = "";

    public interface GoodsItemClickListener {
        void onItemClick(int i);
    }

    class RelationGoodsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView countdownIcon;
        TextView priceText;
        TextView discountPriceText;
        TextView nameText;

        public RelationGoodsViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.countdownIcon = (ImageView) itemView.findViewById(R.id.iv_countdown);
            this.priceText = (TextView) itemView.findViewById(R.id.tv_price);
            this.discountPriceText = (TextView) itemView.findViewById(R.id.tv_discountPrice);
            this.nameText = (TextView) itemView.findViewById(R.id.tv_name);
            // Strike-through original price
            this.priceText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }

        public void onClick(View view) {
            if (RelationGoodsAdapter.this.listener != null) {
                RelationGoodsAdapter.this.listener.onItemClick(getLayoutPosition());
            }
        }
    }

    /**
     * Throws if goods is null or the position is out of range.
     */
    public RelationGoods getGoodsAt(int position) {
        return this.goods.get(position);
    }

    public RelationGoodsViewHolder createHolder(ViewGroup parent, int viewType) {
        RelationGoodsViewHolder holder = new RelationGoodsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_minutecounts, null));
        // Read again on every holder creation, overwriting the field.
        this.rmbSymbol = parent.getContext().getResources().getString(R.string.rmb_symbol);
        return holder;
    }

    public void setOnItemClickListener(GoodsItemClickListener listener) {
        this.listener = listener;
    }

    public void bindItemView(RelationGoodsViewHolder itemHolder, int position) {
        RelationGoods model = this.goods.get(position);
        itemHolder.discountPriceText.setText(this.rmbSymbol + AppUtils.formatNumber(model.getDiscount_price()));
        // The two prices are compared with ==. When they are equal the original price is hidden,
        // but its text is still set below.
        if (model.getDiscount_price() == model.getPrice()) {
            itemHolder.priceText.setVisibility(View.GONE);
        } else {
            itemHolder.priceText.setVisibility(View.VISIBLE);
        }
        itemHolder.priceText.setText(this.rmbSymbol + AppUtils.formatNumber(model.getPrice()));
        itemHolder.nameText.setText(model.getGoods_name());
        // A fixed query suffix is appended to the image URL, the placeholder also serves as the
        // error image, and CornerTransform(2, 0) is applied.
        ImageLoader.getPicasso().load(model.getGoods_image() + "?imageView2/2/w/300/h/300").placeholder(R.drawable.ic_default_bg).error(R.drawable.ic_default_bg).transform(new CornerTransform(2, 0)).into(itemHolder.countdownIcon);
    }

    public void setGoods(List<RelationGoods> goods) {
        this.goods = goods;
        notifyDataSetChanged();
    }

    public int getItemCount() {
        return this.goods == null ? 0 : this.goods.size();
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only makes RelationGoodsViewHolder.
        bindItemView((RelationGoodsViewHolder) holder, position);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
