/*
 * Supplies grid cells for goods, each showing an image, name, discounted price and a
 * struck-through market price. getView builds or reuses a holder, then fills it from the goods
 * item at that position, formatting prices so that whole amounts drop their decimal part. The
 * market price is hidden when it equals the discounted price and left blank when it is zero.
 * setGoods replaces the list and refreshes the grid.
 */
package com.dorvevik.mind.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.model.GoodsModel;
import com.dorvevik.mind.net.ImageLoader;

import java.util.List;

public class GoodsAdapter extends BaseAdapter {
    private Context context;
    private List<GoodsModel> goods;

    public GoodsAdapter(Context context) {
        this.context = context;
    }

    public GoodsModel getGoods(int position) {
        return goods.get(position);
    }

    private class GoodsViewHolder {
        ImageView image;
        TextView title;
        TextView price;
        TextView marketPrice;
    }

    public void setGoods(List<GoodsModel> goods) {
        this.goods = goods;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return goods == null ? 0 : goods.size();
    }

    @Override
    public Object getItem(int position) {
        return getGoods(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GoodsViewHolder holder = null;
        if (convertView == null) {
            holder = new GoodsViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_grid, null);
            holder.image = (ImageView) convertView.findViewById(R.id.item_goods_image1);
            holder.title = (TextView) convertView.findViewById(R.id.item_goods_title1);
            holder.price = (TextView) convertView.findViewById(R.id.item_goods_price1);
            holder.marketPrice = (TextView) convertView.findViewById(R.id.item_goods_market_price1);
            // Set once when the view is built, and the strike-through stays on when the view is
            // reused. These flags replace the paint's existing ones.
            holder.marketPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            convertView.setTag(holder);
        } else {
            holder = (GoodsViewHolder) convertView.getTag();
        }
        // Any exception while filling the cell is caught here, and the view is returned as it
        // stands.
        try {
            GoodsModel goodsModel = goods.get(position);
            ImageLoader.displayFit(goodsModel.getImagUrl(), holder.image);
            holder.title.setText(goodsModel.getName());
            double disPrice = goodsModel.getDisPrice();
            holder.price.setText("¥" + disPrice);
            // whole prices are shown without a decimal part
            double dis_back = disPrice - (int) disPrice;
            try {
                if (dis_back > 0) {
                    String format_disPrice = "" + disPrice;
                    holder.price.setText("¥" + Double.parseDouble(format_disPrice));
                } else {
                    holder.price.setText("¥" + (int) disPrice);
                }
            } catch (Exception e) {
            }

            double price = goodsModel.getPrice();
            // A zero market price shows no text, though the view stays visible when the discounted
            // price is not also zero.
            if (0 != price) {
                holder.marketPrice.setText("¥" + price);
                double b = price - (int) price;
                try {
                    if (b > 0) {
                        String format = "" + price;
                        double format1 = Double.parseDouble(format);
                        holder.marketPrice.setText("¥" + format1);
                    } else {
                        holder.marketPrice.setText("¥" + (int) price);
                    }
                } catch (Exception e) {
                }
            } else {
                holder.marketPrice.setText("");
            }
            // Compared as exact doubles, so 99.0 against 99.0 hides the market price, while 99.0
            // against 129.0 shows it.
            if (disPrice == price) {
                holder.marketPrice.setVisibility(View.GONE);
            } else {
                holder.marketPrice.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
        return convertView;
    }

}
