/*
 * Feeds a list or grid with goods rows taken from a JSONArray. setData replaces the array and asks
 * the view to redraw, getCount sizes the list from it, and getView fills a recycled row from each
 * element's nested "attributes" object. setData has to be called before the view asks for a count,
 * because the array field starts out null.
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

public class CustomGoodsAdapter extends BaseAdapter {
	private JSONArray jsonArray;

	/**
	 * A null array is replaced by an empty one, so getCount returns 0 instead of throwing.
	 * notifyDataSetChanged then makes the attached view ask again for the count and the rows.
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
		HolderView holder;
		// A view that carries no holder tag is handled as if there were no view and is inflated
		// again, so the cast below only ever sees views this adapter tagged.
		if (convertView == null || convertView.getTag() == null) {
			holder = new HolderView();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.custom_goods_item, null);
			Tools.changeFont(parent.getContext(), (ViewGroup) convertView);
			holder.iv = (ImageView) convertView.findViewById(R.id.custom_goods_item_imageview);
			holder.tvTitle1 = (TextView) convertView.findViewById(R.id.custom_goods_item_title);
			holder.tvTitle2 = (TextView) convertView.findViewById(R.id.custom_goods_item_content);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		// When a key is missing, filling stops at that field and the exception is only printed, so
		// the fields after it keep the text a recycled row last showed.
		try {
			JSONObject jsonObject1 = jsonArray.getJSONObject(position).getJSONObject("attributes");
			String imgUrl =jsonObject1.getString("src");
			ImageLoader.getInstance().displayImage(imgUrl, holder.iv, ImageUtils.getDisplayOptions());
			holder.tvTitle1.setText(jsonObject1.getString("title"));
			holder.tvTitle2.setText(jsonObject1.getString("English_name"));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class HolderView {
		private ImageView iv;
		private TextView tvTitle1,tvTitle2;
	}

}
