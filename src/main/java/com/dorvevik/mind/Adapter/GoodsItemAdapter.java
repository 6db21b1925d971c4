/*
 * Fills a grid of goods cells from a JSONArray whose elements carry flat keys: "Goods_image",
 * "Goods_name", "Price", "Collect_num" and an optional "Goods_feature" list. setData replaces the
 * array and triggers a redraw. getItem returns the element itself, or null when the position is
 * out of range. getView reuses tagged cells through HolderView, clears the four tag labels, and
 * then fills the image, title, price, collect count and up to four coloured feature tags.
 */
package com.dorvevik.mind.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvevik.mind.R;
import com.dorvevik.mind.util.ImageUtils;
import com.dorvevik.mind.util.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsItemAdapter extends BaseAdapter {
	private JSONArray jsonArray;

	/**
	 * Null becomes an empty array, so the grid shows no cells.
	 */
	public void setData(JSONArray array) {
		if (array != null) {
			this.jsonArray = array;
		} else {
			this.jsonArray = new JSONArray();
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		// optJSONObject returns null instead of throwing when the position is out of range or the
		// element is not an object.
		return jsonArray.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder;
		// Only views this adapter has tagged are reused; any other view is inflated again.
		if (convertView == null || convertView.getTag() == null) {
			holder = new HolderView();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.goods_grid_item, null);
			Tools.changeFont(parent.getContext(), (ViewGroup) convertView);
			holder.ivPraise = (ImageView) convertView
					.findViewById(R.id.goods_grid_item_button);
			holder.iv = (ImageView) convertView.findViewById(R.id.imageView28);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.textView66);
			holder.tvCollectNum = (TextView) convertView.findViewById(R.id.textView68);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.textView67);
			holder.tvTag1 = (TextView) convertView.findViewById(R.id.tv_goods_item_tag1);
			holder.tvTag2 = (TextView) convertView.findViewById(R.id.tv_goods_item_tag2);
			holder.tvTag3 = (TextView) convertView.findViewById(R.id.tv_goods_item_tag3);
			holder.tvTag4 = (TextView) convertView.findViewById(R.id.tv_goods_item_tag4);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		// The tag labels are cleared before filling because a recycled cell may still show tags
		// from an item with more features. Colour 0 is fully transparent.
		holder.tvTag1.setText("");
		holder.tvTag1.setBackgroundColor(0);
		holder.tvTag2.setText("");
		holder.tvTag2.setBackgroundColor(0);
		holder.tvTag3.setText("");
		holder.tvTag3.setBackgroundColor(0);
		holder.tvTag4.setText("");
		holder.tvTag4.setBackgroundColor(0);
		try {
			JSONObject jsonObject = jsonArray.getJSONObject(position);
			String imgUrl =jsonObject.getString("Goods_image");
			ImageLoader.getInstance().displayImage(imgUrl, holder.iv, ImageUtils.getDisplayOptions());
			// optBoolean yields false when the key is absent. Both branches set the same
			// list_collect background.
			boolean CollectStatus = jsonObject.optBoolean("Collect_status");
			if (CollectStatus) {
				holder.ivPraise.setBackgroundResource(R.mipmap.list_collect);
			} else {
				holder.ivPraise.setBackgroundResource(R.mipmap.list_collect);
			}
			holder.tvTitle.setText(jsonObject.getString("Goods_name"));
			// The price is formatted to two decimals, so 12.5 becomes "12.50". optDouble gives NaN
			// for a missing key, which prints as "NaN".
			String price_str=String.format("%.2f", jsonObject.optDouble("Price"));
			holder.tvPrice.setText(price_str);
			// getInt throws when "Collect_num" is missing, and that skips the feature tags below.
			holder.tvCollectNum.setText(String.valueOf(jsonObject.getInt("Collect_num")));
			boolean hasFea = jsonObject.optBoolean("Has_feature");
			if (hasFea) {
				// Only indices 0 to 3 map to labels. With five features, tag1 to tag4 are filled
				// and the fifth entry is looped over but not shown.
				JSONArray array= jsonObject.optJSONArray("Goods_feature");
				for(int i=0;i<array.length();i++){
					if(i==0){
						holder.tvTag1.setBackgroundColor(Tools.StringToIntForColor(array.optJSONObject(i).optString("Feature_color")));
						holder.tvTag1.setText(array.optJSONObject(i).optString("Feature_name"));
					}else if(i==1){
						holder.tvTag2.setBackgroundColor(Tools.StringToIntForColor(array.optJSONObject(i).optString("Feature_color")));
						holder.tvTag2.setText(array.optJSONObject(i).optString("Feature_name"));
					}else if(i==2){
						holder.tvTag3.setBackgroundColor(Tools.StringToIntForColor(array.optJSONObject(i).optString("Feature_color")));
						holder.tvTag3.setText(array.optJSONObject(i).optString("Feature_name"));
					}else if(i==3){
						holder.tvTag4.setBackgroundColor(Tools.StringToIntForColor(array.optJSONObject(i).optString("Feature_color")));
						holder.tvTag4.setText(array.optJSONObject(i).optString("Feature_name"));	
					}
				}
			} 
		} catch (JSONException e) {
			// The exception is only printed. The tags stay cleared, while fields not yet reached
			// keep the values of the recycled cell.
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Caches the cell's views so findViewById runs only when a cell is first inflated.
	 */
	class HolderView {
		private ImageView iv,ivPraise;
		private TextView tvTitle;
		private TextView tvCollectNum,tvPrice,tvTag1,tvTag2,tvTag3,tvTag4;
	}

}
