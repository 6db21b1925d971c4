/*
 * Binds a JSON array of goods to grid cells. Each element's "attributes" object supplies an image
 * URL, title, price, optional market price, collect count and up to four coloured feature tags.
 * getView reuses cells through a HolderView stored as the view's tag, so every field is reset
 * before it is refilled. A JSONException from a required key is caught, so a bad element leaves a
 * cell with cleared tags instead of breaking the list.
 */
package com.dorvevik.mind.Ui.Adapter;

import android.content.Context;
import android.graphics.Paint;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewGoodsItemAdapter extends BaseAdapter {

    private JSONArray jsonArray;
    private Context context;

    /**
     * A null array is replaced by an empty one, so getCount and getView need no null check. A
     * non-null array is kept by reference, not copied.
     */
    public NewGoodsItemAdapter(Context context, JSONArray data) {
        this.context = context;
        if (data != null) {
            this.jsonArray = data;
        } else {
            this.jsonArray = new JSONArray();
        }
    }

    @Override
    public int getCount() {
        return jsonArray.length();
    }

    @Override
    public Object getItem(int position) {
        // optJSONObject returns null when the element at this position isn't a JSON object.
        return jsonArray.optJSONObject(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderView h;
        // A cell is inflated only when there is no recycled view or the recycled view carries no
        // holder tag; otherwise its cached views are reused.
        if (convertView == null || convertView.getTag() == null) {
            h= new HolderView();
            //加载布局
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.goods_grid_item,null);
            //转换字体
            Tools.changeFont(parent.getContext(), (ViewGroup)convertView);
            //构造ViewHolder
            h.iv=(ImageView) convertView.findViewById(R.id.imageView28);
            h.tvTitle=(TextView) convertView.findViewById(R.id.textView66);
            h.tvCollectNum=(TextView) convertView.findViewById(R.id.textView68);
            h.tvPrice=(TextView) convertView.findViewById(R.id.textView67);
            h.tvTag1=(TextView) convertView.findViewById(R.id.tv_goods_item_tag1);
            h.tvTag2=(TextView) convertView.findViewById(R.id.tv_goods_item_tag2);
            h.tvTag3=(TextView) convertView.findViewById(R.id.tv_goods_item_tag3);
            h.tvTag4=(TextView) convertView.findViewById(R.id.tv_goods_item_tag4);
            h.marketPrice =(TextView) convertView.findViewById(R.id.item_goods_grid_market_price);
            // Strike-through is ORed into the existing paint flags once, at inflation, so reused
            // cells keep it and other paint flags stay as they were.
            h.marketPrice.getPaint().setFlags(h.marketPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            convertView.setTag(h);
        } else {
            h = (HolderView) convertView.getTag();
        }
        //根据position获取要展示的数据
        try {
            // Clearing first means a reused cell never shows the previous item's text when a later
            // required lookup throws.
            h.tvTitle.setText("");
            h.tvPrice.setText("");
            h.tvCollectNum.setText("");
            h.marketPrice.setText("");
            // getJSONObject throws JSONException when the element isn't an object, which sends
            // control to the outer catch.
            JSONObject jsonObject = jsonArray.getJSONObject(position);
            final JSONObject data=jsonObject.optJSONObject("attributes");

            //获取到Attributes
            final String imgUrl = data.optString("src");
            //获取数据后加载到指定的ViewHolder空间上
            final ImageView imageView=h.iv;
            // Image loading is posted to the ImageView's message queue, so it runs after getView
            // returns; the final locals let the Runnable reach the view and URL.
            h.iv.post(new Runnable() {
                @Override
                public void run() {
                        PicassoCache.displayViewsizePic(context, imageView,imgUrl);
                }
            });
            // getString throws when "title" is absent, which skips every field after it.
            h.tvTitle.setText(data.getString("title"));
            String price_str;
            // Whole values drop the decimal part: 12.0 shows "12" and 12.5 shows "12.5". optDouble
            // yields NaN for a missing price; NaN - 0 > 0 is false and (int) NaN is 0, so the cell
            // shows "0".
            double price=data.optDouble("price");
            if(price-(int)price>0){
                price_str=Double.parseDouble(price+"")+"";
            }else{
                price_str=(int)price+"";
            }
            h.tvPrice.setText(price_str);
            try {
                // The market price shows "¥" plus the value only when it parses and is above zero.
                // An empty string or a value of 0 or below leaves it blank, and a non-numeric
                // string throws NumberFormatException, caught below. Example: "30" shows ¥30 and
                // "29.9" shows ¥29.9.
                String market_str= data.optString("market_price");
                if(TextUtils.isEmpty(market_str)){
                    h.marketPrice.setText("");
                }else{
                    double market_price= Double.parseDouble(market_str);
                    if(0>=market_price){
                        h.marketPrice.setText("");
                    }else{
                        if(market_price-(int)market_price>0){
                            h.marketPrice.setText("¥"+market_price);
                        }else{
                            h.marketPrice.setText("¥"+(int)market_price);
                        }
                    }
                }

            } catch (Exception e) {
                h.marketPrice.setText("");
            }

            // getInt throws when "collect_num" is missing or not numeric. Control then lands in
            // the outer catch after title, price and market price have already been set.
            h.tvCollectNum.setText(String.valueOf( data.getInt("collect_num")));
            JSONArray array = data.optJSONArray("feature");
            
            if (array !=null) {
                // 复用的视图可能保留上一项的标签，先清空
                h.tvTag1.setText("");
                h.tvTag2.setText("");
                h.tvTag3.setText("");
                h.tvTag4.setText("");
                h.tvTag1.setBackgroundColor(0);
                h.tvTag2.setBackgroundColor(0);
                h.tvTag3.setBackgroundColor(0);
                h.tvTag4.setBackgroundColor(0);
            	 // Only indexes 0 to 3 fill a tag, so features beyond the fourth are ignored. With
            	 // fewer than four, the unused tags stay blank and transparent.
            	 for (int i = 0; i < array.length(); i++) {
                     if (i ==0 ) {
                     	h.tvTag1.setBackgroundColor(Tools.StringToIntForColor(array.optJSONObject(i).optString("color")));
                     	h.tvTag1.setText(array.optJSONObject(i).optString("title"));
                     	continue;
     				}else  if (i ==1 ) {
     					h.tvTag2.setBackgroundColor(Tools.StringToIntForColor(array.optJSONObject(i).optString("color")));
     					h.tvTag2.setText(array.optJSONObject(i).optString("title"));
     				}else  if (i ==2 ) {
     					h.tvTag3.setBackgroundColor(Tools.StringToIntForColor(array.optJSONObject(i).optString("color")));
     					h.tvTag3.setText(array.optJSONObject(i).optString("title"));
     				}else  if (i ==3 ) {
     					h.tvTag4.setBackgroundColor(Tools.StringToIntForColor(array.optJSONObject(i).optString("color")));
     					h.tvTag4.setText(array.optJSONObject(i).optString("title"));
     				}
     			}
			}else {
				// Without a feature array all four tags are blanked; a colour of 0 is fully
				// transparent.
				h.tvTag1.setText("");
     			h.tvTag2.setText("");
     			h.tvTag3.setText("");
     			h.tvTag4.setText("");

     			h.tvTag1.setBackgroundColor(0);
     			h.tvTag2.setBackgroundColor(0);
     			h.tvTag3.setBackgroundColor(0);
     			h.tvTag4.setBackgroundColor(0);
			}

        } catch (JSONException e) {
            // A missing title or collect_num lands here. The text fields were cleared above; the four tags are reset.
            e.printStackTrace();
            h.tvTag1.setText("");
 			h.tvTag2.setText("");
 			h.tvTag3.setText("");
 			h.tvTag4.setText("");
 			
 			h.tvTag1.setBackgroundColor(0);
 			h.tvTag2.setBackgroundColor(0);
 			h.tvTag3.setBackgroundColor(0);
 			h.tvTag4.setBackgroundColor(0);
        }
      
   
        
        return convertView;
    }

    //定义一个可以重用的类
    class HolderView{
        /**
         * These views are looked up once per inflated cell and reused for every item later bound
         * to it.
         */
        private ImageView iv;
        private TextView tvTitle;
        private TextView tvPrice;
        private TextView tvTag1;
        private TextView tvTag2;
        private TextView tvTag3;
        private TextView tvTag4;
        private TextView tvCollectNum;
        private TextView marketPrice;
        private ImageView ivPraise;
    }
 
}
