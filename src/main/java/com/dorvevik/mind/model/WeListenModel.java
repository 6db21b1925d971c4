/*
 * Turns a JSON array of entries into WeListenModel objects. Each object holds strings copied from
 * its JSON object plus three nested parts, built by the static nested classes' own parse methods:
 * a reply from sns_reply, a master from master and a list of goods from goods_ids. parceJson
 * drives the whole walk and calls each nested parser once per entry. Each nested parser returns
 * null when its JSON part is absent, so callers must check the nested getters for null. The two
 * boolean flags are not read from JSON; they start false and change only through their setters.
 */
package com.dorvevik.mind.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeListenModel {

	private String content;
	private List<Goods> goods;
	private String id;
	/**
	 * Not filled by parceJson; set per object only through setOpen, just as isPlay below changes
	 * only through setPlay.
	 */
	private boolean isOpen = false;
	private boolean isPlay = false;
	private String isLike;
	private String isNice;
	private String isReply;
	private Master master;
	private SnsReply snsReply;
	private String status;
	private String totalLikeNum;
	private String totalViewNum;

	/**
	 * Returns null when given null, otherwise one model per array index in the same order, so an
	 * empty array gives an empty list. Every scalar field uses optString, so a missing key yields
	 * an empty string rather than an exception. The counts and flags stay strings exactly as sent.
	 */
	public static List<WeListenModel> parceJson(JSONArray json) {
		List<WeListenModel> list = null;
		if (json == null)
			return null;
		list = new ArrayList<>();
		for (int i = 0; i < json.length(); i++) {
			JSONObject jo = json.optJSONObject(i);
			WeListenModel wm = new WeListenModel();
			wm.setId(jo.optString("id"));
			wm.setContent(jo.optString("content"));
			wm.setIsNice(jo.optString("is_nice"));
			wm.setIsReply(jo.optString("is_reply"));
			wm.setStatus(jo.optString("status"));
			wm.setTotalViewNum(jo.optString("total_view_num"));
			wm.setTotalLikeNum(jo.optString("total_like_num"));
			wm.setIsLike(jo.optString("is_like"));
			// Each nested parser may return null. For example, an entry lacking sns_reply gets a
			// null reply while its other fields are still set.
			wm.setSnsReply(SnsReply.parseJson(jo.optJSONObject("sns_reply")));
			wm.setMaster(Master.parseJson(jo.optJSONObject("master")));
			// The key read is goods_ids, yet each of its elements is read as a full goods object
			// with a name, an image and prices.
			wm.setGoods(Goods.parseJson(jo.optJSONArray("goods_ids")));
			list.add(wm);
		}
		return list;
	}

	public String getContent() {
		return content;
	}

	public List<Goods> getGoods() {
		return goods;
	}

	public String getId() {
		return id;
	}

	public String getIsLike() {
		return isLike;
	}

	public String getIsNice() {
		return isNice;
	}

	public String getIsReply() {
		return isReply;
	}

	public Master getMaster() {
		return master;
	}

	public SnsReply getSnsReply() {
		return snsReply;
	}

	public String getStatus() {
		return status;
	}

	public String getTotalLikeNum() {
		return totalLikeNum;
	}

	public String getTotalViewNum() {
		return totalViewNum;
	}

	public boolean isOpen() {
		return isOpen;
	}

	public boolean isPlay() {
		return isPlay;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setGoods(List<Goods> goods) {
		this.goods = goods;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIsLike(String isLike) {
		this.isLike = isLike;
	}

	public void setIsNice(String isNice) {
		this.isNice = isNice;
	}

	public void setIsReply(String isReply) {
		this.isReply = isReply;
	}

	public void setMaster(Master master) {
		this.master = master;
	}

	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}

	public void setPlay(boolean isPlay) {
		this.isPlay = isPlay;
	}

	public void setSnsReply(SnsReply snsReply) {
		this.snsReply = snsReply;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTotalLikeNum(String totalLikeNum) {
		this.totalLikeNum = totalLikeNum;
	}

	public void setTotalViewNum(String totalViewNum) {
		this.totalViewNum = totalViewNum;
	}

	public static class Goods {
		private String discountPrice;
		private String gid;
		private String goodsImage;
		private String goodsName;
		private String price;

		/**
		 * Unlike the outer parser, both null and an empty array give null here, so getGoods() is
		 * null for an entry with zero goods rather than an empty list.
		 */
		public static List<Goods> parseJson(JSONArray json) {
			List<Goods> list = null;
			if (json == null || json.length() == 0)
				return null;
			list = new ArrayList<>();
			for (int i = 0; i < json.length(); i++) {
				Goods g = new Goods();
				JSONObject jo = json.optJSONObject(i);
				g.setGid(jo.optString("gid"));
				g.setGoodsImage(jo.optString("goods_image"));
				g.setGoodsName(jo.optString("goods_name"));
				g.setDiscountPrice(jo.optString("discount_price"));
				// Prices are kept as the raw strings, so no number parsing happens and a missing
				// price becomes an empty string.
				g.setPrice(jo.optString("price"));
				list.add(g);
			}
			return list;
		}

		public String getDiscountPrice() {
			return discountPrice;
		}

		public String getGid() {
			return gid;
		}

		public String getGoodsImage() {
			return goodsImage;
		}

		public String getGoodsName() {
			return goodsName;
		}

		public String getPrice() {
			return price;
		}

		public void setDiscountPrice(String discountPrice) {
			this.discountPrice = discountPrice;
		}

		public void setGid(String gid) {
			this.gid = gid;
		}

		public void setGoodsImage(String goodsImage) {
			this.goodsImage = goodsImage;
		}

		public void setGoodsName(String goodsName) {
			this.goodsName = goodsName;
		}

		public void setPrice(String price) {
			this.price = price;
		}

	}

	public static class Master {
		private String avatar;
		private String intro;
		private String name;

		/**
		 * Null input gives null; otherwise each of the three fields is copied with optString and
		 * is empty when its key is absent.
		 */
		public static Master parseJson(JSONObject json) {
			Master m = null;
			if (json == null)
				return null;
			m = new Master();
			m.setName(json.optString("name"));
			m.setAvatar(json.optString("avatar"));
			m.setIntro(json.optString("intro"));
			return m;
		}

		public String getAvatar() {
			return avatar;
		}

		public String getIntro() {
			return intro;
		}

		public String getName() {
			return name;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public void setIntro(String intro) {
			this.intro = intro;
		}

		public void setName(String name) {
			this.name = name;
		}

	}

	public static class SnsReply {
		private String content;
		private String replyId;
		private String replyType;
		private String second;

		/**
		 * Same pattern as Master: null in, null out, and each key read as a string, including
		 * second, which is not converted to a number.
		 */
		public static SnsReply parseJson(JSONObject json) {
			SnsReply r = null;
			if (json == null)
				return null;
			r = new SnsReply();
			r.setReplyId(json.optString("reply_id"));
			r.setReplyType(json.optString("reply_type"));
			r.setContent(json.optString("content"));
			r.setSecond(json.optString("second"));
			return r;
		}

		public String getContent() {
			return content;
		}

		public String getReplyId() {
			return replyId;
		}

		public String getReplyType() {
			return replyType;
		}

		public String getSecond() {
			return second;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public void setReplyId(String replyId) {
			this.replyId = replyId;
		}

		public void setReplyType(String replyType) {
			this.replyType = replyType;
		}

		public void setSecond(String second) {
			this.second = second;
		}
	}
}
