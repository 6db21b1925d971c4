/*
 * Holds one promotion record read from a JSON object and carries it between Android components
 * through a Parcel. parseJSONData copies JSON keys onto the fields through the setters.
 * writeToParcel and CREATOR.createFromParcel handle the same eleven fields in the same order, so
 * the two must change together.
 */
package com.dorvevik.mind.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class EventModel implements Parcelable {
	
	private int id;// #类别 ID
	private int Event_id;// #活动 ID
	private String title;// #活动名称
	private int type;// #赠送类型
	private int value;// #赠送金额 活动中赠送为金额

	private String start_time;// #时间限制-开始时间
	private String end_time;// #时间限制-结束时间
	private double price;// #单笔消费满 xx 元
	
	private int limit;// #时间内限量限领 Xx 张
	private String point;// #标志颜色
	private String slogan;// #文字说明
	/**
	 * Returns null when given null, so callers must check the result. For a non-null object, the
	 * org.json opt getters never throw on a missing or mistyped key: int fields fall back to 0 and
	 * Price falls back to NaN. Some field names differ from their keys: title comes from "Name"
	 * and limit comes from "Limit_num".
	 */
	public static EventModel parseJSONData(JSONObject jsonData){
		EventModel model = null;
		if (jsonData!=null) {
			model = new EventModel();
			model.setId(jsonData.optInt("Id"));
			model.setEvent_id(jsonData.optInt("Event_id"));
			model.setTitle(jsonData.optString("Name"));
			model.setType(jsonData.optInt("Type"));
			model.setValue(jsonData.optInt("Value"));
			model.setStart_time(jsonData.optString("Start_time"));
			model.setEnd_time(jsonData.optString("End_time"));
			model.setPrice(jsonData.optDouble("Price"));
			model.setLimit(jsonData.optInt("Limit_num"));
			model.setPoint(jsonData.optString("Point"));
			model.setSlogan(jsonData.optString("Slogan"));
		}
		return model;
	}
	
	public String getEnd_time() {
		return end_time;
	}

	public int getEvent_id() {
		return Event_id;
	}

	public int getId() {
		return id;
	}

	public int getLimit() {
		return limit;
	}

	public String getPoint() {
		return point;
	}

	public double getPrice() {
		return price;
	}

	public String getSlogan() {
		return slogan;
	}

	public String getStart_time() {
		return start_time;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	public int getValue() {
		return value;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public void setEvent_id(int event_id) {
		Event_id = event_id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setSlogan(String slogan) {
		this.slogan = slogan;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setValue(int value) {
		this.value = value;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parcels carry no field names, so this write order is the only contract with
		// createFromParcel. Any string field may be null because writeString accepts null.
		dest.writeInt(id);
		dest.writeInt(Event_id);
		dest.writeString(title);
		dest.writeInt(type);
		dest.writeInt(value);
		dest.writeString(start_time);
		dest.writeString(end_time);
		dest.writeDouble(price);
		dest.writeInt(limit);
		dest.writeString(point);
		dest.writeString(slogan);
	}
	
	/**
	 * Android finds this static CREATOR field by name when it unparcels an EventModel, for example
	 * from an Intent extra.
	 */
	public static final Parcelable.Creator<EventModel> CREATOR = new Creator<EventModel>() {
		@Override
		public EventModel[] newArray(int size) {
			return new EventModel[size];
		}

		@Override
		public EventModel createFromParcel(Parcel in) {
			// Reads the fields back in exactly the order writeToParcel wrote them. If the types or
			// order differ, every later field is read from the wrong bytes.
			EventModel mode = new EventModel();
			mode.setId(in.readInt());
			mode.setEvent_id(in.readInt());
			mode.setTitle(in.readString());
			mode.setType(in.readInt());
			mode.setValue(in.readInt());
			mode.setStart_time(in.readString());
			mode.setEnd_time(in.readString());
			mode.setPrice(in.readDouble());
			mode.setLimit(in.readInt());
			mode.setPoint(in.readString());
			mode.setSlogan(in.readString());
			return mode;
		}
	};
}
