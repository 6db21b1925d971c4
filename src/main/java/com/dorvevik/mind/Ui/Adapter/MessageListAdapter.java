package com.dorvevik.mind.Ui.Adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.MessageListViewHolder;
import com.dorvevik.mind.Ui.UserCenter.OnClickListener;
import com.dorvevik.mind.model.MessageListItem;
import com.dorvevik.mind.util.Tools;
import com.dorvevik.mind.widget.ClickEffic.AutuTextViewClickAble;

import java.util.ArrayList;

/**
 * Adapter for the message list. setData must be called before the list asks for rows, because
 * getCount reads listItems without a null check.
 */
public class MessageListAdapter extends BaseAdapter {

	private ArrayList<MessageListItem> listItems;

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position, so ids do not stay with an item when the list changes.
		return position;
	}

	private OnClickListener onNagetiveListener;

	/**
	 * A null argument is ignored and the earlier listener stays in place, so this setter cannot
	 * clear it.
	 */
	public void setOnNagetiveListener(OnClickListener onNagetiveListener) {
		if (onNagetiveListener != null) {
			this.onNagetiveListener = onNagetiveListener;
		}
	}

	/**
	 * Null becomes an empty list, so getCount and getView never see null after this call. The
	 * caller's list is kept by reference, so later changes to it appear after the next
	 * notifyDataSetChanged.
	 */
	public void setData(ArrayList<MessageListItem> listItems) {
		if (listItems != null) {
			this.listItems = listItems;
		} else {
			this.listItems = new ArrayList<MessageListItem>();
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MessageListViewHolder holder;
		if (convertView == null) {
			holder = new MessageListViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.message_list_item, null);
			LinearLayout root = (LinearLayout) convertView.findViewById(R.id.ll_message_main_item);
			Tools.changeFont(parent.getContext(), root);
			TextView tvTitle = (TextView) convertView
					.findViewById(R.id.tv_message_title_item);
			final TextView tvContentTag = (TextView) convertView
					.findViewById(R.id.tv_message_content_tag_item);
			final TextView tvContent = (TextView) convertView
					.findViewById(R.id.tv_message_content_item);
			TextView tvTime = (TextView) convertView
					.findViewById(R.id.tv_message_time_item);
			AutuTextViewClickAble tvGo = (AutuTextViewClickAble) convertView
					.findViewById(R.id.tv_message_go_item);
			ImageView ivIcon = (ImageView) convertView
					.findViewById(R.id.iv_message_item);
			ImageView ivIconTag = (ImageView) convertView
					.findViewById(R.id.iv_message_dot_item);
			holder.setViewWrap(root);
			holder.setIvIconTag(ivIconTag);
			holder.setIvIcon(ivIcon);
			holder.setTvTitle(tvTitle);
			holder.setTvContentTag(tvContentTag);
			holder.setTvContent(tvContent);
			holder.setTvTime(tvTime);
			holder.setTvGo(tvGo);
			convertView.setTag(holder);

		} else {
			holder = (MessageListViewHolder) convertView.getTag();
		}

		final MessageListItem message = listItems.get(position);

		holder.getTvContentTag().setText(message.getContent());

		int type = message.getType();
		// The numeric type picks both title and icon. Any value outside 1 to 5 falls back to the
		// generic title and the default icon.
		if (type == 1) {
			holder.getTvTitle().setText("系统通知 ");
			holder.getIvIcon().setBackgroundResource(
					R.mipmap.ic_message_system_bg);
		} else if (type == 2) {
			holder.getTvTitle().setText("订单消息");
			holder.getIvIcon().setBackgroundResource(
					R.mipmap.ic_message_express_bg);
		} else if (type == 3) {
			holder.getTvTitle().setText("活动通知");
			holder.getIvIcon().setBackgroundResource(
					R.mipmap.ic_message_event_bg);
		} else if (type == 4) {
			holder.getTvTitle().setText("红包消息");
			holder.getIvIcon().setBackgroundResource(
					R.mipmap.ic_message_certificate_bg);
		} else if (type == 5) {
			holder.getTvTitle().setText("送礼攻略");
			holder.getIvIcon().setBackgroundResource(
					R.mipmap.ic_message_gift_guide);
		} else {
			holder.getTvTitle().setText("消息");
			holder.getIvIcon().setBackgroundResource(
					R.mipmap.ic_message_default_bg);
		}

		// A non-empty type name from the item replaces the fixed title chosen above. The icon
		// still follows the numeric type.
		if (!TextUtils.isEmpty(message.getTypeName())) {
			holder.getTvTitle().setText(message.getTypeName());
		}

		// 1 shows the unread dot and 2 hides it. Any other value leaves the dot as the recycled
		// row had it.
		if (message.getIsRead() == 1) {
			holder.getIvIconTag().setVisibility(View.VISIBLE);
		} else if (message.getIsRead() == 2) {
			holder.getIvIconTag().setVisibility(View.INVISIBLE);
		}

		// Open items show the full content view and hide the tag view. Closed items do the
		// reverse.
		if (message.isOpen()) {
			holder.getTvContentTag().setText(message.getContent());
			holder.getTvContentTag().setVisibility(View.GONE);
			holder.getTvContent().setVisibility(View.VISIBLE);
		} else {
			holder.getTvContent().setText(message.getContent());
			holder.getTvContentTag().setVisibility(View.VISIBLE);
			holder.getTvContent().setVisibility(View.GONE);
		}

		holder.getTvTime().setText(message.getTime());
		
		
		// The go button shows only when the item has a link. Its click passes the row position and
		// the item to the listener set through setOnNagetiveListener.
		if (message.getHref() == null || TextUtils.isEmpty( message.getHref())) {
			holder.getTvGo().setVisibility(View.GONE);
		} else {
			holder.getTvGo().setVisibility(View.VISIBLE);
			holder.getTvGo().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onNagetiveListener != null) {
						onNagetiveListener.onClick(v, position, message);
					}
				}
			});
		}
		
		
		

		// The row height comes from each item, so a recycled row is resized to match the item it
		// now shows.
		holder.getViewWrap().setLayoutParams(
				new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, message.getCurrentHeight()));

		// The item keeps the holder now drawing it. Holders move between rows on reuse, so several
		// items may hold the same holder.
		message.setHolder(holder);

		return convertView;
	}
}
