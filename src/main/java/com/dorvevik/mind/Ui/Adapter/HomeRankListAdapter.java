package com.dorvevik.mind.Ui.Adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.model.home.HomeRankModel;
import com.dorvevik.mind.network.PicassoCache;
import com.dorvevik.mind.util.CornerTransform;

import java.util.List;

/**
 * 首页榜单: the ranked goods of the home page in a horizontal list, one item_home_rank cell each
 * (image, name, price and struck-through market price). The list's item click opens the href.
 */
public class HomeRankListAdapter extends BaseAdapter {

    private Context context;
    private List<HomeRankModel> data;

    public HomeRankListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<HomeRankModel> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView hv;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_home_rank, null);
            hv = new HolderView();
            hv.nameText = (TextView) convertView.findViewById(R.id.item_home_rank_name);
            hv.priceText = (TextView) convertView.findViewById(R.id.item_home_rank_price);
            hv.marketPriceText = (TextView) convertView.findViewById(R.id.item_home_rank_market_price);
            hv.image = (ImageView) convertView.findViewById(R.id.item_home_rank_image);
            hv.layout = convertView.findViewById(R.id.item_home_rank_layout);
            hv.leftSpace = convertView.findViewById(R.id.item_home_rank_left_space);
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(2.0f);
            background.setStroke(1, context.getResources().getColor(R.color.c10));
            hv.layout.setBackgroundDrawable(background);
            hv.marketPriceText.setPaintFlags(android.graphics.Paint.STRIKE_THRU_TEXT_FLAG
                    | android.graphics.Paint.ANTI_ALIAS_FLAG);
            convertView.setTag(hv);
        } else {
            hv = (HolderView) convertView.getTag();
        }

        // Only the first cell keeps the left spacer.
        hv.leftSpace.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        HomeRankModel model = data.get(position);
        PicassoCache.getPicasso().load(model.getSrc()).placeholder(R.drawable.ic_default_bg)
                .error(R.drawable.ic_default_bg).transform(new CornerTransform(2, 0)).into(hv.image);
        hv.nameText.setText(model.getTitle());
        hv.priceText.setText(formatPrice(model.getPrice(), false));
        hv.marketPriceText.setText(formatPrice(model.getMarket_price(), true));
        return convertView;
    }

    /**
     * "12.50" gives "¥12.5" and "12.00" gives "¥12"; text that is not a number is shown as it is.
     * A market price of 0 is left empty.
     */
    private String formatPrice(String price, boolean hideZero) {
        if (TextUtils.isEmpty(price)) {
            return price;
        }
        try {
            double d = Double.parseDouble(price);
            if (d > (int) d) {
                return "¥" + d;
            }
            if (hideZero && d == 0) {
                return "";
            }
            return "¥" + (int) d;
        } catch (NumberFormatException e) {
            return price;
        }
    }

    private static class HolderView {
        TextView nameText;
        TextView priceText;
        TextView marketPriceText;
        ImageView image;
        View layout;
        View leftSpace;
    }
}
