/*
 * Horizontally scrolling row of images taken from an ArticleModel and bound through a private
 * adapter. The adapter reads from the package's children when the model's type is 3 and from its
 * goods list otherwise. getItemCount and onBindViewHolder use the same branch, so the count and
 * the bound items stay aligned. Taps are reported as positions through an OnRecyclerViewItemClick
 * listener.
 */
package com.dorvevik.mind.widget.Combinations;

import android.content.Context;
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
import com.dorvevik.mind.model.ArticleModel;
import com.dorvevik.mind.model.ArticlePackageModel;
import com.dorvevik.mind.net.ImageLoader;

/**
 * 横向滚动的文章商品列表
 */
public class HorizontalArticleGoodsListView extends RecyclerView {

    /**
     * Created in initView, which every constructor calls, so it exists before any public method
     * runs.
     */
    private HorizontalGoodsAdapter adapter;

    public HorizontalArticleGoodsListView(Context context) {
        super(context);
        initView();
    }

    public HorizontalArticleGoodsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HorizontalArticleGoodsListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        adapter = new HorizontalGoodsAdapter();
        setAdapter(adapter);
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        addItemDecoration(new ListDividerDecoration(getContext(), 1));
    }

    /**
     * Replaces the whole model and refreshes every row. Passing null empties the list, because
     * getItemCount then returns 0.
     */
    public void setData(ArticleModel data) {
        adapter.setData(data);

    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClick listener) {
        // The adapter holds the listener strongly and reads it at tap time, so it may be set
        // before or after data arrives.
        if (adapter != null)
            adapter.setOnItemClickListener(listener);
    }

    private class HorizontalGoodsAdapter extends RecyclerView.Adapter<HorizontalGoodsAdapter.ViewHolder> {
        private ArticleModel data;

        @Override
        public int getItemCount() {
            // A null model means zero items, so onBindViewHolder is never reached without data.
            if (data == null)
                return 0;
            else {
                // 类型3为商品包
                if (data.getType() == 3) {
                    // Neither branch checks for null, so the model must supply a non-null list for
                    // its type.
                    return data.getArticlePackageModel().getChildren().size();
                } else
                    return data.getGoods_list().size();
            }
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            String src;
            // Only the first item shows its left spacer, which gives the row a leading gap without
            // doubling the gaps between items.
            if (position == 0)
                holder.leftSpace.setVisibility(VISIBLE);
            else
                holder.leftSpace.setVisibility(GONE);

            if (data.getType() == 3) {
                src = data.getArticlePackageModel().getChildren().get(position).getImg();
                // The name is shown only for type 3. Other types hide it.
                holder.name.setVisibility(VISIBLE);
                holder.name.setText(data.getArticlePackageModel().getChildren().get(position).getName());
            } else {
                // Position indexes the goods list directly, matching the size that getItemCount
                // returned for non-package types.
                src = data.getGoods_list().get(position).getImg();
                holder.name.setVisibility(GONE);
            }
            // A null or empty src shows a local placeholder instead of calling the loader.
            if (!TextUtils.isEmpty(src))
                ImageLoader.displayFit(src, holder.image);
            else
                holder.image.setImageResource(R.drawable.ic_default_bg);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_article_goods, null);
            ViewHolder vh = new ViewHolder(item);
            return vh;
        }


        public void setData(ArticleModel data) {
            this.data = data;
            // Full refresh, because the type, and with it the source list, may change between
            // calls.
            notifyDataSetChanged();
        }

        private OnRecyclerViewItemClick onItemClickListener;

        public void setOnItemClickListener(OnRecyclerViewItemClick listener) {
            this.onItemClickListener = listener;
        }

        /**
         * One holder per recycled item view; it registers itself as that view's click handler.
         */
        class ViewHolder extends RecyclerView.ViewHolder implements OnClickListener {
            ImageView image;
            View leftSpace;
            TextView name;

            public ViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                image = (ImageView) itemView.findViewById(R.id.img);
                leftSpace = itemView.findViewById(R.id.item_home_rank_left_space);
                name = (TextView) itemView.findViewById(R.id.name);
                GradientDrawable gd = new GradientDrawable();
                gd.setCornerRadius(2.0F);
                gd.setStroke(1, itemView.getResources().getColor(R.color.c10));
            }

            @Override
            public void onClick(View v) {
                // getLayoutPosition reports the position as currently laid out. With no listener
                // set, the tap is ignored.
                if (onItemClickListener != null)
                    onItemClickListener.onItemClick(getLayoutPosition());
            }
        }
    }

    public interface OnRecyclerViewItemClick {
        void onItemClick(int position);
    }
}
