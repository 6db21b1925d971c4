/*
 * Shows designer goods from a JSONArray in a list, reading each row from the top-level "Cover",
 * "Title" and "Sub_title" keys of one element. setData swaps in the array (an empty one when given
 * null) and triggers a redraw. Until setData is called the array is null.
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

public class DesignerGoodsAdapter extends BaseAdapter {
	private JSONArray jsonArray;

	/**
	 * Null input becomes an empty array, so getCount yields 0.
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
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The convertView passed in is ignored and a new row is inflated on every call, so no
		// holder and no reset of old values are needed.
		convertView = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.designer_goods_item, null);
		try {
			JSONObject jsonObject= jsonArray.getJSONObject(position);

			ImageView iv=(ImageView) convertView.findViewById(R.id.designer_goods_item_imageview);
			String imgUrl =jsonObject.getString("Cover");
			ImageLoader.getInstance().displayImage(imgUrl, iv, ImageUtils.getDisplayOptions());
			
			TextView title =(TextView) convertView.findViewById(R.id.designer_goods_item_title);
			// The typeface is set on each TextView separately rather than on the whole row.
			title.setTypeface(Tools.getTextFont(parent.getContext()));
			title.setText(jsonObject.getString("Title"));
			
			TextView content =(TextView) convertView.findViewById(R.id.designer_goods_item_content);
			content.setTypeface(Tools.getTextFont(parent.getContext()));
			content.setText(jsonObject.getString("Sub_title"));
			
		} catch (JSONException e) {
			// When a key is missing, the remaining views keep their layout defaults and the row is
			// still returned.
			e.printStackTrace();
		}
		return convertView;
	}
}
