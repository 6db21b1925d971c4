/*
 * Renders a list of GoodsModel items as rows that show an image, name, price and collect count.
 * setData replaces the list and triggers a redraw. getView reuses recycled rows through a
 * HolderView stored in each row's tag, so the four child lookups run only once for each inflated
 * row.
 */
package com.dorvevik.mind.Ui.goods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.model.GoodsModel;
import com.dorvevik.mind.network.PicassoCache;

import java.util.ArrayList;

/**
 * 商品页的listview的adapter
 *
 */
public class  GoodsAdapter extends BaseAdapter {
    private Context context;
    /**
     * Assigned only in setData, so setData must run before the list view asks for the count.
     */
    private ArrayList<GoodsModel> list;
    public GoodsAdapter(Context context) {
        this.context=context;
    }
    public void setData(ArrayList<GoodsModel> list) {
        // A null list becomes an empty one, so getCount returns 0. A non-null list is kept by
        // reference, so later changes to it appear only after another notifyDataSetChanged.
        if (list!=null) {
            this.list=list;
        }else {
            this.list=new ArrayList<>();
        }
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return list.size();
    }
    @Override
    public Object getItem(int position) {
        return list.get(position);
    }
    @Override
    public long getItemId(int position) {
        // The position serves as the id, so the same id can name different items after setData.
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView holder;
        // A recycled row that has no holder tag is handled like a missing row, and a fresh row is
        // inflated.
        if (convertView != null && convertView.getTag() != null) {
            holder = (HolderView) convertView.getTag();
        } else {
            holder = new HolderView();
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.list_goods_item, null);
            holder.iv=(ImageView) convertView.findViewById(R.id.iv_goods_item);
            holder.tvTitle=(TextView) convertView.findViewById(R.id.tv_goods_item_title);
            holder.tvPrice=(TextView) convertView.findViewById(R.id.tv_goods_item_price);
            holder.tvCollectNum=(TextView) convertView.findViewById(R.id.tv_goods_item_praise);
            convertView.setTag(holder);
        }
        GoodsModel g=list.get(position);
        PicassoCache.displayViewsizePic(context, holder.iv, g.getImagUrl());
        holder.tvTitle.setText(g.getName());
        // A price of 12.5 is shown as "￥12.5".
        holder.tvPrice.setText("￥"+g.getPrice());
        holder.tvCollectNum.setText(g.getCollectNum()+"");
        return convertView;
    }
    class HolderView {
        private ImageView iv;
        private TextView tvTitle;
        private TextView tvPrice;
        private TextView tvCollectNum;
    }
}
