/*
 * Feeds up to six goods thumbnails to an adapter view, one image per cell. When the list holds
 * more than six goods, the sixth cell shows a fixed 'more' image instead of an item. setGoodsList
 * swaps the list reference and asks the view to redraw, and getView reuses inflated cells through
 * a holder kept in the view tag.
 */
package com.dorvevik.mind.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.model.ArticleGoodsModel;
import com.dorvevik.mind.net.ImageLoader;

import java.util.List;

public class ArticleGoodsAdapter extends BaseAdapter {

    private List<ArticleGoodsModel> goodsList;

    public void setGoodsList(List<ArticleGoodsModel> list) {
        this.goodsList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Caps the cell count at six: 10 goods give 6 cells, 4 goods give 4, and a null list gives
        // 0.
        if (goodsList == null) {
            return 0;
        } else {
            if (goodsList.size() > 6) {
                return 6;
            } else {
                return goodsList.size();
            }
        }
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_article_goods1, null);
            holder.image = (ImageView) convertView.findViewById(R.id.img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ArticleGoodsModel item = goodsList.get(position);
        // Only a list longer than six turns position 5 into the 'more' cell; with exactly six
        // goods, the sixth item shows its own image.
        if (goodsList.size() > 6 && position == 5) {
            holder.image.setImageResource(R.mipmap.share_more);
        } else {
            if (!TextUtils.isEmpty(item.getGoodsImg())) {
                ImageLoader.displayFit(item.getGoodsImg(), holder.image);
            } else {
                holder.image.setImageResource(R.drawable.ic_default_bg);
            }
        }
        return convertView;
    }

    private class ViewHolder {
        ImageView image;
    }
}
