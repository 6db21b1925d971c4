/*
 * Fills a grid of goods cards from a JSONArray. Each card shows an image, name, price,
 * struck-through market price, collect count, an owner tag and up to four colored feature tags.
 * setData stores the array (empty if null) and refreshes. getView inflates goods_grid_item only
 * when no view is passed in and keeps the child views in a HolderView tag. On every call it resets
 * the text and tag fields before filling them from the item at that position, so recycled cards
 * never show another item's values.
 */
package com.dorvevik.mind.Ui.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.network.PicassoCache;
import com.dorvevik.mind.util.Tools;
import com.dorvevik.mind.widget.SquareImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsItemAdapter extends BaseAdapter {

    private JSONArray jsonArray;
    private Context context;
    private int index = 0;

    public GoodsItemAdapter(Context context) {
        this.context = context;
    }

    public void setData(JSONArray jsonArray) {
        if (jsonArray != null) {
            this.jsonArray = jsonArray;
        } else {
            this.jsonArray = new JSONArray();
        }
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return (jsonArray == null || jsonArray.length() == 0) ? 0 : jsonArray.length();
    }

    @Override
    public Object getItem(int i) {
        // optJSONObject returns null when the entry at i is not a JSON object, so callers get null
        // instead of an exception.
        JSONObject jsonObject = jsonArray.optJSONObject(i);
        return jsonObject;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final HolderView h;
        if (view == null) {
            h = new HolderView();
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.goods_grid_item, null);
            Tools.changeFont(viewGroup.getContext(), (ViewGroup) view);
            h.ivPraise = (ImageView) view.findViewById(R.id.goods_grid_item_button);
            h.iv = (SquareImageView) view.findViewById(R.id.imageView28);
            if(i-index>10){
                int size=index;
                for(int j=0;j<index+10;j++) {
                    recycleBitmap(h.iv);
                }
                index=index+10;
            }
            h.bottom_view = view.findViewById(R.id.bottom_view);
            h.tvTitle = (TextView) view.findViewById(R.id.textView66);
            h.owner_tag = (ImageView) view.findViewById(R.id.imageView43);
            h.tvCollectNum = (TextView) view.findViewById(R.id.textView68);
            h.tvPrice = (TextView) view.findViewById(R.id.textView67);
            h.tvTag1 = (TextView) view.findViewById(R.id.tv_goods_item_tag1);
            h.tvTag2 = (TextView) view.findViewById(R.id.tv_goods_item_tag2);
            h.tvTag3 = (TextView) view.findViewById(R.id.tv_goods_item_tag3);
            h.tvTag4 = (TextView) view.findViewById(R.id.tv_goods_item_tag4);
            h.marketPrice = (TextView) view.findViewById(R.id.item_goods_grid_market_price);
            // The strike-through flag is added once, when the card is created, and stays on the
            // paint for every item shown later in this view.
            h.marketPrice.getPaint().setFlags(h.marketPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            view.setTag(h);
        } else {
            h = (HolderView) view.getTag();
        }
        try {
            // Text fields are blanked before parsing because a getString or getInt failure below
            // jumps to the catch. Without this, that failure would leave the previous item's
            // values on a recycled card.
            h.tvTitle.setText("");
            h.tvPrice.setText("");
            h.marketPrice.setText("");
            h.tvCollectNum.setText("");
            final JSONObject j = jsonArray.getJSONObject(i);

            //图片
            final String imgUrl = j.getString("Goods_image");
            final ImageView imageView = h.iv;
            // The image load is queued with post, so it runs on the UI thread after this getView
            // call returns. The URL and view are copied into final locals for the Runnable.
            h.iv.post(new Runnable() {
                @Override
                public void run() {
                    PicassoCache.displayViewsizePic(context, imageView, imgUrl);

                }
            });

            boolean CollectStatus = j.optBoolean("Collect_status");
            if (CollectStatus) {
                h.ivPraise.setBackgroundResource(R.mipmap.list_collect);
            } else {
                h.ivPraise.setBackgroundResource(R.mipmap.list_collect);
            }
            h.tvTitle.setText(j.getString("Goods_name"));

            // optInt gives 0 when Goods_outer is missing, so only an explicit value of 2 hides the
            // owner tag.
            if (j.optInt("Goods_outer") == 2) {
                h.owner_tag.setVisibility(View.GONE);
            } else {
                h.owner_tag.setVisibility(View.VISIBLE);
            }

            h.tvPrice.setText(  j.optString("Price"));
            // Market_price is shown only when it parses to a positive number, using the raw string
            // rather than the parsed value. For example, "129.5" becomes "¥129.5", while "0" or
            // "-1" gives blank. A non-number such as "abc" throws NumberFormatException, which the
            // catch turns into blank.
            String price_str = j.optString("Market_price");
                try {
                    if(TextUtils.isEmpty(price_str)){
                        h.marketPrice.setText("");
                    }else{
                        double temp = 0;
                        temp = Double.parseDouble(price_str);
                        if (0 >= temp) {
                            h.marketPrice.setText("");
                        } else {
                            h.marketPrice.setText("¥" + price_str);
                        }
                    }
                } catch (Exception e) {
                    h.marketPrice.setText("");
                }
            
            // getInt throws when Collect_num is missing or not numeric, sending control to the
            // catch with the tags cleared and the collect count left blank.
            h.tvCollectNum.setText(String.valueOf(j.getInt("Collect_num")));
            boolean hasFea = j.optBoolean("Has_feature");
            if (hasFea) {
                // clear tags left over from a recycled view
                h.tvTag1.setText("");
                h.tvTag2.setText("");
                h.tvTag3.setText("");
                h.tvTag4.setText("");
                h.tvTag1.setBackgroundColor(Color.TRANSPARENT);
                h.tvTag2.setBackgroundColor(Color.TRANSPARENT);
                h.tvTag3.setBackgroundColor(Color.TRANSPARENT);
                h.tvTag4.setBackgroundColor(Color.TRANSPARENT);
                JSONArray array = j.optJSONArray("Goods_feature");
                // Only the first four entries of Goods_feature are used, each giving one tag its
                // color via Tools.StringToIntForColor and its name. A null entry is skipped and
                // leaves its slot blank, so [A, null, C] fills tags 1 and 3 only.
                for (int i1 = 0; array != null && i1 < array.length(); i1++) {
                    if (array.optJSONObject(i1) == null) {
                        continue;
                    }
                    if (i1 == 0) {
                        h.tvTag1.setBackgroundColor(Tools.StringToIntForColor(array.optJSONObject(i1).optString("Feature_color")));
                        h.tvTag1.setText(array.optJSONObject(i1).optString("Feature_name"));
                    } else if (i1 == 1) {
                        h.tvTag2.setBackgroundColor(Tools.StringToIntForColor(array.optJSONObject(i1).optString("Feature_color")));
                        h.tvTag2.setText(array.optJSONObject(i1).optString("Feature_name"));
                    } else if (i1 == 2) {
                        h.tvTag3.setBackgroundColor(Tools.StringToIntForColor(array.optJSONObject(i1).optString("Feature_color")));
                        h.tvTag3.setText(array.optJSONObject(i1).optString("Feature_name"));
                    } else if (i1 == 3) {
                        h.tvTag4.setBackgroundColor(Tools.StringToIntForColor(array.optJSONObject(i1).optString("Feature_color")));
                        h.tvTag4.setText(array.optJSONObject(i1).optString("Feature_name"));
                    }
                }
            } else {
                // Cards without features get all four tags emptied and made transparent, the same
                // reset the feature branch does first.
                h.tvTag1.setText("");
                h.tvTag2.setText("");
                h.tvTag3.setText("");
                h.tvTag4.setText("");
                h.tvTag1.setBackgroundColor(Color.TRANSPARENT);
                h.tvTag2.setBackgroundColor(Color.TRANSPARENT);
                h.tvTag3.setBackgroundColor(Color.TRANSPARENT);
                h.tvTag4.setBackgroundColor(Color.TRANSPARENT);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Any JSON failure also clears the tags, since they may still hold a previous item's
            // features.
            h.tvTag1.setText("");
            h.tvTag2.setText("");
            h.tvTag3.setText("");
            h.tvTag4.setText("");
            h.tvTag1.setBackgroundColor(Color.TRANSPARENT);
            h.tvTag2.setBackgroundColor(Color.TRANSPARENT);
            h.tvTag3.setBackgroundColor(Color.TRANSPARENT);
            h.tvTag4.setBackgroundColor(Color.TRANSPARENT);
        }
        // bottom_view is shown only for the last two positions; with 7 items that is positions 5
        // and 6. Every other card hides it explicitly, because views are reused.
        if (i == jsonArray.length() - 1 || i == jsonArray.length() - 2) {
            h.bottom_view.setVisibility(View.VISIBLE);
        } else {
            h.bottom_view.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Caches the card's child views so they are found once per inflated view.
     */
    class HolderView {
        private ImageView ivPraise;
        private SquareImageView iv;
        private TextView tvTitle;
        private TextView tvCollectNum;
        private TextView tvPrice;
        private TextView tvTag1;
        private TextView tvTag2;
        private TextView tvTag3;
        private TextView tvTag4;
        private View bottom_view;
        private ImageView owner_tag;
        private TextView marketPrice;
    }

    /**
     * Detaches the drawable's bitmap from the view before recycling it, so the view no longer
     * refers to a recycled bitmap. A null view, drawable or bitmap, or a bitmap already recycled,
     * is left alone.
     */
    private void recycleBitmap(ImageView iv){
        if(iv!=null){
            BitmapDrawable bd=(BitmapDrawable)iv.getDrawable();
            if(bd!=null){
                iv.setImageBitmap(null);
                if(bd.getBitmap()!=null){
                    if(!bd.getBitmap().isRecycled()){
                        bd.getBitmap().recycle();
                    }
                }
            }
        }
    }

}
