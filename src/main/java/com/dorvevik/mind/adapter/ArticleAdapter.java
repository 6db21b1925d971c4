/*
 * Supplies list rows for articles in three layouts picked by each article's type: an image card
 * with title, label and like count, an author row with a horizontal goods strip, and a package
 * image with a goods strip. getView inflates a layout and caches its views in a holder on first
 * use, then on reuse rebinds that holder through the matching bind method. setArticles and setData
 * replace the list and refresh the view, while appendArticles and clear change it without
 * refreshing, so callers refresh after them.
 */
package com.dorvevik.mind.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.goods.GoodsDetailActivity;
import com.dorvevik.mind.model.ArticleModel;
import com.dorvevik.mind.net.ImageLoader;
import com.dorvevik.mind.widget.Combinations.HorizontalArticleGoodsListView;
import com.dorvevik.mind.widget.OverrideImageView.CircleImageView;

import java.util.List;

public class ArticleAdapter extends BaseAdapter {
    /**
     * Used only for click navigation in the goods strips; layouts are inflated from the parent's
     * context instead.
     */
    private Context context;
    /**
     * Null until data is set, and getCount treats null as empty. The list passed in is kept by
     * reference, not copied.
     */
    private List<ArticleModel> articles;

    public ArticleAdapter(Context context) {
        this.context = context;
    }

    /**
     * Holder for layout 1, stored as the row's tag so that reused rows skip findViewById.
     */
    private class Type1ViewHolder {
        ImageView image;
        TextView newTag;
        ImageView likeImage;
        TextView title;
        TextView subTitle;
        TextView label;
        TextView likeNum;
        View topSpace;
    }

    private class Type2ViewHolder {
        CircleImageView avatar;
        TextView name;
        TextView title;
        TextView newTag;
        View topSpace;
        HorizontalArticleGoodsListView list;
    }

    private class Type3ViewHolder {
        ImageView image;
        TextView newTag;
        View topSpace;
        HorizontalArticleGoodsListView list;
    }

    /**
     * Indexes the list directly, so it throws when no list is set or the position is out of range.
     */
    public ArticleModel getArticle(int position) {
        return articles.get(position);
    }

    public void clear() {
        // The count check skips the clear when the list is null, which would throw. Clearing
        // empties the held list object itself, which may be the one a caller passed in.
        if (getCount() > 0) {
            articles.clear();
        }
    }

    public void appendArticles(List<ArticleModel> articles) {
        // With an empty or unset list, the given list becomes the backing list itself, so later
        // appends and clears change the caller's list; otherwise its items are added to the end.
        // For example, appending 10 articles to an empty adapter keeps that list, and a second
        // append of 10 grows it to 20.
        if (getCount() > 0) {
            this.articles.addAll(articles);
        } else {
            this.articles = articles;
        }
    }

    public void setArticles(List<ArticleModel> articles) {
        this.articles = articles;
        notifyDataSetChanged();
    }

    /** Same as setArticles; the gift-reminder and search screens fill the list under this name. */
    public void setData(List<ArticleModel> articles) {
        setArticles(articles);
    }

    @Override
    public int getCount() {
        return articles == null ? 0 : articles.size();
    }

