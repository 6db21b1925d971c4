/*
 * Shows a list of goods images in a RecyclerView and reports taps by position to a registered
 * listener. setGoods replaces the backing list and triggers a full rebind. onCreateViewHolder
 * inflates one item view per holder, and onBindViewHolder loads that item's image or a default
 * drawable. A tap travels from the item view to its holder, which passes getAdapterPosition() to
 * the listener, so setOnItemClickListener has to be called before the first tap.
 */
package com.dorvevik.mind.adapter;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.model.ArticleGoodsModel;
import com.dorvevik.mind.net.ImageLoader;

import java.util.List;

public class ArticleGoodsAdapter2 extends RecyclerView.Adapter<ArticleGoodsAdapter2.ArticleGoodsViewHolder> {
    private List<ArticleGoodsModel> goods;
    private OnItemClickListener listener;
    public interface OnItemClickListener{
        void onItemClick(int position);
    }
    @Override
    public ArticleGoodsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout params declared on the item root in XML are
        // ignored and the layout manager supplies default ones.
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_article_goods, null);
        return new ArticleGoodsViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(ArticleGoodsViewHolder holder, int position) {
        ArticleGoodsModel model = goods.get(position);
        // A null or empty image URL falls back to the default background, so a recycled holder
        // never keeps the previous item's picture.
        if (!TextUtils.isEmpty(model.getGoodsImg())) {
            ImageLoader.displayFit(model.getGoodsImg(), holder.image);
        } else {
            holder.image.setImageResource(R.drawable.ic_default_bg);
        }
    }
    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener = listener;
    }
    public void setGoods(List<ArticleGoodsModel> goods){
        this.goods = goods;
        notifyDataSetChanged();
    }
    @Override
    public int getItemCount() {
        return goods.size();
    }
    class ArticleGoodsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;
        View leftSpace;
        TextView name;

        public ArticleGoodsViewHolder(View itemView) {
            super(itemView);
            // The holder is its own click listener and is registered once per item view, so the
            // same listener serves every item later bound to this holder.
            itemView.setOnClickListener(this);
            image = (ImageView) itemView.findViewById(R.id.img);
            leftSpace = itemView.findViewById(R.id.item_home_rank_left_space);
            name = (TextView) itemView.findViewById(R.id.name);
            GradientDrawable simplePatternDrawable = new GradientDrawable();
            simplePatternDrawable.setCornerRadius(2);
            simplePatternDrawable.setStroke(1, itemView.getResources().getColor(R.color.c10));
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition() gives the item's position in the adapter at tap time, not the
            // position it was bound at, so taps stay correct after inserts or moves.
            listener.onItemClick(getAdapterPosition());
        }
    }
}
