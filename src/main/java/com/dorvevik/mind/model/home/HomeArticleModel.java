/*
 * Turns JSON article objects into models with six string fields (author, avatar, collect_num,
 * href, src, title), and lets a model be passed between Android components as a Parcelable.
 * parseJsonArray hands each array element to parseJsonData. writeToParcel and the private Parcel
 * constructor must use the same field order, or values end up in the wrong fields.
 */
package com.dorvevik.mind.model.home;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeArticleModel implements Parcelable {
	private String author;
	private String avatar;
	private String collect_num;
	private String href;
	private String src;
	private String title;
	
	/**
	 * Returns null only for a null object. optString does not throw on a missing key, so an absent
	 * field takes optString's default instead of failing the parse.
	 */
	public static HomeArticleModel parseJsonData(JSONObject jObject){
		if (jObject==null) {
			return null;
		}
		HomeArticleModel data = null;
		try {
			data = new HomeArticleModel();
			data.setTitle(jObject.optString("title"));
			data.setHref(jObject.optString("href"));
			data.setSrc(jObject.optString("src"));
			data.setAuthor(jObject.optString("author"));
			data.setAvatar(jObject.optString("avatar"));
			data.setCollect_num(jObject.optString("collect_num"));
		
		} catch (Exception e) {
			Log.e("zb", "parse Json data error[HomeArticleModel]");
		}
		return data;
	}
	
	/**
	 * Returns null, not an empty list, for a null or empty array. Elements that are not JSON
	 * objects give null from optJSONObject and are skipped, so [obj, 5, obj] yields two models.
	 */
	public static List<HomeArticleModel> parseJsonArray(JSONArray obj){
		if (obj==null ||obj.length()==0) {
			return null;
		}
		List<HomeArticleModel> list = null;
		HomeArticleModel data = null;
		try {
			list = new ArrayList<HomeArticleModel>();
			for (int i=0; i<obj.length(); i++) {
				data = parseJsonData(obj.optJSONObject(i));
				if (data!=null) {
					list.add(data);
				}
			}
		} catch (Exception e) {
			Log.e("zb", "parse json array error[HomeArticleModel]");
		}
		return list;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getCollect_num() {
		return collect_num;
	}
	public void setCollect_num(String collect_num) {
		this.collect_num = collect_num;
	}
	public String getHref() {
		return href;
	}
	public void setHref(String href) {
		this.href = href;
	}
	public String getSrc() {
		return src;
	}
	public void setSrc(String src) {
		this.src = src;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(author);
		dest.writeString(avatar);
		dest.writeString(collect_num);
		dest.writeString(href);
		dest.writeString(src);
		dest.writeString(title);		
	}
	
	/**
	 * Android rebuilds instances from a Parcel through this static CREATOR, and createFromParcel
	 * delegates to the private constructor.
	 */
	public static final Parcelable.Creator<HomeArticleModel> CREATOR = new Creator<HomeArticleModel>() {
		
		@Override
		public HomeArticleModel[] newArray(int size) {
			return new HomeArticleModel[size];
		}
		
		@Override
		public HomeArticleModel createFromParcel(Parcel source) {
			return new HomeArticleModel(source);
		}
	};
	public HomeArticleModel() {
	}
	/**
	 * Reads in exactly the order writeToParcel writes: author, avatar, collect_num, href, src,
	 * title.
	 */
	private HomeArticleModel(Parcel in) {
		author = in.readString();
		avatar = in.readString();
		collect_num = in.readString();
		href = in.readString();
		src = in.readString();
		title = in.readString();
	}
}
