/*
 * Shows the user's certificates, each row giving a title, an expiry line and a category label with
 * a matching background picked from the model's type. setData stores the list and redraws, and
 * getList returns that same list object rather than a copy. getView reads the list directly, so
 * setData must be called before the adapter is attached.
 */
package com.dorvevik.mind.Ui.UserCenter.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.model.MyCertificateModel;

import java.util.ArrayList;

public class CertificateAdapter extends BaseAdapter {
	private ArrayList<MyCertificateModel> list;
	
	/**
	 * Null is replaced by an empty list, so the count is zero.
	 */
	public void setData(ArrayList<MyCertificateModel> list) {
		if (list != null) {
			this.list = list;
		}else {
			this.list = new ArrayList<MyCertificateModel>();
		}
		notifyDataSetChanged();
	}
	public ArrayList<MyCertificateModel> getList() {
		return list;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder = null;
		if (convertView != null && convertView.getTag() != null) {
			holder = (HolderView) convertView.getTag();
		}else {
			holder = new HolderView();
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_certificate_item, null);
			holder.ll = (LinearLayout) convertView.findViewById(R.id.ll_certificate_item);
			holder.tvType = (TextView) convertView.findViewById(R.id.tv_certificate_sort);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_certificate_title);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_certificate_time);
		}
		MyCertificateModel m = list.get(position);
		
		holder.tvTitle.setText(m.getTitle());
		// The time string is appended unchanged after a fixed label meaning "valid until".
		holder.tvTime.setText("有效期至"+m.getTime());			
		
		// Types 0, 1 and 2 each map to their own label and background. Any other value, such as 3
		// or -1, falls to the last branch with the 5-20 label and the green background.
		if (m.getType() == 0) {
			holder.tvType.setText("全品类");
			holder.ll.setBackgroundResource(R.drawable.certifivate_red_bg);
		} else if(m.getType() == 1){
			holder.tvType.setText("电子产品专用");
			holder.ll.setBackgroundResource(R.drawable.certifivate_purple_bg);
		}else if(m.getType() == 2){
			holder.tvType.setText("父亲节活动专用");
			holder.ll.setBackgroundResource(R.drawable.certifivate_rose_bg);
		}else {
			holder.tvType.setText("5-20专用");
			holder.ll.setBackgroundResource(R.drawable.certifivate_green_bg);
		}
		return convertView;
	}

	class HolderView {
		LinearLayout ll;
		TextView tvTitle,tvTime;
		TextView tvType;
	}
}
