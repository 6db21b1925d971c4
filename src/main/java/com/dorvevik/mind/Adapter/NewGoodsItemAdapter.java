/*
 * Fills goods_grid_item cells from a JSONArray given once to the constructor, reading each
 * element's nested "attributes" object: "src", "title", "price", "collect_num" and an optional
 * "feature" list. getView reuses tagged cells, blanks the title, price, count and four tag labels,
 * and then fills them in. getItem returns the raw element, or null when the position is out of
 * range. There is no setData, so new data needs a new adapter.
 */
package com.dorvevik.mind.Adapter;

import android.graphics.Color;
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

public class NewGoodsItemAdapter extends BaseAdapter {
	private JSONArray jsonArray;

	/**
	 * Null input becomes an empty array, so getCount returns 0.
	 */
	public NewGoodsItemAdapter(JSONArray array) {
		if (array != null) {
			this.jsonArray = array;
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
		return jsonArray.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder;
		// Views without a holder tag are inflated again, so the cast below only sees this
		// adapter's own cells.
		if (convertView == null || convertView.getTag() == null) {
			holder = new HolderView();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.goods_grid_item, null);
			Tools.changeFont(parent.getContext(), (ViewGroup) convertView);
			// ivPraise is not looked up here, so it stays null in this holder.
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
		// The text is blanked first so that a row whose JSON fails part-way shows empty fields
		// rather than the previous item's values.
		holder.tvTitle.setText("");
		holder.tvPrice.setText("");
		holder.tvCollectNum.setText("");
		for (TextView tag : new TextView[] { holder.tvTag1, holder.tvTag2, holder.tvTag3, holder.tvTag4 }) {
			tag.setText("");
			tag.setBackgroundColor(Color.TRANSPARENT);
		}
		try {
			// "attributes" must be present: optJSONObject returns null when it is absent, and the
			// calls below then throw NullPointerException, which this catch does not handle.
			JSONObject jsonObject = jsonArray.getJSONObject(position)
					.optJSONObject("attributes");
			String imgUrl =jsonObject.optString("src");
			ImageLoader.getInstance().displayImage(imgUrl, holder.iv, ImageUtils.getDisplayOptions());
			holder.tvTitle.setText(jsonObject.getString("title"));
			// The price is formatted to two decimals, so 8 becomes "8.00". A missing "price"
			// throws here and leaves the price, count and tags blank.
			String price_str= String.format("%.2f", jsonObject.getDouble("price"));
			holder.tvPrice.setText(price_str);
			holder.tvCollectNum.setText(String.valueOf(jsonObject.getInt("collect_num")));
			JSONArray array= jsonObject.optJSONArray("feature");
			// "feature" may be absent, which leaves the tags empty. Only the first four
			// entries are shown.
			if (array != null) {
				for(int i=0;i<array.length();i++){
					if(i==0){
						holder.tvTag1.setBackgroundColor(Tools.StringToIntForColor(array.optJSONObject(i).optString("color")));
						holder.tvTag1.setText(array.optJSONObject(i).optString("title"));
					}else if(i==1){
						holder.tvTag2.setBackgroundColor(Tools.StringToIntForColor(array.optJSONObject(i).optString("color")));
						holder.tvTag2.setText(array.optJSONObject(i).optString("title"));
					}else if(i==2){
						holder.tvTag3.setBackgroundColor(Tools.StringToIntForColor(array.optJSONObject(i).optString("color")));
						holder.tvTag3.setText(array.optJSONObject(i).optString("title"));
					}else if(i==3){
						holder.tvTag4.setBackgroundColor(Tools.StringToIntForColor(array.optJSONObject(i).optString("color")));
						holder.tvTag4.setText(array.optJSONObject(i).optString("title"));	
					}
				}
			} 
		} catch (JSONException e) {
			// The exception is only printed. Fields not yet reached stay blank because of the
			// reset above.
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Holds the cell's views so findViewById runs only when a cell is first inflated.
	 */
	class HolderView {
		private ImageView iv,ivPraise;
		private TextView tvTitle;
		private TextView tvCollectNum,tvPrice,tvTag1,tvTag2,tvTag3,tvTag4;
	}

}
