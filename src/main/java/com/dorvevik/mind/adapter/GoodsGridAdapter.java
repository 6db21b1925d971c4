/*
 * Lays goods out two per row, so row i shows goods 2i on the left and 2i+1 on the right, and
 * reports taps back as indexes into the goods list. setGoods swaps the list and triggers a redraw.
 * getView reuses a tag-stored holder, binds the left half, then binds or hides the right half, and
 * shows a bottom padding view only on the last row. The two bind methods format prices the same
 * way: they drop the decimals of whole amounts and hide the struck-through market price when it
 * equals the selling price.
 */
package com.dorvevik.mind.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.model.GoodsModel;
import com.dorvevik.mind.net.ImageLoader;

import java.util.List;

public class GoodsGridAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private Context context;
    private List<GoodsModel> goods;
    /**
     * Read when a tap happens, not when a row is bound, so a listener set after rows are shown
     * still receives their taps; while it is null, taps are ignored.
     */
    private OnItemClickListener listener;

    public GoodsGridAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setGoods(List<GoodsModel> goods) {
        this.goods = goods;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(goods==null){
            return 0;
        }
        else{
            // Rounds half the goods count up by adding one before halving and truncating: 5 goods
            // give 6/2 = 3 rows, and 4 goods give 5/2 = 2.5, truncated to 2.
            return (int)((goods.size()+1)*1.0/2);
        }

    }

    @Override
    public Object getItem(int position) {
        return goods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods_grid_list, null);
            holder.imageLeft = (ImageView) convertView.findViewById(R.id.item_goods_image1);
            holder.titleLeft = (TextView) convertView.findViewById(R.id.item_goods_title1);
            holder.priceLeft = (TextView) convertView.findViewById(R.id.item_goods_price1);
            holder.marketPriceLeft = (TextView) convertView.findViewById(R.id.item_goods_market_price1);
            holder.layoutLeft = (LinearLayout) convertView.findViewById(R.id.item_goods_left_layout);
            // Strike-through and anti-aliasing are set once at inflation and stay with the view as
            // it is recycled.
            holder.marketPriceLeft.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            holder.imageRight = (ImageView) convertView.findViewById(R.id.item_goods_image2);
            holder.titleRight = (TextView) convertView.findViewById(R.id.item_goods_title2);
            holder.priceRight = (TextView) convertView.findViewById(R.id.item_goods_price2);
            holder.marketPriceRight = (TextView) convertView.findViewById(R.id.item_goods_market_price2);
            holder.layoutRight = (LinearLayout) convertView.findViewById(R.id.item_goods_right_layout);
            holder.marketPriceRight.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            holder.paddingView=convertView.findViewById(R.id.item_goods_bottom_padding);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Any exception during binding is swallowed, and the row is returned with whatever state
        // was bound before the failure.
        try {
            GoodsModel modelLeft = goods.get(position * 2);
            bindLeftItem(modelLeft, position, holder);

            // The right slot exists only while index 2*position+1 is inside the list; with 5
            // goods, row 2 has goods 4 on the left and nothing on the right.
            if (goods.size() > position * 2 + 1) {
                GoodsModel modelRight = goods.get(position * 2 + 1);
                bindRightItem(modelRight, position, holder);
            } else {
                bindRightItem(null, position, holder);
            }
            // Matches only the last row: for 5 goods (int)(4*0.5) is 2, and for 4 goods
            // (int)(3*0.5) is 1, each the final row index.
            if(((int)((goods.size()-1)*0.5))==position){
                holder.paddingView.setVisibility(View.VISIBLE);
            }else {
                holder.paddingView.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
        return convertView;
    }

    private void bindLeftItem(GoodsModel model, final int position, ViewHolder holder) {

        ImageLoader.displayFit(model.getImagUrl(), holder.imageLeft);
        holder.titleLeft.setText(model.getName());
        // The price is first set with all its decimals, then rewritten below. A value with a
        // positive fractional part keeps it, so 12.5 shows as ¥12.5, while 12.0 is cast to int and
        // shows as ¥12.
        double dis = model.getDisPrice();
        holder.priceLeft.setText("¥" + dis);

        double disMore = dis - (int) dis;
        try {
            if (disMore > 0) {
                double res = Double.parseDouble("" + dis);
                holder.priceLeft.setText("¥" + res);
            } else {
                holder.priceLeft.setText("¥" + (int) dis);
            }
        } catch (Exception e) {

        }

        double price = model.getPrice();
        // A market price of exactly 0.0 is treated as absent and leaves the text empty.
        if (0.0!=price) {
            holder.marketPriceLeft.setText("¥" + price);
            double im = price - (int) price;
            try {
                if (im > 0) {
                    double res = Double.parseDouble("" + price);
                    holder.marketPriceLeft.setText("¥" + res);
                } else {
                    holder.marketPriceLeft.setText("¥" + (int) price);
                }
            } catch (Exception e) {

            }
        } else {
            holder.marketPriceLeft.setText("");
        }
        // Compares the raw doubles, so the market price view is shown whenever it differs from the
        // selling price, including when it is 0.0 and its text is empty.
        if (dis == price) {
            holder.marketPriceLeft.setVisibility(View.GONE);
        } else {
            holder.marketPriceLeft.setVisibility(View.VISIBLE);
        }
        // The listener is replaced on each bind, so a recycled row reports its current index,
        // 2*position for the left slot.
        holder.layoutLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position * 2);
                }

            }
        });
    }

    private void bindRightItem(GoodsModel model, final int position, ViewHolder holder) {
        if(model==null){
            // INVISIBLE rather than GONE keeps the space of the right half in the row.
            holder.layoutRight.setVisibility(View.INVISIBLE);
        }else{
            holder.layoutRight.setVisibility(View.VISIBLE);
            ImageLoader.displayFit(model.getImagUrl(), holder.imageRight);
            holder.titleRight.setText(model.getName());

            double dis = model.getDisPrice();
            holder.priceRight.setText("¥" + dis);

            double disMore = dis - (int) dis;
            try {
                if (disMore > 0) {
                    double res = Double.parseDouble("" + dis);
                    holder.priceRight.setText("¥" + res);
                } else {
                    holder.priceRight.setText("¥" + (int) dis);
                }
            } catch (Exception e) {

            }
            double price = model.getPrice();
            if (0.0!=price) {
                holder.marketPriceRight.setText("¥" + price);
                double im = price - (int) price;
                try {
                    if (im > 0) {
                        double res = Double.parseDouble("" + price);
                        holder.marketPriceRight.setText("¥" + res);
                    } else {
                        holder.marketPriceRight.setText("¥" + (int) price);
                    }
                } catch (Exception e) {

                }
            } else {
                holder.marketPriceRight.setText("");
            }
            if (dis == price) {
                holder.marketPriceRight.setVisibility(View.GONE);
            } else {
                holder.marketPriceRight.setVisibility(View.VISIBLE);
            }
            // Reports 2*position+1, the list index of the right item.
            holder.layoutRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position * 2 + 1);
                    }

                }
            });
        }


    }

    private class ViewHolder {

        ImageView imageLeft;
        TextView titleLeft;
        TextView priceLeft;
        TextView marketPriceLeft;
        LinearLayout layoutLeft;
        ImageView imageRight;
        TextView titleRight;
        TextView priceRight;
        TextView marketPriceRight;
        LinearLayout layoutRight;
        View paddingView;
    }
}
