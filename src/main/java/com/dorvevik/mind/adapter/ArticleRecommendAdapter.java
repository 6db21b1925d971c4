/*
 * Lays out recommended goods two per row in a list and opens the goods detail screen when either
 * half of a row is tapped. setGoods swaps the list and refreshes the view. getCount turns the
 * goods count into a row count, and getView maps each row position to a left index and a right
 * index in that list. Every bind rewrites image, name, prices, visibility and click listener for
 * both halves, because a recycled row view still carries the previous row's values.
 */
package com.dorvevik.mind.adapter;

import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.goods.GoodsDetailActivity;
import com.dorvevik.mind.model.ArticleRecommendGoodsModel;
import com.dorvevik.mind.net.ImageLoader;
import com.dorvevik.mind.widget.SquareImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticleRecommendAdapter extends BaseAdapter {
    List<ArticleRecommendGoodsModel> goods;
    public void setGoods(List<ArticleRecommendGoodsModel> goods){
        this.goods = goods;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // The row count is the goods count divided by two and rounded up: 6 goods give 3 rows, 5
        // goods give 3 rows with a half-filled last row, and a null list gives 0.
        return goods == null ? 0 : goods.size() % 2 == 0 ? goods.size() / 2 : goods.size() / 2 + 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    private class RecommendViewHolder {
        LinearLayout leftLayout;
        SquareImageView leftImage;
        TextView leftName;
        TextView leftPrice;
        TextView leftMarketPrice;
        LinearLayout rightLayout;
        SquareImageView rightImage;
        TextView rightName;
        TextView rightPrice;
        TextView rightMarketPrice;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        RecommendViewHolder holder;
        // Holder views are looked up once, when a row is inflated, and are cached in the view's
        // tag for later binds.
        if (convertView == null) {
            holder = new RecommendViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommend_goods, null);
            holder.leftLayout=(LinearLayout)convertView.findViewById(R.id.layout);
            holder.leftImage = (SquareImageView) convertView.findViewById(R.id.goods_image);
            holder.leftName = (TextView) convertView.findViewById(R.id.goods_name);
            holder.leftPrice=(TextView)convertView.findViewById(R.id.item_goods_price1);
            holder.leftMarketPrice=(TextView)convertView.findViewById(R.id.item_goods_market_price1);
            // Strike-through is set once per inflated view and survives recycling, so binds change
            // only the market price text and its visibility.
            holder.leftMarketPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            holder.rightLayout=(LinearLayout)convertView.findViewById(R.id.layout1);
            holder.rightImage = (SquareImageView) convertView.findViewById(R.id.goods_image1);
            holder.rightName = (TextView) convertView.findViewById(R.id.goods_name1);
            holder.rightPrice=(TextView)convertView.findViewById(R.id.item_goods_price2);
            holder.rightMarketPrice=(TextView)convertView.findViewById(R.id.item_goods_market_price2);
            holder.rightMarketPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            convertView.setTag(holder);
        } else {
            holder = (RecommendViewHolder) convertView.getTag();
        }
        // The left goods index is 2 × position; for row 2 that is (2+1)*2-2 = 4.
        final ArticleRecommendGoodsModel leftGoods=goods.get((position+1)*2-2);
        if (!TextUtils.isEmpty(leftGoods.getGoodsImage())) {
            ImageLoader.displayFit(leftGoods.getGoodsImage(), holder.leftImage);
        } else {
            holder.leftImage.setImageResource(R.drawable.ic_default_bg);
        }
        holder.leftName.setText(leftGoods.getGoodsName());
        holder.leftPrice.setText("¥" + leftGoods.getDiscountPrice());
        // A left tap records an analytics event with the goods id and then starts the detail
        // screen. The id string must parse as an int for Integer.parseInt.
        holder.leftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("goods_id", leftGoods.getGid());
                MobclickAgent.onEvent(parent.getContext(), "article_detail_recommend_click", params);
                Intent it = new Intent(parent.getContext(), GoodsDetailActivity.class);
                it.putExtra("goods_id", Integer.parseInt(leftGoods.getGid()));
                parent.getContext().startActivity(it);
            }
        });
        // The market price shows, struck through, only when price is non-empty, not "0" and not
        // equal as a string to the discount price. Price "99" with discount "79" shows "¥99"; "79"
        // with "79" hides it.
        if (!TextUtils.isEmpty(leftGoods.getPrice()) && !leftGoods.getPrice().equals("0") && !leftGoods.getPrice().equals(leftGoods.getDiscountPrice())) {
            holder.leftMarketPrice.setVisibility(View.VISIBLE);
            holder.leftMarketPrice.setText("¥" + leftGoods.getPrice());
        } else {
            holder.leftMarketPrice.setVisibility(View.GONE);
        }
        // With an odd count, the last row has no right goods: for 5 goods, row 2 would read index
        // 5. Its right half is made invisible, which keeps its space so the left half keeps its
        // width.
        if(goods.size() % 2 != 0 && getCount() == position + 1){
            holder.rightLayout.setVisibility(View.INVISIBLE);
        }else {
            // Visibility is reset here because a recycled view may come from a row whose right
            // half was hidden.
            holder.rightLayout.setVisibility(View.VISIBLE);
            // The right goods index is 2 × position + 1.
            final ArticleRecommendGoodsModel rightGoods = goods.get((position + 1) * 2 - 1);
            if (!TextUtils.isEmpty(rightGoods.getGoodsImage())) {
                ImageLoader.displayFit(rightGoods.getGoodsImage(), holder.rightImage);
            } else {
                holder.rightImage.setImageResource(R.drawable.ic_default_bg);
            }
            holder.rightName.setText(rightGoods.getGoodsName());
            holder.rightPrice.setText("¥" + rightGoods.getDiscountPrice());
            // A right tap opens the same detail screen but records no analytics event.
            holder.rightLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(parent.getContext(), GoodsDetailActivity.class);
                    it.putExtra("goods_id", Integer.parseInt(rightGoods.getGid()));
                    parent.getContext().startActivity(it);
                }
            });
            if (!TextUtils.isEmpty(rightGoods.getPrice()) && !rightGoods.getPrice().equals("0") && !rightGoods.getPrice().equals(rightGoods.getDiscountPrice())) {
                holder.rightMarketPrice.setVisibility(View.VISIBLE);
                holder.rightMarketPrice.setText("¥" + rightGoods.getPrice());
            } else {
                holder.rightMarketPrice.setVisibility(View.GONE);
            }
        }

        return convertView;
    }
}
