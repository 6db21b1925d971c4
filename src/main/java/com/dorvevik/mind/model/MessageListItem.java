/*
 * Turns message JSON from the server into list items that also carry collapsible view state, and
 * lets them pass between Android components as Parcelables. The array parser maps each entry
 * through the single-object parser. That parser fills the message fields and resets the display
 * state to a closed 65 dp row. writeToParcel and CREATOR must agree field for field on order and
 * type.
 */
package com.dorvevik.mind.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.widget.collapsible.CollapsibleState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageListItem extends CollapsibleState implements
		android.os.Parcelable {
	/**
	 * height is never set by parseJSONData, so parsed items keep 0 until setHeight is called.
	 */
	private int id, type, isRead, height, clickNum;
	private String content, time, typeName, href;
	private boolean isFirstOpen;

	public static MessageListItem parseJSONData(JSONObject jsonObj,
			Context context) {
		MessageListItem item = new MessageListItem();
		// A null object still yields an item, with zero ints, null strings and no collapse state
		// set; for a present object, missing keys give 0 from optInt and "" from optString.
		if (jsonObj != null) {
			item.setId(jsonObj.optInt("Id"));
			item.setType(jsonObj.optInt("Type"));
			item.setTypeName(jsonObj.optString("Type_name"));
			item.setIsRead(jsonObj.optInt("Is_read"));
			item.setContent(jsonObj.optString("Content"));
			item.setTime(jsonObj.optString("Add_time"));
			item.setHref(jsonObj.optString("Url"));
			item.setClickNum(0);
			// Collapsed and current height start equal, so a freshly parsed item is drawn at its
			// collapsed size.
			item.setCollapsedHeight(AppUtils.dpToPx(65, context));
			item.setCurrentHeight(AppUtils.dpToPx(65, context));
			item.setIsFirstOpen(false);
			item.setOpen(false);
		}
		return item;
	}

	public static ArrayList<MessageListItem> parseJSONData(JSONArray jsonArray,
			Context context) {
		ArrayList<MessageListItem> items = new ArrayList<MessageListItem>();
		if (jsonArray != null) {
			// optJSONObject returns null for entries that are not objects, and those still become
			// blank items, so the list always matches the array length; for example, three entries
			// with one string give three items, one of them with id 0.
			for (int i = 0; i < jsonArray.length(); i++) {
				items.add(parseJSONData(jsonArray.optJSONObject(i), context));
			}
		}
		return items;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getClickNum() {
		return clickNum;
	}

	public String getContent() {
		return content;
	}

	public int getHeight() {
		return height;
	}

	public String getHref() {
		return href;
	}

	public int getId() {
		return id;
	}

	public int getIsRead() {
		return isRead;
	}

	public String getTime() {
		return time;
	}

	public int getType() {
		return type;
	}

	public String getTypeName() {
		return typeName;
	}

	public boolean isFirstOpen() {
		return isFirstOpen;
	}

	public void setClickNum(int clickNum) {
		this.clickNum = clickNum;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIsFirstOpen(boolean isFirstOpen) {
		this.isFirstOpen = isFirstOpen;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The inherited collapse state is not written, so an item rebuilt by CREATOR does not
		// carry it over.
		parcel.writeInt(id);
		parcel.writeInt(type);
		parcel.writeInt(isRead);
		parcel.writeString(content);
		parcel.writeString(time);
		parcel.writeInt(height);
		parcel.writeInt(clickNum);
		parcel.writeString(href);
		parcel.writeString(typeName);
		parcel.writeByte((byte) (isFirstOpen ? 1 : 0));
	}

	public static final Parcelable.Creator<MessageListItem> CREATOR = new Parcelable.Creator<MessageListItem>() {

		@Override
		public MessageListItem createFromParcel(Parcel source) {

			MessageListItem item = new MessageListItem();
			// Reads must follow the exact write order above; swapping two int fields would
			// silently exchange their values.
			item.id = source.readInt();
			item.type = source.readInt();
			item.isRead = source.readInt();
			item.content = source.readString();
			item.time = source.readString();
			item.height = source.readInt();
			item.clickNum = source.readInt();
			item.href = source.readString();
			item.typeName = source.readString();
			item.isFirstOpen = source.readByte() == 1 ? true : false;

			return item;
		}

		@Override
		public MessageListItem[] newArray(int size) {
			return new MessageListItem[size];
		}
	};

}
