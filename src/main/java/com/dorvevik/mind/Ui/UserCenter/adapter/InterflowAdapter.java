/*
 * Shows a parcel's tracking entries, each with a remark and a time. The entry at position 0 gets
 * its own layout in deep red, and the rest use a second layout in black. setData stores the list
 * and redraws. getView reads the list directly, so setData must run before the adapter is
 * attached.
 */
package com.dorvevik.mind.Ui.UserCenter.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.model.ExpressItemModel;
import com.dorvevik.mind.util.Tools;

import java.util.ArrayList;

public class InterflowAdapter extends BaseAdapter {

	private ArrayList<ExpressItemModel> list;

	/**
	 * Null becomes an empty list, so the count is zero.
	 */
	public void setData(ArrayList<ExpressItemModel> list) {
		if (list != null) {
			this.list = list;
		} else {
			this.list = new ArrayList<ExpressItemModel>();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// The first entry uses a highlighted layout; views are not recycled
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The convertView passed in is never used, so each call inflates a fresh row. This way a
		// row always has the layout its position needs, at the cost of one inflate per call.
		View convertView1;
		ExpressItemModel item = list.get(position);
		if (position == 0) {
			convertView1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_interflow_item, null);
			Tools.changeFont(parent.getContext(),(ViewGroup) convertView1);			
			TextView tvTitle = (TextView) convertView1.findViewById(R.id.tv_interflow_first_title);
			TextView tvTime = (TextView) convertView1.findViewById(R.id.tv_interflow_first_time);
			
			// Both text views get the font from Tools.getTextFont and a fixed color. The two
			// branches differ only in layout, view ids and color.
			tvTitle.setTypeface(Tools.getTextFont(parent.getContext()));
			tvTime.setTypeface(Tools.getTextFont(parent.getContext()));
			tvTitle.setTextColor(parent.getContext().getResources().getColor(R.color.deepred));
			tvTime.setTextColor(parent.getContext().getResources().getColor(R.color.deepred));
			tvTitle.setText(item.getRemark());
			tvTime.setText(item.getDateTime());
		} else {
			convertView1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_interflow_item_second, null);
			Tools.changeFont(parent.getContext(),(ViewGroup) convertView1);			
			TextView tvTitle = (TextView) convertView1.findViewById(R.id.tv_interflow_second_title);
			TextView tvTime = (TextView) convertView1.findViewById(R.id.tv_interflow_second_time);
			
			tvTitle.setTypeface(Tools.getTextFont(parent.getContext()));
			tvTime.setTypeface(Tools.getTextFont(parent.getContext()));
			tvTitle.setTextColor(parent.getContext().getResources().getColor(R.color.black));
			tvTime.setTextColor(parent.getContext().getResources().getColor(R.color.black));
			tvTitle.setText(item.getRemark());
			tvTime.setText(item.getDateTime());						
		}

		return convertView1;
	}

}