    @Override
    public Object getItem(int position) {
        return getArticle(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Model type 0 shares layout 1 and other types pass through, so types 0 and 1 give 1, type
        // 2 gives 2 and type 3 gives 3.
        return articles.get(position).getType() == 0 ? 1 : articles.get(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        // Covers view types 0 to 3, and ListView requires every getItemViewType value to be below
        // this count.
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ListView passes back only a row of the same view type as the position asks for, so the
        // tag cast in the reuse branch matches the holder built here.
        if (convertView == null) {
            switch (getItemViewType(position)) {
                case 1:
                    // Inflated without a parent, so the layout parameters on the XML root are not
                    // applied.
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_article_type_1, null);
                    Type1ViewHolder hodler1 = new Type1ViewHolder();
                    hodler1.image = (ImageView) convertView.findViewById(R.id.item_article_image);
                    hodler1.title = (TextView) convertView.findViewById(R.id.item_article_title);
                    hodler1.subTitle = (TextView) convertView.findViewById(R.id.item_sub_title);
                    hodler1.likeImage = (ImageView) convertView.findViewById(R.id.item_article_like_image);
                    hodler1.newTag = (TextView) convertView.findViewById(R.id.is_new);
                    hodler1.label = (TextView) convertView.findViewById(R.id.item_article_label);
                    hodler1.likeNum = (TextView) convertView.findViewById(R.id.item_article_like_num);
                    hodler1.topSpace = convertView.findViewById(R.id.item_article_top_space);
                    convertView.setTag(hodler1);
                    // New rows are bound right after setup, and reused rows are bound in the else
                    // branch below.
                    bindType1(hodler1, articles.get(position), position);
                    break;
                case 2:
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_article_type_2, null);
                    Type2ViewHolder hodler2 = new Type2ViewHolder();
                    hodler2.avatar = (CircleImageView) convertView.findViewById(R.id.item_article_image);

                    hodler2.title = (TextView) convertView.findViewById(R.id.title);
                    hodler2.name = (TextView) convertView.findViewById(R.id.name);
                    hodler2.newTag = (TextView) convertView.findViewById(R.id.is_new);
                    hodler2.topSpace = convertView.findViewById(R.id.item_article_top_space);
                    hodler2.list = (HorizontalArticleGoodsListView) convertView.findViewById(R.id.list);
                    // Added only when the row is first built, because adding it on each bind would
                    // stack decorations on reused rows. It leaves 10 pixels to the right of every
                    // item in the strip.
                    hodler2.list.addItemDecoration(new RecyclerView.ItemDecoration() {
                        @Override
                        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                            outRect.right = 10;

                        }
                    });
                    convertView.setTag(hodler2);
                    bindType2(hodler2, articles.get(position), position);
                    break;
                case 3:
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_article_type_3, null);
                    Type3ViewHolder hodler3 = new Type3ViewHolder();
                    hodler3.image = (ImageView) convertView.findViewById(R.id.item_article_image);
                    hodler3.newTag = (TextView) convertView.findViewById(R.id.is_new);
                    hodler3.topSpace = convertView.findViewById(R.id.item_article_top_space);
                    hodler3.list = (HorizontalArticleGoodsListView) convertView.findViewById(R.id.list);
                    hodler3.list.addItemDecoration(new RecyclerView.ItemDecoration() {
                        @Override
                        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                            outRect.right = 10;

                        }
                    });
                    convertView.setTag(hodler3);
                    bindType3(hodler3, articles.get(position), position);
                    break;
            }
        } else {
            switch (getItemViewType(position)) {
                case 1:
                    bindType1((Type1ViewHolder) convertView.getTag(), articles.get(position), position);
                    break;
                case 2:
                    bindType2((Type2ViewHolder) convertView.getTag(), articles.get(position), position);
                    break;
                case 3:
                    bindType3((Type3ViewHolder) convertView.getTag(), articles.get(position), position);
                    break;
            }
        }
        return convertView;
    }

    private void bindType1(Type1ViewHolder holder, final ArticleModel model, int position) {
        // Every branch below sets visibility both ways, because a reused row still carries the
        // previous article's state.
        holder.topSpace.setVisibility(View.GONE);
        String coverText = model.getCoverTitle();
        if (!TextUtils.isEmpty(coverText)) {
            holder.label.setVisibility(View.VISIBLE);
            holder.label.setText(coverText);
        } else {
            holder.label.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(model.getSubTitle())) {
            holder.subTitle.setText(model.getSubTitle());
            holder.subTitle.setVisibility(View.VISIBLE);
        }else
            holder.subTitle.setVisibility(View.GONE);

        // A missing image URL falls back to the default background; otherwise the default article
        // icon is passed as both placeholders for the load.
        if (!TextUtils.isEmpty(model.getImageUrl())) {
            ImageLoader.displayScaledWithPlaceholders(model.getImageUrl(), holder.image,
                    R.mipmap.icon_default_article, R.mipmap.icon_default_article);
        } else {
            holder.image.setImageResource(R.drawable.ic_default_bg);
        }
        if (model.isNewStatus()) {
            holder.newTag.setVisibility(View.VISIBLE);
        } else {
            holder.newTag.setVisibility(View.GONE);
        }
        if (model.isCollectStatus()) {
            holder.likeImage.setImageResource(R.mipmap.icon_goods_collected);
        } else {
            holder.likeImage.setImageResource(R.mipmap.icon_goods_collect);
        }
        holder.title.setText(model.getTitle());
        // Concatenating with an empty string turns the count into text before it is set.
        holder.likeNum.setText("" + model.getCollectNum());
    }

    private void bindType2(Type2ViewHolder holder, final ArticleModel model, int position) {
        // Only the first row of the list gets the top gap.
        if (position == 0) {
            holder.topSpace.setVisibility(View.VISIBLE);
        } else {
            holder.topSpace.setVisibility(View.GONE);
        }
        if (model.isNewStatus()) {
            holder.newTag.setVisibility(View.VISIBLE);
        } else {
            holder.newTag.setVisibility(View.GONE);
        }

        // Without an author, the avatar and name are reset so a reused row does not keep showing
        // the previous author.
        if (model.getAuthor() != null) {
            if (!TextUtils.isEmpty(model.getAuthor().getAvatar())) {
                ImageLoader.displayScaledWithPlaceholders(model.getAuthor().getAvatar(),
                        holder.avatar, R.mipmap.icon_default_article, R.mipmap.icon_default_article);
            } else {
                holder.avatar.setImageResource(R.drawable.ic_default_bg);
            }
            holder.name.setText(model.getAuthor().getName());
        } else {
            holder.avatar.setImageResource(R.drawable.ic_default_bg);
            holder.name.setText("");
        }
        holder.title.setText(model.getTitle());
        holder.list.setData(model);
        // A fresh listener is set on every bind, so clicks use the article now shown rather than
        // one from before reuse. The position here is the index inside the strip, and it selects
        // the goods item whose id is sent as goods_id.
        holder.list.setOnRecyclerViewItemClickListener(new HorizontalArticleGoodsListView.OnRecyclerViewItemClick() {
            @Override
            public void onItemClick(int position) {
                Intent it = new Intent(context, GoodsDetailActivity.class);
                it.putExtra("goods_id",model.getGoods_list().get(position).getGid());
                // Clicks do nothing when the context is not a BaseFragmentActivity.
                if(context instanceof BaseFragmentActivity)
                    ((BaseFragmentActivity)context).startAnimatedActivity(it);
            }
        });
    }

    private void bindType3(Type3ViewHolder holder, final ArticleModel model, int position) {
        // This layout always hides the top gap and, further down, the new tag.
        holder.topSpace.setVisibility(View.GONE);
        // The image comes from the article's package attributes rather than from the article's own
        // image URL.
        if (!TextUtils.isEmpty(model.getArticlePackageModel().getAttributes().getImg())) {
            ImageLoader.displayScaledWithPlaceholders(model.getArticlePackageModel().getAttributes().getImg(),
                    holder.image, R.mipmap.icon_default_article, R.mipmap.icon_default_article);
        } else {
            holder.image.setImageResource(R.drawable.ic_default_bg);
        }
        holder.newTag.setVisibility(View.GONE);
        holder.list.setData(model);
        // Every item in the strip opens the same href from the package attributes, whichever item
        // is clicked.
        holder.list.setOnRecyclerViewItemClickListener(new HorizontalArticleGoodsListView.OnRecyclerViewItemClick() {
            @Override
            public void onItemClick(int position) {
                if(context instanceof BaseFragmentActivity)
                    ((BaseFragmentActivity)context).nativeActivity(context, model.getArticlePackageModel().getAttributes().getHref());
            }
        });
    }

}
