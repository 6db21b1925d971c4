/*
 * Shows goods as cards in a RecyclerView, each with an image, a name and a discount price prefixed
 * by the yuan sign. The original price is filled in, but its view is hidden when the holder is
 * built. CommunityAnswerAdapter creates one of these for each answer row that has goods, and opens
 * the detail screen from the position passed to the listener.
 */
package com.dorvevik.mind.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.model.WeListenModel;
import com.dorvevik.mind.net.ImageLoader;

import java.util.List;

public class GoodsAdapter2 extends RecyclerView.Adapter<GoodsAdapter2.GoodsViewHolder> {
    /**
     * getItemCount reads this list without a null check, so setGoods must be called before the
     * adapter is laid out.
     */
    List<WeListenModel.Goods> goods;

    private OnGoodsClickListener listener;


    @Override
    public GoodsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(GoodsViewHolder goodsViewHolder, int i) {
        bindHolder(goodsViewHolder, i);
    }

    @Override
    public int getItemCount() {
        return goods.size();
    }


    public GoodsViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_minutecounts, null);
        return new GoodsViewHolder(view);
    }


    public void bindHolder(GoodsViewHolder holder, int position) {
        ImageLoader.displayFit(goods.get(position).getGoodsImage(), holder.coverImage);
        holder.nameText.setText(goods.get(position).getGoodsName());
        holder.discountPriceText.setText("￥" + goods.get(position).getDiscountPrice());
        holder.priceText.setText("￥" + goods.get(position).getPrice());
    }


    public void setOnItemClickListener(OnGoodsClickListener listener) {
        this.listener = listener;
    }


    public void setGoods(List<WeListenModel.Goods> goods) {
        this.goods = goods;
        notifyDataSetChanged();
    }

    public class GoodsViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        TextView discountPriceText;
        TextView priceText;
        TextView nameText;

        public GoodsViewHolder(View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A click listener must be set before a row can be tapped, because it is
                    // called without a check; the reported index is the item's adapter position.
                    listener.onItemClick(getAdapterPosition());
                }
            });
            coverImage = (ImageView) view.findViewById(R.id.iv_countdown);
            discountPriceText = (TextView) view.findViewById(R.id.tv_discountPrice);
            priceText = (TextView) view.findViewById(R.id.tv_price);
            // Hidden once here and never shown again, so the price set in bindHolder stays
            // invisible.
            priceText.setVisibility(View.GONE);
            nameText = (TextView) view.findViewById(R.id.tv_name);
        }

    }

    public interface OnGoodsClickListener {
        void onItemClick(int position);
    }

}
