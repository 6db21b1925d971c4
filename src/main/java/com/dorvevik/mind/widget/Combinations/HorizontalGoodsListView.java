/*
 * Shows a horizontally scrolling list of goods cards, each with an image, name, price and a
 * struck-through market price. Every constructor runs initView, which builds the private adapter,
 * a left-to-right horizontal LinearLayoutManager and a divider decoration. setData passes the list
 * to the adapter, which redraws every item. A tap on a card goes through its ViewHolder to the
 * OnRecyclerViewItemClick listener with the card's layout position.
 */
package com.dorvevik.mind.widget.Combinations;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.decoration.ListDividerDecoration;
import com.dorvevik.mind.model.GoodsModel;
import com.dorvevik.mind.net.ImageLoader;
import com.dorvevik.mind.util.AppUtils;

import java.util.List;

public class HorizontalGoodsListView extends RecyclerView {

    /**
     * Created in initView, which every constructor calls, so it is non-null once construction
     * finishes.
     */
    private HorizontalGoodsAdapter adapter;

    public HorizontalGoodsListView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        adapter = new HorizontalGoodsAdapter();
        setAdapter(adapter);
        // The false argument means the layout is not reversed, so the first goods item sits at the
        // left edge.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), HORIZONTAL, false);
        setLayoutManager(linearLayoutManager);
        ListDividerDecoration decoration = new ListDividerDecoration(getContext(), 1);
        addItemDecoration(decoration);

    }

    public HorizontalGoodsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HorizontalGoodsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }


    /**
     * The list is stored as given, not copied, so later changes to it show only after the next
     * refresh; null gives an empty list.
     */
    public void setData(List<GoodsModel> list){
        adapter.setData(list);
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClick onRecyclerViewItemClick) {
        if(adapter!=null){
            // The listener is read at click time, so setting it after items are on screen still
            // works; passing null makes taps do nothing.
            adapter.setOnItemClickListener(onRecyclerViewItemClick);
        }
    }


    private class HorizontalGoodsAdapter extends Adapter<HorizontalGoodsAdapter.ViewHolder> {

        private List<GoodsModel> data;
        private OnRecyclerViewItemClick onItemClickListener;

        @Override
        public int getItemCount() {
            // With no data set yet, zero items are reported and onBindViewHolder is never called,
            // so data.get cannot fail on null.
            return data == null ? 0 : data.size();
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(HorizontalGoodsAdapter.ViewHolder holder, int position) {
            // Only the first card shows the left spacer, giving a gap before the list; the else
            // branch is needed because recycled holders may still have it visible.
            if(position == 0){
                holder.leftSpace.setVisibility(VISIBLE);
            }else{
                holder.leftSpace.setVisibility(GONE);
            }
            GoodsModel model = data.get(position);
            // A null or empty URL gets the default picture, which also clears an image left over
            // from a recycled holder.
            if(!TextUtils.isEmpty(model.getImagUrl())){
                ImageLoader.displayFit(model.getImagUrl(),holder.image);
            }else{
                holder.image.setImageResource(R.drawable.ic_default_bg);
            }
            holder.name.setText(model.getName());
            holder.price.setText("¥"+ AppUtils.formatNumber(model.getPrice()));
            holder.marketPrice.setText("¥"+ AppUtils.formatNumber(model.getMarketPrice()));
            //暂时无市场价
            if(model.getMarketPrice() == 0.0){
                holder.marketPrice.setVisibility(GONE);
            }else{
                // Both branches are needed because a recycled holder may have hidden this view for
                // an earlier item.
                holder.marketPrice.setVisibility(VISIBLE);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent means the layout_ sizes on the item's root are not
            // applied against the RecyclerView.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_rank,null);
            return new ViewHolder(view);
        }

        public void setData(List<GoodsModel> data) {
            this.data = data;
            // Redraws every item rather than only the changed ones.
            notifyDataSetChanged();
        }

        public void setOnItemClickListener(OnRecyclerViewItemClick onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        class ViewHolder extends RecyclerView.ViewHolder implements OnClickListener {
            TextView name;
            TextView price;
            TextView marketPrice;
            ImageView image;
            View layout,leftSpace;
            public ViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                name = (TextView) itemView.findViewById(R.id.item_home_rank_name);
                price = (TextView) itemView.findViewById(R.id.item_home_rank_price);
                marketPrice = (TextView) itemView.findViewById(R.id.item_home_rank_market_price);
                image = (ImageView) itemView.findViewById(R.id.item_home_rank_image);
                layout = itemView.findViewById(R.id.item_home_rank_layout);
                leftSpace = itemView.findViewById(R.id.item_home_rank_left_space);
                // Each holder gets its own border drawable: corner radius 2 and stroke width 1,
                // both in pixels.
                GradientDrawable drawable = new GradientDrawable();
                drawable.setCornerRadius(2);
                drawable.setStroke(1,itemView.getResources().getColor(R.color.c10));
                layout.setBackgroundDrawable(drawable);
                // setPaintFlags replaces all existing flags, so anti-aliasing is set again
                // together with strike-through.
                marketPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
            }

            @Override
            public void onClick(View v) {
                if(onItemClickListener!=null){
                    // The position is looked up at click time, so it matches what is shown even
                    // after the holder is reused.
                    onItemClickListener.onItemClick(getLayoutPosition());
                }
            }
        }
    }

    public interface OnRecyclerViewItemClick{
        void onItemClick(int position);
    }
}
