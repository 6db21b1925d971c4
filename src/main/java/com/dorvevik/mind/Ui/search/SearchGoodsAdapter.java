/*
 * Binds a list of goods to grid item views, keeping each inflated row's child views in a
 * HolderView stored as its tag. setData replaces the list and redraws. getView fills in the image,
 * title, owner tag, prices, collect count and up to four feature tags. Because rows are reused, it
 * first clears tags that an earlier item may have set. Prices drop a zero fraction and stay blank
 * when not positive. The market price is shown struck through with a ¥ prefix.
 */
package com.dorvevik.mind.Ui.search;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.model.GoodsModel;
import com.dorvevik.mind.network.PicassoCache;
import com.dorvevik.mind.util.Tools;
import com.dorvevik.mind.widget.SquareImageView;

import java.util.List;

public class SearchGoodsAdapter extends BaseAdapter {

    /**
     * This stays null until setData is called; getCount reports 0 in that case.
     */
    private List<GoodsModel> data;
    private Context context;

    public SearchGoodsAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<GoodsModel> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View targetView;
        final HolderView hv;
        // Inflates and looks up child views only for a new row. A reused row gets its holder back
        // from the tag.
        if (convertView == null) {
            hv = new HolderView();
            targetView = LayoutInflater.from(context).inflate(R.layout.goods_grid_item, null);
            Tools.changeFont(parent.getContext(), (ViewGroup) targetView);

            hv.ivPraise = (ImageView) targetView.findViewById(R.id.goods_grid_item_button);
            hv.iv = (SquareImageView) targetView.findViewById(R.id.imageView28);
            hv.bottom_view = targetView.findViewById(R.id.bottom_view);
            hv.tvTitle = (TextView) targetView.findViewById(R.id.textView66);
            hv.owner_tag = (ImageView) targetView.findViewById(R.id.imageView43);
            hv.tvCollectNum = (TextView) targetView.findViewById(R.id.textView68);
            hv.tvPrice = (TextView) targetView.findViewById(R.id.textView67);
            hv.tvTag1 = (TextView) targetView.findViewById(R.id.tv_goods_item_tag1);
            hv.tvTag2 = (TextView) targetView.findViewById(R.id.tv_goods_item_tag2);
            hv.tvTag3 = (TextView) targetView.findViewById(R.id.tv_goods_item_tag3);
            hv.tvTag4 = (TextView) targetView.findViewById(R.id.tv_goods_item_tag4);
            hv.marketPrice = (TextView) targetView
                    .findViewById(R.id.item_goods_grid_market_price);
            // The strike-through flag is added once at inflation and stays on the view's paint for
            // every later reuse.
            hv.marketPrice.getPaint().setFlags(hv.marketPrice.getPaint().getFlags()
                    | android.graphics.Paint.STRIKE_THRU_TEXT_FLAG);

            targetView.setTag(hv);

        } else {
            targetView = convertView;
            hv = (HolderView) targetView.getTag();
        }

