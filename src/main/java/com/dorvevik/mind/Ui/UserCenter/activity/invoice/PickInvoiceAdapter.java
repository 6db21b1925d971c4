/*
 * Backs the invoice picker's list. Each row shows the header text, a checkbox that is ticked when
 * the invoice's deleted flag is set, and a delete icon that reports the row's position to the
 * registered listener. setInvoices stores the given list reference and redraws the rows.
 */
package com.dorvevik.mind.Ui.UserCenter.activity.invoice;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.dao.DBInvoice;

import java.util.List;

/**
 * 功能：发票列表Adapter
 */
public class PickInvoiceAdapter extends BaseAdapter {

	private List<DBInvoice> invoices;
	private OnDeleteClickListener deleteListener;

	public interface OnDeleteClickListener {
		void onDelete(int position);
	}

	public List<DBInvoice> getInvoices() {
		return invoices;
	}

	public void setDeleteListener(OnDeleteClickListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	public void setInvoices(List<DBInvoice> invoices) {
		this.invoices = invoices;
		notifyDataSetChanged();
	}

	public int getCount() {
		// A null list gives zero rows, so the list can be drawn before any data arrives.
		return null == invoices ? 0 : invoices.size();
	}

	public Object getItem(int position) {
		return invoices.get(position);
	}

	public long getItemId(int position) {
		// The item id is the row position, not the invoice id; callers read invoice ids through
		// getInvoices.
		return position;
	}

	/**
	 * Reuses recycled rows through the ViewHolder tag, so findViewById runs only when a row is
	 * first inflated.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (null == convertView) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pick_invoice, null);
			mHolder = new ViewHolder();
			mHolder.checkBox = (CheckBox) convertView.findViewById(R.id.item_pick_invoice_checkbox);
			mHolder.deleteView = (ImageView) convertView.findViewById(R.id.item_pick_invoice_delete);
			mHolder.name = (TextView) convertView.findViewById(R.id.item_pick_invoice_name);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		DBInvoice invoice = invoices.get(position);
		if (invoice.isDeleted()) {
			mHolder.checkBox.setChecked(true);
		} else {
			mHolder.checkBox.setChecked(false);
		}
		// The click listener is set again on every bind, so a recycled row reports its current
		// position; clicks are dropped if no listener is set.
		mHolder.deleteView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View target) {
				if (null != deleteListener) {
					deleteListener.onDelete(position);
				}
			}
		});
		mHolder.name.setText(invoice.getInvoiceHead());

		return convertView;
	}

	private class ViewHolder {
		CheckBox checkBox;
		ImageView deleteView;
		TextView name;
	}
}
