/*
 * Holds one coupon's fields as the server sends them, builds instances from org.json objects and
 * arrays, and carries them between Android components as a Parcelable. parseJsonArray walks an
 * array and hands each object entry to parseJsonData, which fills a fresh model through its
 * setters. Both parse methods return null instead of throwing when input is missing or parsing
 * fails. The Parcel constructor and writeToParcel move the same twenty-two fields in the same
 * order, so the two must be edited together.
 */
package com.dorvevik.mind.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouPonModel implements Parcelable {
	/**
	 * Most fields are kept as strings exactly as the JSON gives them, even values that read as
	 * numbers or times; nothing here parses or checks them.
	 */
	private String Par_value;
	private String Min_value;
	private String Min_title;
	private String Oid;
	private String End_time;
	private String Time_title;
	private String Name;
	private String Url;
	private String Is_discount;
	private String Cid;
	private String Discount;
	private String Id;
	private String Scope_name;
	private String Content;
	private String Start_time;
	private String Uid;
	private String Scope;
	/**
	 * coupon_type, expire_type, period and status are ints read with optInt, so a missing key
	 * leaves 0.
	 */
	private int coupon_type;
	private String max_num; //最多使用张数
	private int expire_type;
	private int period;
	private int status;

	/**
	 * Used by parseJsonData; every field starts null or 0 until a setter runs.
	 */
	public CouPonModel(){}

	/**
	 * Reads in exactly the order writeToParcel writes: the 17 leading strings, then coupon_type as
	 * int, max_num as string, then expire_type, period and status as ints. Any other order shifts
	 * every later value into the wrong field or type.
	 */
	protected CouPonModel(Parcel in) {
		Par_value = in.readString();
		Min_value = in.readString();
		Min_title = in.readString();
		Oid = in.readString();
		End_time = in.readString();
		Time_title = in.readString();
		Name = in.readString();
		Url = in.readString();
		Is_discount = in.readString();
		Cid = in.readString();
		Discount = in.readString();
		Id = in.readString();
		Scope_name = in.readString();
		Content = in.readString();
		Start_time = in.readString();
		Uid = in.readString();
		Scope = in.readString();
		coupon_type = in.readInt();
		max_num = in.readString();
		expire_type = in.readInt();
		period = in.readInt();
		status = in.readInt();
	}

	/**
	 * Factory the framework uses to rebuild instances; createFromParcel delegates to the Parcel
	 * constructor, and newArray returns an array of nulls of the given size.
	 */
	public static final Creator<CouPonModel> CREATOR = new Creator<CouPonModel>() {
		@Override
		public CouPonModel createFromParcel(Parcel in) {
			return new CouPonModel(in);
		}

		@Override
		public CouPonModel[] newArray(int size) {
			return new CouPonModel[size];
		}
	};

	public String getCid() {
		return Cid;
	}


	public String getContent() {
		return Content;
	}


	public int getCoupon_type() {
		return coupon_type;
	}


	public String getDiscount() {
		return Discount;
	}


	public String getEnd_time() {
		return End_time;
	}


	public int getExpire_type() {
		return expire_type;
	}


	public String getId() {
		return Id;
	}


	public String getIs_discount() {
		return Is_discount;
	}


	public String getMax_num() {
		return max_num;
	}


	public String getMin_title() {
		return Min_title;
	}


	public String getMin_value() {
		return Min_value;
	}


	public String getName() {
		return Name;
	}


	public String getOid() {
		return Oid;
	}


	public String getPar_value() {
		return Par_value;
	}


	public int getPeriod() {
		return period;
	}


	public String getScope() {
		return Scope;
	}


	public String getScope_name() {
		return Scope_name;
	}


	public String getStart_time() {
		return Start_time;
	}


	public int getStatus() {
		return status;
	}


	public String getTime_title() {
		return Time_title;
	}


	public String getUid() {
		return Uid;
	}


	public String getUrl() {
		return Url;
	}


	public void setCid(String cid) {
		Cid = cid;
	}


	public void setContent(String content) {
		Content = content;
	}


	public void setCoupon_type(int coupon_type) {
		this.coupon_type = coupon_type;
	}


	public void setDiscount(String discount) {
		Discount = discount;
	}


	public void setEnd_time(String end_time) {
		End_time = end_time;
	}


	public void setExpire_type(int expire_type) {
		this.expire_type = expire_type;
	}


	public void setId(String id) {
		Id = id;
	}


	public void setIs_discount(String is_discount) {
		Is_discount = is_discount;
	}


	public void setMax_num(String max_num) {
		this.max_num = max_num;
	}


	public void setMin_title(String min_title) {
		Min_title = min_title;
	}


	public void setMin_value(String min_value) {
		Min_value = min_value;
	}


	public void setName(String name) {
		Name = name;
	}


	public void setOid(String oid) {
		Oid = oid;
	}


	public void setPar_value(String par_value) {
		Par_value = par_value;
	}


	public void setPeriod(int period) {
		this.period = period;
	}


	public void setScope(String scope) {
		Scope = scope;
	}


	public void setScope_name(String scope_name) {
		Scope_name = scope_name;
	}


	public void setStart_time(String start_time) {
		Start_time = start_time;
	}


	public void setStatus(int status) {
		this.status = status;
	}


	public void setTime_title(String time_title) {
		Time_title = time_title;
	}


	public void setUid(String uid) {
		Uid = uid;
	}


	public void setUrl(String url) {
		Url = url;
	}


	@Override
	public String toString() {
		return "CouPonModel{" +
				"Par_value='" + Par_value + '\'' +
				", Min_value='" + Min_value + '\'' +
				", Min_title='" + Min_title + '\'' +
				", Oid='" + Oid + '\'' +
				", End_time='" + End_time + '\'' +
				", Time_title='" + Time_title + '\'' +
				", Name='" + Name + '\'' +
				", Url='" + Url + '\'' +
				", Is_discount='" + Is_discount + '\'' +
				", Cid='" + Cid + '\'' +
				", Discount='" + Discount + '\'' +
				", Id='" + Id + '\'' +
				", Scope_name='" + Scope_name + '\'' +
				", Content='" + Content + '\'' +
				", Start_time='" + Start_time + '\'' +
				", Uid='" + Uid + '\'' +
				", Scope='" + Scope + '\'' +
				", coupon_type=" + coupon_type +
				", max_num='" + max_num + '\'' +
				", expire_type=" + expire_type +
				", period=" + period +
				'}';
	}


	/**
	 * Returns null for a null jobj. Keys are matched case-sensitively with a leading capital, e.g.
	 * "Coupon_type" and "Max_num". optString gives "" and optInt gives 0 for an absent key, so a
	 * sparse object still yields a model. Oid, Cid and Uid are not read here and stay null on
	 * parsed models.
	 */
	public static CouPonModel parseJsonData(JSONObject jobj) {
		CouPonModel couponModel = null;
		try {
			if (jobj != null) {
				couponModel = new CouPonModel();
				couponModel.setId(jobj.optString("Id"));
				couponModel.setCoupon_type(jobj.optInt("Coupon_type"));
				couponModel.setName(jobj.optString("Name"));
				couponModel.setPar_value(jobj.optString("Par_value"));
				couponModel.setMin_value(jobj.optString("Min_value"));
				couponModel.setDiscount(jobj.optString("Discount"));
				couponModel.setMin_title(jobj.optString("Min_title"));
				couponModel.setMax_num(jobj.optString("Max_num"));
				couponModel.setScope(jobj.optString("Scope"));
				couponModel.setScope_name(jobj.optString("Scope_name"));
				couponModel.setContent(jobj.optString("Content"));
				couponModel.setUrl(jobj.optString("Url"));
				couponModel.setIs_discount(jobj.optString("Is_discount"));
				couponModel.setTime_title(jobj.optString("Time_title"));
				couponModel.setStart_time(jobj.optString("Start_time"));
				couponModel.setEnd_time(jobj.optString("End_time"));
				couponModel.setExpire_type(jobj.optInt("Expire_type"));
				couponModel.setPeriod(jobj.optInt("Period"));
				couponModel.setStatus(jobj.optInt("Status"));
			}
		}catch (Exception e){
			couponModel = null;
			Log.e("mind","parse coupon error[CouPonModel]");
		}
		return couponModel;
	}

	/**
	 * Returns null, not an empty list, when the array is null or has no entries. Example: [{..},
	 * 5, null, {..}] yields two models, because optJSONObject returns null for the non-object
	 * entries and they are skipped.
	 */
	public static ArrayList<CouPonModel> parseJsonArray(JSONArray jsonArray){
		ArrayList<CouPonModel> couPonModelArrayList = null;
		try {
			if(jsonArray!= null&& jsonArray.length()!=0){
				couPonModelArrayList = new ArrayList<>();
				for(int i=0;i<jsonArray.length();i++){
					JSONObject jobj = jsonArray.optJSONObject(i);
					if(jobj!= null){
						CouPonModel couPonModel = parseJsonData(jobj);
						// parseJsonData returns null here only after its own exception, so such an
						// entry is dropped without stopping the loop.
						if(couPonModel!= null){
							couPonModelArrayList.add(couPonModel);
						}
					}
				}
			}
		}catch (Exception e){
			Log.e("mind","parse coupon list error[CouPonModel");
			couPonModelArrayList = null;
		}
		return couPonModelArrayList;
	}

	/**
	 * No file descriptors are written, so the content flags are 0.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Must stay in step with the Parcel constructor's read order; flags is not used.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(Par_value);
		dest.writeString(Min_value);
		dest.writeString(Min_title);
		dest.writeString(Oid);
		dest.writeString(End_time);
		dest.writeString(Time_title);
		dest.writeString(Name);
		dest.writeString(Url);
		dest.writeString(Is_discount);
		dest.writeString(Cid);
		dest.writeString(Discount);
		dest.writeString(Id);
		dest.writeString(Scope_name);
		dest.writeString(Content);
		dest.writeString(Start_time);
		dest.writeString(Uid);
		dest.writeString(Scope);
		dest.writeInt(coupon_type);
		dest.writeString(max_num);
		dest.writeInt(expire_type);
		dest.writeInt(period);
		dest.writeInt(status);
	}
}