        // Any exception while binding is printed and the row keeps whatever values it already had.
        // The bottom_view step below still runs.
        try {
            GoodsModel gm = data.get(position);
            final String imgUrl = gm.getImagUrl();

            final ImageView imageView = hv.iv;

            // The image load runs later from the view's message queue. It uses final copies of
            // this bind's view and URL.
            hv.iv.post(new Runnable() {
                @Override
                public void run() {
                    PicassoCache.displayViewsizePic(context, imageView, imgUrl);
                }
            });

            boolean CollectStatus = gm.isCollectStatus();
            if (CollectStatus) {
                hv.ivPraise.setBackgroundResource(R.mipmap.list_collect);
            } else {
                hv.ivPraise.setBackgroundResource(R.mipmap.list_collect);
            }

            hv.tvTitle.setText(gm.getName());
            // Only a goodsOut value of 2 hides the owner tag; every other value shows it.
            if (gm.getGoodsOut() == 2) {
                hv.owner_tag.setVisibility(View.GONE);
            } else {
                hv.owner_tag.setVisibility(View.VISIBLE);
            }

            String price_str;
            try {
                // Examples: 12.5 gives "12.5", 12.0 gives "12", and 0 or a negative price gives
                // "".
                if (gm.getPrice() <= 0) {
                    price_str = "";
                } else if (gm.getPrice() - (int) gm.getPrice() > 0) {
                    price_str = "" + Double.parseDouble(gm.getPrice() + "");
                } else {
                    price_str = "" + (int) gm.getPrice();
                }
            } catch (Exception e) {
                price_str = "";
            }
            hv.tvPrice.setText(price_str);


            // A market price of exactly 0 leaves the field blank. 99.0 shows "¥99" and 99.5 shows
            // "¥99.5".
            if (0.0 != gm.getMarketPrice()) {
                String price_market;
                if (gm.getMarketPrice() - (int) gm.getMarketPrice() > 0) {
                    price_market = "" + Double.parseDouble(gm.getMarketPrice() + "");
                } else {
                    price_market = "" + (int) gm.getMarketPrice();
                }
                hv.marketPrice.setText("¥" + price_market);
            } else {
                hv.marketPrice.setText("");
            }

            hv.tvCollectNum.setText(String.valueOf(gm.getCollectNum()));
            // Clears all four tags first, so a reused row does not keep tags from the item it
            // showed before.
            clearTag(hv.tvTag1);
            clearTag(hv.tvTag2);
            clearTag(hv.tvTag3);
            clearTag(hv.tvTag4);
            boolean hasFea = gm.isHasFea();
            if (hasFea) {
                // Only the first four features get a tag view; later indices match no branch and
                // are skipped.
                for (int i = 0; i < gm.getListGoodsFea().size(); i++) {
                    if (i == 0) {
                        hv.tvTag1.setBackgroundColor(Tools.StringToIntForColor(gm.getListGoodsFea().get(i).getColor()));
                        hv.tvTag1.setText(gm.getListGoodsFea().get(i).getName());
                    } else if (i == 1) {
                        hv.tvTag2.setBackgroundColor(Tools.StringToIntForColor(gm.getListGoodsFea().get(i).getColor()));
                        hv.tvTag2.setText(gm.getListGoodsFea().get(i).getName());
                    } else if (i == 2) {
                        hv.tvTag3.setBackgroundColor(Tools.StringToIntForColor(gm.getListGoodsFea().get(i).getColor()));
                        hv.tvTag3.setText(gm.getListGoodsFea().get(i).getName());
                    } else if (i == 3) {
                        hv.tvTag4.setBackgroundColor(Tools.StringToIntForColor(gm.getListGoodsFea().get(i).getColor()));
                        hv.tvTag4.setText(gm.getListGoodsFea().get(i).getName());
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // bottom_view is shown only for the last two positions. With a single item, position 0
        // equals size-1 and qualifies.
        if (position == data.size() - 1 || position == data.size() - 2) {
            hv.bottom_view.setVisibility(View.VISIBLE);
        } else {
            hv.bottom_view.setVisibility(View.GONE);
        }

        return targetView;
    }

    private void clearTag(TextView tag) {
        tag.setText("");
        tag.setBackgroundColor(android.graphics.Color.TRANSPARENT);
    }

    private void recycleBitmap(ImageView iv) {
        if (iv != null) {
            BitmapDrawable bd = (BitmapDrawable) iv.getDrawable();
            if (bd != null) {
                iv.setImageBitmap(null);
                if (bd.getBitmap() != null && !bd.getBitmap().isRecycled())
                    bd.getBitmap().recycle();

            }
        }
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so it does not identify a goods item across data
        // changes.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }


    /**
     * Caches one row's child views so reuse skips the findViewById lookups.
     */
    class HolderView {
        private View bottom_view;
        private ImageView ivPraise;
        private SquareImageView iv;
        private TextView tvTitle;
        private TextView tvPrice, marketPrice;
        private ImageView owner_tag;
        private TextView tvCollectNum;
        private TextView tvTag1;
        private TextView tvTag2;
        private TextView tvTag3;
        private TextView tvTag4;

    }
}
