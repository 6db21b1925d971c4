/*
 * Shows HomeRankModel items in a RecyclerView. When each holder is created, it gets a
 * thin-bordered background with rounded corners and a struck-through market price. bindItemView
 * then loads the image and formats the two prices. setRanks supplies the data and refreshes the
 * whole list. Taps go to the HomeRankItemClickListener with the holder's layout position.
 * onCreateViewHolder and onBindViewHolder only forward to createHolder and bindItemView.
 */
package com.dorvevik.mind.adapter;

import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.model.home.HomeRankModel;
import com.dorvevik.mind.net.ImageLoader;
import com.dorvevik.mind.util.CornerTransform;

import java.util.List;

public class HomeRankAdapter extends RecyclerView.Adapter {
    private HomeRankItemClickListener listener;
    /**
     * Shared list, null until setRanks; getItemCount reports 0 while it is null.
     */
    private List<HomeRankModel> ranks;

    public interface HomeRankItemClickListener {
        void onItemClick(int i);
    }

    class HomeRankViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameText;
        TextView priceText;
        TextView marketPriceText;
        ImageView image;
        View layout;
        View leftSpace;

        public HomeRankViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.nameText = (TextView) itemView.findViewById(R.id.item_home_rank_name);
            this.priceText = (TextView) itemView.findViewById(R.id.item_home_rank_price);
            this.marketPriceText = (TextView) itemView.findViewById(R.id.item_home_rank_market_price);
            this.image = (ImageView) itemView.findViewById(R.id.item_home_rank_image);
            this.layout = itemView.findViewById(R.id.item_home_rank_layout);
            this.leftSpace = itemView.findViewById(R.id.item_home_rank_left_space);
            // Each holder gets its own drawable, with a 2px corner radius and a 1px stroke in
            // colour c10.
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(2.0f);
            background.setStroke(1, itemView.getResources().getColor(R.color.c10));
            this.layout.setBackgroundDrawable(background);
            // Strikes through the market price and replaces any flags the view already had.
            this.marketPriceText.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }

        public void onClick(View view) {
            if (HomeRankAdapter.this.listener != null) {
                // The position is read from the current layout at tap time rather than captured at
                // bind.
                HomeRankAdapter.this.listener.onItemClick(getLayoutPosition());
            }
        }
    }

    public HomeRankViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout root's size parameters are not resolved against
        // the RecyclerView.
        return new HomeRankViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_rank, null));
    }

    public void setOnItemClickListener(HomeRankItemClickListener listener) {
        this.listener = listener;
    }

    public void bindItemView(HomeRankViewHolder itemHolder, int position) {
        // Only the first item shows the left spacer.
        if (position == 0) {
            itemHolder.leftSpace.setVisibility(View.VISIBLE);
        } else {
            itemHolder.leftSpace.setVisibility(View.GONE);
        }
        HomeRankModel model = this.ranks.get(position);
        // A fixed query suffix is added to the image URL, the placeholder also serves as the error
        // image, and CornerTransform(2, 0) is applied.
        ImageLoader.getPicasso().load(model.getSrc() + "?imageView2/2/w/900/h/900").placeholder(R.drawable.ic_default_bg).error(R.drawable.ic_default_bg).transform(new CornerTransform(2, 0)).into(itemHolder.image);
        itemHolder.nameText.setText(model.getTitle());
        // Whole prices are shown without decimals
        try {
            // Null or empty prices are set as they are, and a parse failure falls to the catch and
            // shows the raw string. Example: "12.0" parses to 12.0, which equals its int part, so
            // it shows "¥12"; "12.5" shows "¥12.5".
            if (TextUtils.isEmpty(model.getPrice())) {
                itemHolder.priceText.setText(model.getPrice());
            } else {
                double d = Double.parseDouble(model.getPrice());
                if (d > ((double) ((int) d))) {
                    itemHolder.priceText.setText("¥" + d);
                } else {
                    itemHolder.priceText.setText("¥" + ((int) d));
                }
            }
        } catch (Exception e) {
            itemHolder.priceText.setText(model.getPrice());
        }
        try {
            // Formatted the same way as the price, except that a market price of exactly 0 shows
            // empty text, e.g. "0.00" gives "".
            if (TextUtils.isEmpty(model.getMarket_price())) {
                itemHolder.marketPriceText.setText(model.getMarket_price());
            } else {
                double d = Double.parseDouble(model.getMarket_price());
                if (d > ((double) ((int) d))) {
                    itemHolder.marketPriceText.setText("¥" + d);
                } else if (0.0d != d) {
                    itemHolder.marketPriceText.setText("¥" + ((int) d));
                } else {
                    itemHolder.marketPriceText.setText("");
                }
            }
        } catch (Exception e2) {
            itemHolder.marketPriceText.setText(model.getMarket_price());
        }
    }

    public void setRanks(List<HomeRankModel> ranks) {
        this.ranks = ranks;
        notifyDataSetChanged();
    }

    public int getItemCount() {
        return this.ranks == null ? 0 : this.ranks.size();
    }

    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only makes HomeRankViewHolder.
        bindItemView((HomeRankViewHolder) holder, position);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }
}
