/*
 * Holds the views of one message row: title, time, content and content-tag texts, an icon and an
 * icon tag, and a clickable AutuTextViewClickAble. It extends AelvListViewHolder. Each of the
 * seven fields is public and also has a getter and setter, so callers may use either form.
 */
package com.dorvevik.mind.Ui;

import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevik.mind.widget.ClickEffic.AutuTextViewClickAble;
import com.dorvevik.mind.widget.ExpandListView.AelvListViewHolder;

public class MessageListViewHolder extends AelvListViewHolder {
	public TextView tvTitle, tvTime, tvContent;
	public AutuTextViewClickAble tvGo;
	public ImageView ivIcon,ivIconTag;
	public TextView tvContentTag;

	/**
	 * The accessors only store and return references; nothing is looked up or inflated here.
	 */
	public TextView getTvTitle() {
		return tvTitle;
	}

	public void setTvTitle(TextView tvTitle) {
		this.tvTitle = tvTitle;
	}

	public TextView getTvContent() {
		return tvContent;
	}

	public void setTvContent(TextView tvContent) {
		this.tvContent = tvContent;
	}

	public TextView getTvTime() {
		return tvTime;
	}

	public void setTvTime(TextView tvTime) {
		this.tvTime = tvTime;
	}

	public AutuTextViewClickAble getTvGo() {
		return tvGo;
	}

	public void setTvGo(AutuTextViewClickAble tvGo) {
		this.tvGo = tvGo;
	}

	public ImageView getIvIcon() {
		return ivIcon;
	}

	public void setIvIcon(ImageView ivIcon) {
		this.ivIcon = ivIcon;
	}

	public TextView getTvContentTag() {
		return tvContentTag;
	}

	public void setTvContentTag(TextView tvContentTag) {
		this.tvContentTag = tvContentTag;
	}

	public ImageView getIvIconTag() {
		return ivIconTag;
	}

	public void setIvIconTag(ImageView ivIconTag) {
		this.ivIconTag = ivIconTag;
	}
	
	
}
