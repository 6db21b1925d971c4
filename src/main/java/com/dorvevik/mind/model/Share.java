/*
 * Parses a share request, given as a JSON string, into title, second title, description, image,
 * link, callback and type text. The TYPE_ constants name the three type values listed in the
 * comments.
 */
package com.dorvevik.mind.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Share {
	//title(string):分享标题
	//title2(string):第二行标题
	//desc(string):分享描述
	//img(string):分享的图片
	//url(string):分享的连接地址
	//callback(string):分享事件的回调事件
	//type(string):分享类型,值:img, common, title
	public static final String TYPE_IMAGE = "img";
	public static final String TYPE_COMMOM = "common";
	public static final String TYPE_TITLE = "title";
	
	private String title;
	private String title2;
	private String desc;
	private String img;
	private String url;
	private String callback;
	private String type;
	
	/**
	 * Returns null for a null or empty string, and also for text that is not a JSON object, after
	 * printing the JSONException. Otherwise every field is set, with an empty string for each
	 * missing key, so "{}" gives a Share whose fields are all "" rather than null.
	 */
	public static Share setData(String response) {
		if (TextUtils.isEmpty(response))
			return null;
		try {
			Share share = new Share();
			JSONObject jsonObject = new JSONObject(response);
			share.setTitle(jsonObject.optString("title"));
			share.setTitle2(jsonObject.optString("title2"));
			share.setDesc(jsonObject.optString("desc"));
			share.setImg(jsonObject.optString("img"));
			share.setUrl(jsonObject.optString("url"));
			share.setCallback(jsonObject.optString("callback"));
			// type is stored as sent and is not checked against the TYPE_ constants.
			share.setType(jsonObject.optString("type"));
			return share;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getCallback() {
		return callback;
	}

	public String getDesc() {
		return desc;
	}

	public String getImg() {
		return img;
	}

	public String getTitle() {
		return title;
	}

	public String getTitle2() {
		return title2;
	}

	public String getType() {
		return type;
	}
	public String getUrl() {
		return url;
	}

	public void setCallback(String callback) {
		this.callback = callback;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitle2(String title2) {
		this.title2 = title2;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return "Share{" +
				"title='" + title + '\'' +
				", title2='" + title2 + '\'' +
				", desc='" + desc + '\'' +
				", img='" + img + '\'' +
				", url='" + url + '\'' +
				", callback='" + callback + '\'' +
				", type='" + type + '\'' +
				'}';
	}
}
